package com.calrerex.android.javaclasses;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.calrerex.android.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends s_query to the cloud function at url with a GET, and runs on the screen's UI thread what the
 * screen makes of the answer's body: an empty text when the function refuses, "There is a problem"
 * when the body cannot be read. A call that fails is told to the user, and the screen gets an empty
 * text as for a refusal.
 */
public class CloudFunctionQuery {

    private static final String TAG = "some stuff";

    /** What a screen makes of the answer's body. */
    public interface Answer {
        Runnable responseRunnable(String responseData);
    }

    public static void send(final Activity activity, String url, String s_query, final Answer answer) {
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("s_query", "" + s_query);
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                    answer.responseRunnable("").run();
                });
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
                activity.runOnUiThread(answer.responseRunnable(responseData));
            }
        });
    }
}
