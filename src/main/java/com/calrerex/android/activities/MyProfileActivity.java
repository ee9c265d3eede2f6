package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * The settings hub: feedback, contact, FAQ, tutorials, policies, and an admin-code box that opens
 * AdministrativeActivity.
 */
public class MyProfileActivity extends AppCompatActivity {

    private Toolbar bottom_toolbar;
    private ImageView Home, NewsFeed, MyLibrary, Messages, Notifications;
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, MessagesLv, NotificationsLv;
    private EditText AdminCode;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null)
            uid = currentUser.getUid();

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

        findViewById(R.id.feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedBackContactReportActivity.class).putExtra("comingfrom", "feedback")));
        findViewById(R.id.contact_us).setOnClickListener(v -> startActivity(new Intent(this, FeedBackContactReportActivity.class).putExtra("comingfrom", "contactus")));
        findViewById(R.id.faq).setOnClickListener(v -> startActivity(new Intent(this, FAQActivity.class)));
        findViewById(R.id.tutorials).setOnClickListener(v -> startActivity(new Intent(this, TutorialsActivity.class)));
        findViewById(R.id.languages_tutorial).setOnClickListener(v -> startActivity(new Intent(this, SetLanguagesTutorial.class)));
        findViewById(R.id.privacy_policy).setOnClickListener(v -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));
        findViewById(R.id.terms_of_service).setOnClickListener(v -> startActivity(new Intent(this, TermsOfServicesActivity.class)));

        AdminCode = findViewById(R.id.admin_code);
        findViewById(R.id.open_admin).setOnClickListener(v -> startActivity(new Intent(this, AdministrativeActivity.class).putExtra("admin_code", AdminCode.getText().toString())));

        NewsFeedLv.setOnClickListener(v -> startActivity(new Intent(this, NewsFeed.class), transition()));
        HomeLv.setOnClickListener(v -> startActivity(new Intent(this, LandingActivity.class)));
        MyLibraryLv.setOnClickListener(v -> {
            if (uid != null) startActivity(new Intent(this, PublicProfileActivity.class));
            else startActivity(new Intent(this, LoginActivity.class).putExtra("comingfrom", "NewsFeed"));
        });
        NotificationsLv.setOnClickListener(v -> {
            if (uid != null) startActivity(new Intent(this, Notifications.class), transition());
            else startActivity(new Intent(this, LoginActivity.class).putExtra("comingfrom", "NewsFeed"));
        });
        MessagesLv.setOnClickListener(v -> {
            if (uid != null) startActivity(new Intent(this, AllMessages.class), transition());
            else startActivity(new Intent(this, LoginActivity.class).putExtra("comingfrom", "NewsFeed"));
        });
    }

    /** The shared bottom bar is the scene-transition element, as on the other screens. */
    private Bundle transition() {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(this, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar)).toBundle();
    }

    private void setLocale(String lang) {
        if (lang == null)
            lang = getResources().getString(R.string.english);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }
}
