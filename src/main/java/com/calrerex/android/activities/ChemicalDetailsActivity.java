/*
 * Shows, for one chemical passed in the launching intent, a list of crops and the pests the
 * chemical treats, with quantity, formulation and dilution, fetched from an HTTP cloud function.
 * onCreate sets the locale, window transitions and bottom navigation bar. For a signed-in user it
 * also stores the messaging token, then calls sendMessageToFcm, which sends the request on
 * OkHttp's background thread. The response string returns to the UI thread through
 * responseRunnable, which parses the nested JSON into crop rows, each holding its bug rows,
 * inserts an ad row, sets the adapter and hides the loading animation. onResume and onPause toggle
 * the default database connection.
 */
package com.calrerex.android.activities;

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
import android.view.Menu;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.calrerex.android.R;
import com.calrerex.android.adapters.ChemicalDetailsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.ChemicalDetailsBugRecyclerView;
import com.calrerex.android.recyclerviews.ChemicalDetailsRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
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

/**
 * Parse state lives in fields, so the counters below last for the activity's lifetime and are
 * reset only in onCreate.
 */
public class ChemicalDetailsActivity extends AppCompatActivity {
    private TextView chemical_name;
    /**
     * Value of the "chemical" intent extra, or null when the extra is absent; it is also put into
     * the query text sent to the cloud function.
     */
    private String Chemical;
    private RecyclerView chemicalDetailsRecyclerView;
    private RecyclerView.Adapter chemicalDetailsRecyclerViewAdapter;
    /**
     * Top-level rows, one per crop plus at most one ad placeholder, filled by responseRunnable and
     * then handed to the adapter.
     */
    private List<ChemicalDetailsRecyclerView> chemicalDetailsRecyclerViews;
    
    /**
     * Taken from the calrerex.cloud_function system property when it is set, else from the
     * default; it must parse as an http or https URL, because HttpUrl.parse returns null otherwise
     * and newBuilder would then throw.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://us-central1-sample-project.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    
    private RecyclerView chemicalDetailsBugRecyclerView;
    private RecyclerView.Adapter chemicalDetailsBugRecyclerViewAdapter;
    /**
     * Bug rows of the crop being parsed; a new list is made for each crop, so every crop row keeps
     * its own list.
     */
    private List<ChemicalDetailsBugRecyclerView> chemicalDetailsBugRecyclerViews;
    
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    
    private Long cout;
    /**
     * Crops processed so far, compared with inclusion_index to place the ad row; it is not reset
     * between responses.
     */
    private int recyclerViewCount;
    private int inclusion_index;
    /**
     * Running count of top-level keys across all parsed responses.
     */
    private int vegCount;
    /**
     * One dialog of each kind, shared by every bug row built from the response.
     */
    private Dialog newsfeedDialog;
    private Dialog loginDialog;
    /**
     * Firebase user id, or null when nobody is signed in; the library, notifications and messages
     * buttons use it to choose between their screen and the login screen.
     */
    private String uid;
    
    private String currentAppLang, ShowAppLang;
    
    private Toolbar bottom_toolbar;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    
    /**
     * Preloader that plays from onCreate until a response parses; it stays visible if parsing
     * fails.
     */
    private LottieAnimationView lottieAnimationViewLoad;
    
    private Toolbar toolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView or Android throws; the
        // Explode exit transition runs when this activity starts another one with scene transition
        // options.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_details);
        
        // Paper must be initialised before the book is read below.
        Paper.init(this);
        
        String language = Paper.book().read("language");
        // On first run "en" is stored, but the local variable stays null, so setLocale falls back
        // to the english string resource for this launch.
        if (language == null)
            Paper.book().write("language", "en");
        
        setLocale(language);
        
        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();
        
        toolbar = findViewById(R.id.app_toolbar);
        
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The share dialog is created once and passed into each bug row.
        shareDialog     = new ShareDialog(this);
        
        // These counters restart at zero on each creation; responseRunnable relies on
        // recyclerViewCount starting at zero to place the ad.
        recyclerViewCount = 0;
        vegCount = 0;
        inclusion_index = 0;
        
        newsfeedDialog = new Dialog(ChemicalDetailsActivity.this);
        loginDialog = new Dialog(ChemicalDetailsActivity.this);
        
        bottom_toolbar  = findViewById(R.id.bottom_app_toolbar);
        Home    = bottom_toolbar.findViewById(R.id.home);
        NewsFeed = bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary   = bottom_toolbar.findViewById(R.id.my_library);
        Messages    = bottom_toolbar.findViewById(R.id.messages);
        Notifications = bottom_toolbar.findViewById(R.id.notifications);
    
        HomeLv          = bottom_toolbar.findViewById(R.id.home_lv);
        NewsFeedLv       = bottom_toolbar.findViewById(R.id.news_feed_lv);
        MyLibraryLv        = bottom_toolbar.findViewById(R.id.my_library_lv);
        MessagesLv          = bottom_toolbar.findViewById(R.id.messages_lv);
        NotificationsLv           = bottom_toolbar.findViewById(R.id.notifications_lv);
    
        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        Notifications.setImageDrawable(getDrawable(R.drawable.ic_action_notifications));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));
        
        // Token registration runs only for a signed-in user; otherwise uid stays null, and that
        // null becomes the text "null" in the query sent at the end of onCreate.
        final FirebaseUser firebaseUser  = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            uid = firebaseUser.getUid();
            
            // A one-element array lets the anonymous listener assign the token, because captured
            // locals must be effectively final.
            final String[] tokenId = new String[1];
            
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task1) {
                        if(!task1.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task1.getException());
                            return;
                        }
                
                        // Get new FCM registration token
                        tokenId[0] = task1.getResult();
                
                        //Store token into DB
                        FirebaseDatabase database   = FirebaseDatabase.getInstance("https://sample-project-db.example/");
                        // The token is written to a database instance chosen by URL, under
                        // uid/MyProfile/TokenId, not to the default instance that onResume and
                        // onPause toggle.
                        DatabaseReference reference = database.getReference();
                        reference.child(uid).child("MyProfile").child("TokenId").setValue(tokenId[0]);
                    }
                });
    
        }
    
        chemicalDetailsRecyclerView = findViewById(R.id.chemical_details_recycler_view);
        chemicalDetailsRecyclerView.setHasFixedSize(false);
        chemicalDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    
        chemicalDetailsRecyclerViews = new ArrayList<>();
    
    
        Intent intent = getIntent();
        // Null when the caller put no "chemical" extra, in which case the toolbar shows empty
        // text.
        Chemical  = intent.getStringExtra("chemical");
    
        chemical_name = toolbar.findViewById(R.id.chemical_name_chemical_activity);
        chemical_name.setText(Chemical);
        
        // The news feed opens with a shared-element transition on the bottom toolbar, matched by
        // its transition name.
        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChemicalDetailsActivity.this, NewsFeed.class);
    
                ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(ChemicalDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent, options.toBundle());
                
            }
        });
        
        HomeLv.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChemicalDetailsActivity.this, LandingActivity.class);
                startActivity(intent);
            }
        });
        
        // With no signed-in user, the library, notifications and messages buttons open
        // LoginActivity with comingfrom set to NewsFeed instead.
        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    
    
                if (uid != null) {
                    Intent intent = new Intent(ChemicalDetailsActivity.this, PublicProfileActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(ChemicalDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });
        
        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent intent = new Intent(ChemicalDetailsActivity.this, Notifications.class);
    
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(ChemicalDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent, options.toBundle());
                    
                }
                else {
                    Intent intent = new Intent(ChemicalDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });
    
        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    Intent messages = new Intent(ChemicalDetailsActivity.this, AllMessages.class);
    
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(ChemicalDetailsActivity.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messages, options.toBundle());
                
                }
                else {
                    Intent intent = new Intent(ChemicalDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });
    
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        Menu m_bottomNavigation = bottomNavigationView.getMenu();
        
        // The parts are joined without separators: uid "abc" and chemical "X" give "Intent
        // ChemicalDetailsActivity IntentEndUIDabcChemical X".
        sendMessageToFcm("Intent " + "ChemicalDetailsActivity " + "IntentEndUID" + uid +
            "Chemical " + Chemical);
        
    }
    
    /**
     * Applies the language to the default locale and to the base context's resources, then saves
     * it under My_Lang in the private Settings preferences; a null language first becomes the
     * english string resource.
     */
    private void setLocale(String language) {
        if(language == null) language = getResources().getString(R.string.english);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The default database reconnects on resume and disconnects on pause, so it is online only
        // while the activity is in front.
        if (FirebaseDatabase.getInstance()!=null)
            FirebaseDatabase.getInstance().goOnline();
    }
    
    @Override
    public void onPause(){
        super.onPause();
        if (FirebaseDatabase.getInstance()!=null)
            FirebaseDatabase.getInstance().goOffline();
    }
    
    @Override
    public void onBackPressed() {
        // After the default back handling finishes the activity, the database is taken offline and
        // another layout is set as the content.
        super.onBackPressed();
        FirebaseDatabase.getInstance().goOffline();
        setContentView(R.layout.activity_firebase_results);
    }
    
    private void sendMessageToFcm(String queryText){
    
        // A new client is built on each call, and the request is a GET with the text in the
        // s_query parameter.
        OkHttpClient client = new OkHttpClient();
        
        HttpUrl.Builder HttpBuider = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL)
            .newBuilder();
        HttpBuider.addQueryParameter("s_query", queryText + "");
    
        Request request = new Request.Builder()
            .url(HttpBuider.build())
            .build();
    
        // asynchronous request
        // don't block the app while waiting for response
        client.newCall(request)
            .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "error in getting response from firebase cloud function");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
            
                            
                        }
                    });
                }
                
                @Override
                public void onResponse(Call call, Response response) {
                    
                    // This stays empty for a non-success status; responseRunnable then cannot
                    // parse it, catches the JSONException and leaves the loader running.
                    String responseStr = "";
        
                    final ResponseBody res = response.body();
        
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "fail response from firebase cloud function");
                    } else {
                        try {
                            responseStr = res.string();
                        } catch (IOException e) {
                            Log.e(TAG, "Problem in reading response " + e);
                            // This fallback text is not JSON either, so it ends the same way as a
                            // failed status.
                            responseStr = "There is a problem";
                        }
            
                        
                    }
        
                    // views can only be updated on the UI thread
                    runOnUiThread(responseRunnable(responseStr));
                }
                
            });
        
    }
    
    
    /**
     * Builds the UI-thread task that turns the response into rows. Expected shape: crop name maps
     * to an object of bug names, and each bug name maps to an object of up to three values, read
     * in key order as quantity, formulation and dilution.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObjectMain = new JSONObject(responseStr);
                    
                    // Two iterators run over the same keys: one only counts them, the other drives
                    // the parse.
                    Iterator<String> iteratorVeg   = jsonObjectMain.keys();
                    // With 3 the ad row goes after the second crop, so crops A, B, C, D give A, B,
                    // ad, C, D; with fewer than three crops no ad is added.
                    inclusion_index = 3;
                    
                    Iterator<String> iteratorVegCount  = jsonObjectMain.keys();
                    while (iteratorVegCount.hasNext()) {
                        String key = iteratorVegCount.next();
                        vegCount++;
                    }
                    
                    while (iteratorVeg.hasNext()) {
                        chemicalDetailsBugRecyclerViews = new ArrayList<>();
                        
                        String vegName = iteratorVeg.next();
                        // Each value is parsed again from its string form, so it must itself be a
                        // JSON object, or a JSONException stops the whole list.
                        JSONObject jsonObject = new JSONObject(jsonObjectMain.get(vegName).toString());
                        
                        Iterator<String> iteratorBugName    = jsonObject.keys(); // Bug Name
                        while (iteratorBugName.hasNext()) {
                            String bugName = iteratorBugName.next();
                            JSONObject jsonObjectChild  = new JSONObject(jsonObject.get(bugName).toString());
        
                            Iterator<String> iteratorChild = jsonObjectChild.keys();
                            // Holds at most three values; a bug object with a fourth key would
                            // index past the array, and when keys are missing the labels show
                            // null.
                            String[] valueList = new String[3];
                            int index = 0;
                            
                            while (iteratorChild.hasNext()) {
                                valueList[index] = jsonObjectChild.get(iteratorChild.next()).toString();
                                index++;
                            }
        
                            String strQuantity = "Quantity: ";
                            SpannableString strDesc_Quantity = new SpannableString(strQuantity+valueList[0]);
                            // Bolds characters 0 to 9, which is "Quantity:" without its trailing
                            // space, since the label is 10 characters long.
                            strDesc_Quantity.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
        
                            String strFormulation = "Formulation (g/ml)%:";
                            SpannableString strDesc_Formulation = new SpannableString(strFormulation+valueList[1]);
                            // Formulation bolds the whole label, which has no trailing space, so
                            // the value follows the colon directly.
                            strDesc_Formulation.setSpan(new StyleSpan(Typeface.BOLD), 0, strFormulation.length(), 0);
        
                            String strDilution = "Dilution in water (L): ";
                            SpannableString strDesc_Dilution = new SpannableString(strDilution+valueList[2]);
                            // The label is 23 characters long; ending the span at 22 bolds up to
                            // the colon and leaves the space plain.
                            strDesc_Dilution.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 0);
        
                            // Looked up in the activity's own layout rather than inside a row, and
                            // the same view goes to each bug row; crop_image below works the same
                            // way.
                            ImageView imageView = findViewById(R.id.bug_image);
        
                            // Each bug row carries the toolbar text as its chemical name, its crop
                            // name, and the shared share, news feed and login dialogs.
                            ChemicalDetailsBugRecyclerView chemicalDetailsBugRecyclerView   =
                                new ChemicalDetailsBugRecyclerView(imageView, bugName, strDesc_Quantity, strDesc_Formulation, strDesc_Dilution,
                                    chemical_name.getText().toString(), vegName, shareDialog, newsfeedDialog, loginDialog);
                            chemicalDetailsBugRecyclerViews.add(chemicalDetailsBugRecyclerView);
                        }
                        // Counted after the crop's bugs are built but before its row is added, so
                        // the ad lands ahead of the crop that reaches inclusion_index.
                        recyclerViewCount++;
                        if (recyclerViewCount == inclusion_index) {
                            // Ad placeholder row, marked only by the name TimeForAnAd, with a null
                            // bug list and a null image.
                            ChemicalDetailsRecyclerView chemicalDetailsRecyclerView = new ChemicalDetailsRecyclerView(null,
                                "TimeForAnAd", null);
                            chemicalDetailsRecyclerViews.add(chemicalDetailsRecyclerView);
                        }
                        ImageView crop_image = findViewById(R.id.crop_image_chemical_details_recycler_view);
                        
                        ChemicalDetailsRecyclerView chemicalDetailsRecyclerView = new ChemicalDetailsRecyclerView(chemicalDetailsBugRecyclerViews,
                            vegName, crop_image);
                        chemicalDetailsRecyclerViews.add(chemicalDetailsRecyclerView);
                    }
                    
                    // The adapter is set once, after every crop is parsed, and gets the
                    // application context.
                    chemicalDetailsRecyclerViewAdapter  = new ChemicalDetailsRecyclerViewAdapter(chemicalDetailsRecyclerViews,
                        getApplicationContext());
                    chemicalDetailsRecyclerView.setAdapter(chemicalDetailsRecyclerViewAdapter);
    
                    // The loader is hidden only after a successful parse.
                    lottieAnimationViewLoad.cancelAnimation();
                    lottieAnimationViewLoad.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A malformed value at any level ends up here, and the list is left without an
                    // adapter.
                    e.printStackTrace();
                }
            }
        };
    }
}
