/*
 * Shows a search hub for the news feed: two staggered grids, one of crop posts and one of disease
 * posts, plus tiles that open a filtered feed or the people list. onCreate applies the saved
 * language, wires both grids to empty lists with their loading labels shown, then fires two HTTP
 * GET requests to one cloud function URL. Each callback runs on an OkHttp worker thread, so it
 * hands the body to a Runnable posted to the UI thread, which parses a JSON array of strings,
 * appends one item per element to the shared list and swaps in a fresh adapter. Each request pairs
 * with its own list, adapter, grid and loading label, so the two grids can fill in either order.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.calrerex.android.R;
import com.calrerex.android.adapters.SearchNewsFeedByCropRecyclerViewAdapter;
import com.calrerex.android.adapters.SearchNewsFeedByDiseaseRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;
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
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchNewsFeedActivity extends AppCompatActivity {

    private EditText newsfeed_post;

    private TextView Loading1, Loading2;

    private RecyclerView allVegRecyclerView,allDiseaseRecyclerView;

    private List<CropPostRecyclerView> cropPostRecyclerViews;
    private List<DiseasePostRecyclerView> diseasePostRecyclerViews;

    private SearchNewsFeedByCropRecyclerViewAdapter cropPostRecyclerViewAdapter;
    private SearchNewsFeedByDiseaseRecyclerViewAdapter diseasePostRecyclerViewAdapter;

    private TextView findPeople;

    private ImageView newsfeed_button;


    /**
     * Read from a JVM system property, falling back to the given default; both requests go to this
     * same endpoint and differ only in the query text.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL=System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");
    private String TAG="some stuff";

    public LinearLayout Detections;
    public LinearLayout Videos;
    public LinearLayout CropHealth;
    public LinearLayout Others;
    public LinearLayout Links;

    /**
     * Set only when a Firebase user is signed in; it stays null otherwise.
     */
    private String uid;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_news_feed);
        Paper.init(this);
        // "language" in Paper holds the app-wide choice. On first run nothing is stored, so "en"
        // is written for later launches while setLocale receives null and falls back to the
        // R.string.english resource text.
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        Loading1 = findViewById(R.id.loading1);
        Loading2 = findViewById(R.id.loading2);

        // Each label stays visible until its own request yields a JSON array that parses; if the
        // request or the parse fails, that label is never hidden.
        Loading1.setVisibility(View.VISIBLE);
        Loading2.setVisibility(View.VISIBLE);


        cropPostRecyclerViews = new ArrayList<>();
        allVegRecyclerView = findViewById(R.id.crop_post_recycler_view);
        // The adapter is built over the same list instance that responseRunnable later appends to.
        cropPostRecyclerViewAdapter = new SearchNewsFeedByCropRecyclerViewAdapter(cropPostRecyclerViews,getApplicationContext());
        allVegRecyclerView.setHasFixedSize(true);
        // Three columns for crop posts; the disease grid below uses two.
        allVegRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        allVegRecyclerView.setAdapter(cropPostRecyclerViewAdapter);



        diseasePostRecyclerViews = new ArrayList<>();
        allDiseaseRecyclerView = findViewById(R.id.disease_post_recycler_view);
        diseasePostRecyclerViewAdapter = new SearchNewsFeedByDiseaseRecyclerViewAdapter(diseasePostRecyclerViews,getApplicationContext());
        allDiseaseRecyclerView.setHasFixedSize(true);
        allDiseaseRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        allDiseaseRecyclerView.setAdapter(diseasePostRecyclerViewAdapter);



        Detections = findViewById(R.id.detections);
        Videos = findViewById(R.id.videos);
        CropHealth = findViewById(R.id.satellite);
        Others = findViewById(R.id.others);
        Links = findViewById(R.id.links);

        findPeople = findViewById(R.id.find_people);


        // Only the uid is kept from the current user.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // User is signed in
            user.isEmailVerified();
            uid = user.getUid();
        }

        // Each tile opens NewsFeedByType with a "type" extra naming the post category; the crop
        // health tile sends "satellite" and the others tile sends "normal_post".
        Detections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,NewsFeedByType.class);
                intent.putExtra("type","detections");
                startActivity(intent);
            }
        });

        Videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,NewsFeedByType.class);
                intent.putExtra("type","videos");
                startActivity(intent);
            }
        });

        CropHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,NewsFeedByType.class);
                intent.putExtra("type","satellite");
                startActivity(intent);
            }
        });

        Others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,NewsFeedByType.class);
                intent.putExtra("type","normal_post");
                startActivity(intent);
            }
        });

        Links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,NewsFeedByType.class);
                intent.putExtra("type","links");
                startActivity(intent);
            }
        });

        findPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewsFeedActivity.this,AllPeople.class);
                startActivity(intent);
            }
        });


        // The text is sent as the s_query parameter; this request fills the crop grid and the next
        // one fills the disease grid. Both are asynchronous, so onCreate returns before either
        // grid has data.
        String msgToSend="Intent VegDatabaseActivity IntentEnd";
        sendMessageToFcm(msgToSend);


        String msgToSend2="Intent BugDatabaseActivity IntentEnd";
        sendMessageToFcm2(msgToSend2);

    }


    /**
     * Applies lang to the JVM default locale and to the base context's resource configuration,
     * then saves it in the "Settings" preferences under "My_Lang". A null lang is replaced by the
     * R.string.english resource text first, so the stored value is never null.
     */
    private void setLocale(String lang) {

        if (lang == null)
        {
            lang = getResources().getString(R.string.english);
        }

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    /**
     * Builds a GET request to the cloud function URL with msgToSend URL-encoded as s_query, and
     * enqueues it on a new OkHttpClient so the network call stays off the main thread.
     */
    private void sendMessageToFcm(String msgToSend) {

        OkHttpClient client=new OkHttpClient();

        HttpUrl.Builder urlBuilder=HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query",""+msgToSend);
        String url=urlBuilder.build().toString();

        Request request=new Request.Builder().url(url).build();

        // Callbacks arrive on an OkHttp background thread, which is why every view or list change
        // is posted through runOnUiThread.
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

                // On a non-2xx status responseStr stays empty; new JSONArray("") then throws in
                // responseRunnable, the exception is printed, and the grid and loading label are
                // left as they were.
                String responseStr= "";

                ResponseBody responseBody = response.body();

                if(!response.isSuccessful()){

                    Log.e(TAG,"fail response from firebase cloud function");
                }

                else {

                    try {
                        responseStr=responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG,"Problem in reading response "+e);
                        // This text is not a JSON array either, so it takes the same path as an
                        // empty body.
                        responseStr="There is a problem";
                    }
                }

                runOnUiThread(responseRunnable(responseStr));
            }
        });
    }

    /**
     * Same request flow as sendMessageToFcm, but the result goes to responseRunnable2 and the
     * disease grid.
     */
    private void sendMessageToFcm2(String msgToSend2) {

        OkHttpClient client=new OkHttpClient();

        HttpUrl.Builder urlBuilder=HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query",""+msgToSend2);
        String url=urlBuilder.build().toString();

        Request request=new Request.Builder().url(url).build();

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

                String responseStr= "";

                ResponseBody responseBody = response.body();

                if(!response.isSuccessful()){

                    Log.e(TAG,"fail response from firebase cloud function");
                }

                else {

                    try {
                        responseStr=responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG,"Problem in reading response "+e);
                        responseStr="There is a problem";
                    }
                }

                runOnUiThread(responseRunnable2(responseStr));
            }
        });
    }

    /**
     * Runs on the UI thread. Expects responseStr to be a JSON array; each element is read as a
     * string and wrapped in one CropPostRecyclerView, so ["a","b"] adds two items. Items are
     * appended after any already in the list.
     */
    private Runnable responseRunnable(final String responseStr) {

        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray=new JSONArray(responseStr);

                    for (int i=0;i<jsonArray.length();i++){
                        String responseObj=jsonArray.getString(i);

                        CropPostRecyclerView cropPostRecyclerView=new CropPostRecyclerView(responseObj);
                        cropPostRecyclerViews.add(cropPostRecyclerView);
                    }

                    // A new adapter over the grown list replaces the old one, so the grid binds
                    // every item again; the field is reassigned so it matches the adapter on
                    // screen.
                    cropPostRecyclerViewAdapter = new SearchNewsFeedByCropRecyclerViewAdapter(cropPostRecyclerViews,getApplicationContext());
                    allVegRecyclerView.setAdapter(cropPostRecyclerViewAdapter);

                    // Reached only after a successful parse; an empty array [] still hides the
                    // label and leaves the grid empty.
                    Loading1.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Disease counterpart of responseRunnable: the same parsing and append rules, filling
     * diseasePostRecyclerViews, the two-column grid and Loading2.
     */
    private Runnable responseRunnable2(final String responseStr) {

        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray=new JSONArray(responseStr);

                    for (int i=0;i<jsonArray.length();i++){
                        String responseObj=jsonArray.getString(i);

                        DiseasePostRecyclerView diseasePostRecyclerView=new DiseasePostRecyclerView(responseObj);
                        diseasePostRecyclerViews.add(diseasePostRecyclerView);
                    }

                    diseasePostRecyclerViewAdapter = new SearchNewsFeedByDiseaseRecyclerViewAdapter(diseasePostRecyclerViews,getApplicationContext());
                    allDiseaseRecyclerView.setAdapter(diseasePostRecyclerViewAdapter);

                    Loading2.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

}
