/*
 * Lists crop names from a cloud function. onCreate starts the preloader, sets up the list and
 * sends a fixed request through CloudFunctionQuery, passing responseRunnable to turn the reply
 * text into the handler that will be run. That Runnable hides the preloader, parses the reply as a
 * JSON array and adds one row per element.
 */
package com.calrerex.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.VegDatabaseRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.CloudFunctionQuery;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.VegDatabaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the crops of the database, fetched from the cloud function; a crop opens its details.
 */
public class VegDatabaseActivity extends AppCompatActivity {

    /**
     * The endpoint can be overridden with the calrerex.cloud_function system property; otherwise
     * the default address is used.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private RecyclerView vegRecycler_View;
    private LottieAnimationView lottieAnimationViewLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veg_database);

        Language.apply(getBaseContext());

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        BottomBar.setUp(this);

        vegRecycler_View = findViewById(R.id.veg_recycler_view);
        // Tells RecyclerView that adapter changes do not change the list's own size, which lets it
        // skip some layout passes.
        vegRecycler_View.setHasFixedSize(true);
        vegRecycler_View.setLayoutManager(new LinearLayoutManager(this));

        // The method reference fits a function from reply text to Runnable; when and on which
        // thread the Runnable runs is up to CloudFunctionQuery.
        CloudFunctionQuery.send(this, FIREBASE_CLOUD_FUNCTION_URL, "Intent VegDatabaseActivity IntentEnd", this::responseRunnable);
    }

    /**
     * Expects responseData to be a JSON array of crop names.
     */
    private Runnable responseRunnable(String responseData) {
        return new Runnable() {
            @Override
            public void run() {
                // The loader is hidden before parsing, so it disappears even when the reply is
                // malformed.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    // A reply that is not a JSON array throws here and leaves the list without an
                    // adapter; an empty array gives an empty list.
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
