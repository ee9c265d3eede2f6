/*
 * Shows details for one plant disease named by the launching intent's "bug" extra: its name as the
 * title, a thumbnail from Firebase Storage and, once a cloud function answers, a description plus
 * a list of crops, each with its chemical treatments. onCreate sets the locale, toolbars and
 * bottom navigation, and stores the signed-in user's messaging token. It then calls
 * sendMessageToFcm, whose OkHttp callback passes the response body to responseRunnable on the UI
 * thread. That runnable parses the JSON into BugDetailsRecyclerView entries, attaches the adapter
 * and hides the loading animation. The lifecycle methods take the Realtime Database online in
 * onResume, and offline in onPause and on back press.
 */
package com.calrerex.android.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.calrerex.android.R;
import com.calrerex.android.adapters.BugDetailsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.BugDetailsChemicalRecyclerView;
import com.calrerex.android.recyclerviews.BugDetailsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and dialogs are set in onCreate and read again later on the asynchronous path, when
 * responseRunnable builds the list, so the fields carry state between those two phases.
 */
public class BugDetailsActivity extends AppCompatActivity {

    private ImageView bug_image,Home,NewsFeed,MyLibrary,Messages,Notifications;
    private LinearLayout HomeLv,NewsFeedLv,MyLibraryLv,MessagesLv,NotificationsLv;
    private TextView bug_description,bug_name;
    private String bug,Query_text;
    /**
     * Counters read by responseRunnable and zeroed in onCreate: recyclerViewCount counts crop
     * entries as they are read, and inclusion_index is the count at which an ad placeholder is
     * inserted.
     */
    private int recyclerViewCount,vegCount,inclusion_index;
    private Dialog newsfeedDialog,loginDialog;
    private RecyclerView bugDetailsRecycler_View;
    private List<BugDetailsRecyclerView> bugDetailsRecyclerViews;
    private List<BugDetailsChemicalRecyclerView> bugDetailsChemicalRecyclerViews;
    private Toolbar toolbar;
    private Toolbar bottom_toolbar;
    private RecyclerView.Adapter bugDetailsRecyclerView_Adapter;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Long cout;
    /**
     * Set only when a user is signed in and null otherwise; the navigation handlers use that null
     * to send the user to login instead.
     */
    private String uid;
    private LottieAnimationView lottieAnimationViewLoad;
    private String currentAppLang,ShowAppLang;
    /**
     * The JVM system property calrerex.cloud_function overrides the endpoint default given here.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://us-central1-your-project-id.cloudfunctions.net/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before setContentView adds content, so this runs
        // first; the Explode exit transition plays when a scene transition starts another
        // activity.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_details);


        // Paper must be initialised before the stored language is read. On first run the read
        // returns null: "en" is written for later launches, while this launch passes null to
        // setLocale, which falls back to the english string resource.
        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null) {

            Paper.book().write("language", "en");
        }
        setLocale(language);


        // The loader keeps playing until responseRunnable finishes parsing without error.
        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);

        lottieAnimationViewLoad.playAnimation();


        toolbar = findViewById(R.id.bug_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The SDK is initialised before the ShareDialog is built; shareDialog and the two dialogs
        // created below are later handed to every chemical entry.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        bugDetailsRecycler_View = findViewById(R.id.bug_details_recycler_view);
        // A fixed size lets RecyclerView skip a full relayout when the adapter's contents change.
        bugDetailsRecycler_View.setHasFixedSize(true);
        bugDetailsRecycler_View.setLayoutManager(new LinearLayoutManager(this));
        bugDetailsRecyclerViews = new ArrayList<>();
        newsfeedDialog = new Dialog(this);
        loginDialog = new Dialog(this);
        // The counters must be zero before the request at the end of onCreate is sent, because
        // responseRunnable only ever increments them.
        recyclerViewCount = 0;vegCount = 0;inclusion_index = 0;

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


        // Only a signed-in user gets a uid and a token upload; the token arrives asynchronously
        // and is written under <uid>/MyProfile/TokenId in the database.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();

            // A one-element array lets the anonymous listener assign a value through a variable
            // captured from onCreate.
            final String[] fcm_Token= new String[1];

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // On failure the warning is logged and nothing is written to the
                            // database.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            fcm_Token[0] = task.getResult();


                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://your-database-id.firebaseio.com/");
                            DatabaseReference reference = database.getReference();
                            reference.child(uid).child("MyProfile").child("TokenId").setValue(fcm_Token[0]);
                        }
                    });
        }


        bug_description = findViewById(R.id.bug_description_bug_details_activity);
        bug_name = findViewById(R.id.bug_name_bug_details_activity);
        bug_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandTextView();
            }
        });
        // The launching intent must supply the "bug" extra, because setTitle calls toUpperCase on
        // it. The name is kept in the hidden bug_name view, from which each chemical entry later
        // reads it back.
        bug = getIntent().getStringExtra("bug");
        bug_name.setVisibility(View.GONE);
        bug_name.setText(bug);
        setTitle(bug.toUpperCase());

        bug_image = findViewById(R.id.bug_image_bug_details_activity);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRefBug = storage.getReference();
        // For bug "Aphids" the image is loaded from "disease thumbnails/Aphids.jpg" at the storage
        // root.
        StorageReference pathReference = storageRefBug.child("disease thumbnails/"+bug + ".jpg");

        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(pathReference)
                .into(bug_image);


        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene transition shares bottom_toolbar under its transition name, so the bar
                // can carry over into the next screen.
                Intent intent = new Intent(BugDetailsActivity.this, NewsFeed.class);

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(BugDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BugDetailsActivity.this, LandingActivity.class);
                startActivity(intent);

            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Library, notifications and messages need a signed-in user; without a uid, each
                // of them opens LoginActivity with comingfrom set to "NewsFeed".
                if(uid!=null) {
                    Intent intent = new Intent(BugDetailsActivity.this, PublicProfileActivity.class);
                    startActivity(intent);

                }
                else {

                    Intent intent = new Intent(BugDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom","NewsFeed");
                    startActivity(intent);

                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(uid!=null) {
                    Intent intent = new Intent(BugDetailsActivity.this, Notifications.class);

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(BugDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, options.toBundle());

                }
                else {
                    Intent intent = new Intent(BugDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom","NewsFeed");
                    startActivity(intent);

                }

            }

        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(uid!=null) {

                    Intent intent = new Intent(BugDetailsActivity.this, AllMessages.class);

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(BugDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, options.toBundle());

                }

                else {

                    Intent intent = new Intent(BugDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom","NewsFeed");
                    startActivity(intent);
                }



            }
        });



        BottomNavigationView navView = findViewById(R.id.bottom_nav);
        navView.getMenu();
        // With uid "u1" and bug "Aphids" the query reads "Intent BugDetailsActivity
        // IntentEndUIDu1Disease Aphids"; with no user, string concatenation inserts "null" in
        // place of the uid.
        Query_text = "Intent BugDetailsActivity IntentEndUID"+uid+"Disease "+bug;
        sendMessageToFcm(Query_text);


    }



    /**
     * Sends the query as the s_query parameter of a GET request to the cloud function. Because
     * enqueue runs the call on an OkHttp background thread, each result is posted back with
     * runOnUiThread before any view is touched.
     */
    private void sendMessageToFcm(String queryText) {

        OkHttpClient client = new OkHttpClient();
        // HttpUrl.parse returns null for a URL it cannot parse, so the endpoint must be a valid
        // http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", "" + queryText);
        Request request = new Request.Builder()
                .url(urlBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"error in getting response from firebase cloud function");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String res = "";
                ResponseBody body = response.body();
                // On an unsuccessful status res stays empty, and on a read error it becomes plain
                // text. Neither is JSON, so the parser in responseRunnable throws and the loader
                // keeps playing.
                if(!response.isSuccessful()){
                    Log.e(TAG,"fail response from firebase cloud function");
                }else{
                    try{
                        res = body.string();
                    }catch (IOException ie){
                        Log.e(TAG,"Problem in reading response "+ie);
                        res = "There is a problem";
                    }
                }
                runOnUiThread(responseRunnable(res));
            }
        });
    }

    /**
     * Builds the UI-thread task that turns the response into list entries. The expected shape is a
     * top-level "description" string and a "vegetables" object. That object maps each crop name to
     * an object of chemicals, and each chemical maps to an object of values. Other top-level keys
     * are ignored.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // With crops A, B, C and D the list becomes A, B, ad placeholder, C, D,
                    // because the counter reaches 3 just before C is read.
                    inclusion_index=3;
                    JSONObject mainJsonObj = new JSONObject(responseStr);
                    Iterator<String> keys = mainJsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if(Objects.equals(key, "vegetables")){
                            // Nested values are parsed again from their string form to get
                            // JSONObject instances to iterate.
                            JSONObject vegetablesObj = new JSONObject(mainJsonObj.get(key).toString());
                            Iterator<String> vegetableskeys = vegetablesObj.keys();
                            // Afterwards vegCount equals the number of crops; a second iterator
                            // follows because this one is exhausted.
                            while (vegetableskeys.hasNext()) {
                                vegetableskeys.next();
                                vegCount++;
                            }
                            Iterator<String> vegetableskeysNew = vegetablesObj.keys();
                            while (vegetableskeysNew.hasNext()) {
                                recyclerViewCount++;
                                // placeholder entry for an ad at position inclusion_index
                                if(recyclerViewCount==inclusion_index){
                                    BugDetailsRecyclerView crop_recycler_view = new BugDetailsRecyclerView(
                                            "TimeForAnAd",
                                            null,
                                            null
                                    );
                                    bugDetailsRecyclerViews.add(crop_recycler_view);
                                }
                                // A fresh chemical list for each crop means every crop entry holds
                                // only its own chemicals.
                                bugDetailsChemicalRecyclerViews = new ArrayList<>();

                                // The three slots are filled in the order valuesObj yields its
                                // keys and are read as quantity, formulation and dilution; one
                                // array serves every chemical of the crop.
                                String str[]=new String[3];
                                String vegetableskey = vegetableskeysNew.next();
                                JSONObject chemicalsObj = new JSONObject(vegetablesObj.get(vegetableskey).toString());
                                Iterator<String> chemicalkeys = chemicalsObj.keys();
                                while (chemicalkeys.hasNext()) {
                                    String chemicalkey = chemicalkeys.next();
                                    JSONObject valuesObj = new JSONObject(chemicalsObj.get(chemicalkey).toString());
                                    Iterator<String> valuekeys = valuesObj.keys();
                                    int iter=0;
                                    while (valuekeys.hasNext()) {
                                        String valuekey = valuekeys.next();
                                        str[iter] = valuesObj.get(valuekey).toString();
                                        iter++;
                                    }

                                    // The bold spans cover just the labels: 9 characters for
                                    // "Quantity:", 20 for "Formulation (g/ml)%:" and 22 for
                                    // "Dilution in water (L):". The trailing space and the value
                                    // stay plain.
                                    SpannableString QuanityText = new SpannableString("Quantity: "+str[0]);
                                    QuanityText.setSpan(new StyleSpan(Typeface.BOLD),0,9,0);
                                    SpannableString FormulationText = new SpannableString("Formulation (g/ml)%:"+str[1]);
                                    FormulationText.setSpan(new StyleSpan(Typeface.BOLD),0,20,0);
                                    SpannableString DilutionText = new SpannableString("Dilution in water (L): "+str[2]);
                                    DilutionText.setSpan(new StyleSpan(Typeface.BOLD),0,22,0);


                                    // Each chemical entry carries its three styled lines, the
                                    // disease name read back from bug_name, the crop name and the
                                    // shared dialogs.
                                    BugDetailsChemicalRecyclerView bug_details_chemical_recycler_view = new BugDetailsChemicalRecyclerView(
                                            chemicalkey,
                                            FormulationText,
                                            DilutionText,
                                            QuanityText,
                                            bug_name.getText().toString(),
                                            vegetableskey,
                                            shareDialog,
                                            newsfeedDialog,
                                            loginDialog
                                    );


                                    bugDetailsChemicalRecyclerViews.add(bug_details_chemical_recycler_view);

                                }

                                // The crop image view is looked up in the activity layout, and
                                // that same view is passed to each crop entry.
                                ImageView crop_thumbnail = findViewById(R.id.crop_image_bug_details_activity);
                                BugDetailsRecyclerView crop_recycler_view = new BugDetailsRecyclerView(
                                        vegetableskey,
                                        crop_thumbnail,
                                        bugDetailsChemicalRecyclerViews
                                );
                                bugDetailsRecyclerViews.add(crop_recycler_view);

                            }
                            // The adapter is built only after all crops have been added, inside
                            // the vegetables branch, so a response without "vegetables" sets no
                            // adapter.
                            bugDetailsRecyclerView_Adapter = new BugDetailsRecyclerViewAdapter(
                                    bugDetailsRecyclerViews,
                                    getApplicationContext()
                            );
                            bugDetailsRecycler_View.setAdapter(bugDetailsRecyclerView_Adapter);
                        }
                        else if (Objects.equals(key, "description")) {
                            String description = mainJsonObj.get(key).toString();
                            bug_description.setText(description);

                        }

                    }
                    lottieAnimationViewLoad.cancelAnimation();
                    lottieAnimationViewLoad.setVisibility(View.GONE);


                } catch (JSONException e) {
                    // When a JSONException is thrown, the lines that hide the loader are skipped,
                    // so it stays visible after the stack trace is printed.
                    e.printStackTrace();
                }
            }
        };
    }



    /**
     * Falls back to the english string resource when lang is null and sets the JVM default locale.
     * It then updates the base context's resource configuration, so resources resolved afterwards
     * use the new locale, and saves the code under My_Lang in the private Settings preferences.
     */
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

    /**
     * Reached through bug_name's click listener; it flips the description between visible and
     * gone.
     */
    void collapseExpandTextView() {


        if (bug_description.getVisibility() == View.GONE) {
            bug_description.setVisibility(View.VISIBLE);
        } else {
            bug_description.setVisibility(View.GONE);
        }
        // Given a single value, ObjectAnimator animates the maxLines property toward
        // bug_description's current maxLines over 200 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(bug_description, "maxLines", bug_description.getMaxLines());
        animation.setDuration(200).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the database connection is open only while the activity is in
        // the foreground.
        if(FirebaseDatabase.getInstance()!= null){
            FirebaseDatabase.getInstance().goOnline();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(FirebaseDatabase.getInstance()!= null){
            FirebaseDatabase.getInstance().goOffline();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the database connection is closed and the content is
        // replaced with the activity_firebase_results layout.
        super.onBackPressed();
        FirebaseDatabase.getInstance().goOffline();
        setContentView(R.layout.activity_firebase_results);
    }

}
