/*
 * The "type" extra decides three things. It picks the title by position, filters feed posts
 * through shows, and, for "satellite", replaces the feed read with a read of every monitored
 * field. The satellite branch never calls shows. It builds SownCropsRecyclerView rows and passes
 * them to the inherited showList.
 */
package com.calrerex.android.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calrerex.android.R;
import com.calrerex.android.adapters.SownCropsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.SownCropsRecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news feed's posts of one type (detections, videos, normal_post, links); "satellite" lists the
 * monitored fields instead.
 */
public class NewsFeedByType extends NewsFeed {

    /**
     * TYPES and TITLES are matched by position. The type extra must be one of these five strings,
     * because indexOf gives -1 for any other and the title lookup then throws.
     */
    private static final List<String> TYPES = Arrays.asList("detections", "videos", "satellite", "normal_post", "links");
    private static final int[] TITLES = {R.string.detections, R.string.videos, R.string.crop_health, R.string.other_posts, R.string.links};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate has already started the asynchronous read, which is
        // harmless because the read only touches the list views.
        Title.setText(TITLES[TYPES.indexOf(getIntent().getStringExtra("type"))]);
    }

    @Override
    protected boolean shows(String key, JSONObject post) {
        // Only an exact match counts. A post without Type gives "", which matches none of the
        // types.
        return getIntent().getStringExtra("type").equals(post.optString("Type"));
    }

    @Override
    protected void loadPosts() {
        if (!getIntent().getStringExtra("type").equals("satellite")) {
            super.loadPosts();
            return;
        }
        // Every owner's paid monitored fields, each shown with its latest satellite image.
        FirebaseDatabase.getInstance("https://news-feed-fields.example/").getReference().child("PaidMonitoredFields").child("PMF").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<SownCropsRecyclerView> fields = new ArrayList<>();
                try {
                    JSONObject owners = new JSONObject(dataSnapshot.getValue() == null ? "{}" : new Gson().toJson(dataSnapshot.getValue()));
                    // The data is nested as owner, then field ID, then field, so each owner can
                    // contribute several rows.
                    for (Iterator<String> ownerKeys = owners.keys(); ownerKeys.hasNext(); ) {
                        String owner = ownerKeys.next();
                        JSONObject ownerFields = owners.getJSONObject(owner);
                        for (Iterator<String> fieldKeys = ownerFields.keys(); fieldKeys.hasNext(); ) {
                            String fieldId = fieldKeys.next();
                            JSONObject field = ownerFields.getJSONObject(fieldId);
                            // Image dates are yyyyMMdd keys, so the greatest is the latest.
                            String latest = "";
                            JSONObject dates = field.optJSONObject("ImageDates");
                            if (dates != null) {
                                for (Iterator<String> dateKeys = dates.keys(); dateKeys.hasNext(); ) {
                                    String date = dateKeys.next();
                                    // Every yyyyMMdd key has eight digits, so comparing them as
                                    // strings matches date order. Starting from "" means any key
                                    // wins the first comparison, and a field with no ImageDates
                                    // keeps "".
                                    if (date.compareTo(latest) > 0) latest = date;
                                }
                            }
                            // FieldArea and FieldAddress are required. A field missing either
                            // throws, which ends both loops, and the rows gathered so far are
                            // still shown.
                            fields.add(new SownCropsRecyclerView(owner, field.optJSONObject("FieldCrops"), field.getString("FieldArea"), null, field.getString("FieldAddress"), null, fieldId, latest, null));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showList(new SownCropsRecyclerViewAdapter(fields, getApplicationContext()), fields.isEmpty());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
