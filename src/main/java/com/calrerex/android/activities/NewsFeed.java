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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.DataBaseSharesRecyclerViewAdapter;
import com.calrerex.android.adapters.NewsFeedRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.DataBaseSharesRecyclerView;
import com.calrerex.android.recyclerviews.HashTagsRecyclerView;
import com.calrerex.android.recyclerviews.NewsFeedRecyclerView;
import com.calrerex.android.recyclerviews.UserPostedImagesNewsFeedRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news feed: every post under NewsFeed/Query, newest first. Shared database results show as
 * their own cards. The screens that show part of the feed extend this one and choose its posts.
 */
public class NewsFeed extends AppCompatActivity {

    protected RecyclerView postsRecyclerView;
    protected LottieAnimationView lottieAnimationViewLoad;
    protected TextView Title, EmptyFeed;
    private LinearLayout MyLibraryLv, HomeLv, NewsFeedLv, MessagesLv, NotificationsLv;
    private ImageView Home, NewsFeed, Messages, Notifications, MyLibrary;
    private Toolbar bottom_toolbar;
    protected String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
        }
        setLocale(language);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();
        Title = findViewById(R.id.news_feed_title);
        EmptyFeed = findViewById(R.id.empty_feed);
        postsRecyclerView = findViewById(R.id.news_feed_recycler_view);
        postsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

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

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
            // Store the current messaging token under the user's profile
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseDatabase.getInstance("https://news-feed-profiles.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(task.getResult());
                }
            });
        }

        findViewById(R.id.search_news_feed).setOnClickListener(v -> startActivity(new Intent(this, SearchNewsFeedActivity.class)));
        findViewById(R.id.create_post).setOnClickListener(v -> startActivity(new Intent(this, CreatePost.class)));

        NewsFeedLv.setOnClickListener(v -> {
            Intent intent5 = new Intent(this, NewsFeed.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
            startActivity(intent5, options.toBundle());
        });

        HomeLv.setOnClickListener(v -> startActivity(new Intent(this, LandingActivity.class)));

        MyLibraryLv.setOnClickListener(v -> {
            if (uid != null) {
                startActivity(new Intent(this, PublicProfileActivity.class));
            } else {
                Intent intent5 = new Intent(this, LoginActivity.class);
                intent5.putExtra("comingfrom", "NewsFeed");
                startActivity(intent5);
            }
        });

        NotificationsLv.setOnClickListener(v -> openSignedIn(Notifications.class));
        MessagesLv.setOnClickListener(v -> openSignedIn(AllMessages.class));

        loadPosts();
    }

    /** Opens a screen of the signed-in user with the bottom bar's transition, or login. */
    private void openSignedIn(Class<?> screen) {
        if (uid != null) {
            Intent intent5 = new Intent(this, screen);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
            startActivity(intent5, options.toBundle());
        } else {
            Intent intent5 = new Intent(this, LoginActivity.class);
            intent5.putExtra("comingfrom", "NewsFeed");
            startActivity(intent5);
        }
    }

    /** Whether this screen lists the post; the feed lists them all. */
    protected boolean shows(String key, JSONObject post) {
        return true;
    }

    /** Reads the posts once and lists those this screen shows, newest first. */
    protected void loadPosts() {
        FirebaseDatabase.getInstance("https://news-feed.example/").getReference().child("NewsFeed").child("Query").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> posts = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(dataSnapshot.getValue() == null ? "{}" : new Gson().toJson(dataSnapshot.getValue()));
                    // Keys begin with the posting time, so the database's key order is oldest first.
                    List<String> keys = new ArrayList<>();
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        keys.add(0, iterator.next());
                    }
                    for (String key : keys) {
                        JSONObject post = jsonObject.getJSONObject(key);
                        if (shows(key, post)) {
                            posts.add(postAdapter(key, post));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showList(new ConcatAdapter(posts), posts.isEmpty());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /** One post as a list of its own: a shared database result as its card, any other as a post. */
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> postAdapter(String key, JSONObject post) throws JSONException {
        if (post.getString("Type").equals("database_share")) {
            JSONObject share = post.getJSONObject("DataBaseShare");
            List<DataBaseSharesRecyclerView> shares = new ArrayList<>();
            shares.add(new DataBaseSharesRecyclerView(share.getString("AI"), share.getString("Bug"), share.getString("Chemical"), share.getString("Dilution"), share.getString("Formulation"), share.getString("MidText"), post.getString("Name"), post.getString("PhotoURI"), post.getString("UID"), share.getString("Veg")));
            return new DataBaseSharesRecyclerViewAdapter(shares, getApplicationContext());
        }
        List<HashTagsRecyclerView> hashTags = new ArrayList<>();
        JSONObject tags = post.optJSONObject("Hashtags");
        if (tags != null) {
            for (Iterator<String> iterator = tags.keys(); iterator.hasNext(); ) {
                hashTags.add(new HashTagsRecyclerView(iterator.next()));
            }
        }
        List<UserPostedImagesNewsFeedRecyclerView> images = new ArrayList<>();
        for (int i = 0; i < Integer.parseInt(post.getString("ImageCount")); i++) {
            images.add(new UserPostedImagesNewsFeedRecyclerView(i, post.getString("UID"), key));
        }
        JSONObject comments = post.optJSONObject("Comments");
        Date date = new Date(Long.parseLong(post.getString("DateTime")));
        List<NewsFeedRecyclerView> rows = new ArrayList<>();
        rows.add(new NewsFeedRecyclerView(uid, null, post.getString("Veg"), post.getString("Query"), key, post.getString("Name"), post.getString("PhotoURI"),
                new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date), new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date),
                new ArrayList<>(), null, post.getString("UID"), images, null, null, comments == null ? 0 : comments.length(), null, null, null, "", hashTags));
        return new NewsFeedRecyclerViewAdapter(rows, getApplicationContext());
    }

    protected void showList(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, boolean empty) {
        lottieAnimationViewLoad.cancelAnimation();
        lottieAnimationViewLoad.setVisibility(View.GONE);
        EmptyFeed.setVisibility(empty ? View.VISIBLE : View.GONE);
        postsRecyclerView.setAdapter(adapter);
    }

    /**
     * Applies the language to the default locale and the base context resources, then saves it
     * under "My_Lang" in the "Settings" preferences. A null language means English.
     */
    private void setLocale(String language) {
        if (language == null) {
            language = getResources().getString(R.string.english);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }
}
