/*
 * Shows one user's profile page. It works out whose profile to show from the intent extras or the
 * signed-in account and fills the header. It then starts two one-time database reads whose
 * callbacks fill five vertical lists. The read of the user's own node feeds followers, upvoted
 * solutions, past searches and fields; the other read fetches the whole forum post node and keeps
 * only posts the user wrote or commented on. The two reads run independently, so either set of
 * lists may appear first, and the profile read can replace the header name when none was passed
 * in.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.adapters.FollowersRecyclerViewAdapter;
import com.calrerex.android.adapters.ForumActivitiesRecyclerViewAdapter;
import com.calrerex.android.adapters.MyFieldsRecyclerViewAdapter;
import com.calrerex.android.adapters.TrendingSearchesRecyclerViewAdapter;
import com.calrerex.android.adapters.UpvotedSolutionsRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.FollowersRecyclerView;
import com.calrerex.android.recyclerviews.ForumActivitiesRecyclerView;
import com.calrerex.android.recyclerviews.MyFieldsRecyclerView;
import com.calrerex.android.recyclerviews.TrendingSearchesRecyclerView;
import com.calrerex.android.recyclerviews.UpvotedSolutionsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile: the signed-in user's own when started without extras, otherwise the user named
 * by public_user_uid/name/uri. It lists followers, forum activity, upvoted solutions, past searches
 * and fields, and offers a message button on another user's profile.
 */
public class PublicProfileActivity extends AppCompatActivity {

    /**
     * Preloader shown until the user-node read returns; the forum read does not touch it.
     */
    private LottieAnimationView lottieAnimationViewLoad;
    /**
     * MessageUser is hidden whenever the viewed profile is the signed-in user's own.
     */
    private ImageView PublicUserImage, MessageUser;
    private TextView PublicUserName;
    private RecyclerView followersRecyclerView, forumActivitiesRecyclerView, upvotedSolutionsRecyclerView, trendingSearchesRecyclerView, myFieldsRecyclerView;

    /**
     * Signed-in user's id, or null when nobody is signed in; the message click uses null to send
     * the user to login instead.
     */
    private String uid;
    /**
     * Whose profile is shown: filled from the extras or from the signed-in account, and
     * public_user_name may later be set from the database.
     */
    private String public_user_uid, public_user_name, public_user_uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);

        Language.apply(getBaseContext());

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        PublicUserImage = findViewById(R.id.public_user_image);
        PublicUserName = findViewById(R.id.public_user_name);
        MessageUser = findViewById(R.id.message_public_user);

        // All five lists get the same setup through list().
        followersRecyclerView = list(R.id.followers_recycler_view);
        forumActivitiesRecyclerView = list(R.id.forum_activities_recycler_view);
        upvotedSolutionsRecyclerView = list(R.id.upvoted_solutions_recycler_view);
        trendingSearchesRecyclerView = list(R.id.trending_searches_recycler_view);
        myFieldsRecyclerView = list(R.id.my_fields_recycler_view);

        BottomBar.setUp(this);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            uid = user.getUid();

        Intent intent = getIntent();
        public_user_uid = intent.getStringExtra("public_user_uid");
        public_user_name = intent.getStringExtra("public_user_name");
        public_user_uri = intent.getStringExtra("public_user_uri");

        // Without extras this is the signed-in user's own profile.
        if (public_user_uid == null) {
            public_user_uid = uid;
            // Stores the photo URL as text, or the literal string "null" when the account has
            // none; that same text is loaded by Glide and passed on by the message button.
            public_user_uri = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "null";
            public_user_name = user.getDisplayName();
            MessageUser.setVisibility(View.GONE);
        } else if (public_user_uid.equals(uid)) {
            MessageUser.setVisibility(View.GONE);
        }

        PublicUserName.setText(public_user_name);

        // Glide decodes the photo as a bitmap and center-crops it; setResource then swaps the
        // square bitmap for a circular drawable.
        Glide.with(getApplicationContext()).load(public_user_uri).asBitmap().centerCrop().into(new BitmapImageViewTarget(PublicUserImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                PublicUserImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        MessageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uid is captured once in onCreate, so signing in from the login screen and coming
                // back does not update it in this instance.
                if (uid != null) {
                    Intent intent_message = new Intent(PublicProfileActivity.this, MessageActivity.class);
                    intent_message.putExtra("messagers_uid", uid);
                    intent_message.putExtra("receivers_uid", public_user_uid);
                    intent_message.putExtra("receiver_name", public_user_name);
                    intent_message.putExtra("receiver_uri", public_user_uri);
                    startActivity(intent_message);
                } else {
                    login();
                }
            }
        });

        // One-time read of the node stored under the viewed user's uid at the database root.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(public_user_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The loader is hidden before parsing, so it disappears even when the parse fails.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    // Firebase returns nested maps; Gson writes them as JSON text, which org.json
                    // parses so the code can walk the keys. If the node is missing, the value is
                    // null and this parse throws, so no list below gets an adapter.
                    JSONObject profile = new JSONObject(new Gson().toJson(snapshot.getValue()));
                    JSONObject profile2 = profile.optJSONObject("Profile2");
                    // A missing Profile2 becomes an empty object, so its sections produce empty
                    // lists instead of errors.
                    if (profile2 == null)
                        profile2 = new JSONObject();
                    // The name is taken from MyProfile only when none was passed in; optString
                    // gives an empty string when MyProfile has no Name.
                    if (public_user_name == null && profile.optJSONObject("MyProfile") != null) {
                        public_user_name = profile.getJSONObject("MyProfile").optString("Name");
                        PublicUserName.setText(public_user_name);
                    }

                    // Each Followers entry is keyed by an id that is passed to the row and holds
                    // Name and URI. get throws when either one is missing, and that exception
                    // skips every list after this point.
                    List<FollowersRecyclerView> followers = new ArrayList<>();
                    JSONObject node = child(profile2, "Followers");
                    for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject follower = node.getJSONObject(key);
                        followers.add(new FollowersRecyclerView(follower.get("Name").toString(), key, follower.get("URI").toString()));
                    }
                    followersRecyclerView.setAdapter(new FollowersRecyclerViewAdapter(followers, getApplicationContext()));

                    // Upvotes use optString, so a missing veg, bug or chem field becomes an empty
                    // string rather than an error.
                    List<UpvotedSolutionsRecyclerView> upvotes = new ArrayList<>();
                    node = child(profile2, "MyUpvotes");
                    for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                        JSONObject upvote = node.getJSONObject(keys.next());
                        upvotes.add(new UpvotedSolutionsRecyclerView(upvote.optString("veg"), upvote.optString("bug"), upvote.optString("chem")));
                    }
                    upvotedSolutionsRecyclerView.setAdapter(new UpvotedSolutionsRecyclerViewAdapter(upvotes, getApplicationContext()));

                    List<TrendingSearchesRecyclerView> searches = new ArrayList<>();
                    // Past queries are read from the root of the user node, not from Profile2 like
                    // the other sections.
                    node = child(profile, "MySuccessfulQueries");
                    for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject search = node.getJSONObject(key);
                        searches.add(new TrendingSearchesRecyclerView(search.optString("Asked"), search.optString("Original"), search.optString("Veg"), search.optString("Problem"), key, public_user_uid));
                    }
                    // Reverses the order in which the keys were iterated: keys q1, q2, q3 are
                    // shown as q3, q2, q1.
                    Collections.reverse(searches);
                    trendingSearchesRecyclerView.setAdapter(new TrendingSearchesRecyclerViewAdapter(searches, getApplicationContext()));

                    // Each field row carries the owner's uid and its own key along with the
                    // imagery details, all as strings.
                    List<MyFieldsRecyclerView> fields = new ArrayList<>();
                    node = child(profile2, "MyFields");
                    for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject field = node.getJSONObject(key);
                        fields.add(new MyFieldsRecyclerView(field.optString("CloudCover"), field.optString("DateOfImagery"), field.optString("FieldArea"), public_user_uid, key, field.optString("ImageInt"), field.optString("Latitude"), field.optString("Longitude")));
                    }
                    myFieldsRecyclerView.setAdapter(new MyFieldsRecyclerViewAdapter(fields, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Forum activity: the posts this user wrote or commented on, newest first.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child("NewsFeed").child("Query").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Matches are inserted at index 0, so matching keys p1, p2, p3 end up as p3, p2,
                // p1. The whole Query node is downloaded and filtered here on the device.
                List<ForumActivitiesRecyclerView> activities = new ArrayList<>();
                try {
                    JSONObject posts = new JSONObject(new Gson().toJson(snapshot.getValue()));
                    for (Iterator<String> keys = posts.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject post = posts.getJSONObject(key);
                        // A missing Comments node becomes an empty object, which gives zero
                        // comments and an empty comment scan.
                        JSONObject comments = child(post, "Comments");
                        String midText = null;
                        // Authorship wins: a post the user wrote is labelled as posted even if
                        // they also commented on it. The comment scan does not stop at the first
                        // match, but every match sets the same label.
                        if (public_user_uid.equals(post.optString("UID"))) {
                            midText = getString(R.string.people_posted);
                        } else {
                            for (Iterator<String> c = comments.keys(); c.hasNext(); ) {
                                if (public_user_uid.equals(comments.getJSONObject(c.next()).optString("UID")))
                                    midText = getString(R.string.people_commented);
                            }
                        }
                        if (midText != null) {
                            // The actor is the viewed user's name and photo, and the author is the
                            // post's own Name, PhotoURI and UID. public_user_name is read as it
                            // stands when this callback runs, so it holds the database name only
                            // if the profile read finished first. The counts are the sizes of
                            // Comments and listeners, and 0 when either is absent.
                            activities.add(0, new ForumActivitiesRecyclerView(post.optString("Veg"), post.optString("Name"), public_user_name, post.optString("PhotoURI"), public_user_uri, key, midText,
                                    Integer.toString(comments.length()), Integer.toString(child(post, "listeners").length()), post.optString("Query"), post.optString("UID"), public_user_uid));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set outside the try, so after a parse error the list still gets the rows
                // gathered before the failure; a missing node fails at once and gives an empty
                // list.
                forumActivitiesRecyclerView.setAdapter(new ForumActivitiesRecyclerViewAdapter(activities, getApplicationContext()));
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Opens the login screen with comingfrom set to NewsFeed.
     */
    private void login() {
        Intent intent_login = new Intent(PublicProfileActivity.this, LoginActivity.class);
        intent_login.putExtra("comingfrom", "NewsFeed");
        startActivity(intent_login);
    }

    /**
     * Shared setup for the five lists: finds the view, turns off nested scrolling and gives it a
     * vertical linear layout.
     */
    private RecyclerView list(int id) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        return recyclerView;
    }

    /**
     * Returns the named child object, or a new empty one when it is missing or is not an object,
     * so callers can iterate keys and call length without null checks.
     */
    private static JSONObject child(JSONObject parent, String name) {
        JSONObject node = parent.optJSONObject(name);
        return node == null ? new JSONObject() : node;
    }
}
