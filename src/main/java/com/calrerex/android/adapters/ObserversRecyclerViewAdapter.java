/*
 * Lists the people who listen to a news feed post, each row showing a circular photo, the person's
 * name and how they listen. The photo is loaded by Glide from the listener's URI, center-cropped
 * as a bitmap and wrapped in a circular drawable. Tapping any part of a row opens
 * PublicProfileActivity with the listener's uid, name and photo URI as extras. The list is only
 * read.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.recyclerviews.ObserversRecyclerView;

import java.util.List;

/**
 * The people who listen to a news feed post: photo, name and how they listen. Tapping a row opens
 * that person's profile.
 */
public class ObserversRecyclerViewAdapter extends RecyclerView.Adapter<ObserversRecyclerViewAdapter.ViewHolder> {

    /**
     * Final reference to the caller's list; a change must be followed by an adapter notify call.
     */
    private final List<ObserversRecyclerView> observersRecyclerViews;
    private Context context;

    public ObserversRecyclerViewAdapter(List<ObserversRecyclerView> observersRecyclerViews, Context context) {
        this.observersRecyclerViews = observersRecyclerViews;
        this.context = context;
    }

    /**
     * Finds the photo, name and listener-type views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ListenerImage;
        public TextView ListenerName;
        public TextView ListenerType;

        public ViewHolder(View itemView) {
            super(itemView);
            ListenerImage = itemView.findViewById(R.id.user_image);
            ListenerName = itemView.findViewById(R.id.user_name);
            ListenerType = itemView.findViewById(R.id.listener_type);
        }
    }

    @NonNull
    @Override
    public ObserversRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.observers_recycler_view, parent, false);
        return new ObserversRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ObserversRecyclerViewAdapter.ViewHolder holder, int position) {
        final ObserversRecyclerView observersRecyclerView = observersRecyclerViews.get(position);

        holder.ListenerName.setText(observersRecyclerView.getListener_name());
        // The type string is shown as stored.
        holder.ListenerType.setText(observersRecyclerView.getListener_type());
        // asBitmap hands the custom target a Bitmap that RoundedBitmapDrawableFactory can wrap.
        Glide.with(context).load(observersRecyclerView.getListener_uri()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.ListenerImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // setCircular makes the corner radius half the shorter side, so the photo is
                // round.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.ListenerImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(context, PublicProfileActivity.class);
                // Uid, name and photo URI go out under the three "public_user_" keys.
                open.putExtra("public_user_uid", observersRecyclerView.getListener_uid());
                open.putExtra("public_user_name", observersRecyclerView.getListener_name());
                open.putExtra("public_user_uri", observersRecyclerView.getListener_uri());
                // The context is the application context, so the screen needs a task of its own.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return observersRecyclerViews.size();
    }
}
