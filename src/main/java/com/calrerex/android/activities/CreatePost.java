/*
 * Composes a news feed post. On create it builds three horizontal pickers over the activity's crop
 * and disease lists and reads the user's name and token once from MyProfile. It also listens on
 * Profile2 for the temporary crop and hashtag picks and shows them whenever they change. Two cloud
 * function requests then fill the picker lists. The post button writes a map under NewsFeed/Query,
 * clears the three temporary picks and moves to NewsFeed; without a signed-in user it opens
 * LoginActivity instead.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.adapters.CropHashRecyclerViewAdapter;
import com.calrerex.android.adapters.CropPostRecyclerViewAdapter;
import com.calrerex.android.adapters.DiseasePostRecyclerViewAdapter;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Writes a news feed post: the text (given as "PostText" when another screen starts it), the crop
 * picked with CropPostRecyclerViewAdapter and the hashtags picked with CropHashRecyclerViewAdapter
 * and DiseasePostRecyclerViewAdapter. The pickers keep the picks under the user's Profile2.
 */
public class CreatePost extends AppCompatActivity {

    /**
     * The calrerex.cloud_function system property overrides this address; without it the default
     * is used.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";

    /**
     * The crop picker and the crop hashtag picker both render this one list.
     */
    private List<CropPostRecyclerView> cropPostRecyclerViews = new ArrayList<>();
    private List<DiseasePostRecyclerView> diseasePostRecyclerViews = new ArrayList<>();
    /**
     * All three adapters are notified after each cloud function response.
     */
    private RecyclerView.Adapter cropPostRecyclerViewAdapter, cropHashRecyclerViewAdapter, diseasePostRecyclerViewAdapter;
    private DatabaseReference database;
    /**
     * name and token come from the one-time MyProfile read, and postVeg from the Profile2
     * listener. Any of them can still be null when the post button is pressed.
     */
    private String uid, name, token, postVeg;
    /**
     * Kept exactly as Profile2 returns it and written to the post unchanged, whatever its shape.
     */
    private Object hashtags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        Language.apply(getBaseContext());

        EditText PostText = findViewById(R.id.post_text);
        // A missing extra gives null, which leaves the field empty.
        PostText.setText(getIntent().getStringExtra("PostText"));
        TextView PickedCrop = findViewById(R.id.picked_crop);
        TextView PickedHashtags = findViewById(R.id.picked_hashtags);

        cropPostRecyclerViewAdapter = new CropPostRecyclerViewAdapter(cropPostRecyclerViews, getApplicationContext());
        // Built on the same list as the crop picker, so both show the same crops.
        cropHashRecyclerViewAdapter = new CropHashRecyclerViewAdapter(cropPostRecyclerViews, getApplicationContext());
        diseasePostRecyclerViewAdapter = new DiseasePostRecyclerViewAdapter(diseasePostRecyclerViews, getApplicationContext());
        picker(R.id.crop_post_recycler_view, cropPostRecyclerViewAdapter);
        picker(R.id.crop_hash_recycler_view, cropHashRecyclerViewAdapter);
        picker(R.id.disease_post_recycler_view, diseasePostRecyclerViewAdapter);

        database = FirebaseDatabase.getInstance("https://create-post.example/").getReference();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user neither profile read starts and uid stays null. The post button checks
        // uid for that case.
        if (currentUser != null) {
            uid = currentUser.getUid();
            database.child(uid).child("MyProfile").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing profile leaves name and token null. The casts assume the node is a
                    // map holding strings.
                    Map<?, ?> profile = (Map<?, ?>) dataSnapshot.getValue();
                    name = profile == null ? null : (String) profile.get("Name");
                    token = profile == null ? null : (String) profile.get("TokenId");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Shows the picks as the pickers write them.
            database.child(uid).child("Profile2").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // An absent Profile2 is treated as an empty map, so every pick reads as null
                    // and both labels are cleared.
                    Map<?, ?> profile2 = dataSnapshot.getValue() == null ? new HashMap<>() : (Map<?, ?>) dataSnapshot.getValue();
                    postVeg = (String) profile2.get("TempPostVeg");
                    hashtags = profile2.get("TempHashtags");
                    PickedCrop.setText(postVeg);
                    PickedHashtags.setText((String) profile2.get("TempHashtagsText"));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        findViewById(R.id.post_button).setOnClickListener(v -> {
            // No signed-in user: go to login, tagged with where the user came from, and write
            // nothing.
            if (uid == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("comingfrom", "NewsFeed");
                startActivity(intent);
                return;
            }
            // The key starts with the posting time, so the feed sorts by it.
            String now = Long.toString(System.currentTimeMillis());
            Map<String, Object> post = new HashMap<>();
            post.put("UID", uid);
            post.put("Name", name);
            // The photo URL is stored as text, and as the word null when the account has none.
            post.put("PhotoURI", currentUser.getPhotoUrl() == null ? "null" : currentUser.getPhotoUrl().toString());
            post.put("Query", PostText.getText().toString());
            // Veg falls back to an empty string, while Name, tokenID and Hashtags are written
            // exactly as read, including null.
            post.put("Veg", postVeg == null ? "" : postVeg);
            post.put("DateTime", now);
            post.put("ImageCount", "0");
            post.put("tokenID", token);
            post.put("Type", "normal_post");
            post.put("Hashtags", hashtags);
            // The key is the millisecond time followed by the uid, so two users posting in the
            // same millisecond still get distinct keys.
            database.child("NewsFeed").child("Query").child(now + uid).setValue(post);
            // The temporary picks are cleared only after the post is written, so the next post
            // starts with no crop or hashtags chosen.
            database.child(uid).child("Profile2").child("TempPostVeg").setValue(null);
            database.child(uid).child("Profile2").child("TempHashtags").setValue(null);
            database.child(uid).child("Profile2").child("TempHashtagsText").setValue(null);
            startActivity(new Intent(this, NewsFeed.class));
            finish();
        });

        // Both requests run at once and their answers can arrive in either order. The message text
        // alone decides which list each answer fills.
        sendMessageToFcm("Intent VegDatabaseActivity IntentEnd");
        sendMessageToFcm("Intent BugDatabaseActivity IntentEnd");
    }

    /**
     * Each picker scrolls horizontally, and the adapter is attached straight away so later
     * notifications reach it.
     */
    private void picker(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** Fills the crop pickers from the crop list, or the disease picker from the disease list. */
    private void sendMessageToFcm(final String msgToSend) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        // The message goes as the s_query parameter, and OkHttp encodes it.
        urlBuilder.addQueryParameter("s_query", "" + msgToSend);
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        // enqueue runs the call on OkHttp's background threads, so list changes are posted back to
        // the UI thread with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed status gives empty text, which JSONArray rejects, so nothing is added
                // for that request.
                String responseStr = response.isSuccessful() ? response.body().string() : "";
                runOnUiThread(() -> {
                    try {
                        JSONArray jsonArray = new JSONArray(responseStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A message naming VegDatabaseActivity fills the crop list; any other
                            // message fills the disease list.
                            if (msgToSend.contains("VegDatabaseActivity")) {
                                cropPostRecyclerViews.add(new CropPostRecyclerView(jsonArray.getString(i)));
                            } else {
                                diseasePostRecyclerViews.add(new DiseasePostRecyclerView(jsonArray.getString(i)));
                            }
                        }
                        // All three adapters are notified whichever request answered, since the
                        // crop list backs two of them.
                        cropPostRecyclerViewAdapter.notifyDataSetChanged();
                        cropHashRecyclerViewAdapter.notifyDataSetChanged();
                        diseasePostRecyclerViewAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
