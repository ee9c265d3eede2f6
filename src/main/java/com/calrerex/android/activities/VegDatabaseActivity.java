package com.calrerex.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.VegDatabaseRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.VegDatabaseRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the crops of the database, fetched from the cloud function; a crop opens its details.
 */
public class VegDatabaseActivity extends AppCompatActivity {

    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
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
        vegRecycler_View.setHasFixedSize(true);
        vegRecycler_View.setLayoutManager(new LinearLayoutManager(this));

        sendMessageToFcm("Intent VegDatabaseActivity IntentEnd");
    }

    private void sendMessageToFcm(String s_query) {
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", "" + s_query);
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseData = "";
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                } else {
                    try {
                        responseData = response.body().string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        responseData = "There is a problem";
                    }
                }
                runOnUiThread(responseRunnable(responseData));
            }
        });
    }

    /**
     * Expects responseData to be a JSON array of crop names.
     */
    private Runnable responseRunnable(String responseData) {
        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {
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
