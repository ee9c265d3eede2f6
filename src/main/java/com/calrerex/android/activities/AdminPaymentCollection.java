/*
 * Shows an admin's payment collection, grouped by top-level key, with cash, digital and total sums
 * for each group. onCreate applies the stored language, wires the bottom toolbar to other screens
 * and sends one query through sendMessageToFcm. The query goes to an HTTP endpoint on a background
 * thread and is retried until three failures in all. Each callback ends on the UI thread in
 * responseRunnable, which parses the nested JSON reply into list rows and sets the adapter. The
 * sums and the per-group list are fields shared across that parsing loop, and they are reset at
 * the start of each group.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.AdminPaymentsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.AdminPaymentsRecyclerView;
import com.calrerex.android.recyclerviews.SingleDailyPaymentsRecyclerView;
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

/**
 * Screen state is filled in onCreate and updated only on the UI thread through responseRunnable.
 */
public class AdminPaymentCollection extends AppCompatActivity {

    /**
     * Read from the JVM system property "calrerex.cloud_function", with the given default
     * otherwise; sendMessageToFcm adds the query to it as a parameter.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";


    private LinearLayout HomeLv;
    private LinearLayout NewsFeedLv;
    private LinearLayout MyLibraryLv;
    private LinearLayout MessagesLv;
    private LinearLayout NotificationsLv;

    private ImageView Home;
    private ImageView NewsFeed;
    private ImageView MyLibrary;
    private ImageView Messages;
    private ImageView Notifications;

    private Toolbar bottom_toolbar;
    private int field_area;
    private String FieldAddresses;
    /**
     * Running sums for the group being parsed. responseRunnable zeroes them at the start of each
     * top-level key, so after a key they hold that key's totals.
     */
    private int totalpayment;
    private int digital;
    private int cash;
    // Requests of this screen that failed; a request is tried three times in all.
    private int failedRequests;
    private String Query_text;
    private LottieAnimationView lottieAnimationViewLoad;

    /**
     * One entry per top-level key of a parsed reply; the list is never cleared, so every parsed
     * reply appends to it.
     */
    private List<AdminPaymentsRecyclerView> adminPaymentsRecyclerViews;
    private Toolbar toolbar;
    private RecyclerView adminpaymentsrecyclerview;
    private RecyclerView.Adapter adminpaymentsrecyclerviewadapter;

    /**
     * Replaced with a fresh list for each top-level key, so each AdminPaymentsRecyclerView keeps
     * its own entries.
     */
    private List<SingleDailyPaymentsRecyclerView> singleDailyPaymentsRecyclerViews;
    private RecyclerView singledailypaymentsrecyclerview;
    private RecyclerView.Adapter singledailypaymentsrecyclerviewAdapter;

    private String uid;
    /**
     * Taken from the "admin_code" extra; when absent it is null and goes into the query as the
     * text "null".
     */
    private String admin_code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_payment_collection);

        //content to set the language chosen by user

        //Initializing Paper
        Paper.init(this);

        //Reading language from memory
        String language = Paper.book().read("language");
        // With nothing stored, "en" is saved for later launches, but this run still passes null,
        // and setLocale then falls back to R.string.english.
        if (language == null)
            Paper.book().write("language", "en");

        //apply the chosen language to the resources configuration
        setLocale(language);

        field_area=0;
        totalpayment=0;
        digital=0;
        cash=0;

        //end of  content to set the language chosen by user


        admin_code = getIntent().getStringExtra("admin_code");

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        adminpaymentsrecyclerview = findViewById(R.id.all_daily_payments_recycler_view);
        // Plays until responseRunnable runs for the first time, which hides it whether or not data
        // arrived.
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
        NotificationsLv =  bottom_toolbar.findViewById(R.id.notifications_lv);

        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        Notifications.setImageDrawable(getDrawable(R.drawable.ic_action_notifications));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));

        FieldAddresses = "";

        toolbar = findViewById(R.id.app_toolbar);

        adminpaymentsrecyclerview.setHasFixedSize(true);
        adminpaymentsrecyclerview.setLayoutManager(new LinearLayoutManager(this));
        adminPaymentsRecyclerViews = new ArrayList<>();
        singleDailyPaymentsRecyclerViews = new ArrayList<>();

        // uid is read only here, so the click handlers below see a sign-in made after onCreate
        // only once the activity is created again.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null)
            uid = currentUser.getUid();

        // News feed, notifications and messages open with a shared-element transition keyed on
        // bottom_toolbar's transition name.
        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent newsFeed = new Intent(AdminPaymentCollection.this, NewsFeed.class);
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(AdminPaymentCollection.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(newsFeed, activityOptionsCompat.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent home = new Intent(AdminPaymentCollection.this, LandingActivity.class);
                startActivity(home);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Library, notifications and messages need a signed-in user; otherwise each opens
                // LoginActivity with the same "comingfrom" value "NewsFeed".
                if (uid != null) {

                    Intent myLibrary = new Intent(AdminPaymentCollection.this, PublicProfileActivity.class);
                    startActivity(myLibrary);
                } else {


                    Intent toPages = new Intent(AdminPaymentCollection.this, LoginActivity.class);

                    toPages.putExtra("comingfrom","NewsFeed");

                    startActivity(toPages);

                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (uid != null) {

                    Intent notifications = new Intent(AdminPaymentCollection.this, Notifications.class);
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(AdminPaymentCollection.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(notifications, activityOptionsCompat.toBundle());
                } else {


                    Intent toPages = new Intent(AdminPaymentCollection.this, LoginActivity.class);

                    toPages.putExtra("comingfrom","NewsFeed");

                    startActivity(toPages);

                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (uid != null) {

                    Intent messages = new Intent(AdminPaymentCollection.this, AllMessages.class);
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(AdminPaymentCollection.this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messages, activityOptionsCompat.toBundle());
                } else {


                    Intent toPages = new Intent(AdminPaymentCollection.this, LoginActivity.class);

                    toPages.putExtra("comingfrom","NewsFeed");

                    startActivity(toPages);

                }
            }
        });



        // For example, admin_code "A7" gives "Intent GetAdminPayments IntentEnd AdminCode A7". It
        // is kept in a field so that every retry resends the same text.
        Query_text = "Intent GetAdminPayments IntentEnd AdminCode "+admin_code;
        sendMessageToFcm(Query_text);

    }







    /**
     * Sets the JVM default locale and the base context's resource configuration to lang, then
     * saves lang under "My_Lang" in the "Settings" preferences. A null lang is replaced by the
     * R.string.english resource string first.
     */
    private void setLocale(String lang) {

        if (lang == null)
            lang = getResources().getString(R.string.english);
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
     * Builds a GET request with s_query as an encoded query parameter and enqueues it on a new
     * OkHttpClient. The callbacks run on OkHttp's worker thread, so any view work is posted with
     * runOnUiThread.
     */
    private void sendMessageToFcm(String s_query){


        //API call to firebase cloud function
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();

        // The concatenation turns a null query into the text "null".
        urlBuilder.addQueryParameter("s_query", ""+s_query);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
                // failedRequests counts across the whole screen and is never reset. The first
                // failure makes it 1, so the query is retried. The second makes it 2, and it is
                // retried again. The third makes it 3, so the toast is shown and the empty reply
                // is handled instead.
                boolean retry = ++failedRequests < 3;
                if (retry) sendMessageToFcm(Query_text);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("yes we at line 63");
                        if (!retry) {
                            Toast.makeText(AdminPaymentCollection.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            // An empty string makes the JSONObject constructor throw, so this only
                            // hides the loader and adds no rows.
                            responseRunnable("").run();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {

               String str_response="";
                final ResponseBody body = response.body();

                // On a non-2xx status the body is left unread and str_response stays "". The same
                // counter decides whether to retry, and the empty runnable below still runs.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                    if (++failedRequests < 3) sendMessageToFcm(Query_text);
                } else {
                    try {

                        str_response = body.string();


                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response "+e);
                        // This text is not JSON, so parsing it in responseRunnable throws and is
                        // caught there.
                        str_response = "There is a problem";

                    }
                }

                // UI updates have to run on the main thread
                runOnUiThread(responseRunnable(str_response));

            }
        });


    }

    /**
     * Returns the UI-thread step that stops the loader, parses the reply into one
     * AdminPaymentsRecyclerView per top-level key and sets a new adapter. Any JSONException, such
     * as a missing PaymentMode, ends the parse before setAdapter, though rows already appended
     * stay in adminPaymentsRecyclerViews.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override

            public void run() {

                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                try {

                    // Expected shape: top-level key, then field address, then payment id, then an
                    // object with PaymentMode and an optional PaymentValue.
                    JSONObject reader = new JSONObject(responseStr);

                    JSONObject reader_sorted = new JSONObject();

                    //copy json with its keys in reverse order
                    Iterator<?> keys2 = reader.keys();

                    // The array is filled from its end. If reader.keys() yields a, b, c, then j
                    // starts at 2 and the array becomes ["c","b","a"].
                    String[] keys_string = new String[reader.length()];
                    int j = reader.length()-1;

                    while (keys2.hasNext()){
                        String key = keys2.next().toString();

                        keys_string[j] = key;

                        j--;

                    }

                    for (int k=0; k<keys_string.length; k++){
                    }

                    // Values are copied as strings, which is why each level below is parsed again
                    // with new JSONObject. The displayed order depends on reader_sorted.keys()
                    // returning keys in the order they were put.
                    for (int l=0; l < reader.length(); l++){
                        String jsonValue = reader.get(keys_string[l]).toString();
                        reader_sorted.put(keys_string[l], jsonValue);

                    }


                    Iterator<?> keys = reader_sorted.keys();

                    // Each top-level key becomes one row, so its sums and its sub-list start
                    // empty.
                    while (keys.hasNext()) {
                        field_area=0;
                        FieldAddresses="";
                        totalpayment=0;
                        digital=0;
                        cash=0;

                        singleDailyPaymentsRecyclerViews = new ArrayList<>();

                        String key = keys.next().toString();



                        System.out.println("ufyy: " + key);

                        JSONObject jsonKeyObject = new JSONObject(reader_sorted.get(key).toString());

                        Iterator<?> keys1 = jsonKeyObject.keys();

                        // Each key at this level is a field address whose payments are summed into
                        // the current group.
                        while (keys1.hasNext()) {

                            String key1 = keys1.next().toString();

                            JSONObject jsonKey1Object = new JSONObject(jsonKeyObject.get(key1).toString());

                            String jsonFieldAddress = key1;

                            // These "0" defaults are what the row gets when an address has no
                            // payments.
                            String jsonSinglePaymentId="0", jsonPayment_Mode="0";
                            String PaymentValue="0";

                            //for each payment
                            Iterator<?> keys3 = jsonKey1Object.keys();

                            while (keys3.hasNext()) {

                                jsonSinglePaymentId = keys3.next().toString();

                                JSONObject jsonSinglePaymentObject = new JSONObject(jsonKey1Object.get(jsonSinglePaymentId).toString());

                                // get throws if PaymentMode is missing, which abandons the whole
                                // reply.
                                jsonPayment_Mode = jsonSinglePaymentObject.get("PaymentMode").toString();

                                PaymentValue="0";

                                if(jsonSinglePaymentObject.has("PaymentValue")){

                                     PaymentValue = jsonSinglePaymentObject.get("PaymentValue").toString();

                                }
                                // Only the exact strings "Cash" and "Digital" are summed; any
                                // other mode adds nothing to the sums.
                                if(jsonPayment_Mode.equals("Cash")){
                                    try {
                                        // "150" adds 150. "12.5" or a non-number throws
                                        // NumberFormatException, which is printed, and that value
                                        // is skipped.
                                        cash = cash+Integer.parseInt(PaymentValue);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                }

                                else if(jsonPayment_Mode.equals("Digital")){

                                    try {
                                        digital = digital+Integer.parseInt(PaymentValue);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                }


                            }

                            // One entry per field address, built after the payment loop, so it
                            // carries the id, mode and value of the last payment iterated.
                            SingleDailyPaymentsRecyclerView singleDailyPaymentsRecyclerView = new SingleDailyPaymentsRecyclerView(jsonSinglePaymentId,jsonFieldAddress,jsonPayment_Mode,
                                    PaymentValue);

                            singleDailyPaymentsRecyclerViews.add(singleDailyPaymentsRecyclerView);

                        }




                        // totalpayment was zeroed at the start of this key, so it equals cash plus
                        // digital; cash 300 and digital 200 give "500".
                        totalpayment = totalpayment+cash+digital;

                        AdminPaymentsRecyclerView adminPaymentsRecyclerView = new AdminPaymentsRecyclerView(key, Integer.toString(cash), Integer.toString(digital), Integer.toString(totalpayment), singleDailyPaymentsRecyclerViews);

                        adminPaymentsRecyclerViews.add(adminPaymentsRecyclerView);
                    }

                    // A new adapter is created on every successful parse, built with the
                    // application context.
                    adminpaymentsrecyclerviewadapter = new AdminPaymentsRecyclerViewAdapter(adminPaymentsRecyclerViews, getApplicationContext());

                    adminpaymentsrecyclerview.setAdapter(adminpaymentsrecyclerviewadapter);





                } catch (JSONException e) {
                    // JSON errors are only printed; the loader is already hidden and no message is
                    // shown.
                    e.printStackTrace();
                }

            }
        };

    }
}
