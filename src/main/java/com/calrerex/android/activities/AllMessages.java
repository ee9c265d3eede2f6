/*
 * Lists the signed-in user's conversations. On create it starts a loading animation, stores the
 * device's messaging token under the user's MyProfile node, and reads the user's Interactions node
 * once. That read turns each child into a row item, sorts the items by their LastMessageTime text
 * with newest first, and only then hands the list to the adapter, so rows appear once and already
 * ordered. The item list is filled only inside that callback.
 */
package com.calrerex.android.activities;

import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.AllMessagesRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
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

    /**
     * Log tag, used only for the warning when the token fetch fails.
     */
    private String TAG = "some stuff";
    private LottieAnimationView lottieAnimationViewLoad;
    private RecyclerView allMessagesRecyclerView;
    /**
     * Row items built from the Interactions read. They are filled and sorted before any adapter
     * sees them.
     */
    private List<AllMessagesRecyclerView> allMessagesRecyclerViews;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so these two calls
        // come first. The Explode exit transition plays when this screen starts another one with
        // scene transition options.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_messages);

        Language.apply(getBaseContext());

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        allMessagesRecyclerView = findViewById(R.id.all_messages_recycler_view);
        // Fixed size lets the list skip re-measuring itself when the adapter's contents change.
        allMessagesRecyclerView.setHasFixedSize(true);
        allMessagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allMessagesRecyclerViews = new ArrayList<>();

        BottomBar.setUp(this);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();

        // The token fetch runs asynchronously. On success the token is written to
        // <uid>/MyProfile/TokenId; on failure only a warning is logged and nothing is stored.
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

        // A single read rather than a listener, so the list reflects Interactions as they were at
        // creation and does not refresh while the screen stays open.
        FirebaseDatabase.getInstance("https://chat-database.example/").getReference().child(uid).child("Interactions").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The loader is hidden as soon as any answer arrives, even when the parsing below
                // fails.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    // snapshot.getValue() is a tree of maps and lists, and Gson turns it into JSON
                    // text so org.json can walk it. An absent node gives null, which Gson writes
                    // as "null"; JSONObject rejects that text, so the catch leaves the list empty.
                    JSONObject interactions = new JSONObject(new Gson().toJson(snapshot.getValue()));
                    for (Iterator<String> keys = interactions.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject interaction = interactions.getJSONObject(key);
                        // get throws JSONException when a child lacks one of the four fields,
                        // which ends the loop early. Items added before it stay and later ones are
                        // dropped. The child's key goes in as the last argument.
                        allMessagesRecyclerViews.add(new AllMessagesRecyclerView(interaction.get("LastMessageTime").toString(), interaction.get("MyUID").toString(),
                                interaction.get("Name").toString(), interaction.get("URI").toString(), key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // LastMessageTime is the text MessageActivity writes, e.g. "05-March-2024  01:30 PM".
                final SimpleDateFormat format = new SimpleDateFormat("d-MMMM-yyyy hh:mm a", Locale.ENGLISH);
                // Compares b against a, so later times sort first. A time that fails to parse
                // makes the pair compare equal, which leaves its position to the sort.
                Collections.sort(allMessagesRecyclerViews, new Comparator<AllMessagesRecyclerView>() {
                    @Override
                    public int compare(AllMessagesRecyclerView a, AllMessagesRecyclerView b) {
                        try {
                            // Runs of whitespace collapse to one space so the text matches the
                            // single space in the pattern. For example, two spaces between the
                            // date and the time become one before parsing.
                            return format.parse(b.getLastmessagetime().replaceAll("\\s+", " ").trim())
                                    .compareTo(format.parse(a.getLastmessagetime().replaceAll("\\s+", " ").trim()));
                        } catch (ParseException e) {
                            return 0;
                        }
                    }
                });

                // The adapter is created only after sorting. An empty list shows an empty view.
                allMessagesRecyclerView.setAdapter(new AllMessagesRecyclerViewAdapter(allMessagesRecyclerViews, getApplicationContext()));
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
}
