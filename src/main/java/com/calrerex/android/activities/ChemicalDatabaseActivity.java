/*
 * Shows a scrollable list of chemical names fetched from a remote HTTP function, with a loading
 * animation while the request runs and a bottom bar for moving to other screens. onCreate restores
 * the saved language, wires the views, stores the signed-in user's messaging token in the realtime
 * database, then calls sendMessageToFcm with a fixed query string. The HTTP call completes on a
 * background thread. Its success and failure paths both hand a response string to responseRunnable
 * on the UI thread, which stops the animation, parses the JSON array and builds the adapter. The
 * uid field, set only when a user is signed in at creation, decides whether some bottom-bar taps
 * go to the login screen.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.ChemicalDatabaseRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.ChemicalDatabaseRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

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

public class ChemicalDatabaseActivity extends AppCompatActivity {

    private long cout;
    /**
     * Endpoint of the remote function; a JVM system property with this key overrides the built-in
     * default.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    /**
     * Set only in onCreate when a user is signed in and null otherwise, which routes the library,
     * notifications and messages taps to the login screen.
     */
    private String uid;
    private TextView ActivityTitle;
    private Toolbar bottom_toolbar, toolbar_top;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private RecyclerView chemicalRecycler_View;
    private RecyclerView.Adapter chemicalRecyclerView_Adapter;
    /**
     * Backing rows for the adapter, created once in onCreate and only appended to, with ad
     * placeholder rows mixed in among the chemicals.
     */
    private List< ChemicalDatabaseRecyclerView > chemicalDatabaseRecyclerViews;
    /**
     * Number of elements in the last parsed response array.
     */
    private int vegCount;
    private LottieAnimationView lottieAnimationViewLoad;
    /**
     * Derived in responseRunnable from vegCount as one past the upper half of the count.
     */
    private int inclusion_index;

    /**
     * Order matters here: Paper must be initialised before the language is read, and the list must
     * exist before the request at the end is sent, because its callback appends to it.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_chemical_database );

        Paper.init( ChemicalDatabaseActivity.this );
        String language = Paper.book().read( "language" );
        // On first run the stored language is null, so "en" is saved for later launches, while
        // this launch passes null on and setLocale falls back to the english string resource.
        if ( language == null ) {
            Paper.book().write( "language", "en" );
        }
        setLocale( language );

        // The preloader keeps playing until responseRunnable cancels and hides it, which happens
        // on both the success and the failure path.
        lottieAnimationViewLoad = findViewById( R.id.animation_view_load );
        lottieAnimationViewLoad.setAnimation( R.raw.preloader );
        lottieAnimationViewLoad.playAnimation();

        bottom_toolbar = findViewById( R.id.bottom_app_toolbar );

        toolbar_top = findViewById( R.id.app_toolbar );
        ActivityTitle = toolbar_top.findViewById( R.id.feedback_title );
        ActivityTitle.setText( getResources().getString( R.string.chemical ) );

        Home = bottom_toolbar.findViewById( R.id.home );
        NewsFeed = bottom_toolbar.findViewById( R.id.newsfeed );
        MyLibrary = bottom_toolbar.findViewById( R.id.my_library );
        Messages = bottom_toolbar.findViewById( R.id.messages );
        Notifications = bottom_toolbar.findViewById( R.id.notifications );

        HomeLv = bottom_toolbar.findViewById( R.id.home_lv );
        NewsFeedLv = bottom_toolbar.findViewById( R.id.news_feed_lv );
        MyLibraryLv = bottom_toolbar.findViewById( R.id.my_library_lv );
        MessagesLv = bottom_toolbar.findViewById( R.id.messages_lv );
        NotificationsLv = bottom_toolbar.findViewById( R.id.notifications_lv );

        NewsFeed.setImageDrawable( getDrawable( R.drawable.ic_news_feed ) );
        Home.setImageDrawable( getDrawable( R.drawable.ic_home ) );
        MyLibrary.setImageDrawable( getDrawable( R.drawable.ic_database ) );
        Notifications.setImageDrawable( getDrawable( R.drawable.ic_action_notifications ) );
        Messages.setImageDrawable( getDrawable( R.drawable.ic_action_message2 ) );

        vegCount = 0;
        inclusion_index = 0;

        chemicalRecycler_View = findViewById( R.id.chem_recycler_view );
        chemicalRecycler_View.setHasFixedSize( true );
        chemicalRecycler_View.setLayoutManager( new LinearLayoutManager( this ) );
        chemicalDatabaseRecyclerViews = new ArrayList<>();

        // With no signed-in user both the uid and the token upload are skipped.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if ( currentUser != null ) {
            uid = currentUser.getUid();
            // A one-element array lets the anonymous listener assign the token from inside its
            // callback.
            final String[] refreshedToken = new String[ 1 ];
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener( new OnCompleteListener< String >() {
                        @Override
                        public void onComplete( Task< String > task ) {
                            if ( !task.isSuccessful() ) {
                                Log.w( TAG, "Fetching FCM registration token failed", task.getException() );
                            } else {
                                refreshedToken[ 0 ] = task.getResult();
                                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance( "https://realtime-db.example/" );
                                DatabaseReference databaseReference = firebaseDatabase.getReference();
                                // Stores the token under uid/MyProfile/TokenId, replacing any
                                // earlier value; a failed token fetch only logs a warning and
                                // writes nothing.
                                databaseReference.child( uid ).child( "MyProfile" ).child( "TokenId" ).setValue( refreshedToken[ 0 ] );
                            }
                        }
                    } );
        }

        /////////// switching main activity pages
        NewsFeedLv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent newsFeed = new Intent( ChemicalDatabaseActivity.this, NewsFeed.class );
                // Shares the bottom toolbar as a transition element, so it appears to stay in
                // place while the next screen opens.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation( ChemicalDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName( bottom_toolbar ) );
                startActivity( newsFeed, options.toBundle() );
            }
        } );
        HomeLv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Home needs no sign-in check and opens without a shared-element transition.
                Intent homeIntent = new Intent( ChemicalDatabaseActivity.this, LandingActivity.class );
                startActivity( homeIntent );
            }
        } );
        MyLibraryLv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Signed-out users go to the login screen instead, tagged with comingfrom set to
                // NewsFeed.
                if ( uid != null ) {
                    Intent mylib = new Intent( ChemicalDatabaseActivity.this, PublicProfileActivity.class );
                    startActivity( mylib );
                } else {
                    Intent login = new Intent( ChemicalDatabaseActivity.this, LoginActivity.class );
                    login.putExtra( "comingfrom", "NewsFeed" );
                    startActivity( login );
                }
            }
        } );
        NotificationsLv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( uid != null ) {
                    Intent notifications = new Intent( ChemicalDatabaseActivity.this, Notifications.class );
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation( ChemicalDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName( bottom_toolbar ) );
                    startActivity( notifications, options.toBundle() );
                } else {
                    Intent login = new Intent( ChemicalDatabaseActivity.this, LoginActivity.class );
                    login.putExtra( "comingfrom", "NewsFeed" );
                    startActivity( login );
                }
            }
        } );
        MessagesLv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( uid != null ) {
                    Intent messages = new Intent( ChemicalDatabaseActivity.this, AllMessages.class );
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation( ChemicalDatabaseActivity.this, bottom_toolbar, ViewCompat.getTransitionName( bottom_toolbar ) );
                    startActivity( messages, options.toBundle() );
                } else {
                    Intent login = new Intent( ChemicalDatabaseActivity.this, LoginActivity.class );
                    login.putExtra( "comingfrom", "NewsFeed" );
                    startActivity( login );
                }
            }
        } );

        // This fixed text becomes the s_query parameter; responseRunnable then reads the reply as
        // a JSON array of chemical names.
        String s_query = "Intent ChemicalDatabaseActivity IntentEnd";
        sendMessageToFcm( s_query );

    }

    /**
     * Falls back to the english string resource when no language is given, makes the locale the
     * JVM default, applies it to the base context's resources, and saves it under My_Lang in the
     * private Settings preferences.
     */
    private void setLocale( String myLocale ) {
        if ( myLocale == null ) {
            myLocale = getResources().getString( R.string.english );
        }
        Locale locale = new Locale( myLocale );
        Locale.setDefault( locale );
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration( config, getBaseContext().getResources().getDisplayMetrics() );
        SharedPreferences.Editor editor = getSharedPreferences( "Settings", MODE_PRIVATE ).edit();
        editor.putString( "My_Lang", myLocale );
        editor.apply();
    }

    /**
     * Builds a GET request, OkHttp's default method, to the function URL with s_query appended as
     * a query parameter. It enqueues the request so it runs off the main thread. Callbacks arrive
     * on an OkHttp worker thread, which is why every view update below goes through runOnUiThread.
     */
    private void sendMessageToFcm( String s_query ) {
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse( FIREBASE_CLOUD_FUNCTION_URL ).newBuilder();
        urlBuilder.addQueryParameter( "s_query", "" + s_query );
        Request request = new Request.Builder().url( urlBuilder.build() ).build();
        okHttpClient.newCall( request ).enqueue( new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {
                Log.e( TAG, "error in getting response from firebase cloud function" );
                // On a network failure the user sees a toast, and the list runnable still runs
                // with an empty string, so the preloader is stopped and hidden anyway.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        System.out.println( "yes we at line 63" );
                        Toast.makeText( ChemicalDatabaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT ).show();
                        responseRunnable( "" ).run();
                    }
                } );
            }

            @Override
            public void onResponse( Call call, Response response ) {
                // A non-2xx status leaves this empty, and a read error swaps in a plain-text
                // message; in every case the UI runnable still runs, so the loader is removed.
                String responseData = "";
                ResponseBody responseBody = response.body();
                if ( !response.isSuccessful() ) {
                    Log.e( TAG, "fail response from firebase cloud function" );
                } else {
                    try {
                        responseData = responseBody.string();
                    } catch ( IOException e ) {
                        Log.e( TAG, "Problem in reading response " + e );
                        responseData = "There is a problem";
                    }
                }
                runOnUiThread( responseRunnable( responseData ) );
            }
        } );
    }

    /**
     * Returns the UI work rather than running it, so each callback can post it its own way:
     * onFailure runs it inside its own UI-thread block, and onResponse passes it straight to
     * runOnUiThread.
     */
    private Runnable responseRunnable( String responseData ) {

        return new Runnable() {
            @Override
            public void run() {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility( View.GONE );
                try {
                    JSONArray jsonArray = new JSONArray( responseData );
                    vegCount = jsonArray.length();
                    // Even counts give half plus one, so 10 gives 6. Odd counts round half up,
                    // then add one, so 11 gives (12 / 2) + 1 = 7. An array length is never
                    // negative, so one of the two branches always applies.
                    if ( vegCount % 2 == 0 ) {
                        inclusion_index = ( ( vegCount / 2 ) + 1 );
                    } else if ( vegCount % 2 == 1 ) {
                        inclusion_index = ( ( vegCount + 1 ) / 2 ) + 1;
                    }
                    for ( int i = 0; i < jsonArray.length(); i++ ) {
                        String chemical = jsonArray.getString( i );
                        System.out.println( chemical );
                        // an ad placeholder goes before every 30th entry
                        boolean isAd_1 = i > 0;
                        boolean isAd_2 = i % 30 == 0;
                        // Index 0 is excluded, so with 65 chemicals placeholders go in before
                        // indexes 30 and 60, giving 67 rows in all.
                        boolean isAd = isAd_1 & isAd_2;
                        if ( isAd ) {
                            // The placeholder row carries the literal text TimeForAnAd in place of
                            // a chemical name.
                            ChemicalDatabaseRecyclerView adData = new ChemicalDatabaseRecyclerView( "TimeForAnAd" );
                            chemicalDatabaseRecyclerViews.add( adData );
                        }
                        ChemicalDatabaseRecyclerView chemicalData = new ChemicalDatabaseRecyclerView( chemical );
                        chemicalDatabaseRecyclerViews.add( chemicalData );
                    }
                    // A new adapter is built over the shared list after each parsed response, and
                    // it is given the application context rather than the activity.
                    chemicalRecyclerView_Adapter = new ChemicalDatabaseRecyclerViewAdapter( chemicalDatabaseRecyclerViews, getApplicationContext() );
                    chemicalRecycler_View.setAdapter( chemicalRecyclerView_Adapter );

                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        };
    }
}
