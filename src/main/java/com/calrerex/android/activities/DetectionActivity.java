/*
 * Sends the text the user types, together with the uid, to a cloud function through
 * CloudFunctionQuery.send, passing responseRunnable as the function that turns the response text
 * into a Runnable. That Runnable stops the loader, parses the answer into a result row with one
 * entry per chemical, and rebuilds the list with the new row on top. Rows accumulate for as long
 * as the screen lives.
 */
package com.calrerex.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.DetectionRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.CloudFunctionQuery;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.DetectionRecyclerView;
import com.calrerex.android.recyclerviews.FireBaseResultsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The farmer describes a crop problem in words; the cloud function identifies the crop and the
 * pest or disease from the database, and each answer is listed on top with its treatments.
 */
public class DetectionActivity extends AppCompatActivity {

    /**
     * The calrerex.cloud_function system property overrides this address; without it the default
     * is used.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    /**
     * Null when no user is signed in, and the query then carries the text null after UID.
     */
    private String uid;
    private EditText DetectionText;
    private RecyclerView detectionRecycler_View;
    /**
     * Answers accumulate here for the screen's lifetime, with the newest at index 0.
     */
    private List<DetectionRecyclerView> detectionRecyclerViews;
    private LottieAnimationView lottieAnimationViewLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);

        Language.apply(getBaseContext());

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        // The loader is only prepared here; it plays when a detection starts.
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);

        BottomBar.setUp(this);

        detectionRecycler_View = findViewById(R.id.detection_recycler_view);
        detectionRecycler_View.setLayoutManager(new LinearLayoutManager(this));
        detectionRecyclerViews = new ArrayList<>();
        DetectionText = findViewById(R.id.detection_text);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
        }

        findViewById(R.id.detect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lottieAnimationViewLoad.setVisibility(View.VISIBLE);
                lottieAnimationViewLoad.playAnimation();
                // The query is the fixed prefix, the uid, then "Query " and the typed text. For
                // example, uid abc and the text "yellow leaves" give "Intent DetectionActivity
                // IntentEndUIDabcQuery yellow leaves". Each tap sends a new request, and each
                // answer adds its own row.
                CloudFunctionQuery.send(DetectionActivity.this, FIREBASE_CLOUD_FUNCTION_URL, "Intent DetectionActivity IntentEndUID" + uid + "Query " + DetectionText.getText().toString(), DetectionActivity.this::responseRunnable);
            }
        });
    }

    /**
     * Expects {"Status", "Crop", "Disease", "Original", "Translated", "Solutions": {chemical:
     * {"Quantity", "Formulation", "Dilution"}}}.
     */
    private Runnable responseRunnable(String responseData) {
        // Building the Runnable does no work; parsing happens when it runs. The loader is hidden
        // first, so a malformed answer still stops it.
        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(responseData);
                    // A missing Solutions object, or a missing field anywhere below, throws
                    // JSONException. The catch then drops the whole answer and no row is added.
                    JSONObject solutions = result.getJSONObject("Solutions");
                    List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews = new ArrayList<>();
                    Iterator<String> chemicals = solutions.keys();
                    while (chemicals.hasNext()) {
                        String chemical = chemicals.next();
                        JSONObject usage = solutions.getJSONObject(chemical);
                        SpannableString quantity = new SpannableString("Quantity: " + usage.getString("Quantity"));
                        // Span ends count the label's characters so only the label is bold: 9
                        // covers "Quantity:", 20 covers "Formulation (g/ml)%:" and 22 covers
                        // "Dilution in water (L):".
                        quantity.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                        SpannableString formulation = new SpannableString("Formulation (g/ml)%:" + usage.getString("Formulation"));
                        formulation.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, 0);
                        SpannableString dilution = new SpannableString("Dilution in water (L): " + usage.getString("Dilution"));
                        dilution.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 0);
                        fireBaseResultsRecyclerViews.add(new FireBaseResultsRecyclerView(chemical, formulation, dilution, quantity));
                    }
                    // The newest answer goes on top.
                    detectionRecyclerViews.add(0, new DetectionRecyclerView(result.getString("Crop"), result.getString("Disease"),
                            result.getString("Original"), result.getString("Translated"), fireBaseResultsRecyclerViews, result.getString("Status")));
                    // A fresh adapter over the whole list each time, so the new top row appears
                    // without any notify call.
                    detectionRecycler_View.setAdapter(new DetectionRecyclerViewAdapter(detectionRecyclerViews, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
