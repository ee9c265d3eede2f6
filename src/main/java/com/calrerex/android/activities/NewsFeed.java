/*
 * onCreate sets the exit transition, the views and the bottom bar. For a signed-in user it also
 * stores the messaging token, then calls loadPosts. loadPosts reads the posts once, reverses their
 * key order, and filters them through shows. It then builds one adapter per post through
 * postAdapter, joins them with a ConcatAdapter and hands the result to showList. Subclasses change
 * the feed by overriding shows or loadPosts, and reuse showList and the protected views. Because
 * onCreate calls the overridable loadPosts, a subclass's override runs from inside super.onCreate.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.DataBaseSharesRecyclerViewAdapter;
import com.calrerex.android.adapters.NewsFeedRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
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
    /**
     * uid stays null when nobody is signed in. It is passed into every post row as the viewer.
     */
    protected String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Explode plays when this screen starts another activity.
        getWindow().setExitTransition(new Explode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        Language.apply(getBaseContext());

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();
        Title = findViewById(R.id.news_feed_title);
        EmptyFeed = findViewById(R.id.empty_feed);
        postsRecyclerView = findViewById(R.id.news_feed_recycler_view);
        postsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        BottomBar.setUp(this);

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

        loadPosts();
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
                    // A missing Query node becomes "{}", so an empty feed shows the empty message
                    // rather than throwing.
                    JSONObject jsonObject = new JSONObject(dataSnapshot.getValue() == null ? "{}" : new Gson().toJson(dataSnapshot.getValue()));
                    // Keys begin with the posting time, so the database's key order is oldest first.
                    List<String> keys = new ArrayList<>();
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        // Inserting at index 0 reverses the iteration order: keys yielded k1, k2,
                        // k3 become k3, k2, k1.
                        keys.add(0, iterator.next());
                    }
                    for (String key : keys) {
                        JSONObject post = jsonObject.getJSONObject(key);
                        if (shows(key, post)) {
                            // Each post is its own adapter, so a share card and a normal post can
                            // use different row layouts in one list.
                            posts.add(postAdapter(key, post));
                        }
                    }
                } catch (JSONException e) {
                    // A bad post ends the loop. Posts already added are still shown, and the rest
                    // are dropped.
                    e.printStackTrace();
                }
                // The empty flag comes from the post count, not from the rows inside the adapters.
                showList(new ConcatAdapter(posts), posts.isEmpty());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /** One post as a list of its own: a shared database result as its card, any other as a post. */
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> postAdapter(String key, JSONObject post) throws JSONException {
        // Every post needs a Type. A missing one throws here, and the exception ends the loop in
        // loadPosts.
        if (post.getString("Type").equals("database_share")) {
            JSONObject share = post.getJSONObject("DataBaseShare");
            List<DataBaseSharesRecyclerView> shares = new ArrayList<>();
            // A share card needs every one of these share keys plus the poster's Name, PhotoURI
            // and UID. Any missing key throws.
            shares.add(new DataBaseSharesRecyclerView(share.getString("AI"), share.getString("Bug"), share.getString("Chemical"), share.getString("Dilution"), share.getString("Formulation"), share.getString("MidText"), post.getString("Name"), post.getString("PhotoURI"), post.getString("UID"), share.getString("Veg")));
            return new DataBaseSharesRecyclerViewAdapter(shares, getApplicationContext());
        }
        List<HashTagsRecyclerView> hashTags = new ArrayList<>();
        JSONObject tags = post.optJSONObject("Hashtags");
        if (tags != null) {
            // Only the hashtag keys become tags; their values are not read.
            for (Iterator<String> iterator = tags.keys(); iterator.hasNext(); ) {
                hashTags.add(new HashTagsRecyclerView(iterator.next()));
            }
        }
        List<UserPostedImagesNewsFeedRecyclerView> images = new ArrayList<>();
        // ImageCount is stored as a string. "3" yields images 0, 1 and 2, each tied to the
        // poster's UID and this post's key.
        for (int i = 0; i < Integer.parseInt(post.getString("ImageCount")); i++) {
            images.add(new UserPostedImagesNewsFeedRecyclerView(i, post.getString("UID"), key));
        }
        // The comment count is the number of keys under Comments, or 0 when there are none.
        JSONObject comments = post.optJSONObject("Comments");
        // DateTime holds epoch milliseconds as a string. It is formatted twice, once as the date
        // and once as the time, both in the device's locale and time zone.
        Date date = new Date(Long.parseLong(post.getString("DateTime")));
        List<NewsFeedRecyclerView> rows = new ArrayList<>();
        // The first uid is the viewer, who may be null. The later post UID is the author.
        rows.add(new NewsFeedRecyclerView(uid, null, post.getString("Veg"), post.getString("Query"), key, post.getString("Name"), post.getString("PhotoURI"),
                new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date), new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date),
                new ArrayList<>(), null, post.getString("UID"), images, null, null, comments == null ? 0 : comments.length(), null, null, null, "", hashTags));
        return new NewsFeedRecyclerViewAdapter(rows, getApplicationContext());
    }

    /**
     * The shared end state for this feed and its subclasses: the loader stops, the empty message
     * follows the flag, and the adapter replaces any earlier one.
     */
    protected void showList(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, boolean empty) {
        lottieAnimationViewLoad.cancelAnimation();
        lottieAnimationViewLoad.setVisibility(View.GONE);
        EmptyFeed.setVisibility(empty ? View.VISIBLE : View.GONE);
        postsRecyclerView.setAdapter(adapter);
    }
}
