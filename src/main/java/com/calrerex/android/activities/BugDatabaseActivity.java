/*
 * Shows a searchable two-column list of bug names fetched from an HTTP cloud function, with a
 * bottom toolbar that leads to other screens. onCreate restores the saved language, starts a
 * loading animation and wires the toolbars. For a signed-in user it also stores the messaging
 * token in the realtime database, then it fires the first request. sendMessageToFcm issues the
 * request asynchronously with OkHttp. It hands the body text, or an empty string when the request
 * fails, to responseRunnable on the UI thread. That runnable hides the loader, parses the text as
 * a JSON array and rebuilds the list, filtered by the search box text when that text is not empty.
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
import com.calrerex.android.adapters.BugDatabaseRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.BugDatabaseRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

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
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

public class BugDatabaseActivity extends AppCompatActivity {
    private Toolbar bottom_toolbar;
    private LottieAnimationView lottieAnimationViewLoad;

    /**
     * Endpoint read from the calrerex.cloud_function system property, falling back to the built-in
     * default. It must parse as an http or https URL, because HttpUrl.parse returns null otherwise
     * and the newBuilder call in sendMessageToFcm would then throw.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-function.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    /**
     * Set only when a Firebase user is signed in during onCreate. The toolbar handlers test it for
     * null to choose between the target screen and the login screen.
     */
    private String uid;
    private ImageView BugSearch, Home, Notifications, Messages, NewsFeed, MyLibrary;
    private LinearLayout HomeLv, MyLibraryLv, NewsFeedLv, NotificationsLv, MessagesLv;
    /**
     * Holds the length of the last parsed array; responseRunnable derives inclusion_index from it.
     */
    private int vegCount;
    private EditText BugName;
    private long cout;
    private int inclusion_index;

    private TextView ActivityTitle;

    private Toolbar toolbar_top;

    //These are all relevant in the recycler view
    private RecyclerView bugRecycler_View;
    private RecyclerView.Adapter bugRecyclerView_Adapter;
    /**
     * Backing list for the adapter. responseRunnable replaces it with a new list on every response
     * rather than appending, so repeated fetches never accumulate entries.
     */
    private List<BugDatabaseRecyclerView> bugDatabaseRecyclerViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_database);

        Paper.init(this);
        // read returns null on first launch. "en" is written for later launches, but this launch
        // passes null to setLocale, which then falls back to the english string resource.
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

       // The preloader keeps playing until responseRunnable cancels and hides it, which happens
       // whether the request succeeds or fails.
       lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
       lottieAnimationViewLoad.setAnimation(R.raw.preloader);
       lottieAnimationViewLoad.playAnimation();


       bottom_toolbar = findViewById(R.id.bottom_app_toolbar);//Bottom Toolbar
       toolbar_top = findViewById(R.id.app_toolbar);//Top Toolbar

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

       NewsFeed.setImageDrawable(this.getDrawable(R.drawable.ic_news_feed));
       Home.setImageDrawable(this.getDrawable(R.drawable.ic_home));
       MyLibrary.setImageDrawable(this.getDrawable(R.drawable.ic_database));
       Notifications.setImageDrawable(this.getDrawable(R.drawable.ic_action_notifications));
       Messages.setImageDrawable(this.getDrawable(R.drawable.ic_action_message2));

       vegCount = 0;
       inclusion_index = 0;

        //Initialise the recycler view

        bugRecycler_View = findViewById(R.id.bug_recycler_view);
        // The layout is set here so the empty view is ready. responseRunnable sets the same
        // two-column vertical layout again when data arrives.
        bugRecycler_View.setHasFixedSize(true);
        bugRecycler_View.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        bugDatabaseRecyclerViews = new ArrayList<BugDatabaseRecyclerView>();

        BugName = toolbar_top.findViewById(R.id.bug_text);
        BugSearch = toolbar_top.findViewById(R.id.search_bug);

        // The messaging token is stored only for a signed-in user, under the uid's
        // MyProfile/TokenId node in the realtime database.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();

            // One-element array so the anonymous listener can assign to it, since captured locals
            // must be effectively final.
            final String[] TokenId = new String[1];
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the previously stored token is left as it was and only a
                            // warning is logged.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            TokenId[0] = token;
                            FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(TokenId[0]);

                        }
                    });
        }


        // Sends the same fixed query as onCreate. The typed text is applied on the device in
        // responseRunnable, so a click refetches the full list and then filters it.
        BugSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToFcm("Intent BugDatabaseActivity IntentEnd");
            }
        });

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared-element transition keyed on the bottom toolbar's transition name, so the
                // toolbar animates into the next screen.
                Intent NewsFeed = new Intent(BugDatabaseActivity.this, com.calrerex.android.activities.NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(BugDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(NewsFeed, options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent landing  =new Intent(BugDatabaseActivity.this, LandingActivity.class);
                startActivity(landing);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a signed-in user the login screen opens with the extra comingfrom set to
                // "NewsFeed", the same value the notifications and messages handlers send.
                if (uid != null){
                    Intent MyLibrary = new Intent(BugDatabaseActivity.this, PublicProfileActivity.class);
                    startActivity(MyLibrary);}
                else{
                    Intent MyLibrary = new Intent(BugDatabaseActivity.this, LoginActivity.class);
                    MyLibrary.putExtra("comingfrom", "NewsFeed");
                    startActivity(MyLibrary);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent Notifications = new Intent(BugDatabaseActivity.this, com.calrerex.android.activities.Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(BugDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(Notifications, options.toBundle());

                } else {
                    Intent toLogin = new Intent(BugDatabaseActivity.this, LoginActivity.class);
                    toLogin.putExtra("comingfrom", "NewsFeed");
                    startActivity(toLogin);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( uid != null){
                    Intent Messages = new Intent(BugDatabaseActivity.this, com.calrerex.android.activities.AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(BugDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(Messages, options.toBundle());
                }
                else{
                    Intent toLogin = new Intent(BugDatabaseActivity.this, LoginActivity.class);
                    toLogin.putExtra("comingfrom", "NewsFeed");
                    startActivity(toLogin);
                }
            }
        });

        // Initial fetch. The list stays empty and the loader keeps playing until the callback
        // posts responseRunnable.
        sendMessageToFcm("Intent BugDatabaseActivity IntentEnd");
    }


    /**
     * A null lang falls back to the english string resource. The locale becomes the JVM default,
     * is applied to the base context's resources, and is saved under My_Lang in the private
     * Settings preferences. apply writes it asynchronously.
     */
    private void setLocale(String lang) {
        if (lang == null) {
            lang = getResources().getString(R.string.english);
        }

        Locale newLocale = new Locale(lang);
        Locale.setDefault(newLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    // Function to send the call to firebase cloud function
    private void sendMessageToFcm(String message) {
        //this step is very important, this is where the response from firebase cloud function is
        //then the response is passed as a string to the runnable responseRunnable
        OkHttpClient client = new OkHttpClient();
        // The message travels in the s_query parameter of a GET request. addQueryParameter
        // percent-encodes it, so the spaces in the fixed message are carried correctly.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", message + "");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();


        // enqueue returns at once and OkHttp calls back on its own worker thread. For that reason
        // every UI change below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
                runOnUiThread(new Runnable() {
                    public void run() {
                       System.out.println("yes we at line 63");
                       Toast.makeText(BugDatabaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                       // Run directly because this block is already on the UI thread. The empty
                       // string makes JSONArray throw, so the loader is hidden and no new list is
                       // built.
                       responseRunnable("").run();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // Stays empty for a non-2xx status, which after parsing ends the same way as a
                // network failure.
                String res = "";
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                } else {
                    try {
                        // string() reads the whole body into memory and closes it.
                        res = body.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e.toString());
                        // This text is not a JSON array, so parsing fails and no new list is
                        // built.
                        res = "There is a problem";
                    }
                }
                runOnUiThread(responseRunnable(res));
            }
        });

    }

    // Runnable to run the task on ui thread after response from firebase cloud function
    private Runnable responseRunnable(final String res) {
        return new Runnable() {
            @Override
            public void run() {


                // The loader is dismissed before parsing, so it disappears even when the text
                // fails to parse.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                bugRecycler_View.setHasFixedSize(true);
                bugRecycler_View.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                bugDatabaseRecyclerViews = new ArrayList<BugDatabaseRecyclerView>();
                try {
                    JSONArray jsonArray = new JSONArray(res);
                    // With a non-empty search box, only entries whose text contains the typed
                    // string, matched case-sensitively, are kept.
                    if (BugName.getText().toString().length() > 0){

                        // inclusion_index is half the count rounded up, plus one. A count of 6
                        // gives 6/2+1 = 4, and a count of 7 gives (7+1)/2+1 = 5. The remainder is
                        // never negative because a length never is.
                        vegCount = jsonArray.length();
                        if (vegCount%2==0)
                            inclusion_index = (vegCount / 2) + 1;
                        else if (vegCount%2==1)
                            inclusion_index = ((vegCount + 1) / 2) + 1;
                            for (int i = 0; i < jsonArray.length(); i++){
                                String bug_text = jsonArray.getString(i);
                                if (bug_text.contains(BugName.getText().toString())){

                                    // The marker entry is keyed to i, the position in the full
                                    // array, not to the filtered count. It therefore appears only
                                    // when the item at index 10, 20, 30 and so on matches, and it
                                    // is placed just before that item.
                                    if ((i > 0) & (i % 10 == 0)){
                                        BugDatabaseRecyclerView mDatum2 = new BugDatabaseRecyclerView("TimeForAnAd");
                                        bugDatabaseRecyclerViews.add(mDatum2);
                                    }

                                    BugDatabaseRecyclerView mDatum = new BugDatabaseRecyclerView(bug_text);
                                    bugDatabaseRecyclerViews.add(mDatum);
                                }
                            }

                            // The adapter receives the application context rather than the
                            // activity.
                            bugRecyclerView_Adapter = new BugDatabaseRecyclerViewAdapter(bugDatabaseRecyclerViews, getApplicationContext());
                            bugRecycler_View.setAdapter(bugRecyclerView_Adapter);
                        }
                    else {

                        vegCount = jsonArray.length();
                        if (vegCount%2 == 0)
                            inclusion_index = (vegCount / 2) + 1;
                        else if (vegCount%2 == 1)
                            inclusion_index = ((vegCount + 1) / 2) + 1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String bug_text = jsonArray.getString(i);
                            // Unfiltered, a "TimeForAnAd" entry precedes every 30th item. For
                            // example, 65 items get markers before indices 30 and 60, giving 67
                            // entries in all.
                            if ((i > 0) & (i %30==0)){
                                BugDatabaseRecyclerView mDatum2 = new BugDatabaseRecyclerView("TimeForAnAd");
                                bugDatabaseRecyclerViews.add(mDatum2);
                            }
                            BugDatabaseRecyclerView mDatum = new BugDatabaseRecyclerView(bug_text);
                            bugDatabaseRecyclerViews.add(mDatum);
                        }

                        bugRecyclerView_Adapter = new BugDatabaseRecyclerViewAdapter(bugDatabaseRecyclerViews, getApplicationContext());
                        bugRecycler_View.setAdapter(bugRecyclerView_Adapter);
                    }
                } catch (JSONException e) {
                    // Any JSON failure, including an empty or non-array response, leaves the new
                    // list unattached. The previous adapter, if there is one, stays on screen.
                    e.printStackTrace();
                }


            }

        };
    }

}
