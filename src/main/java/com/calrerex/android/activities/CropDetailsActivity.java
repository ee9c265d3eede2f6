/*
 * Displays treatment details for the vegetable named in the launching intent: its picture from
 * Firebase Storage and a list of disease cards, each holding chemical entries. onCreate sets the
 * locale, toolbars, share and login dialogs and an empty card list, then calls sendMessageToFcm,
 * whose OkHttp callback hands the response body to responseRunnable on the UI thread. That
 * runnable parses the JSON, fills cropDetailsRecyclerViews with one card per disease plus an ad
 * card placed by recyclerViewCount and inclusion_index, sets the adapter and hides the loading
 * animation. The bottom bar opens other screens and sends signed-out users to login for library,
 * notifications and messages. The lifecycle methods take the Realtime Database online and offline.
 */
package com.calrerex.android.activities;

import android.app.Dialog;
import android.content.Context;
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
import com.calrerex.android.adapters.CropDetailsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.CropDetailsChemicalRecyclerView;
import com.calrerex.android.recyclerviews.CropDetailsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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
 * Shows one crop's chemical details. The list is fetched from a cloud function and rendered as one
 * card per disease, with an ad card inserted at a fixed position.
 */
public class CropDetailsActivity extends AppCompatActivity {

    /**
     * The endpoint comes from the calrerex.cloud_function system property when it is set,
     * otherwise the fixed default. It must parse as an http or https URL, because sendMessageToFcm
     * calls newBuilder directly on the result of HttpUrl.parse.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    /**
     * Kept hidden, but it holds the vegetable name, which responseRunnable reads back and passes
     * into every chemical card.
     */
    private TextView crop_name;
    private String Vegetable;
    private String TAG="some stuff" ;
    private RecyclerView cropDetailsRecycler_View;
    private RecyclerView.Adapter cropDetailsRecyclerView_Adapter;
    /**
     * Top-level cards in display order: one per disease plus the ad card. responseRunnable appends
     * to it, then hands the whole list to the adapter.
     */
    private List<CropDetailsRecyclerView> cropDetailsRecyclerViews;
    /**
     * Reassigned to a new list for each disease inside responseRunnable, so at any moment it
     * refers only to the chemicals of the disease being parsed.
     */
    private List<CropDetailsChemicalRecyclerView> cropDetailsChemicalRecyclerViews;
    /**
     * Number of disease cards counted so far, compared with inclusion_index to decide where the ad
     * card goes. It is zeroed in onCreate before the request is sent.
     */
    private int recyclerViewCount;
    /**
     * Total number of top-level keys in the response, tallied by responseRunnable before any card
     * is built.
     */
    private int vegCount;
    /**
     * Card count at which the ad card is inserted. It is 0 until responseRunnable sets it to 3.
     */
    private int inclusion_index;
    private String ShowAppLang;
    private ImageView cropImage;
    private String currentAppLang;

    private Dialog newsfeedDialog;
    private Dialog loginDialog;
    private ShareDialog shareDialog;
    private LottieAnimationView lottieAnimationViewLoad;
    private CallbackManager callbackManager;

    private Toolbar toolbar;
    private Toolbar bottom_toolbar;
    private ImageView NewsFeed, MyLibrary, Messages , Notifications , Home;
    private LinearLayout HomeLv , NewsFeedLv, MyLibraryLv , MessagesLv , NotificationsLv;

    /**
     * Set only when a Firebase user is signed in. While it is null, the library, notifications and
     * messages buttons open LoginActivity instead.
     */
    private String uid;
    private Long cout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //window stuff
        getWindow ().requestFeature (Window.FEATURE_CONTENT_TRANSITIONS);
        // The Explode exit transition plays when this activity starts another with
        // scene-transition options, as several bottom bar buttons do.
        getWindow ().setExitTransition (new Explode ());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_details);
//Paper Db stuff
        Paper.init(CropDetailsActivity.this);
        // A missing stored language is written as "en" for later launches. This launch still
        // passes null to setLocale, which then falls back to the R.string.english resource.
        String language = Paper.book().read("language");
        if (language ==null){
            Paper.book().write("language" , "en");
        }
        setLocale(language);

        //lottie stuff
        lottieAnimationViewLoad = findViewById (R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation (R.raw.preloader);
        lottieAnimationViewLoad.playAnimation ();

        //toolbar stuff
        toolbar = findViewById (R.id.bug_toolbar);
        setSupportActionBar (toolbar);

        // Initialize Facebook SDK, callback manager and shareDialog
        Context context = FacebookSdk.getApplicationContext ();
        FacebookSdk.sdkInitialize (context);
        callbackManager = CallbackManager.Factory.create ();
        shareDialog = new ShareDialog (CropDetailsActivity.this);

        // define variables
        recyclerViewCount = 0;
        vegCount = 0;
        inclusion_index = 0;


// cropDetails_Recyclerview stuff
        cropDetailsRecycler_View = findViewById (R.id.crop_details_recycler_view);
        cropDetailsRecycler_View.setHasFixedSize (true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager (CropDetailsActivity.this);
        cropDetailsRecycler_View.setLayoutManager (linearLayoutManager);
        // Created here, before the request, because the response runnable appends to this list
        // instead of creating it.
        cropDetailsRecyclerViews = new ArrayList<CropDetailsRecyclerView> ();

        // Both dialogs are passed, unshown, into every chemical card built from the response.
        newsfeedDialog = new Dialog(this);
        loginDialog = new Dialog(this);

        //bottom toolbar stuff and functionality
        bottom_toolbar = findViewById (R.id.bottom_app_toolbar);

        Home = bottom_toolbar.findViewById (R.id.home);
        NewsFeed = bottom_toolbar.findViewById (R.id.newsfeed);
        MyLibrary = bottom_toolbar.findViewById (R.id.my_library);
        Messages = bottom_toolbar.findViewById (R.id.messages);
        Notifications = bottom_toolbar.findViewById (R.id.notifications);

        HomeLv = bottom_toolbar.findViewById (R.id.home_lv);
        NewsFeedLv= bottom_toolbar.findViewById (R.id.news_feed_lv);
        MyLibraryLv = bottom_toolbar.findViewById (R.id.my_library_lv);
        MessagesLv = bottom_toolbar.findViewById (R.id.messages_lv);
        NotificationsLv = bottom_toolbar.findViewById (R.id.notifications_lv);

        NewsFeed.setImageDrawable (getDrawable( R.drawable.ic_news_feed));
        Home.setImageDrawable (getDrawable( R.drawable.ic_home));
        MyLibrary.setImageDrawable (getDrawable( R.drawable.ic_database));
        Notifications.setImageDrawable (getDrawable( R.drawable.ic_action_notifications));
        Messages.setImageDrawable (getDrawable( R.drawable.ic_action_message2));
//checking user AuthResult
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if ( firebaseUser != null) {
            uid = firebaseUser.getUid ();
            // A one-element array lets the anonymous listener store the token, because a captured
            // local variable must be effectively final.
            final String[] refreshedToken = new String[1];
            FirebaseMessaging.getInstance ().getToken ()
                    .addOnCompleteListener (new OnCompleteListener<String> () {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task<String> task) {
                            if (!task.isSuccessful ()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            refreshedToken[0] = task.getResult ();
                            // The token is written to <uid>/MyProfile/TokenId, and setValue
                            // replaces any earlier value. If the task fails, the method returns
                            // early and nothing is written.
                            FirebaseDatabase
                                    .getInstance ("https://app-database.example/")
                                    .getReference ().child (uid).child ("MyProfile").child ("TokenId")
                                    .setValue (refreshedToken[0]);
                        }
                    });
        }

        // get intent data
        Vegetable = getIntent().getStringExtra("vegetable");
        // The launching intent must carry a "vegetable" extra. Without it getStringExtra returns
        // null and toUpperCase throws a NullPointerException.
        setTitle (Vegetable.toUpperCase ());

//         set crop preview stuff
        crop_name = findViewById (R.id.crop_name_crop_activity);
        crop_name.setVisibility (View.GONE);
        crop_name.setText(Vegetable);
        cropImage = findViewById (R.id.crop_image);
        // Reference to an image file in Cloud Storage
        StorageReference storageReference =
                FirebaseStorage.getInstance().getReference().child("vegetables/" + Vegetable + ".jpg");
        Glide.with (getApplicationContext ())

                .using(new FirebaseImageLoader())
                .load (storageReference)
                .into (cropImage);

        //bottom navigation view stuff and functionality
        NewsFeedLv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext (), NewsFeed.class);
                // The bottom toolbar is the shared element, matched by its transition name, so the
                // bar can animate into the next screen.
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation (
                        CropDetailsActivity.this,
                        bottom_toolbar,
                        ViewCompat.getTransitionName (bottom_toolbar));
                startActivity (intent, activityOptionsCompat.toBundle ());
            }
        });

        HomeLv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Home opens with no transition options and no sign-in check.
                Intent intent = new Intent(CropDetailsActivity.this, LandingActivity.class);
                startActivity(intent);
            }
        });

        MyLibraryLv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (uid!=null){
                    Intent intent = new Intent(CropDetailsActivity.this, PublicProfileActivity.class);
                    startActivity (intent);
                }else {
                    Intent intent = new Intent(CropDetailsActivity.this, LoginActivity.class);
                    // The extra is "NewsFeed" on all three gated buttons, whichever button was
                    // pressed.
                    intent.putExtra ("comingfrom", "NewsFeed");
                    startActivity (intent);
                }
            }
        });

        NotificationsLv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (uid!= null){
                    Intent intent1 = new Intent (CropDetailsActivity.this ,Notifications.class);
                    ActivityOptionsCompat activityOptionsCompat1 = ActivityOptionsCompat.makeSceneTransitionAnimation (CropDetailsActivity.this ,
                            bottom_toolbar , ViewCompat.getTransitionName (bottom_toolbar) );
                    startActivity (intent1 , activityOptionsCompat1.toBundle ()  );
                }else {
                    Intent intent = new Intent(CropDetailsActivity.this, LoginActivity.class);
                    intent.putExtra ("comingfrom", "NewsFeed");
                    startActivity (intent);
                }
            }
        });

        MessagesLv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (uid!= null){
                    Intent intent1 = new Intent (CropDetailsActivity.this ,AllMessages.class);
                    ActivityOptionsCompat activityOptionsCompat2 = ActivityOptionsCompat.makeSceneTransitionAnimation (
                            CropDetailsActivity.this ,
                            bottom_toolbar , ViewCompat.getTransitionName (bottom_toolbar)
                    );
                    startActivity (intent1 , activityOptionsCompat2.toBundle ());
                }else {
                    Intent intent = new Intent(CropDetailsActivity.this, LoginActivity.class);
                    intent.putExtra ("comingfrom", "NewsFeed");
                    startActivity (intent);
                }
            }
        });
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        bottomNavigationView.getMenu();

        // Called last so the list, crop_name text and counters its runnable relies on are ready.
        // String concatenation turns a null uid into "null" in the query.
        sendMessageToFcm ("Intent CropDetailsActivity IntentEndUID" + uid + "Vegetable" + Vegetable);
    }
    /**
     * Applies lang to the JVM default locale and to the base context's resource configuration,
     * then stores it in the Settings preferences under My_Lang. apply() writes to disk
     * asynchronously.
     */
    private void setLocale(String lang) {
        if (lang == null){
            lang = getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor  editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super .onResume();
        if (FirebaseDatabase.getInstance () != null) {
            // Reconnects the database that onPause disconnects.
            FirebaseDatabase.getInstance ().goOnline ();
        }
    }

    @Override
    public void onPause() {
        super .onPause();
        if (FirebaseDatabase.getInstance () != null) {
            // The database stays disconnected while the activity is not in the foreground.
            FirebaseDatabase.getInstance ().goOffline ();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the database is taken offline and the layout is
        // replaced.
        super .onBackPressed();
        FirebaseDatabase.getInstance().goOffline();
        setContentView(R.layout.activity_firebase_results);
    }

    //Sends the query to the cloud function and handles its response on the UI thread
    private void sendMessageToFcm(String message) {
        // A new client is built on each call. The request is a GET, the Request.Builder default,
        // with the message in the s_query parameter, which the URL builder percent-encodes.
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", message + "");

        // build request and enqueue it with a Callback
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // enqueue runs the call on an OkHttp worker thread and invokes these callbacks there, so
        // all view work is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
                // The posted runnable is empty, so a network failure leaves the loader playing and
                // no adapter set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                String mResponseStr;
                // For a non-2xx status the body is ignored and an empty string is passed on. new
                // JSONObject rejects it, so the screen stays in its loading state.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                    mResponseStr ="";
                } else {
                    try {
                        // string() reads the whole body into memory and closes it.
                        mResponseStr = responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        mResponseStr = "There is a problem";
                    }
                }
                // Both the failed and the successful status paths post responseRunnable, so
                // parsing and view updates happen on the main thread.
                runOnUiThread(responseRunnable(mResponseStr));

            }
        });

    }

    /**
     * Builds the list from a body shaped as {disease: {chemical: {k1: v1, k2: v2, k3: v3}}}.
     * Parsing stops at the first JSONException, so an empty or non-JSON body leaves the adapter
     * unset and the loader playing.
     */
    private Runnable responseRunnable(String responseStr) {
        return new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject response_Json_Object = new JSONObject (responseStr);

                    Iterator<String> iteratorDisease = response_Json_Object.keys();
                    // A second iterator does the counting, so iteratorDisease still starts at the
                    // first key.
                    Iterator<String> countIteratorDisease = response_Json_Object.keys();

                    // For a body such as {"Blight":{...},"Rust":{...}} this loop adds 2 to
                    // vegCount.
                    while (countIteratorDisease.hasNext()) {
                        countIteratorDisease.next();
                        ++vegCount;
                    }
                    // With 3, the ad card goes in once the third disease is counted, ahead of
                    // it. Three diseases give disease1, disease2, ad, disease3. Fewer than three give no ad.
                    inclusion_index=3;
                    while (iteratorDisease.hasNext ()){
                        // A fresh list per disease, so each card holds only its own chemicals.
                        cropDetailsChemicalRecyclerViews = new ArrayList<CropDetailsChemicalRecyclerView> ();
                        // temp_value is shared by every chemical of one disease. A chemical with
                        // fewer than three keys keeps the previous chemical's trailing values, and
                        // for the first chemical they read as "null".
                        String[] temp_value = new String[3];
                        String disease = iteratorDisease.next ();
                        // each top-level key is a disease
                        JSONObject jsonObject = new JSONObject (response_Json_Object.get (disease).toString ());
                        Iterator<String> iteratorChemical = jsonObject.keys();
                        // each key of a disease is a chemical
                        while (iteratorChemical.hasNext()) {
                            String key = iteratorChemical.next();
                            //each chemical values
                            JSONObject jsonObjChemical = new JSONObject(jsonObject.get(key).toString());
                            Iterator<String> iteratorFinal = jsonObjChemical.keys();
                            //chemical details final
                            int i = 0;
                            while (iteratorFinal.hasNext()) {
                                String key2 = iteratorFinal.next();
                                // Values fill the slots in the order the keys() iterator yields
                                // them. For {"a":"2","b":"50","c":"10"}, slot 0 is 2, slot 1 is 50
                                // and slot 2 is 10, shown as quantity, formulation and dilution.
                                temp_value[i] = jsonObjChemical.get(key2).toString();
                                ++i;
                            }
                            SpannableString spannableString = new SpannableString("Quantity: " + temp_value[0]);
                            // Each bold span ends at its label's colon: "Quantity:" is 9
                            // characters, "Formulation (g/ml)%:" is 20 and "Dilution in water
                            // (L):" is 22, so the values stay in normal weight.
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                            SpannableString spannableString1 = new SpannableString("Formulation (g/ml)%:" + temp_value[1]);
                            spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, 0);
                            SpannableString spannableString2 = new SpannableString("Dilution in water (L): " + temp_value[2]);
                            spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 0);
                            // The constructor takes formulation, then dilution, then quantity,
                            // which differs from the order they are built in. The crop name is
                            // read from the hidden crop_name view.
                            CropDetailsChemicalRecyclerView crop_details_chemicalRecyclerView = new
                                    CropDetailsChemicalRecyclerView(key, spannableString1,
                                    spannableString2, spannableString, disease, crop_name.getText().toString(),
                                    shareDialog , newsfeedDialog , loginDialog);
                            cropDetailsChemicalRecyclerViews.add(crop_details_chemicalRecyclerView);
                        }

                        // insert an ad card once the card count reaches inclusion_index

                        recyclerViewCount++;
                            // recyclerViewCount is incremented before this check, so the third
                            // disease brings it to 3 and the ad card is added just before that
                            // disease's card.
                            if (recyclerViewCount == inclusion_index){
                                CropDetailsRecyclerView crop_details_vegetable_preview_list = new CropDetailsRecyclerView ("TimeForAnAd", null, null);
                                cropDetailsRecyclerViews.add(crop_details_vegetable_preview_list);
                            }
                        // The same view reference, looked up in this activity's layout, is given
                        // to every disease card.
                        ImageView crop_imageView = findViewById (R.id.crop_image_bug_details_activity);
                        CropDetailsRecyclerView crop_details_vegetable_preview_list = new
                                CropDetailsRecyclerView (disease, crop_imageView,cropDetailsChemicalRecyclerViews);
                        cropDetailsRecyclerViews.add(crop_details_vegetable_preview_list);



                    }
                    // The adapter is built once, after every disease has been added. An empty
                    // object {} also reaches this point, giving an empty list and a hidden loader.
                    cropDetailsRecyclerView_Adapter =  new CropDetailsRecyclerViewAdapter(cropDetailsRecyclerViews,getApplicationContext());
                    cropDetailsRecycler_View.setAdapter(cropDetailsRecyclerView_Adapter);
                    // The loader is stopped and hidden only when the whole body parses without a
                    // JSONException.
                    lottieAnimationViewLoad.cancelAnimation ();
                    lottieAnimationViewLoad.setVisibility (View.GONE);

                } catch (JSONException e) {
                    // The stack trace goes to logcat, and nothing on screen changes.
                    e.printStackTrace();

                }

            }

        };

    }
}
