/*
 * Runs a one-to-one chat screen on Firebase Realtime Database. onCreate reads both participant ids
 * and the receiver's name and photo from the launching Intent, sends a signed-out user to the
 * login screen, and wires the toolbar, block dialog, bottom navigation and send button. Sending
 * checks the receiver's block list, then writes one JSON message string under the same millisecond
 * key into both participants' Messages nodes and updates both Interactions entries. If the
 * receiver's presence flag reads offline, it also posts a push request to a cloud function.
 * onStart attaches a listener that sorts the sender's copy by timestamp, converts each UTC time to
 * local time and fills the adapter's list, while the lifecycle callbacks keep the conversation's
 * status flag at online only while the screen is active.
 */
package com.calrerex.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.adapters.MessageRecyclerViewAdapter;
import com.calrerex.android.javaclasses.Dates;
import com.calrerex.android.recyclerviews.MessageRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by onCreate's click handlers, the database callbacks and the
 * lifecycle methods. Firebase delivers its callbacks on the main thread, so those handlers can
 * touch views directly; only the OkHttp callbacks in sendMessageToFcm run elsewhere, and they hand
 * their result back through runOnUiThread.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * Endpoint of the push-notification cloud function. A value for the JVM system property
     * calrerex.cloud_function overrides the built-in default. sendMessageToFcm passes it to
     * HttpUrl.parse, so it has to be an absolute http or https URL.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    /**
     * Log tag used by the token fetch and by both cloud-function callbacks.
     */
    private String TAG = "some stuff";
    private Toolbar toolbar;
    private Toolbar bottom_toolbar;
    private TextView ReceiversName;
    private ImageView ReceiversDP;
    private ImageView MessageSend;
    private EditText MessageContent;

    /**
     * The adapter is built from this list in onCreate. The onStart listener appends rows to this
     * same instance and then refreshes that adapter. The list's size also decides whether a
     * snapshot is handled as the first load or as an update.
     */
    private List<MessageRecyclerView> messageRecyclerViews;
    private RecyclerView.Adapter messageRecyclerViewAdapter;
    private RecyclerView messageRecyclerView;

    private DatabaseReference mDatabase;
    private DatabaseReference mBlock;
    private DatabaseReference mBlockedData;

    /**
     * Both ids come from the launching Intent and appear in every database path for this
     * conversation. messagers_uid is the side whose copy of the conversation is listened to and
     * written first.
     */
    private String messagers_uid;
    private String receivers_uid;
    /**
     * These are the two ids concatenated in both orders. They name the sender's and the receiver's
     * copies of the same conversation under each user's Messages node.
     */
    private String message_store_key_sender;
    private String message_store_key_receiver;

    private String receiver_name;
    private String receiver_uri;
    private String receiver_status;
    /**
     * Set on each send, first to the UTC date and time that go into the stored JSON. They are then
     * overwritten with the device-local form that ends up in LastMessageTime.
     */
    private String new_date, new_time;
    /**
     * DateTime is new_date plus new_time, and d_key is that text with spaces and colons stripped.
     * Both are rebuilt on every send.
     */
    private String d_key;
    private Long cout;
    private String DateTime;

    /**
     * These hold the signed-in user's id, display name and photo URL. onCreate fills them, and the
     * send path copies them into each message and into the receiver's Interactions entry.
     */
    private String uid;
    private String name;
    private String photoUrl;

    /**
     * This is the handle returned by addValueEventListener in onStart. onStop passes this exact
     * instance to removeEventListener, so each start attaches one listener and each stop removes
     * it again.
     */
    private ValueEventListener messagesListener;

    /**
     * old_messages_count is the number of rows the list held after the last snapshot.
     * new_message_count numbers the entries of the current snapshot in timestamp order, so only
     * entries whose number exceeds the old count are appended.
     */
    private int old_messages_count;
    private int new_message_count;

    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, NotificationsLv, MessagesLv;

    private ImageView BlockUser;
    private Dialog ReportUserDialog;

    /**
     * The number of keys under the receiver's BlockedUsers node. It is compared with
     * iterated_blocked to decide whether a message may be sent.
     */
    private int blocked_count;

    /**
     * How many BlockedUsers keys were passed before the sender's uid was found. It equals
     * blocked_count only when the search ran off the end without a match.
     */
    private int iterated_blocked;

    private ImageView LanguageSettings;

    private ImageView ReportUser;

    private Dialog BlockUserDialog;

    private TextView BlockDialogText;

    /**
     * Setup runs in a fixed order. The window feature is requested first, then the locale is
     * applied, the Intent is read and the signed-in user is checked. Listeners are wired only once
     * a user is known, because every database path below needs uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Content transitions must be requested before any content is added to the window, so this
        // comes before super.onCreate and setContentView. Once content exists, requestFeature
        // throws. The Explode exit transition plays when this activity starts another with
        // scene-transition options, as the navigation handlers below do.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        //Exit transition
        getWindow().setExitTransition(new Explode());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Paper has to be initialised with a context before Paper.book() can read the stored
        // language.
        Paper.init(this);

        String language = Paper.book().read("language");

        // On first run no language is stored, so "en" is saved for later launches. This launch
        // still passes null to setLocale, which then falls back to the english string resource.
        if(language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        old_messages_count = 0;
        new_message_count = 0;

        toolbar = findViewById(R.id.app_toolbar);

        Intent intent = getIntent();

        // receiver_name and receiver_uri fill the toolbar, the profile extras and the sender's
        // Interactions entry for the receiver.
        messagers_uid = intent.getStringExtra("messagers_uid");
        receivers_uid = intent.getStringExtra("receivers_uid");
        receiver_uri = intent.getStringExtra("receiver_uri");
        receiver_name = intent.getStringExtra("receiver_name");

        messageRecyclerView = findViewById(R.id.message_recycler_view);
        messageRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        messageRecyclerView.setLayoutManager(layoutManager);

        messageRecyclerViews = new ArrayList<>();

        // The adapter starts with an empty list. Rows appear only when the onStart listener
        // appends to messageRecyclerViews and refreshes the adapter.
        messageRecyclerViewAdapter = new MessageRecyclerViewAdapter(messageRecyclerViews, getApplicationContext());
        messageRecyclerView.setAdapter(messageRecyclerViewAdapter);

        ReceiversDP = toolbar.findViewById(R.id.receiver_image);
        ReceiversName = toolbar.findViewById(R.id.receiver_name);
        LanguageSettings = toolbar.findViewById(R.id.language_settings);
        BlockUser = toolbar.findViewById(R.id.block_user);
        ReportUser = toolbar.findViewById(R.id.report_user);

        ReceiversName.setText(receiver_name);

        // The block prompt reuses the delete-confirmation layout. Only its dialog_text is
        // replaced, with the block_user string, each time the dialog is shown.
        BlockUserDialog = new Dialog(this);
        BlockUserDialog.setContentView(R.layout.delete_confirmation_dialog);
        BlockDialogText = BlockUserDialog.findViewById(R.id.dialog_text);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            uid = user.getUid();

            // When the auth profile has a photo, its display name is used as well. Otherwise
            // photoUrl becomes the literal text "null" and the name is read once from
            // MyProfile/Name. That read is asynchronous, so name stays unset until it arrives.
            if(user.getPhotoUrl() != null)
            {
                name = user.getDisplayName();
                photoUrl = user.getPhotoUrl().toString();
            }
            else {
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if(snapshot.getValue() != null)
                            name = snapshot.getValue().toString();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }

            boolean emailVerified = user.isEmailVerified();
            // A one-element array lets the anonymous listener assign the token. The token is
            // stored under MyProfile/TokenId, the same path the send path reads on the receiver's
            // side when it decides to push a notification.
            final String[] token_id = new String[1];

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // If the token fetch fails, the failure is only logged and nothing is
                            // written, so any TokenId stored earlier stays in place.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            token_id[0] = task.getResult();
                            FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(token_id[0]);

                        }
                    });
        }
        else{
            // Without a signed-in user, none of the uid-based paths below can be built. The
            // activity opens the login screen, finishes and returns. After finish() inside
            // onCreate, Android skips onStart and onResume and goes straight to onDestroy.
            Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

            intent_login.putExtra("comingfrom", "NewsFeed");

            startActivity(intent_login);
            finish();
            return;
        }

        // Root reference that all later writes in onCreate and its handlers build their paths
        // from.
        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        // Marks the signed-in user's side of this conversation online. The status child is written
        // inside the conversation node keyed by the sender-first store key. When uid equals
        // messagers_uid it therefore sits beside the message timestamps, which is why the loaders
        // skip the "status" key.
        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("online");


        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);
        Home = bottom_toolbar.findViewById(R.id.home);
        NewsFeed = bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary = bottom_toolbar.findViewById(R.id.my_library);
        Messages = bottom_toolbar.findViewById(R.id.messages);
        Notifications = bottom_toolbar.findViewById(R.id.notifications);

        HomeLv = bottom_toolbar.findViewById(R.id.home_lv);
        NewsFeedLv = bottom_toolbar.findViewById(R.id.news_feed_lv);
        MyLibraryLv = bottom_toolbar.findViewById(R.id.my_library_lv);
        MessagesLv = bottom_toolbar.findViewById(R.id.messages_lv);
        NotificationsLv = bottom_toolbar.findViewById(R.id.notifications_lv);

        if (user != null) {
            uid = user.getUid();

        }

        // After confirmation, the handler deletes the current user's copy of the conversation and
        // their Interactions entry for the receiver, and records the receiver's uid under
        // BlockedUsers. Only the current user's nodes change. When the blocked user later sends
        // from their own screen, that send reads this BlockedUsers node, finds their uid and
        // stores nothing.
        BlockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                BlockDialogText.setText(getResources().getString(R.string.block_user));

                BlockUserDialog.show();

                // The yes and no listeners are set again on every show. setOnClickListener keeps a
                // single listener per view, so each show replaces the previous pair instead of
                // stacking them.
                TextView yes,no;

                yes = BlockUserDialog.findViewById(R.id.yes);
                no = BlockUserDialog.findViewById(R.id.no);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent_newsfeed = new Intent(MessageActivity.this, NewsFeed.class);

                        ActivityOptionsCompat options_newsfeed = ActivityOptionsCompat.makeSceneTransitionAnimation(MessageActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));

                        mBlock = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();
                        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).setValue(null);

                        mDatabase.child(uid).child("Interactions").child(receivers_uid).setValue(null);
                        // Moving on to the news feed waits for the BlockedUsers write to succeed.
                        // If the write fails, the dialog still closes below, but the user stays on
                        // this screen and no toast appears.
                        mDatabase.child(uid).child("BlockedUsers").child(receivers_uid).setValue(receivers_uid).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(MessageActivity.this, "User has been blocked and won't be able to contact you again.", Toast.LENGTH_LONG).show();
                                startActivity(intent_newsfeed, options_newsfeed.toBundle());
                            }
                        });

                        // Dismissal runs right away, before the database writes complete. Their
                        // results arrive later through the success listener.
                        BlockUserDialog.dismiss();
                    }
                });

                // Declining only closes the dialog and writes nothing.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BlockUserDialog.dismiss();
                    }
                });

            }
        });

        // Most bottom-bar tabs start their screen with a shared-element transition on the bottom
        // toolbar, matched by its transition name, so the bar appears to stay in place. Home
        // instead starts LandingActivity without transition options.
        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_newsfeed = new Intent(MessageActivity.this, NewsFeed.class);

                ActivityOptionsCompat options_newsfeed = ActivityOptionsCompat.makeSceneTransitionAnimation(MessageActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));

                startActivity(intent_newsfeed, options_newsfeed.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_home = new Intent(MessageActivity.this, LandingActivity.class);

                startActivity(intent_home);

            }
        });

        // Opens PublicProfileActivity without extras. The toolbar avatar and name, by contrast,
        // pass the receiver's details.
        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    Intent intent_library = new Intent(MessageActivity.this, PublicProfileActivity.class);

                    startActivity(intent_library);
                }
                else{
                    Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

                    intent_login.putExtra("comingfrom", "NewsFeed");

                    startActivity(intent_login);
                }
            }
        });

        // Opens the notifications screen with the same bottom-bar transition as the news-feed tab.
        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    Intent intent_notifications = new Intent(MessageActivity.this, Notifications.class);
                    ActivityOptionsCompat options_notifications = ActivityOptionsCompat.makeSceneTransitionAnimation(MessageActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));

                    startActivity(intent_notifications, options_notifications.toBundle());
                }
                else{
                    Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

                    intent_login.putExtra("comingfrom", "NewsFeed");

                    startActivity(intent_login);
                }
            }
        });

        // Opens the list of all conversations with the same bottom-bar transition.
        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    Intent intent_messages = new Intent(MessageActivity.this, AllMessages.class);
                    ActivityOptionsCompat options_messages = ActivityOptionsCompat.makeSceneTransitionAnimation(MessageActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));

                    startActivity(intent_messages, options_messages.toBundle());
                }
                else{
                    Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

                    intent_login.putExtra("comingfrom", "NewsFeed");

                    startActivity(intent_login);
                }
            }
        });

        // The toolbar language icon opens MyProfileActivity. Nothing starts while uid is null.
        LanguageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    Intent intent_profile = new Intent(MessageActivity.this, MyProfileActivity.class);
                    ActivityOptionsCompat options_profile = ActivityOptionsCompat.makeSceneTransitionAnimation(MessageActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));

                    startActivity(intent_profile, options_profile.toBundle());
                }
            }
        });

        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        MessageSend = findViewById(R.id.send_message);
        MessageContent = findViewById(R.id.sending_message_content);

        // For sender A and receiver B, the sender's copy lives under A/Messages/AB and the
        // receiver's under B/Messages/BA. Each user's copy is therefore keyed with that user's own
        // id first.
        message_store_key_sender = messagers_uid + receivers_uid;
        message_store_key_receiver = receivers_uid + messagers_uid;

        // Tapping the avatar opens the receiver's public profile, with their uid, name and photo
        // as extras. If the chat is with the user themselves, the user's own profile opens without
        // extras. Both branches add FLAG_ACTIVITY_NEW_TASK.
        ReceiversDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    if(uid.equals(receivers_uid)){
                        Intent intent_library = new Intent(MessageActivity.this, PublicProfileActivity.class);

                        intent_library.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent_library);
                    }
                    else{
                        Intent intent_library = new Intent(MessageActivity.this, PublicProfileActivity.class);

                        intent_library.putExtra("public_user_uid", receivers_uid);
                        intent_library.putExtra("public_user_name", receiver_name);
                        intent_library.putExtra("public_user_uri", receiver_uri);

                        intent_library.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent_library);
                    }
                }
                else{
                    Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

                    intent_login.putExtra("comingfrom", "NewsFeed");

                    startActivity(intent_login);
                }
            }
        });

        // Tapping the name routes the same way as tapping the avatar.
        ReceiversName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid != null){
                    if(uid.equals(receivers_uid)){
                        Intent intent_library = new Intent(MessageActivity.this, PublicProfileActivity.class);

                        intent_library.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent_library);
                    }
                    else{
                        Intent intent_library = new Intent(MessageActivity.this, PublicProfileActivity.class);

                        intent_library.putExtra("public_user_uid", receivers_uid);
                        intent_library.putExtra("public_user_name", receiver_name);
                        intent_library.putExtra("public_user_uri", receiver_uri);

                        intent_library.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent_library);
                    }
                }
                else{
                    Intent intent_login = new Intent(MessageActivity.this, LoginActivity.class);

                    intent_login.putExtra("comingfrom", "NewsFeed");

                    startActivity(intent_login);
                }
            }
        });

        // Glide loads the receiver's photo as a center-cropped bitmap. The custom target turns it
        // into a circular drawable before it reaches the ImageView, instead of setting the square
        // bitmap.
        Glide.with(getApplicationContext()).load(receiver_uri).asBitmap().centerCrop().into(new BitmapImageViewTarget(ReceiversDP) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ReceiversDP.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The message payload is stamped with the current UTC time, then the receiver's block list
        // is read once. Only when the sender is absent from that list are both message copies, the
        // status flags and both Interactions entries written and a push considered. Every write
        // sits inside that read's callback, so a cancelled read stores nothing.
        MessageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input needs at least two characters. Empty or single-character input does
                // nothing and stays in the box.
                if (MessageContent.getText().length() > 1)
                {
                    Date myDate = new Date();
                    Calendar.getInstance();
                    myDate = new Date();

                    // Formatting in UTC makes the stored date and time independent of the sender's
                    // zone, because each reader later adds its own offset. The pattern gives fixed
                    // positions: day at 0–1, month at 3–4, year at 6–9, a space at 10 and "HH:mm"
                    // from 11.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String datetime = sdf.format(myDate);

                    // The two month digits are swapped for the English month name. month stays
                    // empty if none of the twelve two-digit strings match.
                    String month_substr = datetime.substring(3,5);
                    String month =  "";

                    if (month_substr.equals("01"))
                    {
                        month = "January";
                    }
                    else if (month_substr.equals("02"))
                    {
                        month = "February";
                    }
                    else if (month_substr.equals("03"))
                    {
                        month = "March";
                    }
                    else if (month_substr.equals("04"))
                    {
                        month = "April";
                    }
                    else if (month_substr.equals("05"))
                    {
                        month = "May";
                    }
                    else if (month_substr.equals("06"))
                    {
                        month = "June";
                    }
                    else if (month_substr.equals("07"))
                    {
                        month = "July";
                    }
                    else if (month_substr.equals("08"))
                    {
                        month = "August";
                    }
                    else if (month_substr.equals("09"))
                    {
                        month = "September";
                    }
                    else if (month_substr.equals("10"))
                    {
                        month = "October";
                    }
                    else if (month_substr.equals("11"))
                    {
                        month = "November";
                    }
                    else if (month_substr.equals("12"))
                    {
                        month = "December";
                    }

                    // For 7 March at 14:07 UTC, datetime is "07-03-", then the year, then "
                    // 14:07". new_date becomes "07-March-" plus the year and a trailing space,
                    // since substring 5..11 keeps the hyphen, the four-digit year and the space.
                    // new_time becomes "14:07".
                    new_date = datetime.substring(0,3) + month + datetime.substring(5,11);
                    new_time = datetime.substring(11);

                    String message_data = MessageContent.getText().toString();

                    // These five keys are exactly what the onStart listener reads back for each
                    // row. date and time hold the UTC values, and uri carries the sender's
                    // photoUrl, which may be the literal "null".
                    JSONObject object = new JSONObject();

                    try {
                        object.put("name", name);
                        object.put("message", message_data);
                        object.put("date", new_date);
                        object.put("time", new_time);
                        object.put("uri", photoUrl);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Because new_date ends in a space, DateTime reads as the day, month name and
                    // year, then a space and the time. Stripping spaces and colons runs them
                    // together, ending in "1407" for 14:07.
                    DateTime = new_date + new_time;

                    d_key = DateTime.replace(" ","");
                    d_key = d_key.replace(":","");

                    // The receiver's BlockedUsers node is read a single time rather than watched,
                    // so a block added after this read does not affect this send.
                    mBlockedData = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

                    // The snapshot value is a map keyed by blocked uids. Gson turns it into JSON
                    // text so that org.json can iterate over its keys.
                    mBlockedData.child(receivers_uid).child("BlockedUsers").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot != null){
                                Object value = snapshot.getValue();

                                Gson gson = new Gson();

                                String strObject = gson.toJson(value);

                                try {
                                    JSONObject jsonObject = new JSONObject(strObject);

                                    // Two iterators walk the same keys. The counting pass below
                                    // consumes blocked_keys, while keys stays untouched for the
                                    // search that follows.
                                    Iterator<String> keys = jsonObject.keys();

                                    blocked_count = 0;

                                    Iterator<String> blocked_keys = jsonObject.keys();

                                    while(blocked_keys.hasNext()){
                                        blocked_count++;
                                        blocked_keys.next().toString();
                                    }

                                    iterated_blocked = 0;

                                    // the message is sent only if the sender is not among the receiver's blocked users
                                    while(keys.hasNext()){
                                        String key = keys.next().toString();

                                        // With two other keys and the sender's uid in third place,
                                        // the loop breaks with iterated_blocked at 2 while
                                        // blocked_count is 3, so nothing is sent. With no match,
                                        // both end at 3.
                                        if(key.equals(uid)){
                                            break;
                                        }
                                        iterated_blocked++;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Everything below runs only when the search found no match.
                                if(blocked_count == iterated_blocked){

                                    Date myDate = new Date();

                                    // The send instant in milliseconds becomes the message key in
                                    // both copies. The onStart listener parses these keys with
                                    // Long.parseLong and sorts them, so they must stay purely
                                    // numeric.
                                    long unixTime = System.currentTimeMillis();

                                    String materializedtime = Long.toString(unixTime);

                                    materializedtime = materializedtime.replace(" ", "");

                                    // Both copies get the same JSON text under the same key, so
                                    // each participant's listener sees identical entries. The
                                    // payload is stored as a string, which the listener parses
                                    // back with new JSONObject.
                                    mDatabase.child(messagers_uid).child("Messages").child(message_store_key_sender).child(materializedtime).setValue(object.toString());
                                    mDatabase.child(receivers_uid).child("Messages").child(message_store_key_receiver).child(materializedtime).setValue(object.toString());

                                    // Sets the receiver's message indicator to Unread and the
                                    // sender's own NotificationsStatus to Read.
                                    FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(receivers_uid).child("MessagesStatus").child("current").setValue("Unread");
                                    FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("NotificationsStatus").child("current").setValue("Read");

                                    // This is the device zone's offset at the current instant,
                                    // including daylight saving, converted to minutes. For
                                    // UTC+5:30 the offset is 19,800,000 ms, which becomes 330.
                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                    long dateTime = new Date().getTime();
                                    int offset = tz.getOffset(dateTime);
                                    offset = offset/60000;  // convert offset from milliseconds to minutes
                                    int hours = 0;
                                    int mins = 0;

                                    String am_pm = " AM";
                                    int calculated_day = 0;
                                    int calculated_year = 0;

                                    String temp_day = "";
                                    String temp_mon = "";

                                    // Local minutes since midnight, built from the UTC "HH:mm". At
                                    // 14:07 with offset 330, this gives 847 + 330 = 1177, so hours
                                    // is 19 and the result prints as 07:37 PM.
                                    mins = Integer.parseInt(new_time.substring(0,2)) * 60 + Integer.parseInt(new_time.substring(3)) + offset;
                                    // A negative total means local time falls on the previous day.
                                    // For example, 02:10 UTC at offset -300 gives -170, which
                                    // becomes 1270 (21:10), and the date string goes through
                                    // Dates.dayBefore.
                                    if(mins < 0) {
                                        mins = mins + 24 * 60;
                                        new_date = Dates.dayBefore(new_date);
                                    }
                                    // Integer division, so 1177 minutes gives hour 19. This can
                                    // reach 24 or more when a positive offset pushes the time past
                                    // midnight.
                                    hours = mins / 60;

                                    // Hours 12 to 23 switch to " PM". 12 keeps its value and 13 to
                                    // 23 drop by 12, so 19 becomes 7. Hours 0 to 11 keep " AM"
                                    // unchanged, so the first hour after midnight prints as 00.
                                    if(hours<24 & hours>=12) {
                                        am_pm = " PM";
                                        if(hours > 12)
                                            hours = hours - 12;
                                    }
                                    else if(hours>=24)
                                    {
                                        // Reaching 24 or more means local time is on the next day.
                                        // For example, 23:30 UTC at offset 60 gives 1470 minutes
                                        // and hours 24, which becomes 00:30 AM on the following
                                        // date. The date splits into the two-digit day and the
                                        // rest, such as "31" and "-March-" plus the year.
                                        temp_day = new_date.substring(0,2);
                                        temp_mon = new_date.substring(2);

                                        // The next day's number. When it passes the month's
                                        // length, the branches below roll to day 1 of the
                                        // following month.
                                        calculated_day = Integer.parseInt(temp_day) + 1;

                                        // The month tests look for the English names that the send
                                        // path writes. The next month's name comes from string
                                        // resources, and the year is the device's current year. A
                                        // rolled date is built as "1-", the month text, "-" and
                                        // the year, without zero padding on the day.
                                        if((calculated_day>31) & temp_mon.contains("January"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.feb);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>28) & temp_mon.contains("February"))
                                        {
                                            // February rolls over once the incremented day passes
                                            // 28.
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.mar);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("March"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.apr);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("April"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.may);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("May"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jun);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("June"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jul);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("July"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.aug);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("August"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.sep);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("September"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.oct);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("October"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.nov);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("November"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.dec);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("December"))
                                        {
                                            // Only December adds one to the current year, so 31
                                            // December followed by a next-day time becomes 1
                                            // January of the following year.
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900 + 1;
                                            temp_mon = getResources().getString(R.string.jan);
                                            new_date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else
                                        {
                                            // Within the month only the day changes: day 14
                                            // becomes 15 and the rest of the date text stays as it
                                            // was.
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            new_date = Integer.toString(calculated_day) + new_date.substring(2);
                                        }

                                    }

                                    // Keeps only the minutes past the hour, so 1177 % 60 = 37.
                                    mins = mins % 60;

                                    String hourString = Integer.toString(hours);
                                    String minsString = Integer.toString(mins);

                                    // Single digits get zero-padded so the time reads 07:37 rather
                                    // than 7:37.
                                    if(minsString.length() < 2)
                                    {
                                        minsString = "0" + minsString;
                                    }

                                    if(hourString.length() < 2)
                                    {
                                        hourString = "0" + hourString;
                                    }

                                    // The local time plus its AM/PM marker, for example "07:37
                                    // PM". It replaces the UTC value in new_time only after the
                                    // JSON payload has already been stored.
                                    new_time = hourString + ":" + minsString + am_pm;

                                    String last_interaction_time = new_date + " " + new_time;

                                    // The local date and time, joined by a space, are stored as
                                    // LastMessageTime in both Interactions entries.
                                    String last_message_time = new_date + " " + new_time;

                                    // The receiver's entry for the sender stores the sender's
                                    // photo and name. The sender's entry for the receiver, below,
                                    // stores the receiver's details from the Intent. In both
                                    // entries, MyUID holds the uid of the user who owns that
                                    // entry.
                                    mDatabase.child(receivers_uid).child("Interactions").child(messagers_uid).child("URI").setValue(photoUrl);
                                    mDatabase.child(receivers_uid).child("Interactions").child(messagers_uid).child("Name").setValue(name);
                                    mDatabase.child(receivers_uid).child("Interactions").child(messagers_uid).child("LastMessageTime").setValue(last_message_time);
                                    mDatabase.child(receivers_uid).child("Interactions").child(messagers_uid).child("MyUID").setValue(receivers_uid);

                                    mDatabase.child(messagers_uid).child("Interactions").child(receivers_uid).child("URI").setValue(receiver_uri);
                                    mDatabase.child(messagers_uid).child("Interactions").child(receivers_uid).child("Name").setValue(receiver_name);
                                    mDatabase.child(messagers_uid).child("Interactions").child(receivers_uid).child("MyUID").setValue(messagers_uid);
                                    mDatabase.child(messagers_uid).child("Interactions").child(receivers_uid).child("LastMessageTime").setValue(last_message_time);

                                    // The input is cleared only after the block check passes, so a
                                    // send refused by the block list leaves the typed text in
                                    // place.
                                    MessageContent.setText("");

                                    mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

                                    if(mDatabase.child(receivers_uid).child("Messages").child(message_store_key_receiver).child("status").getRoot().toString() == null)
                                    {
                                        mDatabase.child(receivers_uid).child("Messages").child(message_store_key_receiver).child("status").setValue("offline");
                                    }

                                    // Reads the receiver's status flag for their copy of this
                                    // conversation. Their copy of this screen sets it to online
                                    // while it is active. A missing flag is written as offline and
                                    // treated the same way.
                                    mDatabase.child(receivers_uid).child("Messages").child(message_store_key_receiver).child("status").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            if (snapshot.getValue() != null) {
                                                Object receivers_status = snapshot.getValue();

                                                receiver_status = receivers_status.toString();
                                            } else {
                                                mDatabase.child(receivers_uid).child("Messages").child(message_store_key_receiver).child("status").setValue("offline");
                                                receiver_status = "offline";
                                            }

                                            if (receiver_status != null) {
                                                // A push notification goes out only to an offline
                                                // receiver.
                                                if (receiver_status.equals("offline")) {
                                                    mDatabase.child(receivers_uid).child("MyProfile").child("TokenId").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // Without a stored token there is no device to
                                                            // address, so the push is skipped.
                                                            if (snapshot.getValue() == null)
                                                                return;
                                                            String receiver_token = snapshot.getValue().toString();
                                                            String sender_name = name;

                                                            // The push query is a single string of fixed labels,
                                                            // each followed directly by its value with no
                                                            // separator. The ReceiverURI label carries the
                                                            // sender's photoUrl, ReceiverName the receiver's
                                                            // name and SenderName the sender's name.
                                                            String strIntent = "Intent MessagingActivity IntentEnd MessageContent" + message_data + "MessagerUID" + messagers_uid + "ReceiverUID" + receivers_uid + "ReceiverURI" + photoUrl + "ReceiverName" + receiver_name + "ReceiverTokenID" + receiver_token + "SenderName" + sender_name;

                                                            // The request is queued in the background, so this
                                                            // callback returns at once and the send path never
                                                            // waits for the cloud function.
                                                            sendMessageToFcm(strIntent);
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                }
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError error) {

                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }

            }
        });
    }

    /**
     * Applies a language code to the default Locale and to the base context's resource
     * configuration, then stores it under My_Lang in the private Settings preferences. A null code
     * falls back to the text of R.string.english, which is passed to new Locale as a language
     * code.
     */
    private void setLocale(String language) {
        if(language == null)
            language = getResources().getString(R.string.english);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;

        getBaseContext().getResources().
                updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        // apply() writes the preference asynchronously, so this method returns without waiting for
        // disk.
        SharedPreferences.Editor editor = getSharedPreferences("Settings",MODE_PRIVATE).edit();
        editor.putString("My_Lang",language);

        editor.apply();
    }

    /**
     * Sends strQuery as the s_query parameter of a GET request to the cloud function. HttpUrl
     * percent-encodes the value, so labels and message text need no manual escaping. A new
     * OkHttpClient is built for each call, and enqueue runs the request on OkHttp's threads, not
     * the main thread.
     */
    private void sendMessageToFcm(String strQuery) {
        OkHttpClient client = new OkHttpClient();
        // HttpUrl.parse returns null for text that is not an http or https URL, and newBuilder
        // would then throw.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", strQuery + "");
        String url = urlBuilder.build().toString();

        // Build the request to the Firebase function
        Request request = new Request.Builder().url(url).build();

        // now make the call to the Firebase Cloud function, ask for the response and prepare for a failure.
        client.newCall(request).enqueue(new Callback() {
            // Called for network failures and cancellations. These are logged, and the user is not
            // told.
            @Override
            public void onFailure(Call call, IOException e) {
                // cloud function request error, log it, then run an empty runnable on the UI thread
                Log.e(TAG, "error in getting response from firebase cloud function");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Runs on an OkHttp thread. A non-2xx status gives an empty result, a body that fails
            // to read gives the warning text, and otherwise the result is the full body text.
            @Override
            public void onResponse(Call call, Response response) {
                // takeaway the response body
                ResponseBody responseBody = response.body();
                String result;

                if (!response.isSuccessful()) {
                    // cloud function request error, log it
                    Log.e(TAG, "fail response from firebase cloud function");
                    // instead of crashing, set result to empty String
                    result = "";
                } else
                    // convert the response body into string
                    try {
                        result = responseBody.string();

                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        // set the result string with a problem warning
                        result = "There is a problem";
                    }

                // this callback runs off the UI thread, so post the result to it
                runOnUiThread(responseRunnable(result));
            }
        });
    }
    /**
     * Builds the Runnable that onResponse posts to the main thread, with the result captured as a
     * final parameter.
     */
    private Runnable responseRunnable(final String result) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Sets the flag back to online when returning from a pause, to match onPause. On a fresh
     * start, onStart has already written online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("online");

    }

    /**
     * The flag goes offline as soon as the screen loses the foreground. A partly covered chat
     * therefore already counts as offline when the other side decides whether to push.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("offline");
    }

    /**
     * Checking uid matters because onCreate may have finished early with no signed-in user, and
     * onDestroy still runs in that case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        if(uid != null)
            mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("offline");
    }

    /**
     * onStart runs every time the screen becomes visible. The listener is added here and removed
     * in onStop, so exactly one listener is attached while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("online");

        DatabaseReference mGetMessages = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        // The listener fires once with the current contents, then again on every change under this
        // node. That includes status writes there; these leave the entry count unchanged, so no
        // rows are added for them.
        messagesListener = mGetMessages.child(messagers_uid + "/Messages/" + message_store_key_sender).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                Object value = snapshot.getValue();

                // A null value means the conversation has no data yet, so the list stays empty.
                if(value != null){
                    // An empty list means first load: every entry is added and the adapter is
                    // reattached. Otherwise, in the else branch, only entries beyond
                    // old_messages_count are appended.
                    if(messageRecyclerViews.size() == 0){

                        try {

                            Gson gson = new Gson();

                            String strObject = gson.toJson(value);

                            JSONObject jsonObject1 = new JSONObject(strObject);

                            Iterator<String> keys = jsonObject1.keys();

                            // length counts every key, including status. dates is sized to that,
                            // so it has a spare slot whenever status is present.
                            int length = jsonObject1.length();

                            int i=0;
                            int j=0;

                            Long temp = new Long(0);
                            Long[] dates = new Long[length];

                            while(keys.hasNext())
                            {
                                String key = keys.next().toString();

                                // The status flag shares this node with the timestamps, so it is
                                // skipped. All other keys have to be millisecond numbers, or
                                // parseLong throws a NumberFormatException, which the
                                // JSONException catch does not handle.
                                if(!key.equals("status")){
                                    dates[i] = Long.parseLong(key);
                                    i=i+1;
                                }

                            }

                            // number of message timestamps read above
                            int count = i;

                            for(i = 0 ; i < count ; i++){}

                            // An exchange sort into ascending order, so the oldest message comes
                            // first. Each position i takes the smallest remaining key, so [30, 10,
                            // 20] becomes [10, 20, 30].
                            for(i = 0 ; i< count; i++){
                                j = i+1;
                                for(j = j ;j <count ; j++){
                                    temp = dates[j];
                                    if(dates[i].compareTo(temp)>0){
                                        temp = dates[i];
                                        dates[i] = dates[j];
                                        dates[j] = temp;
                                    }
                                }
                            }

                            JSONObject jsonObject2 = new JSONObject();

                            // When status is present, length-1 equals count and every timestamp is
                            // copied. jsonObject2 is filled in sorted order.
                            for(i = 0 ; i < length-1 ; i++){
                                jsonObject2.put(Long.toString(dates[i]), jsonObject1.get(Long.toString(dates[i])).toString());
                            }

                            // The loop relies on jsonObject2 returning its keys in insertion
                            // order, which Android's JSONObject preserves. Rows are therefore
                            // appended oldest first.
                            keys = jsonObject2.keys();

                            while(keys.hasNext()){
                                String key = keys.next();

                                if(!key.equals("status")){
                                    // Each stored value is the JSON text that the send path wrote,
                                    // so it is parsed again to read its five fields.
                                    JSONObject final_JSON_Object = new JSONObject(jsonObject2.get(key).toString());

                                    String name = final_JSON_Object.get("name").toString();
                                    String message = final_JSON_Object.get("message").toString();
                                    String time = final_JSON_Object.get("time").toString();
                                    String uri = final_JSON_Object.get("uri").toString();
                                    String date = final_JSON_Object.get("date").toString();

                                    // The conversion from UTC to local time matches the send path.
                                    // It uses the reader's offset at the current moment for every
                                    // message, whatever instant the message was sent.
                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                    long dateTime = new Date().getTime();

                                    int offset = tz.getOffset(dateTime);
                                    offset = offset/60000;  // convert offset from milliseconds to minutes

                                    int hours = 0;
                                    int mins = 0;

                                    String am_pm = " AM";
                                    int calculated_day = 0;
                                    int calculated_year = 0;

                                    String temp_day = "";
                                    String temp_mon = "";

                                    // time is the stored UTC "HH:mm": the hours come from its
                                    // first two characters and the minutes from index 3 onward.
                                    mins = Integer.parseInt(time.substring(0,2)) * 60 + Integer.parseInt(time.substring(3)) + offset;
                                    if(mins < 0) {
                                        mins = mins + 24 * 60;
                                        date = Dates.dayBefore(date);
                                    }

                                    hours = mins / 60;

                                    if(hours<24 & hours>=12) {
                                        am_pm = " PM";
                                        if(hours > 12)
                                            hours = hours - 12;
                                    }
                                    else if(hours>=24)
                                    {
                                        // The date read here is the stored UTC date with the
                                        // English month name that the month tests below look for.
                                        temp_day = date.substring(0,2);
                                        temp_mon = date.substring(2);

                                        calculated_day = Integer.parseInt(temp_day) + 1;

                                        if((calculated_day>31) & temp_mon.contains("January"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.feb);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>28) & temp_mon.contains("February"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.mar);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("March"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.apr);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("April"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.may);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("May"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jun);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("June"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jul);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("July"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.aug);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("August"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.sep);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("September"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.oct);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("October"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.nov);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("November"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.dec);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("December"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900 + 1;
                                            temp_mon = getResources().getString(R.string.jan);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else
                                        {
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            date = Integer.toString(calculated_day) + date.substring(2);
                                        }

                                    }

                                    mins = mins % 60;

                                    String hourString = Integer.toString(hours);
                                    String minsString = Integer.toString(mins);

                                    if(minsString.length() < 2)
                                    {
                                        minsString = "0" + minsString;
                                    }

                                    if(hourString.length() < 2)
                                    {
                                        hourString = "0" + hourString;
                                    }

                                    time = hourString + ":" + minsString + am_pm;

                                    String datetime = date + " " + time;

                                    // Each row holds the sender's name, the message text, the
                                    // local date-time string and the sender's photo.
                                    MessageRecyclerView messageRecyclerView = new MessageRecyclerView(name, message, datetime, uri);

                                    messageRecyclerViews.add(messageRecyclerView);
                                }
                            }

                            // Reattaching the adapter makes the RecyclerView rebind every row of
                            // the freshly filled list.
                            messageRecyclerView.setAdapter(messageRecyclerViewAdapter);

                            // Asks for a scroll to position size, the end of the list, so the
                            // newest message comes into view.
                            messageRecyclerView.smoothScrollToPosition(messageRecyclerViews.size());

                            // Records how many rows are on screen so that later snapshots can skip
                            // them.
                            old_messages_count = messageRecyclerViews.size();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The count restarts at zero for each snapshot. Entries are numbered in
                        // the same sorted timestamp order as on first load.
                        new_message_count = 0;

                        try {

                            Gson gson = new Gson();

                            String strObject = gson.toJson(value);

                            JSONObject jsonObject1 = new JSONObject(strObject);

                            Iterator<String> keys = jsonObject1.keys();

                            int length = jsonObject1.length();

                            int i=0;
                            int j=0;

                            Long temp = new Long(0);
                            Long[] dates = new Long[length];

                            // This is the same key collection, sort and copy as on first load, so
                            // both branches see the entries in the same order.
                            while(keys.hasNext())
                            {
                                String key = keys.next().toString();

                                if(!key.equals("status")){
                                    dates[i] = Long.parseLong(key);
                                    i=i+1;
                                }

                            }

                            // number of message timestamps read above
                            int count = i;

                            for(i = 0 ; i < count ; i++){}

                            for(i = 0 ; i< count; i++){
                                j = i+1;
                                for(j = j ;j <count ; j++){
                                    temp = dates[j];
                                    if(dates[i].compareTo(temp)>0){
                                        temp = dates[i];
                                        dates[i] = dates[j];
                                        dates[j] = temp;
                                    }
                                }
                            }

                            JSONObject jsonObject2 = new JSONObject();

                            for(i = 0 ; i < length-1 ; i++){
                                jsonObject2.put(Long.toString(dates[i]), jsonObject1.get(Long.toString(dates[i])).toString());
                            }

                            keys = jsonObject2.keys();

                            while(keys.hasNext()){
                                String key = keys.next();

                                if(!key.equals("status")){
                                    JSONObject final_JSON_Object = new JSONObject(jsonObject2.get(key).toString());

                                    String name = final_JSON_Object.get("name").toString();
                                    String message = final_JSON_Object.get("message").toString();
                                    String time = final_JSON_Object.get("time").toString();
                                    String uri = final_JSON_Object.get("uri").toString();
                                    String date = final_JSON_Object.get("date").toString();

                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                    long dateTime = new Date().getTime();

                                    int offset = tz.getOffset(dateTime);
                                    offset = offset/60000;  // convert offset from milliseconds to minutes

                                    int hours = 0;
                                    int mins = 0;

                                    String am_pm = " AM";
                                    int calculated_day = 0;
                                    int calculated_year = 0;

                                    String temp_day = "";
                                    String temp_mon = "";

                                    // The same UTC-to-local conversion as on first load. It runs
                                    // for every entry, even those already shown, before the count
                                    // check below.
                                    mins = Integer.parseInt(time.substring(0,2)) * 60 + Integer.parseInt(time.substring(3)) + offset;
                                    if(mins < 0) {
                                        mins = mins + 24 * 60;
                                        date = Dates.dayBefore(date);
                                    }
                                    hours = mins / 60;

                                    if(hours<24 & hours>=12) {
                                        am_pm = " PM";
                                        if(hours > 12)
                                            hours = hours - 12;
                                    }
                                    else if(hours>=24)
                                    {
                                        temp_day = date.substring(0,2);
                                        temp_mon = date.substring(2);

                                        calculated_day = Integer.parseInt(temp_day) + 1;

                                        if((calculated_day>31) & temp_mon.contains("January"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.feb);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>28) & temp_mon.contains("February"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.mar);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("March"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.apr);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("April"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.may);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("May"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jun);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("June"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.jul);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("July"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.aug);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("August"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.sep);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("September"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.oct);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("October"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.nov);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>30) & temp_mon.contains("November"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900;
                                            temp_mon = getResources().getString(R.string.dec);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else if((calculated_day>31) & temp_mon.contains("December"))
                                        {
                                            calculated_day = 1;
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            calculated_year = calculated_year + 1900 + 1;
                                            temp_mon = getResources().getString(R.string.jan);
                                            date = Integer.toString(calculated_day) + "-" + temp_mon + "-" + Integer.toString(calculated_year);
                                        }
                                        else
                                        {
                                            hours = hours - 24;
                                            calculated_year = new Date().getYear();
                                            date = Integer.toString(calculated_day) + date.substring(2);
                                        }

                                    }

                                    mins = mins % 60;

                                    String hourString = Integer.toString(hours);
                                    String minsString = Integer.toString(mins);

                                    if(minsString.length() < 2)
                                    {
                                        minsString = "0" + minsString;
                                    }

                                    if(hourString.length() < 2)
                                    {
                                        hourString = "0" + hourString;
                                    }

                                    time = hourString + ":" + minsString + am_pm;

                                    String datetime = date + " " + time;

                                    // This entry's one-based position in timestamp order.
                                    new_message_count = new_message_count + 1;

                                    // New messages carry larger timestamps and sort last. With 5
                                    // rows shown, a snapshot of 6 entries appends only the sixth.
                                    if(new_message_count > old_messages_count)
                                    {
                                        MessageRecyclerView messageRecyclerView = new MessageRecyclerView(name, message, datetime, uri);

                                        messageRecyclerViews.add(messageRecyclerView);
                                    }
                                }
                            }

                            // notifyDataSetChanged redraws every row after the appends, because no
                            // per-item change events are sent.
                            messageRecyclerViewAdapter.notifyDataSetChanged();

                            // Setting the count again after the scroll request has the same
                            // result, because the list does not change in between.
                            old_messages_count = messageRecyclerViews.size();

                            messageRecyclerView.smoothScrollToPosition(messageRecyclerViews.size());

                            old_messages_count = messageRecyclerViews.size();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Keeps the presence flag and the listener in step with onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        mDatabase = FirebaseDatabase.getInstance("https://chat-database.example/").getReference();

        // Offline is written again here, matching onPause, because a stopped screen can no longer
        // display messages.
        mDatabase.child(uid).child("Messages").child(messagers_uid + receivers_uid).child("status").setValue("offline");

        // The path must match the one used in onStart, and removeEventListener needs the exact
        // instance stored in messagesListener. Otherwise the old listener would stay attached, and
        // a restart would append rows twice.
        mDatabase.child(messagers_uid + "/Messages/" + message_store_key_sender).removeEventListener(messagesListener);

    }
}
