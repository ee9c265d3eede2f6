/*
 * Takes free text from the user and routes it by the comingfrom extra. Feedback and contactus go
 * to the realtime database under Feedbacks or ContactUs, keyed by user id and submission time,
 * while problem_login goes as a query to the cloud function. The same extra chooses the toolbar
 * title. After a non-empty submit the input is cleared and hidden, a success animation plays, and
 * its end opens MyProfileActivity. Sign-in details are read once in onCreate.
 */
package com.calrerex.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FeedBackContactReportActivity extends AppCompatActivity {

    private LottieAnimationView lottieAnimationViewLoad;

    private EditText textContent;
    private DatabaseReference databaseReference;
    private TextView Submit, ActivityTitle;

    private String uid;
    private String coming_from;
    private String currentTimeString;
    private Long currenttime;
    private String name, photoUrl;
    /**
     * Endpoint from the calrerex.cloud_function system property, or the built-in default when
     * unset.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");

    private Toolbar bottom_toolbar;
    private Toolbar  toolbar;
    private ImageView Home;
    private ImageView NewsFeed;
    private ImageView MyLibrary;
    private ImageView Messages;
    private ImageView Notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before the content is set, so these calls come
        // ahead of super.onCreate and setContentView; leaving the screen uses an explode
        // transition.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_contact_report);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        // The success animation is only loaded here; it plays after a submit.
        lottieAnimationViewLoad.setAnimation(R.raw.success);

        textContent = findViewById(R.id.text_content);
        Submit = findViewById(R.id.submit);

        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);

        Home = bottom_toolbar.findViewById(R.id.home);
        NewsFeed = bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary = bottom_toolbar.findViewById(R.id.my_library);
        Messages = bottom_toolbar.findViewById(R.id.messages);
        Notifications = bottom_toolbar.findViewById(R.id.notifications);

        toolbar = findViewById(R.id.app_toolbar);
        ActivityTitle = toolbar.findViewById(R.id.feedback_title);

        // The extra chooses both the title and where a submit goes. A value outside the three
        // leaves the layout's title, and submit then only clears the text and plays the animation.
        coming_from = getIntent().getStringExtra("comingfrom");

        if (coming_from.equals("feedback")) {
            ActivityTitle.setText(getResources().getString(R.string.feedback));
        } else if (coming_from.equals("contactus")) {
            ActivityTitle.setText(getResources().getString(R.string.contact_us));
        } else if (coming_from.equals("problem_login")) {
            ActivityTitle.setText(getResources().getString(R.string.login_problem));
        }

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {

            uid = currentUser.getUid();
            // The display name comes from the auth profile only when a photo URL exists; otherwise
            // it is read from MyProfile/Name in the database.
            if (currentUser.getPhotoUrl() != null) {
                name = currentUser.getDisplayName();
                photoUrl = currentUser.getPhotoUrl().toString();
            } else {
                // photoUrl holds the text "null", not a null reference, when the profile has no
                // photo.
                photoUrl = "null";
                // The name lookup is a single asynchronous read; a missing value or a cancelled
                // read leaves name unset.
                FirebaseDatabase.getInstance("https://profiles-db.example/").getReference()
                        .child(uid).child("MyProfile").child("Name")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null)
                                    name = dataSnapshot.getValue().toString();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
            }

            boolean emailVerified = currentUser.isEmailVerified();
        }

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time in milliseconds, as a string, becomes the child key, so each
                // submit by a user gets its own entry unless two share the same millisecond.
                currenttime = System.currentTimeMillis();

                currentTimeString = Long.toString(currenttime);

                // Empty text does nothing; the length check does not trim, so spaces alone count
                // as content.
                if (textContent.getText().toString().length() > 0) {
                    databaseReference = FirebaseDatabase.getInstance("https://feedback-db.example/").getReference();

                    if (coming_from.equals("feedback"))
                        databaseReference.child("Feedbacks").child(uid).child(currentTimeString).setValue(textContent.getText().toString());
                    else if (coming_from.equals("contactus"))
                        databaseReference.child("ContactUs").child(uid).child(currentTimeString).setValue(textContent.getText().toString());
                    else if (coming_from.equals("problem_login")) {
                        System.out.println("yes pr");
                        // The login problem is sent as plain text after the IntentEnd marker; no
                        // user id is included, so this path does not depend on anyone being signed
                        // in.
                        String query_text = "Intent LoginProblem IntentEnd " + textContent.getText().toString();
                        sendMessageToFcm(query_text);
                    }

                    // Clearing and hiding the input and button keeps the text from being sent
                    // again while the animation runs.
                    textContent.setText("");

                    textContent.setVisibility(View.GONE);
                    Submit.setVisibility(View.GONE);

                    Long startTime = System.currentTimeMillis();
                    // Waits 1500 ms on the main thread before the animation starts; no frame is
                    // drawn during the wait.
                    while (System.currentTimeMillis() - startTime < 1500) {
                    }

                    lottieAnimationViewLoad.playAnimation();
                    // When the animation ends, MyProfileActivity opens; this screen is not
                    // finished and stays on the back stack.
                    lottieAnimationViewLoad.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Intent intent = new Intent(FeedBackContactReportActivity.this, MyProfileActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends query_text as the s_query parameter of a GET request; OkHttp calls back on a
     * background thread, so UI work is posted with runOnUiThread.
     */
    private void sendMessageToFcm(String query_text){
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder().build();
        url = url.newBuilder().addQueryParameter("s_query", query_text + "").build();
        Request request = new Request.Builder()
                .url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("yes we at line 63");
                        // The problem was not sent, whatever the animation shows.
                        Toast.makeText(FeedBackContactReportActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse;
                ResponseBody responseBody = response.body();
                // A non-2xx status becomes an empty reply, and a failed body read leaves the
                // placeholder text.
                if (!response.isSuccessful()) {
                    myResponse = "";
                } else {
                    String str = "There is a problem";
                    try {
                        str = responseBody.string();
                    } catch (IOException e) {
                    }
                    myResponse = str;
                }
                runOnUiThread(responseRunnable(myResponse));
            }
        });
    }

    /**
     * Returns the main-thread task for the reply; its run body does nothing with responseStr, so
     * the reply does not change the screen.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
