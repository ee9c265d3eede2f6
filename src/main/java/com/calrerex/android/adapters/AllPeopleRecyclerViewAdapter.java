/*
 * Binds people to grid cards and sends a tap to that person's profile. Each bind sets the name,
 * followed crops and language as given, formats the followers and followed counts into one string
 * resource, and loads the photo through Glide into a circular drawable. The click passes the uid,
 * name and photo address in the three extras the profile screen reads, so that screen can show the
 * header before its database reads return.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.recyclerviews.AllPeopleRecyclerView;

import java.util.List;

/**
 * Binds people to grid cards with a circular photo, the name, the crops they follow, their app
 * language and follow counts. A card opens that person's profile.
 */
public class AllPeopleRecyclerViewAdapter extends RecyclerView.Adapter<AllPeopleRecyclerViewAdapter.ViewHolder> {

    private final List<AllPeopleRecyclerView> allPeopleRecyclerViews;
    /**
     * Used for Glide, the counts format string and starting the profile; it can be a non-activity
     * context, hence the new-task flag.
     */
    private Context context;

    public AllPeopleRecyclerViewAdapter(List<AllPeopleRecyclerView> allPeopleRecyclerViews, Context context) {
        this.allPeopleRecyclerViews = allPeopleRecyclerViews;
        this.context = context;
    }

    /**
     * Holds the card's views, looked up once when the holder is created and reused each time the
     * card is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout PersonLayout;
        public ImageView PersonImage;
        public TextView PersonName, InterestedVeg, AppLang, FollowCounts;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            PersonLayout = itemView.findViewById(R.id.person_layout);
            PersonImage = itemView.findViewById(R.id.person_image);
            PersonName = itemView.findViewById(R.id.person_name);
            InterestedVeg = itemView.findViewById(R.id.interested_veg);
            AppLang = itemView.findViewById(R.id.app_lang);
            FollowCounts = itemView.findViewById(R.id.people_follow_counts);
        }
    }

    @NonNull
    @Override
    public AllPeopleRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_people_recycler_view, parent, false);

        return new AllPeopleRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllPeopleRecyclerViewAdapter.ViewHolder holder, int position) {
        // Final so the click listener created below can read this card's item.
        final AllPeopleRecyclerView allPeopleRecyclerView = allPeopleRecyclerViews.get(position);

        holder.PersonName.setText(allPeopleRecyclerView.getName());
        holder.InterestedVeg.setText(allPeopleRecyclerView.getiVeg());
        holder.AppLang.setText(allPeopleRecyclerView.getAppLang());
        // The followers count fills the first placeholder and the followed count the second, so
        // counts of 12 and 3 go in that order.
        holder.FollowCounts.setText(context.getString(R.string.people_follow_counts, allPeopleRecyclerView.getFollowersCount(), allPeopleRecyclerView.getFollowedCount()));

        // The photo is decoded as a bitmap and center-cropped, and setResource swaps the square
        // bitmap for a circular drawable; reloading into a recycled holder's view replaces its
        // earlier request.
        Glide.with(context)
                .load(allPeopleRecyclerView.getUri())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.PersonImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.PersonImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.PersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because public_user_uid is set, the profile screen shows this person rather than
                // the viewer, but it still hides the message button when the uid is the viewer's
                // own.
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", allPeopleRecyclerView.getUid());
                Open.putExtra("public_user_name", allPeopleRecyclerView.getName());
                Open.putExtra("public_user_uri", allPeopleRecyclerView.getUri());
                // Starting an activity from a context that is not an activity needs a new task;
                // without this flag an application context fails to start the profile.
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return allPeopleRecyclerViews.size();
    }
}
