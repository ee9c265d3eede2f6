package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.calrerex.android.adapters.DetectionRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.DetectionRecyclerView;
import com.calrerex.android.recyclerviews.FireBaseResultsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The farmer describes a crop problem in words; the cloud function identifies the crop and the
 * pest or disease from the database, and each answer is listed on top with its treatments.
 */
public class DetectionActivity extends AppCompatActivity {

    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    private String uid;
    private Toolbar bottom_toolbar;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private EditText DetectionText;
    private RecyclerView detectionRecycler_View;
    private List<DetectionRecyclerView> detectionRecyclerViews;
    private LottieAnimationView lottieAnimationViewLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);

        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);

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

        detectionRecycler_View = findViewById(R.id.detection_recycler_view);
        detectionRecycler_View.setLayoutManager(new LinearLayoutManager(this));
        detectionRecyclerViews = new ArrayList<>();
        DetectionText = findViewById(R.id.detection_text);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
        }

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsFeed = new Intent(DetectionActivity.this, NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DetectionActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(newsFeed, options.toBundle());
            }
        });
        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetectionActivity.this, LandingActivity.class));
            }
        });
        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    startActivity(new Intent(DetectionActivity.this, PublicProfileActivity.class));
                } else {
                    Intent login = new Intent(DetectionActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });
        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent notifications = new Intent(DetectionActivity.this, Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DetectionActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(notifications, options.toBundle());
                } else {
                    Intent login = new Intent(DetectionActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });
        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent messages = new Intent(DetectionActivity.this, AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DetectionActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messages, options.toBundle());
                } else {
                    Intent login = new Intent(DetectionActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });

        findViewById(R.id.detect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lottieAnimationViewLoad.setVisibility(View.VISIBLE);
                lottieAnimationViewLoad.playAnimation();
                sendMessageToFcm("Intent DetectionActivity IntentEndUID" + uid + "Query " + DetectionText.getText().toString());
            }
        });
    }

    private void setLocale(String lang) {
        if (lang == null) {
            lang = getResources().getString(R.string.english);
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    private void sendMessageToFcm(String s_query) {
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", "" + s_query);
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseData = "";
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                } else {
                    try {
                        responseData = response.body().string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        responseData = "There is a problem";
                    }
                }
                runOnUiThread(responseRunnable(responseData));
            }
        });
    }

    /**
     * Expects {"Status", "Crop", "Disease", "Original", "Translated", "Solutions": {chemical:
     * {"Quantity", "Formulation", "Dilution"}}}.
     */
    private Runnable responseRunnable(String responseData) {
        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(responseData);
                    JSONObject solutions = result.getJSONObject("Solutions");
                    List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews = new ArrayList<>();
                    Iterator<String> chemicals = solutions.keys();
                    while (chemicals.hasNext()) {
                        String chemical = chemicals.next();
                        JSONObject usage = solutions.getJSONObject(chemical);
                        SpannableString quantity = new SpannableString("Quantity: " + usage.getString("Quantity"));
                        quantity.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                        SpannableString formulation = new SpannableString("Formulation (g/ml)%:" + usage.getString("Formulation"));
                        formulation.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, 0);
                        SpannableString dilution = new SpannableString("Dilution in water (L): " + usage.getString("Dilution"));
                        dilution.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 0);
                        fireBaseResultsRecyclerViews.add(new FireBaseResultsRecyclerView(chemical, formulation, dilution, quantity));
                    }
                    // The newest answer goes on top.
                    detectionRecyclerViews.add(0, new DetectionRecyclerView(result.getString("Crop"), result.getString("Disease"),
                            result.getString("Original"), result.getString("Translated"), fireBaseResultsRecyclerViews, result.getString("Status")));
                    detectionRecycler_View.setAdapter(new DetectionRecyclerViewAdapter(detectionRecyclerViews, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
