package com.calrerex.android.activities;

import android.os.Bundle;

import org.json.JSONObject;

/** The news feed's posts about one crop (or disease): its hashtag, or the crop of the post. */
public class SearchByCropNewsFeedActivity extends NewsFeed {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title.setText(" #" + getIntent().getStringExtra("crop"));
    }

    @Override
    protected boolean shows(String key, JSONObject post) {
        String crop = getIntent().getStringExtra("crop");
        JSONObject tags = post.optJSONObject("Hashtags");
        return crop.equals(post.optString("Veg")) || (tags != null && tags.has(crop));
    }
}
