/*
 * Shows one saved history entry, a crop and a disease passed in as intent extras, with their
 * images loaded from Firebase Storage and a list of treatment rows fetched from an HTTP cloud
 * function. onCreate sets the locale, shows a preloader, stores the signed-in user's messaging
 * token, wires the bottom toolbar and detail links, then calls sendMessageToFcm. That request runs
 * on an OkHttp background thread, and every outcome is passed back to the UI thread through
 * responseRunnable. responseRunnable hides the preloader, parses the nested JSON into row objects
 * and attaches the adapter. onResume and onPause take the default Realtime Database instance
 * online and offline.
 */
package com.calrerex.android.activities;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.adapters.FireBaseResultsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.FireBaseResultsRecyclerView;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHistorySingleItem extends AppCompatActivity{

    private ImageView cropImage;
    private ImageView bugImage;

    /**
     * The endpoint comes from the calrerex.cloud_function system property, or the default when
     * that property is unset; sendMessageToFcm adds the s_query parameter to it.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");

    private TextView bugName;
    private TextView cropName;

    private RecyclerView firebaseResultsRecyclerView;
    private RecyclerView.Adapter firebaseResultsRecyclerViewAdapter;
    /**
     * Row data for the results list; responseRunnable appends to it and then hands it to a new
     * adapter.
     */
    private List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews;

    private LottieAnimationView lottieAnimationViewLoad;
    private NestedScrollView SingleNested;

    private ImageView Home,NewsFeed,MyLibrary,Messages,Notifications;
    private LinearLayout NewsFeedLv,HomeLv,MyLibraryLv,MessagesLv,NotificationsLv;

    private Toolbar bottom_toolbar;
    private String uid;
    private Long cout;

    private String TAG = "some stuff";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView; the Explode exit transition is used when a toolbar
        // link starts an activity with a scene transition.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        super.onCreate(savedInstanceState);

        // Paper has to be initialised before the book is read on the next line.
        Paper.init(this);

        // On first launch nothing is stored, so "en" is written for later launches while null is
        // passed now; setLocale then falls back to the english string resource.
        String language=Paper.book().read("language");
        if(language==null)
        {
            Paper.book().write("language","en");
        }
        // The locale is applied before setContentView, so the layout is inflated with strings in
        // the chosen language.
        setLocale(language);
        setContentView(R.layout.activity_my_history_single_item);

        // The preloader keeps playing until responseRunnable cancels it, whether the request
        // succeeds or fails.
        lottieAnimationViewLoad=findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        SingleNested= findViewById(R.id.single_nested);

        //instantiating the recyclerview object
        firebaseResultsRecyclerView = findViewById(R.id.my_history_single_item_recycler_view);
        // The item count is unknown until the response arrives, so the list is not given a fixed
        // size.
        firebaseResultsRecyclerView.setHasFixedSize(false);
        firebaseResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fireBaseResultsRecyclerViews = new ArrayList<>();


        Intent landingIntent=getIntent();

        BottomNavigationView navigationView;
        navigationView = findViewById(R.id.bottom_nav);
        Menu menu=navigationView.getMenu();

        FirebaseAuth mAuth=FirebaseAuth.getInstance();
        FirebaseUser user=mAuth.getCurrentUser();
        // The token is only fetched when a user is signed in when this screen is created, because
        // it is stored under that user's uid node.
        if(user!=null)         //if the user is logged in, store the id in uid variable
        {
            uid =user.getUid();
            // A one-slot array works as an effectively final holder, so the anonymous listener can
            // assign the token.
            final String[] refreshedToken = new String[1];
            //retrieve the firebase registration Token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the error is only logged and nothing is written to the
                            // database.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            refreshedToken[0] = task.getResult();
                            FirebaseDatabase rootNode = FirebaseDatabase.getInstance("https://realtime-db.example/");
                            DatabaseReference rootRef = rootNode.getReference();
                            DatabaseReference userRef = rootRef.child(uid);
                            // Writes to <uid>/MyProfile/TokenId in the database instance opened by
                            // URL, replacing any earlier token.
                            userRef.child("MyProfile").child("TokenId").setValue(refreshedToken[0]);
                        }
                    });
        }

        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);
        Home=bottom_toolbar.findViewById(R.id.home);
        NewsFeed=bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary=bottom_toolbar.findViewById(R.id.my_library);
        Messages=bottom_toolbar.findViewById(R.id.messages);
        Notifications=bottom_toolbar.findViewById(R.id.notifications);
        HomeLv=bottom_toolbar.findViewById(R.id.home_lv);
        NewsFeedLv=bottom_toolbar.findViewById(R.id.news_feed_lv);
        MyLibraryLv=bottom_toolbar.findViewById(R.id.my_library_lv);
        MessagesLv=bottom_toolbar.findViewById(R.id.messages_lv);
        NotificationsLv=bottom_toolbar.findViewById(R.id.notifications_lv);

        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        Notifications.setImageDrawable(getDrawable(R.drawable.ic_action_notifications));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));

        if(user!=null)
        {
            uid =user.getUid();
        }


        // News Feed opens with a shared-element transition on the bottom toolbar, so its
        // transition name is passed as the shared view.
        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newsFeedIntent=new Intent(MyHistorySingleItem.this,NewsFeed.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        MyHistorySingleItem.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(newsFeedIntent, options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent=new Intent(MyHistorySingleItem.this,LandingActivity.class);
                startActivity(homeIntent);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uid is set only if a user was signed in when onCreate ran; otherwise Library,
                // Notifications and Messages all go to LoginActivity with comingfrom set to
                // "NewsFeed".
                if(uid !=null)
                {
                    Intent myLibraryIntent=new Intent(MyHistorySingleItem.this,PublicProfileActivity.class);
                    startActivity(myLibraryIntent);
                }
                else
                {
                    Intent loginIntent=new Intent(MyHistorySingleItem.this,LoginActivity.class);
                    loginIntent.putExtra("comingfrom","NewsFeed");
                    startActivity(loginIntent);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid !=null)
                {
                    Intent notificationIntent=new Intent(MyHistorySingleItem.this,Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            MyHistorySingleItem.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(notificationIntent, options.toBundle());
                }
                else
                {
                    Intent loginIntent=new Intent(MyHistorySingleItem.this,LoginActivity.class);
                    loginIntent.putExtra("comingfrom","NewsFeed");
                    startActivity(loginIntent);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid !=null)
                {
                    Intent messagesIntent=new Intent(MyHistorySingleItem.this,AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            MyHistorySingleItem.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messagesIntent, options.toBundle());
                }
                else
                {
                    Intent loginIntent=new Intent(MyHistorySingleItem.this,LoginActivity.class);
                    loginIntent.putExtra("comingfrom","NewsFeed");
                    startActivity(loginIntent);
                }
            }
        });


        // Clears the check on the first bottom navigation item.
        menu.getItem(0).setChecked(false);

        String Vegetable =landingIntent.getStringExtra("vegetable");
        String Disease =landingIntent.getStringExtra("bug");
        // Labels and values are joined with no separators; for example, Vegetable "Tomato" and
        // Disease "Blight" give "Intent MyHistorySingleItem IntentEnd
        // VegetableTomatoDiseaseBlight", which becomes the s_query parameter.
        String intentFinalStr="Intent MyHistorySingleItem IntentEnd Vegetable"+Vegetable+"Disease"+Disease;

        cropName=findViewById(R.id.crop_name_my_history_single_item);
        cropName.setText(Vegetable);

        bugName=findViewById(R.id.bug_name_my_history_single_item);
        bugName.setText(Disease);

        cropImage=findViewById(R.id.crop_image_my_history_single_item);
        bugImage=findViewById(R.id.bug_image_my_history_single_item);

        // The crop image and the crop name both open CropDetailsActivity with the same "vegetable"
        // extra, so each of the two listeners must change when either changes.
        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  cropDetailIntent=new Intent(MyHistorySingleItem.this,CropDetailsActivity.class);
                cropDetailIntent.putExtra("vegetable",Vegetable);
                startActivity(cropDetailIntent);
            }
        });

        cropName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  cropDetailIntent=new Intent(MyHistorySingleItem.this,CropDetailsActivity.class);
                cropDetailIntent.putExtra("vegetable",Vegetable);
                startActivity(cropDetailIntent);
            }
        });

        // The bug image and the bug name both open BugDetailsActivity with the "bug" extra that
        // this screen received.
        bugImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  bugDetailIntent=new Intent(MyHistorySingleItem.this,BugDetailsActivity.class);
                bugDetailIntent.putExtra("bug",Disease);
                startActivity(bugDetailIntent);
            }
        });

        bugName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  bugDetailIntent=new Intent(MyHistorySingleItem.this,BugDetailsActivity.class);
                bugDetailIntent.putExtra("bug",Disease);
                startActivity(bugDetailIntent);
            }
        });

        FirebaseStorage storage;
        StorageReference storageRef;

        storage=FirebaseStorage.getInstance();
        // The storage path is built straight from the extra; for example, "Tomato" loads
        // vegetables/Tomato.jpg.
        storageRef=storage.getReference().child("vegetables/"+Vegetable+".jpg");

        // FirebaseImageLoader lets Glide load a StorageReference directly; the application context
        // ties the load to the app's lifecycle instead of this activity's.
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(storageRef)
                .into(cropImage);

        // Disease images come from the "disease thumbnails" folder, so "Blight" loads disease
        // thumbnails/Blight.jpg.
        StorageReference imageRef=storage.getReference().child("disease thumbnails/"+Disease+".jpg");
        Glide.with(getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(imageRef)
                .into(bugImage);

        // The request is sent last, after every view that responseRunnable touches has been found,
        // so the callback never reaches an unset field.
        sendMessageToFcm(intentFinalStr);

    }

    /**
     * Sets the process default locale and this context's resource configuration, then saves the
     * code in the "Settings" preferences under "My_Lang"; a null code falls back to the english
     * string resource.
     */
    private void setLocale(String lang)
    {
        if(lang==null)
        {
            lang=getResources().getString(R.string.english);
        }
        Locale locale=new Locale(lang);
        Locale.setDefault(locale);
        Configuration config=getBaseContext().getResources().getConfiguration();
        config.locale=locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor=getSharedPreferences("Settings",MODE_PRIVATE).edit();
        editor.putString("My_Lang",lang);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(FirebaseDatabase.getInstance()!=null) {
            FirebaseDatabase.getInstance().goOnline();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(FirebaseDatabase.getInstance()!=null) {
            FirebaseDatabase.getInstance().goOffline();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FirebaseDatabase.getInstance().goOffline();
        setContentView(R.layout.activity_my_history_single_item);
    }

    /**
     * The call is asynchronous: OkHttp runs both callbacks off the main thread, so each one posts
     * its work with runOnUiThread, because responseRunnable changes views.
     */
    private void sendMessageToFcm(String s_query) {
        OkHttpClient client = new OkHttpClient();

        HttpUrl httpUrl = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder()
                .addQueryParameter("s_query",""+s_query)
                .build();
        Request request = new Request.Builder().url(httpUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure is told to the user and stops the preloader, as an empty
                // answer does.
                Log.e(TAG,"error in getting response from firebase cloud function");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyHistorySingleItem.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        responseRunnable("").run();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody;
                final String responseStr;
                // A non-2xx status is turned into an empty string, so the user sees the layout
                // with no rows.
                if (!response.isSuccessful()) {
                    Log.e(TAG,"fail response from firebase cloud function");
                    responseStr = "";
                } else {
                    // Reading the body can fail partway; in that case the text "There is a
                    // problem" is passed on, which is not JSON either, so it also ends in the
                    // caught JSONException with no rows shown.
                    try {
                        responseBody = response.body();
                        responseStr = responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG,"Problem in reading response " + e );
                        runOnUiThread(responseRunnable("There is a problem"));
                        return;
                    }
                }
                runOnUiThread(responseRunnable(responseStr));
            }
        });
    }

    /**
     * Builds the UI-thread task for one response. Its expected shape is an outer object keyed by
     * row title, where each value is an object whose first three values, in key iteration order,
     * are quantity, formulation and dilution.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override
            public void run() {

                // These steps run before parsing, so the preloader is removed and the content
                // shown even when the text fails to parse.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                SingleNested.setVisibility(View.VISIBLE);

                try {
                    // An empty or non-JSON string throws here; the catch block only prints the
                    // stack trace, so no adapter is attached.
                    JSONObject jsonObject=new JSONObject(responseStr);
                    Iterator<String> iterator=jsonObject.keys();
                    while (iterator.hasNext())
                    {
                        String key=iterator.next();
                        // The three slots are filled by position, not by key name. An inner object
                        // with fewer than three values leaves slots null, which then read as
                        // "null" in the labels; for example, two values give "Dilution in water
                        // (L): null".
                        String[] arr=new String[3];
                        // Each value is converted to text and parsed again, so it must itself be a
                        // JSON object; a plain string or number throws a JSONException and stops
                        // all remaining rows.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.get(key).toString());
                        Iterator<String> iterator1=jsonObject1.keys();
                        int i=0;
                        while (iterator1.hasNext()) {
                            arr[i]=jsonObject1.get(iterator1.next()).toString();
                            i++;
                        }

                        SpannableString quantitySpannableString = new SpannableString("Quantity: "+arr[0]);
                        // Span end 9 bolds "Quantity:" and leaves the trailing space and the value
                        // in normal weight.
                        quantitySpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);

                        SpannableString formulationSpannableString = new SpannableString("Formulation (g/ml)%:"+arr[1]);
                        // "Formulation (g/ml)%:" is exactly 20 characters long, so end 20 bolds
                        // the whole label and the value starts unbolded.
                        formulationSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, 0);

                        SpannableString waterDilutionSpannableString = new SpannableString("Dilution in water (L): "+arr[2]);
                        // "Dilution in water (L): " is 23 characters long, so end 22 bolds the
                        // label up to the colon and leaves the space and the value unbolded.
                        waterDilutionSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 0);
                        // The outer key becomes the row title; the constructor takes formulation,
                        // dilution and quantity in that order, which differs from the order they
                        // were read.
                        FireBaseResultsRecyclerView fireBaseResultsRecyclerView=new FireBaseResultsRecyclerView(key,formulationSpannableString,waterDilutionSpannableString,quantitySpannableString);
                        fireBaseResultsRecyclerViews.add(fireBaseResultsRecyclerView);
                    }
                    //assign the adapter to the firebase recycler view
                    firebaseResultsRecyclerViewAdapter=new FireBaseResultsRecyclerViewAdapter(fireBaseResultsRecyclerViews,getApplicationContext());
                    firebaseResultsRecyclerView.setAdapter(firebaseResultsRecyclerViewAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
