/*
 * Checks push notifications from sending to the tap. A chat message to Ben becomes a notification
 * on this device when his stored token is this device's token. Data messages sent through
 * FirebaseMessaging become notifications whose tap intents open the screen named by click_action.
 * device() supplies this device's token and push() builds the data map. awaitNotification() waits
 * for exactly one posted notification, so tests cancel earlier ones before sending again. A chat
 * push is held back while the receiver's chat status is online or while he has no token.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;

import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.activities.FarmersOfAnExpert;
import com.calrerex.android.activities.MessageActivity;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {

    @Test
    public void aChatMessageToAnOfflineUserPostsANotificationThatOpensTheChat() {
        // Ben last used this device, and has no chat open.
        FirebaseDatabase.setValueAt("u_ben/MyProfile/TokenId", device());
        // Ben's token is this device's token, so his notification is posted here.
        MessageActivity chat = ashaOpensHerChatWithBen();
        send(chat, "Hello Ben");

        Notification posted = awaitNotification();
        // The title is the sender's name and the text is the message itself.
        assertEquals("Asha Patel", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Hello Ben", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The service names its sound by the raw id 2131689479: it must stay the placeholder sound's id.
        assertEquals(2131689479, R.raw.notification_sound);
        // The tap intent is resolved through the package manager and must open the chat from Ben's
        // side, with Asha as the receiver.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertEquals("u_ben", tap.getStringExtra("messagers_uid"));
        assertEquals("u_asha", tap.getStringExtra("receivers_uid"));
        assertEquals("Asha Patel", tap.getStringExtra("receiver_name"));
        assertEquals("null", tap.getStringExtra("receiver_uri"));
    }

    @Test
    public void noPushWhileTheReceiverHasTheChatOpen() {
        FirebaseDatabase.setValueAt("u_ben/MyProfile/TokenId", device());
        // An online status on Ben's copy of the conversation marks his chat as open.
        FirebaseDatabase.setValueAt("u_ben/Messages/u_benu_asha/status", "online");
        MessageActivity chat = ashaOpensHerChatWithBen();
        send(chat, "Hello Ben");
        // Waiting for the stored interaction proves the message went through before the zero count
        // is read.
        waitUntil(() -> FirebaseDatabase.valueAt("u_ben/Interactions/u_asha") != null);
        assertEquals(0, notifications().size());
    }

    @Test
    public void aChatPushNeedsTheReceiversTokenAndIsSentOnce() {
        // Ben has no token yet: the message is stored all the same, with no push.
        FirebaseDatabase.setValueAt("u_ben/MyProfile/TokenId", null);
        MessageActivity chat = ashaOpensHerChatWithBen();
        send(chat, "Hello Ben");
        waitUntil(() -> FirebaseDatabase.valueAt("u_ben/Interactions/u_asha") != null);

        // Once his device has a token, only the next message is pushed.
        FirebaseDatabase.setValueAt("u_ben/MyProfile/TokenId", device());
        waitUntil(() -> true);
        send(chat, "Are you there?");
        // awaitNotification needs exactly one notification, so a late push of the first message
        // would make this fail.
        assertEquals("Are you there?", awaitNotification().extras.getString(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void aMonitoredFieldPushOpensTheOwnersFieldDetails() {
        Map<String, String> data = push("MonitoredFieldDetails");
        // The data key field_uid reaches the field screen as the extra uid.
        data.put("field_uid", "u_asha");
        // Signed out, it is shown all the same.
        FirebaseMessaging.send(device(), data);
        awaitNotification();
        // Cleared so that the next awaitNotification sees only the push sent while signed in.
        manager().cancelAll();

        signIn("asha@example.com", "asha-pass");
        FirebaseMessaging.send(device(), data);

        Intent tap = shadowOf(awaitNotification().contentIntent).getSavedIntent();
        assertEquals(MonitoredFieldDetails.class.getName(), tap.getComponent().getClassName());
        assertEquals("u_asha", tap.getStringExtra("uid"));
        // The newest (largest) of the owner's field ids is shown.
        waitUntil(() -> "1002".equals(FirebaseDatabase.valueAt("u_asha/Profile2/ShowField")));
    }

    @Test
    public void aSentinelResultIsShownWhateverItsStatus() {
        Map<String, String> data = push("sentinel_results");
        data.put("result_status", "success");
        FirebaseMessaging.send(device(), data);
        awaitNotification();
    }

    @Test
    public void eachOtherKindOpensItsScreenWithTheExtrasItReads() {
        // Each row gives the click_action, the screen the tap must open, the extra to check or
        // null, and its expected value; a missing click_action falls back to the news feed.
        Object[][] kinds = {
                {"FarmersOfAnExpert", FarmersOfAnExpert.class, null, null},
                {"GeneralProfileNotification", PublicProfileActivity.class, "public_user_uid", "u_dev"},
                {"PublicProfileActivity", PublicProfileActivity.class, "public_user_uid", "u_dev"},
                {"GeneralNotification", NewsFeed.class, null, null},
                {"SingleNewsFeedPost", SingleNewsFeedPostActivity.class, "post_key", "1709550000000u_asha"},
                {"ShowSatellitePost", SingleNewsFeedPostActivity.class, "poster_uid", "u_asha"},
                {"BugDetailsActivity", BugDetailsActivity.class, "bug", "Early Blight"},
                {"ChemicalDetailsActivity", ChemicalDetailsActivity.class, "chemical", "Mancozeb"},
                {"CropDetailsActivity", CropDetailsActivity.class, "vegetable", "Tomato"},
                {null, NewsFeed.class, null, null},
        };
        for (int i = 0; i < kinds.length; i++) {
            Map<String, String> data = push((String) kinds[i][0]);
            // Every push carries all the extras, so each screen must pick out only the one it
            // reads.
            data.putAll(Map.of("public_user_uid", "u_dev", "post_key", "1709550000000u_asha", "poster_uid", "u_asha",
                    "bug", "Early Blight", "chemical", "Mancozeb", "vegetable", "Tomato"));
            manager().cancelAll();
            FirebaseMessaging.send(device(), data);
            // The pending intent may start several activities, and the last saved intent is the
            // one that ends up on top.
            Intent[] taps = shadowOf(awaitNotification().contentIntent).getSavedIntents();
            Intent tap = taps[taps.length - 1];
            // The click_action serves as the failure message, so a mismatch names the kind that
            // failed.
            assertEquals(String.valueOf(kinds[i][0]), ((Class<?>) kinds[i][1]).getName(), tap.getComponent().getClassName());
            if (kinds[i][2] != null) assertEquals(kinds[i][3], tap.getStringExtra((String) kinds[i][2]));
        }
    }

    @Test
    public void anOlderNotificationStillOpensItsOwnChatOrItem() {
        // Each row gives the click_action, the data key set on the push, and the extra that key
        // becomes on the tap intent, which differs only for field details.
        String[][] kinds = {{"MessagingActivity", "receivers_uid", "receivers_uid"}, {"MonitoredFieldDetails", "field_uid", "uid"},
                {"GeneralProfileNotification", "public_user_uid", "public_user_uid"}, {"PublicProfileActivity", "public_user_uid", "public_user_uid"},
                {"SingleNewsFeedPost", "post_key", "post_key"}, {"ShowSatellitePost", "post_key", "post_key"},
                {"BugDetailsActivity", "bug", "bug"}, {"ChemicalDetailsActivity", "chemical", "chemical"}, {"CropDetailsActivity", "vegetable", "vegetable"}};
        for (String[] kind : kinds) {
            Notification first = null;
            // Two pushes of one kind with different items are sent, and only the first
            // notification is kept.
            for (String item : new String[]{"first", "second"}) {
                Map<String, String> data = push(kind[0]);
                data.put(kind[1], item);
                manager().cancelAll();
                FirebaseMessaging.send(device(), data);
                Notification posted = awaitNotification();
                if (first == null) first = posted;
            }
            Intent[] taps = shadowOf(first.contentIntent).getSavedIntents();
            // The first notification must still open the first item, so the second push did not
            // overwrite its pending intent's extras.
            assertEquals(kind[0], "first", taps[taps.length - 1].getStringExtra(kind[2]));
        }
    }

    private static MessageActivity ashaOpensHerChatWithBen() {
        signIn("asha@example.com", "asha-pass");
        MessageActivity chat = launch(MessageActivity.class, new Intent().putExtra("messagers_uid", "u_asha")
                .putExtra("receivers_uid", "u_ben").putExtra("receiver_name", "Ben Okafor").putExtra("receiver_uri", "null"));
        waitUntil(() -> true);
        return chat;
    }

    private static void send(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.sending_message_content)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
    }

    private static Map<String, String> push(String clickAction) {
        Map<String, String> data = new HashMap<>();
        // A null click_action leaves the key out entirely, which is the case that opens the news
        // feed.
        if (clickAction != null) data.put("click_action", clickAction);
        data.put("title", "Calrerex");
        data.put("body", "Something new for you");
        return data;
    }

    private static String device() {
        // This device's messaging token; tests store it as Ben's TokenId so that his pushes land
        // here.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static Notification awaitNotification() {
        // The count must be exactly one, not at least one, so a leftover or duplicate notification
        // keeps this waiting; callers therefore cancel all before each send.
        waitUntil(() -> notifications().size() == 1);
        return notifications().get(0);
    }
}
