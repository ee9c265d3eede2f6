/*
 * Shows the information-bank hub screen and routes the user from it to the vegetable, bug,
 * chemical and detection screens and to the bottom-bar destinations. onCreate restores the saved
 * language, binds views, prepares share dialogs, reads the signed-in Firebase user, and then
 * attaches all click listeners. The fields uid and name are shared with those listeners: library,
 * notifications and messages open only when uid is set, and otherwise go to login. A separate
 * helper sends a query string to an HTTP endpoint with OkHttp and hands the reply text back on the
 * UI thread.
 */
package com.calrerex.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DatabaseActivity extends AppCompatActivity {

    private Toolbar toolbar,bottom_toolbar;
    private TextView ActivityTitle;

    private LinearLayout VegDatabase,BugDatabase,ChemDatabase,detection;
    private ImageView NewsFeed,Home,MyLibrary,Messages,Notifications;
    /**
     * uid stays null when nobody is signed in, and the bottom-bar listeners test it to choose
     * between the target screen and login; photoUrl holds the literal text "null" when the account
     * has no photo.
     */
    private String uid,name,photoUrl;
    /**
     * Both dialogs are constructed in onCreate against this activity.
     */
    private Dialog shareNewsfeedDialog,loginDialog;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    private LinearLayout HomeLv,MessagesLv,NotificationsLv,NewsFeedLv,MyLibraryLv;

    public ImageView RefreshDB,DBLikeIcon,DBBugImage,DBCropImage,DBDownload,DBShareEx,DBShareFB,DBShareNF;
    public TextView DBLikeCount,DBBugName,DBDilution,DBFormulation,DBAi,DBChem,DBCropName;
    private long cout;
    private String kkey,f_key;

    private ImageView postToNewsFeedButton;
    private EditText textToPost;

    /**
     * Read from the system property calrerex.cloud_function, with the fixed URL used when that
     * property is absent; sendMessageToFcm parses it as the base of each request.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://us-central1-your-project-id.cloudfunctions.net/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        // Paper must be initialized with a context before Paper.book() can read or write.
        Paper.init(this);
        String language = Paper.book().read("language");
        // On first launch "en" is stored for later runs, but the local language stays null here,
        // so setLocale falls back to the R.string.english resource for this run.
        if (language == null)
            Paper.book().write("language", "en");
        // Runs after setContentView, so text already inflated from the layout keeps the earlier
        // locale, while strings read afterwards, such as the toolbar title, use the new one.
        setLocale(language);

        VegDatabase = findViewById(R.id.vegetable);
        BugDatabase = findViewById(R.id.bug);
        ChemDatabase = findViewById(R.id.chemical);
        detection=findViewById(R.id.detection);

        RefreshDB=findViewById(R.id.refresh_db);
        DBLikeIcon=findViewById(R.id.like);
        DBLikeCount=findViewById(R.id.like_count);
        DBBugName=findViewById(R.id.crop_bug_details_activity);
        DBCropImage=findViewById(R.id.crop_image_bug_details_activity);
        DBDilution=findViewById(R.id.dilution_bug_details_activity);
        DBFormulation=findViewById(R.id.formulation_bug_details_activity);
        DBAi=findViewById(R.id.ai_bug_details_activity);
        DBChem=findViewById(R.id.chemical_bug_details_activity);
        DBDownload=findViewById(R.id.save_my_account_bug_activity);
        DBShareEx=findViewById(R.id.share_external_bug_activity);
        DBShareFB=findViewById(R.id.share_to_facebook_bug_activity);
        DBShareNF=findViewById(R.id.share_to_newsfeed_bug_activity);
        DBCropName=findViewById(R.id.crop_name_db);
        DBBugImage=findViewById(R.id.bug_image_bug_details_activity);

        toolbar = findViewById(R.id.app_toolbar);
        ActivityTitle = toolbar.findViewById(R.id.feedback_title);
        ActivityTitle.setText(getResources().getString(R.string.information_bank));


        shareNewsfeedDialog = new Dialog(DatabaseActivity.this);
        loginDialog = new Dialog(DatabaseActivity.this);
        // The Facebook SDK is initialized before the CallbackManager and ShareDialog are created.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(DatabaseActivity.this);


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

        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        // With no user, uid, name and photoUrl all stay null.
        if(user != null) {
            uid = user.getUid();

            // A user with a photo URL takes the display name straight from the auth profile.
            if (user.getPhotoUrl() != null) {

                name = user.getDisplayName();
                photoUrl = user.getPhotoUrl().toString();

            }
            else {
                photoUrl = "null";
                // Without a photo, the name is read once, asynchronously, from uid/MyProfile/Name;
                // name stays null until the callback runs, and stays null if the value is missing
                // or the read is cancelled.
                FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null){
                            name = snapshot.getValue().toString();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                    }
                });
            }

            boolean emailVerified = user.isEmailVerified();

        }

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newsfeed = new Intent(DatabaseActivity.this,NewsFeed.class);
                // The bottom toolbar is passed as the shared element under its transition name, so
                // the bar stays in place during the transition to the next screen.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DatabaseActivity.this,bottom_toolbar,ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(newsfeed,options.toBundle());
            }
        });


        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(DatabaseActivity.this,LandingActivity.class);
                startActivity(home);
            }
        });

        detection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detect = new Intent(DatabaseActivity.this,DetectionActivity.class);
                startActivity(detect);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null uid means no signed-in user, so login opens with the extra comingfrom set
                // to "NewsFeed".
                if(uid!=null){
                    Intent myLibrary = new Intent(DatabaseActivity.this,PublicProfileActivity.class);
                    startActivity(myLibrary);

                }else{
                    Intent login = new Intent(DatabaseActivity.this,LoginActivity.class);
                    login.putExtra("comingfrom","NewsFeed");
                    startActivity(login);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sign-in check as the library entry; signed-out users go to login with
                // comingfrom "NewsFeed".
                if(uid!=null){
                    Intent notifications = new Intent(DatabaseActivity.this,Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DatabaseActivity.this,bottom_toolbar,ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(notifications,options.toBundle());
                }
                else{
                    Intent login = new Intent(DatabaseActivity.this,LoginActivity.class);
                    login.putExtra("comingfrom","NewsFeed");
                    startActivity(login);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sign-in check; signed-out users go to login, and signed-in users get the
                // shared toolbar transition.
                if(uid!=null){
                    Intent messages = new Intent(DatabaseActivity.this,AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DatabaseActivity.this,bottom_toolbar,ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(messages,options.toBundle());
                }else{
                    Intent login = new Intent(DatabaseActivity.this,LoginActivity.class);
                    login.putExtra("comingfrom","NewsFeed");
                    startActivity(login);
                }
            }
        });

        VegDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vegDatabase = new Intent(DatabaseActivity.this,VegDatabaseActivity.class);
                startActivity(vegDatabase);
            }
        });
        ChemDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chemicalDatabase = new Intent(DatabaseActivity.this,ChemicalDatabaseActivity.class);
                startActivity(chemicalDatabase);
            }
        });
        BugDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bugDatabase = new Intent(DatabaseActivity.this,BugDatabaseActivity.class);
                startActivity(bugDatabase);
            }
        });
    }

    /**
     * Sets the default locale, updates the base context's resource configuration so later resource
     * lookups use it, and saves the language under My_Lang in the private Settings preferences.
     */
    private void setLocale(String lang) {
        // A null language falls back to the R.string.english resource, so new Locale never
        // receives null.
        if (lang == null) {
            lang = getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }


    /**
     * Sends message as the s_query parameter of a GET to FIREBASE_CLOUD_FUNCTION_URL, without
     * blocking the caller.
     */
    private void sendMessageToFcm(String message) {

        OkHttpClient mClient = new OkHttpClient();
        // HttpUrl.parse returns null for a malformed URL, so newBuilder would then throw.
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL)
                .newBuilder();
        // Concatenating with "" turns a null message into the text "null" rather than failing.
        builder.addQueryParameter("s_query", message + "");

        Request request = new Request.Builder()
                .url(builder.build())
                .build();
        // enqueue runs the call on OkHttp's background threads, so every callback has to return to
        // the UI thread through runOnUiThread.
        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {

                // A network failure only prints to standard output on the UI thread and produces
                // no result for responseRunnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("yes we at line 63");
                    }

                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) {
                String mMessageOutput;
                ResponseBody body = response.body();

                // A non-2xx status yields an empty string, and a 2xx status yields the body text;
                // if reading the body throws, the text stays "There is a problem".
                if (!response.isSuccessful()) {
                    mMessageOutput =  "";
                } else {
                    String error_s = "There is a problem" ;
                    try {
                        error_s = body.string();
                    } catch (IOException i) {
                    }
                    mMessageOutput = error_s;
                }
                runOnUiThread(responseRunnable(mMessageOutput));

            }
        });

    }

    /**
     * Wraps the response text in a task that sendMessageToFcm posts to the UI thread.
     */
    private Runnable responseRunnable(final String res) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }


}
