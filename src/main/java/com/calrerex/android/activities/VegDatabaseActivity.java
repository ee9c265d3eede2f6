package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.calrerex.android.adapters.VegDatabaseRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.VegDatabaseRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the crops of the database, fetched from the cloud function; a crop opens its details.
 */
public class VegDatabaseActivity extends AppCompatActivity {

    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    private String uid;
    private Toolbar bottom_toolbar;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private RecyclerView vegRecycler_View;
    private LottieAnimationView lottieAnimationViewLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veg_database);

        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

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

        vegRecycler_View = findViewById(R.id.veg_recycler_view);
        vegRecycler_View.setHasFixedSize(true);
        vegRecycler_View.setLayoutManager(new LinearLayoutManager(this));

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
        }

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsFeed = new Intent(VegDatabaseActivity.this, NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VegDatabaseActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(newsFeed, options.toBundle());
            }
        });
        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VegDatabaseActivity.this, LandingActivity.class));
            }
        });
        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    startActivity(new Intent(VegDatabaseActivity.this, PublicProfileActivity.class));
                } else {
                    Intent login = new Intent(VegDatabaseActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });
        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent notifications = new Intent(VegDatabaseActivity.this, Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VegDatabaseActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(notifications, options.toBundle());
                } else {
                    Intent login = new Intent(VegDatabaseActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });
        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent messages = new Intent(VegDatabaseActivity.this, AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VegDatabaseActivity.this, (View) bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messages, options.toBundle());
                } else {
                    Intent login = new Intent(VegDatabaseActivity.this, LoginActivity.class);
                    login.putExtra("comingfrom", "NewsFeed");
                    startActivity(login);
                }
            }
        });

        sendMessageToFcm("Intent VegDatabaseActivity IntentEnd");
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
     * Expects responseData to be a JSON array of crop names.
     */
    private Runnable responseRunnable(String responseData) {
        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(responseData);
                    List<VegDatabaseRecyclerView> vegDatabaseRecyclerViews = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        vegDatabaseRecyclerViews.add(new VegDatabaseRecyclerView(jsonArray.getString(i)));
                    }
                    vegRecycler_View.setAdapter(new VegDatabaseRecyclerViewAdapter(vegDatabaseRecyclerViews, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
