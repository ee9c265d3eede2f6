/*
 * Shows the signed-in user's notifications as a list built from a cloud function's reply. onCreate
 * applies the stored language, sends users who are not signed in to the login screen, stores the
 * messaging token, marks notifications as read, and copies the total notification count into the
 * last-seen count. It then sends a query over HTTP with sendMessageToFcm. OkHttp delivers the
 * reply on a background thread, and the reply is handed to the UI thread through responseRunnable.
 * That runnable reverses the order of the entries, converts each entry's stored time to the
 * device's local date and 12-hour clock, and fills the list. The bottom toolbar links to the other
 * main screens.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.NativeAd;
import com.calrerex.android.R;
import com.calrerex.android.adapters.NotificationsRecyclerViewAdapter;
import com.calrerex.android.javaclasses.Dates;
import com.calrerex.android.recyclerviews.NotificationsRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {

    /**
     * List widget filled only in responseRunnable, once the server reply has been parsed.
     */
    private RecyclerView notificationsRecyclerView;
    /**
     * Rows handed to the adapter; each one is a notification entry that passed the nine-key check
     * in responseRunnable.
     */
    private List<NotificationsRecyclerView> notificationsRecyclerViews;
    private RecyclerView.Adapter notificationsRecyclerView_Adapter;
    /**
     * The load animation plays from onCreate until the reply or a failure arrives; the empty
     * animation is shown only when the reply body is an empty string.
     */
    private LottieAnimationView lottieAnimationViewLoad ,lottieAnimationViewEmpty ;
    /**
     * Set only when a user is signed in. It is the root of every database path used here and is
     * appended to the server query.
     */
    private String uid ;
    private Long cout;
    /**
     * Incremented once for every top-level entry in the reply, including entries later skipped for
     * having fewer than nine keys.
     */
    private int recyclerViewCount;
    private ImageView Home, NewsFeed, MyLibrary, Messages ,notificationsIcon ;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv ,NotificationsLv ;
    private Toolbar bottom_toolbar ;
    private NativeAd nativeAd ;
    /**
     * Can be replaced through a system property of the same name. sendMessageToFcm adds the query
     * to this base as the s_query parameter.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL=System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE") ;
    private String TAG= "some stuff" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The content-transition feature must be requested before super.onCreate and
        // setContentView add content, or the window rejects the request.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Explode explode = new Explode();
        getWindow().setExitTransition(explode);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Paper.init(this);
        // When no language is stored yet, "en" is saved for later launches, but null is still
        // passed to setLocale, which then falls back to the english string resource.
        String language = Paper.book().read("language");
        if (language==null)
            Paper.book().write("language", "en");
        setLocale(language);


        lottieAnimationViewLoad = findViewById(R.id.animation_view_load) ;
        lottieAnimationViewEmpty = findViewById(R.id.animation_view_empty) ;

        // The preloader keeps playing until responseRunnable or the failure callback stops and
        // hides it.
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();


        recyclerViewCount = 0 ;


        notificationsRecyclerViews = new ArrayList<>() ;
        notificationsRecyclerView = findViewById(R.id.notifications_recycler_view) ;
        notificationsRecyclerView.setHasFixedSize(true);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);

        Home = bottom_toolbar.findViewById(R.id.home);
        NewsFeed = bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary = bottom_toolbar.findViewById(R.id.my_library);
        Messages = bottom_toolbar.findViewById(R.id.messages);
        notificationsIcon = bottom_toolbar.findViewById(R.id.notifications);

        HomeLv = bottom_toolbar.findViewById(R.id.home_lv);
        NewsFeedLv = bottom_toolbar.findViewById(R.id.news_feed_lv);
        MyLibraryLv = bottom_toolbar.findViewById(R.id.my_library_lv);
        MessagesLv = bottom_toolbar.findViewById(R.id.messages_lv);
        NotificationsLv = bottom_toolbar.findViewById(R.id.notifications_lv);

        // Sets the bottom-bar icons; the notifications icon uses the white variant for this
        // screen.
        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        notificationsIcon.setImageDrawable(getDrawable(R.drawable.ic_action_notifications_white));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));


        // Everything after this block depends on uid, so a missing user ends onCreate early with a
        // redirect.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {

            uid = firebaseUser.getUid();

            // A one-element array lets the anonymous listener assign the token, because a captured
            // local variable must be effectively final.
            final String[] MyMessagingToken = new String[1] ;



            // The token arrives asynchronously. On success it is written under
            // uid/MyProfile/TokenId; on failure it is only logged and nothing is written.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            MyMessagingToken[0] = task.getResult();

                            FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(MyMessagingToken[0]) ;



                        }
                    });
        } else  {
            // The extra tells the login screen which screen sent the user there.
            Intent intent = new Intent(Notifications.this, LoginActivity.class);
            intent.putExtra("comingfrom","NewsFeed") ;
            startActivity(intent);
            finish();
            // finish() alone would not stop this method; the return keeps the database writes
            // below from running with a null uid.
            return;
        }

        // Opening this screen marks the user's notifications as read.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("NotificationsStatus").child("current").setValue("Read") ;

        // Reads the total notification count once and writes it back as a string to
        // MyLastSeenNotificationsCount, so both counts match afterwards. A missing value writes
        // nothing. A value that is not an integer makes parseInt throw inside the callback.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("Profile2").child("TotalNotificationsCount").child("TNC").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue()!=null){

                    int totalCount = Integer.parseInt(dataSnapshot.getValue().toString());

                    FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("Profile2").child("MyLastSeenNotificationsCount").setValue(Integer.toString(totalCount)) ;

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // News feed and messages share the bottom toolbar as a scene-transition element so the bar
        // animates between screens.
        NewsFeedLv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(Notifications.this, NewsFeed.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Notifications.this,
                                bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar)) ;
                        startActivity(intent, options.toBundle());
                    }
                }
        );


        HomeLv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(Notifications.this, LandingActivity.class);
                        startActivity(intent);
                    }
                }
        );

        // Opens the user's profile screen, or the login screen when there is no uid.
        MyLibraryLv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (uid!=null) {
                            Intent intent = new Intent(Notifications.this, PublicProfileActivity.class);
                            startActivity(intent);
                        } else  {
                            Intent intent = new Intent(Notifications.this, LoginActivity.class);
                            intent.putExtra("comingfrom","NewsFeed") ;
                            startActivity(intent);
                        }
                    }
                }
        );

        MessagesLv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uid!=null) {

                            Intent intent = new Intent(Notifications.this, AllMessages.class);
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Notifications.this,
                                    bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar)) ;
                            startActivity(intent, options.toBundle());

                        } else  {
                            Intent intent = new Intent(Notifications.this, LoginActivity.class);
                            intent.putExtra("comingfrom","NewsFeed") ;
                            startActivity(intent);
                        }
                    }
                }
        );
       // The server's reply to this request is the only source of list rows on this screen. The
       // loading animation keeps playing until the reply arrives or the request fails.
       sendMessageToFcm("Intent GetNotifications IntentEnd UID"+uid) ;
    }


    /**
     * Applies the language to the default locale and to the base context's resource configuration.
     * It also saves the language under My_Lang in the "Settings" preferences. A null language
     * falls back to the english string resource.
     */
    private void setLocale(String lang) {
        if (lang == null) {
            lang = getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }



    /**
     * Sends a GET request to the cloud function with the query as the s_query parameter. enqueue
     * runs the callbacks on OkHttp's background thread, so every view change is posted to the UI
     * thread.
     */
    private void sendMessageToFcm( final String query)
    {
        OkHttpClient client=new OkHttpClient();
        HttpUrl.Builder urlBuilder=HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query",""+query);
        Request request=new Request.Builder().url(urlBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e(TAG,"error in getting response from firebase cloud function");

                // On a network failure the loader is stopped and a toast is shown. The list stays
                // empty and no empty-state animation appears.
                Notifications.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lottieAnimationViewLoad.cancelAnimation();
                        lottieAnimationViewLoad.setVisibility(View.GONE);
                        Toast.makeText(Notifications.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {

                // An unsuccessful status leaves this empty, so responseRunnable shows the empty
                // animation.
                String responseString="";
                ResponseBody responseBody=response.body();

                if(!response.isSuccessful())
                {
                    Log.e(TAG,"fail response from firebase cloud function");
                }
                else
                {
                    try {
                        responseString=responseBody.string();
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG,"Problem in reading response "+e);
                        // This fallback text is not JSON. It is non-empty, so no empty animation
                        // is shown, and parsing it throws the JSONException caught in
                        // responseRunnable.
                        responseString="There is a problem";
                    }
                }
                Notifications.this.runOnUiThread(responseRunnable(responseString));


            }
        });



    }


    /**
     * Builds the work that turns a reply string into list rows. It must run on the UI thread
     * because it touches views and sets the adapter.
     */
    private Runnable responseRunnable(final String responseStr) {
        return new Runnable() {
            @Override
            public void run() {

                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);

// For an empty reply the empty-state animation is shown. The JSONObject constructor below then
// throws on empty input, and the catch leaves the list without an adapter.
if (responseStr.length()<1){
                lottieAnimationViewEmpty.setVisibility(View.VISIBLE);
                lottieAnimationViewEmpty.setAnimation(R.raw.no_notifications);
                lottieAnimationViewEmpty.playAnimation();
}
                try {
                    // json from response
                    JSONObject jsonObject = new JSONObject(responseStr);

                    // copy of the response with the keys in reverse order
                    JSONObject sendObj = new JSONObject();

                    // Fills the array back to front. For reply keys a, b, c, k starts at 2, so
                    // keysArray becomes [c, b, a].
                    String[] keysArray = new String[jsonObject.length()];

                    Iterator<?> keys = jsonObject.keys();

                    int k = jsonObject.length() - 1;
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        keysArray[k] = key;
                        k--;
                    }

                    for (int k2 = 0; k2 < jsonObject.length(); k2++) {
                    }


                    // Android's org.json keeps insertion order, so sendObj iterates in reverse
                    // reply order. Each value is stored as its string form and is parsed again
                    // below.
                    for (int j = 0; j < jsonObject.length(); j++) {
                        String value = jsonObject.get(keysArray[j]).toString();
                        sendObj.put(keysArray[j], value);
                    }

                    Iterator<String> iterator = sendObj.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                       recyclerViewCount ++;


                        // A value that is not a JSON object throws here. That ends the whole loop,
                        // and no adapter is set, even for entries already added.
                        JSONObject notification = new JSONObject(sendObj.get(key).toString());



                        Iterator<String> obj_keys = notification.keys();

                        // Counts the entry's keys. Only entries with at least nine keys are shown.
                        // A missing named key among the nine read below still throws
                        // JSONException.
                        int obj_count = 0;
                        while (obj_keys.hasNext()) {
                            obj_keys.next();
                            obj_count += 1;
                        }

                        System.out.println("Obj Coo: " + obj_count);

                        if (obj_count >= 9) {



                            String Body = notification.get("Body").toString();
                            String CommentorURI = notification.get("CommentorURI").toString();
                            String Date = notification.get("Date").toString();
                            String Name = notification.get("Name").toString();
                            String Post_key = notification.get("Post_key").toString();
                            String Post_UID = notification.get("Post_UID").toString();
                            String Status = notification.get("Status").toString();
                            String SubComment = notification.get("SubComment").toString();
                            String Time = notification.get("Time").toString();


                            // The device offset in minutes, including daylight saving at the
                            // current instant. UTC+5:30 gives 19800000 / 60000 = 330.
                            Calendar cal = Calendar.getInstance();
                            TimeZone tz = cal.getTimeZone();

                            // local timezone offset in minutes
                            String localTime = "" + tz.getOffset(new Date().getTime()) / 60000;
                            int localTimeDm = Integer.parseInt(localTime);

                            // Time must be "HH:MM": the first two characters are hours and
                            // everything after the colon is minutes. For "23:45", 1380 + 45 =
                            // 1425, and with offset 330 that gives 1755.
                            int hourMinutes = Integer.parseInt(Time.substring(0, 2)) * 60;
                            int minutes = Integer.parseInt(Time.substring(3));
                            int combinedMin = hourMinutes + minutes;
                            int newLocalTimeDm = combinedMin + localTimeDm;
                            // West of UTC the local time can fall on the day before.
                            if (newLocalTimeDm < 0) {
                                newLocalTimeDm = newLocalTimeDm + 24 * 60;
                                Date = Dates.dayBefore(Date);
                            }
                            // Continuing 1755: hour is 29. That takes the next-day branch, which
                            // sets hour to 5, so the time reads 05:15 AM.
                            int hour = newLocalTimeDm / 60;
                            String AMPM = " AM";
                            // Hours 12 to 23 become PM, and 13 to 23 have 12 subtracted, so 12
                            // shows as 12 PM. Hour 0 stays 0 and is later padded to "00" AM.
                            if (hour >= 12 & hour < 24) {
                                AMPM = " PM";
                                if (hour > 12)
                                    hour = hour - 12;
                            } else if (hour >= 24) {
                                // the local time falls on the next day, so move the date forward
                                hour = hour - 24;
                                // Date must begin with a two-digit day; the rest of the string is
                                // kept to detect the month by its English name.
                                int day = Integer.parseInt(Date.substring(0, 2));
                                String monthAndYear = Date.substring(2);
                                int nextDay = day + 1;
                                String nextMonth;
                                // Past a month's last day (February is always 28), the date
                                // becomes "1-" plus the localized next-month string and the
                                // device's current year. December instead adds one to that year.
                                if (nextDay > 31 & monthAndYear.contains("January")) {
                                    nextMonth = getResources().getString(R.string.feb);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 28 & monthAndYear.contains("February")) {
                                    nextMonth = getResources().getString(R.string.mar);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("March")) {
                                    nextMonth = getResources().getString(R.string.apr);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 30 & monthAndYear.contains("April")) {
                                    nextMonth = getResources().getString(R.string.may);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("May")) {
                                    nextMonth = getResources().getString(R.string.jun);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 30 & monthAndYear.contains("June")) {
                                    nextMonth = getResources().getString(R.string.jul);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("July")) {
                                    nextMonth = getResources().getString(R.string.aug);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("August")) {
                                    nextMonth = getResources().getString(R.string.sep);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 30 & monthAndYear.contains("September")) {
                                    nextMonth = getResources().getString(R.string.oct);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("October")) {
                                    nextMonth = getResources().getString(R.string.nov);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 30 & monthAndYear.contains("November")) {
                                    nextMonth = getResources().getString(R.string.dec);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900);
                                } else if (nextDay > 31 & monthAndYear.contains("December")) {
                                    nextMonth = getResources().getString(R.string.jan);
                                    int curYear = new Date().getYear();
                                    Date = Integer.toString(1) + "-" + nextMonth + "-" + Integer.toString(curYear + 1900 + 1);
                                } else {
                                    int curYear = new Date().getYear();
                                    // Otherwise only the day changes: "14-March-2021" becomes
                                    // "15-March-2021".
                                    Date = Integer.toString(nextDay) + Date.substring(2);
                                }
                            }
                            // Minutes and hour are zero-padded to two digits: minute 5 becomes
                            // "05".
                            int minute = newLocalTimeDm % 60;
                            String hourString = Integer.toString(hour);
                            String minsString = Integer.toString(minute);

                            if (minsString.length() < 2)
                                minsString = "0" + minsString;

                            if (hourString.length() < 2)
                                hourString = "0" + hourString;




                            // Example result: "15-March-2021 05:15 AM".
                            String timeString = hourString + ":" + minsString + AMPM ;
                            String datetime = Date + " " + timeString ;

                            // The row's constructor takes name, body, the converted date-time,
                            // commenter URI, post key, post owner UID and sub-comment, in that
                            // order.
                            NotificationsRecyclerView  notificationsRecyclerView = new NotificationsRecyclerView(Name ,Body , datetime ,CommentorURI  ,Post_key ,Post_UID  , SubComment) ;
                            notificationsRecyclerViews.add(notificationsRecyclerView) ;


                        }

                    }
                    // The adapter is created once, after all entries are processed, with the
                    // application context.
                    notificationsRecyclerView_Adapter = new NotificationsRecyclerViewAdapter(notificationsRecyclerViews, getApplicationContext()) ;
                    notificationsRecyclerView.setAdapter(notificationsRecyclerView_Adapter);

                } catch (JSONException e) {
                    // Any parse failure is only printed. Rows added before the failure stay in the
                    // backing list, but the list widget gets no adapter.
                    e.printStackTrace();
                }
            }
        };
    }
}
