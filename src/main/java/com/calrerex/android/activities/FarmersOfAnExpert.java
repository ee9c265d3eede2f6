/*
 * Shows an expert the farmers and fields linked to them. On creation the screen applies the stored
 * language, starts a loading animation, wires the bottom bar, and sends one GET request carrying
 * the signed-in user's id to a cloud function. OkHttp delivers the reply on a background thread.
 * sendMessageToFcm then hands the reply text, or an empty string after a network failure or
 * non-2xx status, to responseRunnable on the main thread. That runnable hides the loader, parses
 * the JSON into one entry per farmer, each holding its fields, and installs the adapter. The uid
 * read in onCreate is shared by the request and the bottom-bar listeners.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.FarmersOfAnExpertRecyclerViewAdapter;
import com.calrerex.android.adapters.IndividualFieldRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.FarmersOfAnExpertRecyclerView;
import com.calrerex.android.recyclerviews.IndividualFieldRecyclerView;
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
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmersOfAnExpert extends AppCompatActivity {

    private Toolbar bottom_toolbar;
    private Toolbar  toolbar;
    private ImageView Home;
    private ImageView NewsFeed;
    private ImageView MyLibrary;
    private ImageView Messages;
    private ImageView Notifications;
    private LinearLayout HomeLv,NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private String Query_text;
    private RecyclerView farmersofanexpertRecyclerView;
    private IndividualFieldRecyclerViewAdapter individualfieldsRecyclerViewAdapter;
    private LottieAnimationView lottieAnimationViewLoad;
    /**
     * Id of the signed-in user, or null when nobody is signed in; it is read once in onCreate and
     * not refreshed, so the bar's sign-in checks use the state at creation.
     */
    private String uid;
    /**
     * Rebuilt from scratch on each reply, with one entry per farmer key of the response.
     */
    private List<FarmersOfAnExpertRecyclerView> farmersOfAnExpertRecyclerViews;
    private FarmersOfAnExpertRecyclerViewAdapter farmersofanexpertRecyclerViewAdapter;
    /**
     * Reassigned to a fresh list for every farmer during parsing, so each farmer entry keeps its
     * own list of fields.
     */
    private List<IndividualFieldRecyclerView> individualFieldRecyclerViews;
    /**
     * Endpoint read from the calrerex.cloud_function system property, falling back to the built-in
     * default when the property is unset.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmers_of_an_expert);

        // Paper must be initialised before reading. When no language is stored, "en" is saved for
        // later launches, but this launch still passes null to setLocale, which then falls back to
        // the english string resource.
        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        // The preloader plays until responseRunnable cancels it and shows the list in its place.
        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();


        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);
        toolbar = findViewById(R.id.app_toolbar);
        farmersofanexpertRecyclerView = findViewById(R.id.farmers_of_an_expert_recycler_view);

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

        // This linear layout manager is only used until the reply arrives; responseRunnable swaps
        // it for a two-column staggered grid.
        farmersofanexpertRecyclerView.setHasFixedSize(true);
        farmersofanexpertRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        farmersOfAnExpertRecyclerViews = new ArrayList<>();
        // When nobody is signed in, uid stays null.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null)
            uid = currentUser.getUid();




        ImageView refresh = toolbar.findViewById(R.id.refresh);

        // Refreshing starts a new instance of this screen and finishes the current one, so
        // onCreate runs again and a fresh request is sent.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FarmersOfAnExpert.this, FarmersOfAnExpert.class);
                startActivity(intent);
                finish();
            }
        });

        // The bottom toolbar is passed as a shared element so it stays in place during the
        // transition; Home and the signed-in My Library route start without it.
        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FarmersOfAnExpert.this, NewsFeed.class) ;
                ActivityOptionsCompat activityOptionsCompat= ActivityOptionsCompat.makeSceneTransitionAnimation(FarmersOfAnExpert.this,
                        bottom_toolbar,
                        ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, activityOptionsCompat.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FarmersOfAnExpert.this, LandingActivity.class);
                startActivity(intent);
            }
        });

        // My Library, Notifications and Messages need a signed-in user; without one they open
        // LoginActivity with comingfrom set to NewsFeed.
        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent intent = new Intent(FarmersOfAnExpert.this, PublicProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FarmersOfAnExpert.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent intent = new Intent(FarmersOfAnExpert.this, Notifications.class);
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(FarmersOfAnExpert.this,
                            bottom_toolbar,
                            ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, activityOptionsCompat.toBundle());
                } else {
                    Intent intent = new Intent(FarmersOfAnExpert.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid != null) {
                    Intent intent = new Intent(FarmersOfAnExpert.this, AllMessages.class);
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(FarmersOfAnExpert.this,
                            bottom_toolbar,
                            ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, activityOptionsCompat.toBundle());
                } else {
                    Intent intent = new Intent(FarmersOfAnExpert.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });


        // The request is sent whether or not a user is signed in; with no user, string
        // concatenation yields text ending in "UID null".
        Query_text = "Intent GetFarmersOfAnExpert IntentEnd UID " + uid;
        sendMessageToFcm(Query_text);


    }

    /**
     * Applies the language code as the default locale and to the base context's resources, then
     * stores it under My_Lang in the Settings preferences. A null code is replaced by the english
     * string resource. Only resources loaded after the call use the new locale.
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
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    /**
     * Sends query_text as the s_query query parameter of a GET request. Callbacks arrive on an
     * OkHttp thread, so every view change is posted with runOnUiThread.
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
                Log.e(TAG, "error in getting response from firebase cloud function");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("yes we at line 63");
                        Toast.makeText(FarmersOfAnExpert.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        responseRunnable("").run();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse;
                ResponseBody responseBody = response.body();
                // A non-2xx status is turned into an empty string, which the JSON parse in
                // responseRunnable rejects, leaving the list without an adapter.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                    myResponse = "";
                } else {
                    // If reading the body fails, this placeholder text goes on to the parser,
                    // which also rejects it.
                    String str = "There is a problem";
                    try {
                        str = responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                    }
                    myResponse = str;
                }
                runOnUiThread(responseRunnable(myResponse));
            }
        });
    }

    /**
     * Returns the main-thread task that turns the reply into list items. The expected shape is an
     * object keyed by farmer id, each value an object keyed by field name whose values are objects
     * holding at least FieldAddress. Any JSONException, including one for an empty or non-JSON
     * reply, skips the rest of the parse and no adapter is set; the loader is hidden before
     * parsing, so it is gone either way.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                farmersofanexpertRecyclerView.setVisibility(View.VISIBLE);
                farmersofanexpertRecyclerView.setHasFixedSize(true);
                // Two vertical columns replace the linear layout set in onCreate.
                farmersofanexpertRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
                farmersOfAnExpertRecyclerViews = new ArrayList<FarmersOfAnExpertRecyclerView>();

                JSONObject all_to_be_recommendations = null;
                try {
                    all_to_be_recommendations = new JSONObject(responseStr);
                    Iterator<String> current_farmer_id_fields = all_to_be_recommendations.keys();
                    //now lets iterate through each fieldName under a farmerId
                    while(current_farmer_id_fields.hasNext()) {
                        //first get the FarmerId
                        String current_farmerId_string = current_farmer_id_fields.next().toString();

                        //now get the individual fieldsIterator under this farmerId
                        JSONObject individual_fields_object = new JSONObject(all_to_be_recommendations.get(current_farmerId_string).toString());

                        // Receives the farmer's fields in the order held by fieldKeys.
                        JSONObject fieldNameFieldsMapping = new JSONObject();
                        //now lets put this individual fields into a new JSON having "FieldName" --> "Fields"
                        Iterator<String> individual_fields_iterator = individual_fields_object.keys();
                        // fieldKeys is filled from the back: index starts at length minus one and
                        // falls with each key, so keys met as A, B, C are stored as [C, B, A]. The
                        // loop below puts them into fieldNameFieldsMapping in that reversed order.
                        String[] fieldKeys = new String[individual_fields_object.length()];
                        int index = individual_fields_object.length() - 1;
                        while(individual_fields_iterator.hasNext()) {
                            fieldKeys[index--] = individual_fields_iterator.next().toString();
                        }

                        for(int i=0;i<fieldKeys.length;i++) {

                        }
                        // The bound is the field count, which equals fieldKeys.length.
                        for(int iterIndex = 0;iterIndex < individual_fields_object.length(); iterIndex++) {
                            String currentKey = fieldKeys[iterIndex];
                            String currentKeyFields = individual_fields_object.get(currentKey).toString();
                            fieldNameFieldsMapping.put(currentKey, currentKeyFields);
                        }
                        Iterator<String> fieldNamesIterator = fieldNameFieldsMapping.keys();
                        individualFieldRecyclerViews = new ArrayList<IndividualFieldRecyclerView>();

                        while(fieldNamesIterator.hasNext()) {

                            String current_fieldName = fieldNamesIterator.next().toString();
                            // Each field value is itself parsed as JSON; a field without
                            // FieldAddress throws and abandons the whole reply, including farmers
                            // already read.
                            JSONObject individualFieldMapping = new JSONObject(fieldNameFieldsMapping.get(current_fieldName).toString());
                            String FieldAddress = individualFieldMapping.get("FieldAddress").toString();
                            // Example: the reply {"f1":{"North":{"FieldAddress":"x"}}} gives one
                            // farmer f1 with one field North whose address is x.
                            IndividualFieldRecyclerView individualFieldRecyclerView = new IndividualFieldRecyclerView(current_fieldName, current_farmerId_string, FieldAddress);
                            individualFieldRecyclerViews.add(individualFieldRecyclerView);

                        }
                        FarmersOfAnExpertRecyclerView individualfarmersOfAnExpertRecyclerView = new FarmersOfAnExpertRecyclerView(current_farmerId_string, individualFieldRecyclerViews);
                        farmersOfAnExpertRecyclerViews.add(individualfarmersOfAnExpertRecyclerView);

                    }
                    // The adapter is given the application context rather than the activity.
                    farmersofanexpertRecyclerViewAdapter = new FarmersOfAnExpertRecyclerViewAdapter(farmersOfAnExpertRecyclerViews, getApplicationContext());
                    farmersofanexpertRecyclerView.setAdapter(farmersofanexpertRecyclerViewAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }
}
