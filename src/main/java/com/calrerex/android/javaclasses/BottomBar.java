package com.calrerex.android.javaclasses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.calrerex.android.R;
import com.calrerex.android.activities.AllMessages;
import com.calrerex.android.activities.LandingActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.Notifications;
import com.calrerex.android.activities.PublicProfileActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The bottom bar (layout bottom_app_toolbar) of a screen: sets its icons and its tabs. Home opens
 * LandingActivity and News feed opens NewsFeed. My library, Notifications and Messages open
 * PublicProfileActivity, Notifications and AllMessages when a user was signed in as the screen set
 * the bar up, else LoginActivity with "comingfrom" "NewsFeed". News feed, Notifications and Messages
 * share the bar with the screen they open as a scene transition.
 */
public class BottomBar {

    public static void setUp(final Activity activity) {
        final Toolbar bottom_toolbar = activity.findViewById(R.id.bottom_app_toolbar);
        final boolean signedIn = FirebaseAuth.getInstance().getCurrentUser() != null;

        ((ImageView) bottom_toolbar.findViewById(R.id.newsfeed)).setImageDrawable(activity.getDrawable(R.drawable.ic_news_feed));
        ((ImageView) bottom_toolbar.findViewById(R.id.home)).setImageDrawable(activity.getDrawable(R.drawable.ic_home));
        ((ImageView) bottom_toolbar.findViewById(R.id.my_library)).setImageDrawable(activity.getDrawable(R.drawable.ic_database));
        ((ImageView) bottom_toolbar.findViewById(R.id.notifications)).setImageDrawable(activity.getDrawable(R.drawable.ic_action_notifications));
        ((ImageView) bottom_toolbar.findViewById(R.id.messages)).setImageDrawable(activity.getDrawable(R.drawable.ic_action_message2));

        bottom_toolbar.findViewById(R.id.news_feed_lv).setOnClickListener(v -> activity.startActivity(new Intent(activity, NewsFeed.class), transition(activity, bottom_toolbar)));
        bottom_toolbar.findViewById(R.id.home_lv).setOnClickListener(v -> activity.startActivity(new Intent(activity, LandingActivity.class)));
        bottom_toolbar.findViewById(R.id.my_library_lv).setOnClickListener(v -> {
            if (signedIn) activity.startActivity(new Intent(activity, PublicProfileActivity.class));
            else login(activity);
        });
        bottom_toolbar.findViewById(R.id.notifications_lv).setOnClickListener(v -> {
            if (signedIn) activity.startActivity(new Intent(activity, Notifications.class), transition(activity, bottom_toolbar));
            else login(activity);
        });
        bottom_toolbar.findViewById(R.id.messages_lv).setOnClickListener(v -> {
            if (signedIn) activity.startActivity(new Intent(activity, AllMessages.class), transition(activity, bottom_toolbar));
            else login(activity);
        });
    }

    private static Bundle transition(Activity activity, Toolbar bottom_toolbar) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, bottom_toolbar, ViewCompat.getTransitionName(bottom_toolbar)).toBundle();
    }

    private static void login(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("comingfrom", "NewsFeed"));
    }
}
