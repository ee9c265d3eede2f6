package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.AllMessagesRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.AllMessagesRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's conversations, read from the Interactions that MessageActivity writes,
 * newest first. A conversation opens its chat.
 */
public class AllMessages extends AppCompatActivity {

    private String TAG = "some stuff";
    private Toolbar bottom_toolbar;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private LottieAnimationView lottieAnimationViewLoad;
    private RecyclerView allMessagesRecyclerView;
    private List<AllMessagesRecyclerView> allMessagesRecyclerViews;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_messages);

        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        allMessagesRecyclerView = findViewById(R.id.all_messages_recycler_view);
        allMessagesRecyclerView.setHasFixedSize(true);
        allMessagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allMessagesRecyclerViews = new ArrayList<>();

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

        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        Notifications.setImageDrawable(getDrawable(R.drawable.ic_action_notifications));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(task.getResult());
                    }
                });

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_newsfeed = new Intent(AllMessages.this, NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllMessages.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent_newsfeed, options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AllMessages.this, LandingActivity.class));
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AllMessages.this, PublicProfileActivity.class));
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_notifications = new Intent(AllMessages.this, Notifications.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllMessages.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent_notifications, options.toBundle());
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_messages = new Intent(AllMessages.this, AllMessages.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllMessages.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent_messages, options.toBundle());
            }
        });

        FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("Interactions").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    JSONObject interactions = new JSONObject(new Gson().toJson(snapshot.getValue()));
                    for (Iterator<String> keys = interactions.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject interaction = interactions.getJSONObject(key);
                        allMessagesRecyclerViews.add(new AllMessagesRecyclerView(interaction.get("LastMessageTime").toString(), interaction.get("MyUID").toString(),
                                interaction.get("Name").toString(), interaction.get("URI").toString(), key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // LastMessageTime is the text MessageActivity writes, e.g. "05-March-2024  01:30 PM".
                final SimpleDateFormat format = new SimpleDateFormat("d-MMMM-yyyy hh:mm a", Locale.ENGLISH);
                Collections.sort(allMessagesRecyclerViews, new Comparator<AllMessagesRecyclerView>() {
                    @Override
                    public int compare(AllMessagesRecyclerView a, AllMessagesRecyclerView b) {
                        try {
                            return format.parse(b.getLastmessagetime().replaceAll("\\s+", " ").trim())
                                    .compareTo(format.parse(a.getLastmessagetime().replaceAll("\\s+", " ").trim()));
                        } catch (ParseException e) {
                            return 0;
                        }
                    }
                });

                allMessagesRecyclerView.setAdapter(new AllMessagesRecyclerViewAdapter(allMessagesRecyclerViews, getApplicationContext()));
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void setLocale(String language) {
        if (language == null)
            language = getResources().getString(R.string.english);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }
}
