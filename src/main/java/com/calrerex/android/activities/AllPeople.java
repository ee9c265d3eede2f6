/*
 * Shows a two-column grid of user profiles fetched from an HTTP cloud function, under a toolbar
 * with a name search and above a bottom bar that opens other screens. onCreate applies the saved
 * language, binds the views, stores the signed-in user's messaging token in the realtime database,
 * then sends a query listing all people; the search icon sends a query for the typed name instead.
 * sendMessageToFcm sends the query text as the s_query parameter on a background OkHttp call.
 * Every outcome ends in responseRunnable on the UI thread, which hides the loading views and
 * rebuilds the grid from the JSON reply. The uid field is the shared state: it decides whether
 * bottom-bar items open their screen or the login screen, and it drops the user's own entry from
 * the grid.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.AllPeopleRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.AllPeopleRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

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
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPeople extends AppCompatActivity {

    private Toolbar toolbar_top;
    private Toolbar bottom_toolbar;
    private ImageView allPeopleIcon;
    private ImageView SearchRecent;
    private TextView ActivityTitle;
    private EditText RecentPeople;
    private LinearLayout HomeLv;
    private LinearLayout NewsFeedLv;
    private LinearLayout MyLibraryLv;
    private LinearLayout MessagesLv;
    private LinearLayout NotificationsLv;
    private ImageView Home;
    private ImageView NewsFeed;
    private ImageView MyLibrary;
    private ImageView Messages;
    private ImageView Notifications;

    private long cout;
    /**
     * Set in onCreate only when a user is signed in, otherwise null; read by the navigation
     * listeners and by responseRunnable to skip the user's own profile.
     */
    private String uid;
    /**
     * Endpoint of the cloud function, read from a system property with a fixed default;
     * sendMessageToFcm appends the query to it.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    private TextView Loading;
    private LottieAnimationView lottieAnimationViewLoad;

    private RecyclerView allPeopleRecyclerView;
    private RecyclerView.Adapter allPeopleRecyclerViewAdapter;
    /**
     * Replaced with a new list on every reply, so each search result stands alone rather than
     * adding to earlier ones.
     */
    private List<AllPeopleRecyclerView> allPeopleRecyclerViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_people);

        // Paper init
        Paper.init(this);

        // Getting the language from the memory
        String language = Paper.book().read("language");

        // in case no language is stored yet, store english
        if(language == null){
            // Only the stored value is set here; this run still passes null to setLocale, which
            // falls back to the R.string.english resource.
            Paper.book().write("language", "en");
        }

        // Runs before any view text is set, so later resource lookups use the chosen locale.
        setLocale(language);

        Loading = findViewById(R.id.loading);

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();


        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);

        toolbar_top = findViewById(R.id.app_toolbar);
        ActivityTitle = toolbar_top.findViewById(R.id.notifications);
        ActivityTitle.setText("Recently Active");
        allPeopleIcon = toolbar_top.findViewById(R.id.all_people);
        SearchRecent = toolbar_top.findViewById(R.id.search_recent);
        RecentPeople = toolbar_top.findViewById(R.id.recent_text);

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



        allPeopleRecyclerView = findViewById(R.id.all_people_recycler_view);
        allPeopleRecyclerView.setHasFixedSize(true);
        // Two vertical columns whose items may differ in height; responseRunnable sets the same
        // manager again on each reply.
        allPeopleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        allPeopleRecyclerViews = new ArrayList<>();

        FirebaseAuth mauth;
        mauth = FirebaseAuth.getInstance();
        FirebaseUser user = mauth.getCurrentUser();
        if (user != null) {
            uid = user.getUid();

            // A one-element array lets the anonymous callback store the token, since it can only
            // capture effectively final locals.
            final String[] refreshedToken = new String[1];

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the token is logged and nothing is written, so the
                            // database keeps whatever token it held before.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            refreshedToken[0] = task.getResult();

                            // Writes the token under <uid>/MyProfile/TokenId; uid was set just
                            // above, before the asynchronous callback can run.
                            FirebaseDatabase.getInstance("https://app-database.example/").getReference()
                                    .child(uid)
                                    .child("MyProfile")
                                    .child("TokenId")
                                    .setValue(refreshedToken[0]);

                        }
                    });
        }

        SearchRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading text and hides the grid until responseRunnable swaps them back
                // when the reply arrives.
                Loading.setVisibility(View.VISIBLE);
                lottieAnimationViewLoad.playAnimation();
                allPeopleRecyclerView.setVisibility(View.GONE);
                // The typed name is appended after a fixed command text; typing Ana sends "Intent
                // GetSpecificRecent IntentEnd RecentName Ana".
                String RecentName = "Intent GetSpecificRecent IntentEnd RecentName "+RecentPeople.getText().toString();
                sendMessageToFcm(RecentName);
            }
        });

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllPeople.this, NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllPeople.this,
                        bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllPeople.this, LandingActivity.class);
                startActivity(intent);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uid is read from the field set in onCreate, so a sign-in made after this screen
                // was created is only seen once it is created again.
                if (uid != null) {
                    Intent intent = new Intent(AllPeople.this, PublicProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AllPeople.this, LoginActivity.class);
                    // The login screen receives the extra comingfrom with the value NewsFeed; the
                    // notifications and messages items send the same value.
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent intent = new Intent(AllPeople.this, Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllPeople.this,
                            bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(AllPeople.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent intent = new Intent(AllPeople.this, AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AllPeople.this,
                            bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(AllPeople.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        // The full list is requested on every creation, whether or not a user is signed in.
        String AllPeopleQuery = "Intent GetAllPeople IntentEnd";
        sendMessageToFcm(AllPeopleQuery);
    }

    /**
     * set the language of the applications.
     *
     * @param language the current selected language.
     */
    private void setLocale(String language) {

        // A null code falls back to the English code held in resources.
        if (language == null) {
            language = getResources().getString(R.string.english);
        }
        // Sets both the JVM default and the base context's resource configuration, so strings
        // loaded afterwards follow this locale.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        // Keeps the chosen code in the private Settings preferences under My_Lang; apply writes it
        // in the background.
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    /**
     * Each call makes its own client and request; there is no cancelling, so a search started
     * while the first load is pending can be overwritten by whichever reply lands last.
     */
    private void sendMessageToFcm(String param) {

        OkHttpClient okHttpClient = new OkHttpClient();

        // building the url of the cloud function.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();

        // adding the relevant query parameter and build it.
        urlBuilder.addQueryParameter("s_query", "" + param);
        // addQueryParameter percent-encodes the value, so spaces in the command text and typed
        // names reach the function encoded.
        String url = urlBuilder.build().toString();

        // Build the requet
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call on OkHttp's background thread, so both callbacks must post their
        // view work through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
                // A network failure is told to the user, and the loading views go as for an
                // empty answer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("yes we at line 63");
                        Toast.makeText(AllPeople.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        // An empty string makes the JSON parse fail, so the loading views are
                        // hidden and the grid is shown but keeps its previous adapter.
                        responseRunnable("").run();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseStr;

                ResponseBody responseBody = response.body();

                // A non-2xx status takes the same empty-reply path as a network failure, but
                // without the toast.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                    responseStr = "";
                } else {
                    try {
                        responseStr = responseBody.string();     // string() is used to get the response from the firebase cloud function
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        // This text is not JSON, so parsing in responseRunnable throws and the
                        // catch only prints the stack trace.
                        responseStr = "There is a problem";
                    }
                }
                // run the following code on gui thread after receiving response from the firebase cloud function
                runOnUiThread(responseRunnable(responseStr));
            }
        });
    }

    /**
     * Builds the UI-thread step for one reply; it touches views, so callers must run it on the
     * main thread.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {

            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                Loading.setVisibility(View.GONE);
                allPeopleRecyclerView.setVisibility(View.VISIBLE);
                allPeopleRecyclerView.setHasFixedSize(true);
                allPeopleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                allPeopleRecyclerViews = new ArrayList<>();
                JSONObject jsonObject;
                try {
                    // The reply is expected to be an object keyed by user id, each value holding
                    // name, uri, interestedVeg, followedcount, followercount, applang, speechlang
                    // and translang.
                    jsonObject = new JSONObject(responseStr);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Re-parsing the value's string form accepts both a nested object and a
                        // string that holds JSON text.
                        JSONObject jsonObjects = new JSONObject(jsonObject.get(key).toString());
                        // get throws JSONException for a missing key, which ends the whole loop in
                        // the catch, so one incomplete entry means no adapter is set for this
                        // reply.
                        String name = jsonObjects.get("name").toString();
                        String profileImage = jsonObjects.get("uri").toString();
                        String interestedPlantNameShort = jsonObjects.get("interestedVeg").toString();
                        String followedCount = jsonObjects.get("followedcount").toString();
                        String followerCount = jsonObjects.get("followercount").toString();
                        String quote = "\"";
                        String backslash = "\\";
                        // Strips list punctuation from the text form of the plant list; ["Tomato",
                        // "Basil"] becomes Tomato, Basil after the brackets and quotes go, then
                        // Tomato  Basil with two spaces once the comma becomes a space.
                        String interestedPlantName = interestedPlantNameShort.replace("[", "").replace("]", "").replace(quote, "").replace(",", " ").replace(backslash, " ");
                        // One replace pass turns three spaces into two, so the loop repeats until
                        // no double space is left; Tomato  Basil ends as Tomato Basil.
                        while (interestedPlantName.contains("  ")) {
                            interestedPlantName = interestedPlantName.replace("  ", " ");
                        }

                        String AppLang = jsonObjects.get("applang").toString();
                        String SpeechLang = jsonObjects.get("speechlang").toString();
                        String TransLang = jsonObjects.get("translang").toString();
                        // The own entry is skipped only after its fields are read, so it must
                        // still carry all of them for the loop to go on.
                        if (key.equals(uid)) {
                            continue;
                        }
                        allPeopleRecyclerViews.add(new AllPeopleRecyclerView(name, key, profileImage, interestedPlantName, AppLang, SpeechLang, TransLang, followedCount, followerCount));
                    }

                    // A new adapter over the fresh list replaces the old one; it is handed the
                    // application context rather than the activity.
                    allPeopleRecyclerViewAdapter = new AllPeopleRecyclerViewAdapter(allPeopleRecyclerViews, getApplicationContext());
                    allPeopleRecyclerView.setAdapter(allPeopleRecyclerViewAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
