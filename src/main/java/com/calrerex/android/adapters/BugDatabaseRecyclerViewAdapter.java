/*
 * Shows pest and disease entries by name, each row built from one layout that holds both a name
 * block and an ad block. onBindViewHolder compares the entry's name with the ad marker to pick
 * which block is visible, and loads a banner only for marker rows. Tapping the name opens
 * BugDetailsActivity with the entry's name as the "bug" extra.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.BugDatabaseRecyclerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * Lists pests and diseases by name. A row whose name is the ad marker shows a banner ad instead.
 */
public class BugDatabaseRecyclerViewAdapter extends RecyclerView.Adapter<BugDatabaseRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list; positions index straight into it and its size is the item count, so any change
     * must be followed by an adapter notify call.
     */
    private List<BugDatabaseRecyclerView> bugDatabaseRecyclerViews;
    /**
     * Used for the Language call, ad set-up and starting the details screen.
     */
    private Context context;

    public BugDatabaseRecyclerViewAdapter(List<BugDatabaseRecyclerView> bugDatabaseRecyclerViews, Context context) {
        this.bugDatabaseRecyclerViews = bugDatabaseRecyclerViews;
        this.context = context;
    }

    @Override
    public BugDatabaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bug_database_recycler_view, parent, false);
        return new BugDatabaseRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final BugDatabaseRecyclerView bugDatabaseRecyclerView = bugDatabaseRecyclerViews.get(position);

        // Called on every bind, before any view of the row is filled.
        Language.apply(context);

        // "TimeForAnAd" marks a slot that shows a banner ad instead of an item
        if (bugDatabaseRecyclerView.getBug_name().equals("TimeForAnAd")) {
            // Both visibilities are set in each branch because a recycled holder may still show
            // the other block from its last item.
            holder.PostLinearLayout.setVisibility(View.GONE);
            holder.AdLinearLayout.setVisibility(View.VISIBLE);

            // Runs on every bind of a marker row, after which a new AdRequest is built and loaded
            // into this row's own AdView.
            MobileAds.initialize(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            holder.mAdView.loadAd(adRequest);

        }
        else {
            holder.PostLinearLayout.setVisibility(View.VISIBLE);
            holder.AdLinearLayout.setVisibility(View.GONE);

            holder.BugName.setText(bugDatabaseRecyclerView.getBug_name());
        }
        // Set for every row, marker rows included; the listener captures this position's entry, so
        // a rebind replaces it with the new item's name.
        holder.BugName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BugDetailsActivity.class);
                intent.putExtra("bug", bugDatabaseRecyclerView.getBug_name());
                // Lets startActivity work when the context is not an Activity, by starting the
                // screen in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bugDatabaseRecyclerViews.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView BugName;
        public LinearLayout PostLinearLayout;
        public LinearLayout AdLinearLayout;
        public AdView mAdView;

        public ViewHolder(View itemView) {
            super(itemView);
            mAdView = itemView.findViewById(R.id.adView);
            BugName = itemView.findViewById(R.id.bug_name);
            PostLinearLayout = itemView.findViewById(R.id.post_linear_layout);
            AdLinearLayout = itemView.findViewById(R.id.native_ad_layout_nfrv);
        }
    }
}
