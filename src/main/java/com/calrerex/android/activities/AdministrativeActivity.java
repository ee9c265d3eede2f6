/*
 * Shows administrators a list of unpaid fields fetched from an HTTP endpoint, with a bottom
 * toolbar for moving to other screens. onCreate applies the saved language, wires up the views and
 * click listeners, and then sends the fixed query through sendMessageToFcm. The request runs
 * asynchronously, and failures send the same query again until three tries have failed. Each reply
 * is handed to responseRunnable on the UI thread, which hides the loader, parses the JSON and sets
 * the adapter. The failure counter, the query text and the per-row scratch values field_area and
 * FieldAddresses are fields shared by these methods.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.UnpaidFieldsRecyclerViewAdpater;
import com.calrerex.android.recyclerviews.UnpaidFieldsRecyclerView;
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

public class AdministrativeActivity extends AppCompatActivity {

    private TextView CheckAllPayments;
    private Toolbar toolbar, bottom_toolbar;
    /**
     * Rows built by responseRunnable. The list is created once in onCreate and only appended to,
     * so every parsed reply adds its rows to those already there.
     */
    private List<UnpaidFieldsRecyclerView>unpaidFieldsRecyclerViews;
    private LottieAnimationView lottieAnimationViewLoad;
    private RecyclerView unpaidfieldsrecyclerview;
    private LinearLayout NewsFeedLv, HomeLv, MyLibraryLv, NotificationsLv, MessagesLv;
    private RecyclerView.Adapter unpaidfieldsrecyclerviewAdapter;
    private ImageView Home, refreshButton, NewsFeed, MyLibrary, Notifications, Messages;
    /**
     * uid stays null when no Firebase user is signed in, and the toolbar listeners check it to
     * choose between the target screen and LoginActivity.
     */
    private String admin_code, Query_text, FieldAddresses, uid;
    /**
     * Scratch total for the row being built, reset for every key in responseRunnable.
     */
    private int field_area;
    // Requests of this screen that failed; a request is tried three times in all.
    private int failedRequests;
    /**
     * A system property can override the built-in endpoint; the value must parse as an HTTP URL or
     * the builder call in sendMessageToFcm fails.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.agri-service.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative);

        Paper.init(this);
        // The value read here, not the "en" written when it is missing, is what reaches setLocale,
        // which supplies its own fallback for null.
        String language = Paper.book().read("language");
        if(language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        field_area = 0;
        // Passed on unchanged to the refreshed screen and to AdminPaymentCollection.
        admin_code = getIntent().getStringExtra("admin_code");
        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        unpaidfieldsrecyclerview = findViewById(R.id.unpaid_fields_recycler_view);

        // The loader plays until responseRunnable hides it.
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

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

        FieldAddresses = "";

        toolbar = findViewById(R.id.app_toolbar);
        refreshButton = toolbar.findViewById(R.id.refresh);
        CheckAllPayments = toolbar.findViewById(R.id.check_all_payments);

        // The list keeps a fixed size and is laid out vertically; no adapter is attached until a
        // reply has been parsed.
        unpaidfieldsrecyclerview.setHasFixedSize(true);
        unpaidfieldsrecyclerview.setLayoutManager(new LinearLayoutManager(this));

        unpaidFieldsRecyclerViews = new ArrayList<>();

        //get current user uid
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
        if (mFirebaseUser != null) {
            uid = mFirebaseUser.getUid();
        }

        // Refresh starts a new instance with the same admin_code and finishes this one, so the
        // query is re-sent and the failure count starts again at zero.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(AdministrativeActivity.this, AdministrativeActivity.class);
                intent.putExtra("admin_code", admin_code);
                startActivity(intent);
                finish();
            }
        });

        CheckAllPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(AdministrativeActivity.this, AdminPaymentCollection.class);
                intent.putExtra("admin_code", admin_code);
                startActivity(intent);
            }
        });

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(AdministrativeActivity.this, NewsFeed.class);

                // The bottom toolbar, keyed by its own transition name, is the shared element, so
                // the bar appears to stay in place across the transition.
                final ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                AdministrativeActivity.this,
                                bottom_toolbar,
                                ViewCompat.getTransitionName(bottom_toolbar));

                startActivity(intent, options.toBundle());
            }
        });
        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(AdministrativeActivity.this, LandingActivity.class);
                startActivity(intent);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users are sent to login instead; the same "comingfrom" extra is used
                // by all three guarded toolbar buttons.
                if(uid != null){
                    final Intent intent = new Intent(AdministrativeActivity.this, PublicProfileActivity.class);
                    startActivity(intent);
                }else{
                    final Intent intent = new Intent(AdministrativeActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });
        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uid != null){
                    final Intent intent = new Intent(AdministrativeActivity.this, Notifications.class);

                    final ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    AdministrativeActivity.this,
                                    bottom_toolbar,
                                    ViewCompat.getTransitionName(bottom_toolbar));

                    startActivity(intent, options.toBundle());
                }else{
                    final Intent intent = new Intent(AdministrativeActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uid != null){
                    final Intent intent = new Intent(AdministrativeActivity.this, AllMessages.class);

                    final ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    AdministrativeActivity.this,
                                    bottom_toolbar,
                                    ViewCompat.getTransitionName(bottom_toolbar));

                    startActivity(intent, options.toBundle());
                }else{
                    final Intent intent = new Intent(AdministrativeActivity.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        // Sent as the s_query parameter; sendMessageToFcm reads this field again whenever it
        // retries.
        Query_text = "Intent GetAllUnpaidFields IntentEnd";
        sendMessageToFcm(Query_text);
    }

    /**
     * A null language falls back to the string resource R.string.english. The locale becomes the
     * JVM default and is written into the base context's configuration, and the code is stored
     * under "My_Lang" in the "Settings" preferences.
     */
    private void setLocale(String lang) {
        if(lang == null)
            lang = this.getResources().getString(R.string.english);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }


    /**
     * Builds a GET request whose only added query parameter is s_query, and enqueues it on a new
     * OkHttpClient. Concatenation with "" turns a null query into the text "null". Both callbacks
     * run off the main thread, so any view work is posted with runOnUiThread.
     */
    private void sendMessageToFcm(String s_query){

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder httpBuider = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        httpBuider.addQueryParameter("s_query", "" + s_query);
        Request request = new Request.Builder().url(httpBuider.build()).build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"error in getting response from firebase cloud function");
                // A network failure sends this screen's query again, three tries in all. Its reply
                // comes back through this same callback.
                boolean retry = ++failedRequests < 3;
                if (retry) sendMessageToFcm(Query_text);
                // This runnable does nothing while a retry is pending, so the loader keeps playing
                // until a later reply or the last failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("yes we at line 63");
                        if (!retry) {
                            Toast.makeText(AdministrativeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            // The empty string fails JSON parsing, so this call only hides the
                            // loader, and the list stays without an adapter.
                            responseRunnable("").run();
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                String str_response="";
                if(!response.isSuccessful()){
                    Log.e(TAG,"fail response from firebase cloud function");
                    // A non-2xx reply also sends the query again, within the same three tries.
                    // str_response stays empty, so the runnable below still hides the loader but
                    // parsing fails and no adapter is set.
                    if (++failedRequests < 3) sendMessageToFcm(Query_text);
                }
                else{

                    try {
                        // The body can be read once; its text is the whole input to the parser.
                        str_response = responseBody.string();


                    }
                    catch(IOException exception){
                        // This text is not JSON, so the runnable hides the loader and the parse is
                        // abandoned without rows.
                        str_response = "There is a problem";
                        Log.e(TAG, "Problem in reading response "+exception);
                    }

                }

                // Runs for every reply, including non-2xx ones, so the first reply of any kind
                // hides the loader.
                runOnUiThread(responseRunnable(str_response));

            }
        });
    }

    /**
     * Expects a JSON object keyed by field id, and turns each value into one row. Any
     * JSONException, such as a value without "FieldArea" or "UID", ends the loop, and then no
     * adapter is set for this reply.
     */
    private Runnable responseRunnable(final String responseStr) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);

                JSONObject inputObj = null;
                try {
                    inputObj = new JSONObject(responseStr);

                    Iterator<?> keys = inputObj.keys();

                    while(keys.hasNext()) {
                        // Both totals are reset on every key, so each row shows at most one
                        // address. Its area is counted only when that address exists; otherwise
                        // the row shows "0" and an empty address.
                        field_area = 0;
                        FieldAddresses = "";
                        String fieldId = keys.next().toString();
                        System.out.println("ufkeyy: " + fieldId);

                        // The value is re-parsed from its string form, so it must itself be a JSON
                        // object.
                        JSONObject field = new JSONObject(inputObj.get(fieldId).toString());
                        String fieldArea = field.get("FieldArea").toString();

                        if(field.has("FieldAddress")){
                            String FieldAddress = field.get("FieldAddress").toString();

                            // Each address gets a leading line break and a bullet, so the text
                            // starts with a newline.
                            FieldAddresses = FieldAddresses + "\n" + "\u2022 " + FieldAddress;
                            field_area = field_area + Integer.parseInt(fieldArea);
                        }

                        String fieldOwner = field.get("UID").toString();

                        // Example: {"f1":{"FieldArea":"12","FieldAddress":"Road 4","UID":"u9"}}
                        // gives owner "u9", area "12", address text "\n• Road 4" and id "f1".
                        UnpaidFieldsRecyclerView unpaidFieldsRecyclerView = new UnpaidFieldsRecyclerView(fieldOwner, Integer.toString(field_area), FieldAddresses, fieldId);
                        unpaidFieldsRecyclerViews.add(unpaidFieldsRecyclerView);
                    }
                    // The adapter is replaced after each successful parse, using the application
                    // context, and shows the whole accumulated list.
                    unpaidfieldsrecyclerviewAdapter = new UnpaidFieldsRecyclerViewAdpater(unpaidFieldsRecyclerViews, getApplicationContext());
                    unpaidfieldsrecyclerview.setAdapter(unpaidfieldsrecyclerviewAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return runnable;
    }

}
