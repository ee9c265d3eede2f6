/*
 * Narrows the inherited news feed to the one post whose key arrives in the post_key extra. It also
 * retitles the screen and shows a link that passes the same key to the observers screen.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrerex.android.R;

import org.json.JSONObject;

/** One news feed post, with a link to the people who follow it. */
public class SingleNewsFeedPostActivity extends NewsFeed {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title.setText(R.string.feed_single_post);
        TextView observers = findViewById(R.id.show_observers);
        observers.setVisibility(View.VISIBLE);
        observers.setOnClickListener(v -> {
            Intent intent = new Intent(this, ObserversActivity.class);
            intent.putExtra("post_key", getIntent().getStringExtra("post_key"));
            startActivity(intent);
        });
    }

    @Override
    protected boolean shows(String key, JSONObject post) {
        // Only an exact key match passes; with no post_key extra, nothing matches and the feed
        // stays empty.
        return key.equals(getIntent().getStringExtra("post_key"));
    }
}
