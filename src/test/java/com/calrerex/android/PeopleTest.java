/*
 * Exercises the people search, public profiles, one-to-one chat, the notifications list, and the
 * signed-out and network-failure paths. Each test drives real screens and reads back both the
 * views and the database paths they write. A screen started by a click is read from the next
 * started intent, while the screen under test is launched directly with the extras that intent
 * carries. Several tests change the default time zone to check local-time formatting, so the zone
 * is captured per test instance and restored after each test. The texts and row helpers force a
 * full layout before reading, because RecyclerView rows exist only once laid out.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.AllMessages;
import com.calrerex.android.activities.AllPeople;
import com.calrerex.android.activities.ImageSliderActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.MessageActivity;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.Notifications;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;


public class PeopleTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in force before
     * that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a zone set by one test would shift every time shown in later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void findingSomeoneByPartOfTheNameOpensTheirProfile() {
        signIn("asha@example.com", "asha-pass");
        AllPeople screen = launch(AllPeople.class);
        RecyclerView grid = screen.findViewById(R.id.all_people_recycler_view);
        waitUntil(() -> grid.getAdapter() != null);
        // Before any search the grid lists all five users, so the search below has to narrow a
        // full list rather than fill an empty one.
        assertEquals(5, grid.getAdapter().getItemCount());

        // The lowercase query "oka" must match the capitalised surname Okafor, so matching takes a
        // fragment of the name regardless of case.
        search(screen, "oka");
        // Waiting on visibility as well as on the count means the results must be on screen, not
        // just loaded into the adapter.
        waitUntil(() -> grid.isShown() && grid.getAdapter().getItemCount() == 1);
        assertTrue(texts(screen).contains("Ben Okafor"));
        assertTrue(texts(screen).contains("0 followers, 1 following"));
        row(grid, 0).performClick();
        // The row click hands the user's uid and full name to the profile screen, the same extras
        // the next test launches the profile with.
        Intent profile = nextStarted();
        assertEquals(PublicProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u_ben", profile.getStringExtra("public_user_uid"));
        assertEquals("Ben Okafor", profile.getStringExtra("public_user_name"));

        // A query that matches nobody must empty the grid rather than keep the previous single
        // result.
        search(screen, "nobody");
        waitUntil(() -> grid.isShown() && grid.getAdapter().getItemCount() == 0);
    }

    @Test
    public void anotherUsersProfileShowsTheirListsAndAMessageButton() {
        signIn("ben@example.com", "ben-pass");
        // Ben views Asha's profile; the uri extra is the literal string "null", as in the chat
        // intents of these tests.
        PublicProfileActivity profile = launch(PublicProfileActivity.class, new Intent()
                .putExtra("public_user_uid", "u_asha").putExtra("public_user_name", "Asha Patel").putExtra("public_user_uri", "null"));
        RecyclerView forum = profile.findViewById(R.id.forum_activities_recycler_view);
        waitUntil(() -> forum.getAdapter() != null);
        List<String> texts = texts(profile);
        // Each of these strings must appear somewhere in the laid-out texts; order is checked
        // separately below.
        for (String shown : new String[]{"Asha Patel", "Ben Okafor", "Dev Sharma", "Asha Patel posted", "Asha Patel commented on a post",
                "Okra flowers are dropping early. Any advice?", "Mancozeb", "brown rings on tomato leaves", "01-03-2024", "12"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // Newest post first; not the owner, so no delete button on the searches.
        assertEquals("Asha Patel posted", texts.get(texts.indexOf("Forum activity") + 1));
        assertFalse(row(profile.findViewById(R.id.trending_searches_recycler_view), 0).findViewById(R.id.delete).isShown());

        // The message button starts a chat with the viewer as sender and the profile's owner as
        // receiver.
        profile.findViewById(R.id.message_public_user).performClick();
        Intent chat = nextStarted();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u_ben", chat.getStringExtra("messagers_uid"));
        assertEquals("u_asha", chat.getStringExtra("receivers_uid"));
        assertEquals("Asha Patel", chat.getStringExtra("receiver_name"));
        assertEquals("null", chat.getStringExtra("receiver_uri"));
    }

    @Test
    public void onTheirOwnProfileTheOwnerCanDeleteASearchAndOpenFieldImages() {
        signIn("asha@example.com", "asha-pass");
        // Launched with no extras, the profile screen shows the signed-in user's own profile, with
        // the owner-only controls and without the message button.
        PublicProfileActivity profile = launch(PublicProfileActivity.class);
        RecyclerView searches = profile.findViewById(R.id.trending_searches_recycler_view);
        waitUntil(() -> searches.getAdapter() != null);
        assertTrue(texts(profile).contains("Asha Patel"));
        assertFalse(profile.findViewById(R.id.message_public_user).isShown());

        // Asha has only one stored search, so deleting it leaves no children and the whole node
        // reads back as null.
        row(searches, 0).findViewById(R.id.delete).performClick();
        assertNull(FirebaseDatabase.valueAt("u_asha/MySuccessfulQueries"));

        // Tapping a field's image opens the slider, keyed by that field's post key.
        row(profile.findViewById(R.id.my_fields_recycler_view), 0).findViewById(R.id.tci_image).performClick();
        Intent slider = nextStarted();
        assertEquals(ImageSliderActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals("f20240301BpkwnSJdwHTjKhdm8ZWKJBO1HUn2", slider.getStringExtra("post_key"));
    }

    @Test
    public void aDeletedSearchOrFieldLeavesItsListAndItsRowShowsTheNextOne() {
        signIn("asha@example.com", "asha-pass");
        // A second search and a second field give each list two rows, so deleting row 0 must leave
        // the other entry in the surviving row.
        FirebaseDatabase.setValueAt("u_asha/MySuccessfulQueries/1709380000000", Map.of("Asked", "holes in cabbage leaves",
                "Original", "holes in cabbage leaves", "Veg", "Cabbage", "Problem", "Diamondback Moth"));
        FirebaseDatabase.setValueAt("u_asha/Profile2/MyFields/f20240315", Map.of("CloudCover", "2", "DateOfImagery", "20240315",
                "FieldArea", "800", "ImageInt", "2", "Latitude", "22.56", "Longitude", "72.96"));
        PublicProfileActivity profile = launch(PublicProfileActivity.class);
        RecyclerView searches = profile.findViewById(R.id.trending_searches_recycler_view);
        RecyclerView fields = profile.findViewById(R.id.my_fields_recycler_view);
        waitUntil(() -> fields.getAdapter() != null);

        // Row 0 of the searches is the entry just added, and row 0 of the fields is the field that
        // was already there, as the null checks below confirm.
        row(searches, 0).findViewById(R.id.delete).performClick();
        row(fields, 0).findViewById(R.id.delete).performClick();
        assertNull(FirebaseDatabase.valueAt("u_asha/MySuccessfulQueries/1709380000000"));
        assertNull(FirebaseDatabase.valueAt("u_asha/Profile2/MyFields/f20240301"));
        // Both lists drop from two rows to one and the remaining row shows the other entry, so the
        // adapters are updated and rebound, not only the database.
        assertEquals(1, searches.getAdapter().getItemCount());
        assertEquals(1, fields.getAdapter().getItemCount());
        assertTrue(visibleTexts(searches).contains("brown rings on tomato leaves"));
        assertTrue(visibleTexts(fields).contains("15-03-2024"));
    }

    @Test
    public void chatSendReceiveWhileOpenAndBlock() {
        signIn("asha@example.com", "asha-pass");
        MessageActivity asha = launch(MessageActivity.class, chat("u_asha", "u_ben", "Ben Okafor"));
        RecyclerView ashaMessages = asha.findViewById(R.id.message_recycler_view);
        send(asha, "Hello Ben");
        // One send writes to the receiver's side: an interaction entry, an unread message status,
        // and messages under a key that joins the receiver's uid and then the sender's.
        waitUntil(() -> FirebaseDatabase.valueAt("u_ben/Interactions/u_asha") != null);
        assertEquals("Unread", FirebaseDatabase.valueAt("u_ben/MessagesStatus/current"));
        assertEquals(2, ((Map<?, ?>) FirebaseDatabase.valueAt("u_ben/Messages/u_benu_asha")).size());
        assertTrue(texts(asha).contains("Hello Ben"));

        // Asha's conversations, newest first.
        AllMessages ashaList = launch(AllMessages.class);
        RecyclerView ashaConversations = ashaList.findViewById(R.id.all_messages_recycler_view);
        waitUntil(() -> ashaConversations.getAdapter() != null);
        // Ben's conversation was just updated, so it now sorts ahead of Dev's.
        assertTrue(texts(ashaList).indexOf("Ben Okafor") < texts(ashaList).indexOf("Dev Sharma"));

        // Signing in as Ben while Asha's chat stays open lets one test play both sides of the
        // conversation.
        signIn("ben@example.com", "ben-pass");
        AllMessages benList = launch(AllMessages.class);
        RecyclerView conversations = benList.findViewById(R.id.all_messages_recycler_view);
        waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        assertTrue(texts(benList).contains("Asha Patel"));
        row(conversations, 0).performClick();
        Intent open = nextStarted();
        // From Ben's list the extras are mirrored: Ben is now the sender and Asha the receiver.
        assertEquals("u_ben", open.getStringExtra("messagers_uid"));
        assertEquals("u_asha", open.getStringExtra("receivers_uid"));
        assertEquals("Asha Patel", open.getStringExtra("receiver_name"));

        MessageActivity ben = launch(MessageActivity.class, open);
        send(ben, "Hi Asha");
        // Asha's chat, still open, picks up Ben's reply without being relaunched, so her list
        // grows to two messages.
        waitUntil(() -> ashaMessages.getAdapter().getItemCount() == 2);
        assertTrue(texts(asha).contains("Hi Asha"));

        // Blocking needs the yes in the confirmation dialog. It then records Ben's uid under his
        // own key, returns Asha to the news feed and drops the conversation from her interactions.
        asha.findViewById(R.id.block_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(() -> "u_ben".equals(FirebaseDatabase.valueAt("u_asha/BlockedUsers/u_ben")));
        assertEquals(NewsFeed.class.getName(), awaitStarted().getComponent().getClassName());
        assertNull(FirebaseDatabase.valueAt("u_asha/Interactions/u_ben"));

        // After the block, Ben's message is neither sent nor cleared: it stays in his input box
        // and never reaches Asha's messages.
        send(ben, "Are you there?");
        waitUntil(() -> true);
        assertEquals("Are you there?", ((EditText) ben.findViewById(R.id.sending_message_content)).getText().toString());
        assertFalse(String.valueOf(FirebaseDatabase.valueAt("u_asha/Messages")).contains("Are you there?"));
    }

    @Test
    public void chatTimesShowNoonAsPmAndWestOfUtcTheDayBefore() {
        signIn("asha@example.com", "asha-pass");
        // At GMT+02:00 the stored message time reads 12:15 PM, which checks that hours from noon
        // on show PM rather than AM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        MessageActivity east = launch(MessageActivity.class, chat("u_asha", "u_dev", "Dev Sharma"));
        waitUntil(() -> texts(east).contains("02-March-2024  12:15 PM"));

        // GMT-11:00 is 13 hours behind GMT+02:00, so 12:15 PM becomes 11:15 PM and the shown day
        // moves back by one.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-11:00"));
        MessageActivity west = launch(MessageActivity.class, chat("u_asha", "u_dev", "Dev Sharma"));
        waitUntil(() -> texts(west).contains("01-March-2024 11:15 PM"));
    }

    @Test
    public void notificationsAreMarkedReadAndListedInLocalTimeNewestFirst() {
        // UTC first, so the times shown equal the stored ones.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        signIn("asha@example.com", "asha-pass");
        Notifications screen = launch(Notifications.class);
        RecyclerView list = screen.findViewById(R.id.notifications_recycler_view);
        waitUntil(() -> list.getAdapter() != null);
        // Opening the list marks the notifications read and records how many were seen, here two.
        assertEquals("Read", FirebaseDatabase.valueAt("u_asha/NotificationsStatus/current"));
        assertEquals("2", FirebaseDatabase.valueAt("u_asha/Profile2/MyLastSeenNotificationsCount"));
        List<String> texts = texts(screen);
        // The 01:00 AM entry falls a day after the 12:30 PM one, so newest-first puts it first.
        assertTrue(texts.indexOf("05-March-2024 01:00 AM") < texts.indexOf("04-March-2024 12:30 PM"));

        // Row 1 is the older notification; tapping it opens the post it refers to, passing the
        // post key and the poster's uid.
        row(list, 1).performClick();
        Intent post = nextStarted();
        assertEquals(SingleNewsFeedPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1709550000000u_asha", post.getStringExtra("post_key"));
        assertEquals("u_asha", post.getStringExtra("poster_uid"));

        // At GMT-05:00 both times move back five hours: 01:00 AM becomes 08:00 PM on the day
        // before, and 12:30 PM becomes 07:30 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        Notifications west = launch(Notifications.class);
        waitUntil(() -> texts(west).contains("04-March-2024 08:00 PM") && texts(west).contains("04-March-2024 07:30 AM"));
    }

    @Test
    public void signedOutTheChatAndTheNotificationsAskToSignIn() {
        for (Class<? extends Activity> screen : List.of(MessageActivity.class, Notifications.class)) {
            // A screen that finishes in onCreate goes straight to onDestroy.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen,
                    chat("u_asha", "u_ben", "Ben Okafor").setClass(RuntimeEnvironment.getApplication(), screen)).create();
            // The screen is built with create() alone instead of launch, so it is seen right after
            // onCreate, and setClass aims the same chat extras at each screen in turn. Both
            // screens must finish while signed out and send the user to login, tagged as coming
            // from the news feed.
            assertTrue(opened.get().isFinishing());
            opened.destroy();
            Intent login = nextStarted();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("NewsFeed", login.getStringExtra("comingfrom"));
        }
    }

    @Test
    public void notificationsAndPeopleThatCannotBeFetchedStopLoadingAndSaySo() throws Exception {
        signIn("asha@example.com", "asha-pass");
        // The cloud function is made unreachable before either screen loads, so both fetches fail.
        cloudFunctionUnreachable();
        for (Class<? extends Activity> type : Arrays.asList(Notifications.class, AllPeople.class)) {
            // The toasts are reset for each screen, so the toast checked is the one this screen
            // raised and not one left over from the previous screen.
            ShadowToast.reset();
            Activity screen = launch(type);
            waitUntil(() -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            // A failed fetch must also hide the loading animation rather than leave it running.
            assertFalse(screen.findViewById(R.id.animation_view_load).isShown());
        }
    }

    private static Intent chat(String from, String to, String name) {
        // These are the same four extras that the profile and the conversation list put on a chat
        // intent, with receiver_uri as the literal string "null".
        return new Intent().putExtra("messagers_uid", from).putExtra("receivers_uid", to)
                .putExtra("receiver_name", name).putExtra("receiver_uri", "null");
    }

    private static void search(AllPeople screen, String text) {
        ((EditText) screen.findViewById(R.id.recent_text)).setText(text);
        screen.findViewById(R.id.search_recent).performClick();
    }

    private static void send(MessageActivity chat, String text) {
        waitUntil(() -> true);
        ((EditText) chat.findViewById(R.id.sending_message_content)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
    }

    /** The screen's visible texts, after laying out what changed. */
    private static List<String> texts(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact measure specs of 1080 by 1920 give every view a definite size, so RecyclerView
        // lays out and binds its rows before the texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return visibleTexts(root);
    }

    /**
     * Returns the laid-out row view at an adapter position. The list's context must be its
     * Activity, and a position with no bound row fails with a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        // Called only for its layout side effect; the returned texts are discarded.
        texts((Activity) list.getContext());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
