/*
 * Shows the users recorded as listeners of one news-feed post, chosen by the "post_key" intent
 * extra, above a bottom toolbar that leads to other screens. onCreate applies the saved language
 * and binds the toolbar views. When a user is signed in, it also saves the device's messaging
 * token under that user's profile. It then reads the post's listeners once from the database,
 * turns each child into an ObserversRecyclerView item and sets a new adapter on the list. The uid
 * field is set only for a signed-in user, and the toolbar handlers use it to choose between the
 * protected screens and the login screen.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.adapters.ObserversRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.ObserversRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ObserversActivity extends AppCompatActivity {
    private Long cout;
    private String post_key;
    private List<ObserversRecyclerView> observersRecyclerViews;
    private RecyclerView observersRecyclerView;
    private RecyclerView.Adapter listenersRecyclerView_Adapter;
    private DatabaseReference listenersData;
    private LinearLayout MyLibraryLv;
    private LinearLayout HomeLv;
    private LinearLayout NewsFeedLv;
    private LinearLayout MessagesLv;
    private LinearLayout NotificationsLv;
    private ImageView Home;
    private ImageView NewsFeed;
    private ImageView Messages;
    private ImageView Notifications;
    private ImageView MyLibrary;
    private Toolbar bottom_toolbar;
    /**
     * Holds the signed-in user's id and stays null when nobody is signed in, so a null here routes
     * the library, notifications and messages buttons to LoginActivity.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content-transition feature is requested before any content is set; the Explode exit
        // transition plays when this screen is left through a scene-transition start.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observers);
        Paper.init(this);
        // Paper must be initialized before this read. On first run nothing is stored, so "en" is
        // saved for later launches, while this launch still passes null to setLocale, which falls
        // back to the english string resource.
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
        }
        setLocale(language);
        observersRecyclerViews = new ArrayList<>();
        observersRecyclerView = findViewById(R.id.listeners_recycler_view);
        observersRecyclerView.setHasFixedSize(true);
        observersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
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
        // This key becomes a path segment in the listeners query below.
        post_key = getIntent().getStringExtra("post_key");
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            this.uid = currentUser.getUid();
            // A one-element array lets the anonymous listener store the result, which a reassigned
            // local variable could not do from inside it.
            final String[] refreshedToken = new String[1];
            // Store the current messaging token under the user's profile
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed token fetch writes nothing, leaving any token stored
                            // earlier unchanged.
                            if (task.isSuccessful()) {
                                refreshedToken[0] = task.getResult();
                                FirebaseDatabase.getInstance("https://observers-profiles.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(refreshedToken[0]);
                            }
                        }
                    });
        }

        // Each scene-transition start shares bottom_toolbar under its transition name, so the
        // toolbar can animate into the next screen.
        NewsFeedLv.setOnClickListener(v -> {
            Intent intent = new Intent(ObserversActivity.this, NewsFeed.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ObserversActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
            startActivity(intent, options.toBundle());
        });

        HomeLv.setOnClickListener(v -> {
            Intent intent = new Intent(ObserversActivity.this, LandingActivity.class);
            startActivity(intent);

        });

        // A signed-out user goes to LoginActivity with "comingfrom" set to "NewsFeed", the same
        // extra the notifications and messages buttons send.
        MyLibraryLv.setOnClickListener(v -> {
            if (uid != null) {
                Intent intent = new Intent(ObserversActivity.this, PublicProfileActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ObserversActivity.this, LoginActivity.class);
                intent.putExtra("comingfrom", "NewsFeed");
                startActivity(intent);
            }
        });

        NotificationsLv.setOnClickListener(v -> {

            if (uid != null) {
                Intent intent = new Intent(ObserversActivity.this, Notifications.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ObserversActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, options.toBundle());
            } else {
                Intent intent = new Intent(ObserversActivity.this, LoginActivity.class);
                intent.putExtra("comingfrom", "NewsFeed");
                startActivity(intent);
            }
        });

        MessagesLv.setOnClickListener(v -> {

            if (uid != null) {
                Intent intent = new Intent(ObserversActivity.this, AllMessages.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ObserversActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, options.toBundle());
            } else {
                Intent intent = new Intent(ObserversActivity.this, LoginActivity.class);
                intent.putExtra("comingfrom", "NewsFeed");
                startActivity(intent);
            }
        });
        listenersData = FirebaseDatabase.getInstance("https://observers-feed.example/").getReference();

        // Load the listeners of this post once and show them in the list
        listenersData.child("NewsFeed").child("Query").child(post_key).child("listeners").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The snapshot value is a nested map, which Gson serializes to a JSON string so
                // org.json can walk it. With no listeners stored the value is null and Gson yields
                // the string "null". The JSONObject constructor then throws, so no adapter is set.
                Object object = dataSnapshot.getValue();
                String json = new Gson().toJson(object);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        // Each child's value is re-parsed as its own object; the child key itself
                        // is only used for this lookup.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.get(key).toString());
                        // This local shadows the uid field: it is the listener's id, not the
                        // signed-in user's. JSONObject.get throws when a field is absent, which
                        // ends the loop before the adapter is set, so one incomplete entry leaves
                        // the whole list empty.
                        String uid = jsonObject1.get("UID").toString();
                        String photo = jsonObject1.get("PhotoURI").toString();
                        String typeListen = jsonObject1.get("type").toString();
                        String tokenId = jsonObject1.get("tokenID").toString();
                        String name = jsonObject1.get("Name").toString();
                        ObserversRecyclerView retrieve = new ObserversRecyclerView(name, photo, uid, tokenId, typeListen);
                        observersRecyclerViews.add(retrieve);
                    }
                    // The adapter is built only after every entry has been collected, and it
                    // receives the application context rather than the activity.
                    listenersRecyclerView_Adapter = new ObserversRecyclerViewAdapter(observersRecyclerViews, getApplicationContext());
                    observersRecyclerView.setAdapter(listenersRecyclerView_Adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Read failures are ignored, so the list simply stays without an adapter.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Applies the language code to the default locale and to the base context's resources, so
     * strings looked up afterwards use it. It also records the code under "My_Lang" in the private
     * "Settings" preferences.
     */
    private void setLocale(String language) {
        if (language == null) {
            language = getResources().getString(R.string.english);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        // updateConfiguration changes the resources in place rather than recreating the activity,
        // so views already inflated by setContentView keep the text they were given.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("My_Lang", language);
        editor.apply();


    }
}
