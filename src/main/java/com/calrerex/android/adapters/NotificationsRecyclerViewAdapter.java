/*
 * Binds notifications to rows with the actor's name, body text and date-time as given, and the
 * actor's photo loaded by Glide and drawn as a circle. The click listener sits on the notification
 * layout rather than the whole item view. It opens SingleNewsFeedPostActivity with "post_key" and
 * "poster_uid", the same extras NewsFeedRecyclerViewAdapter sends, so both lists lead to the same
 * single-post screen. The adapter only reads the list it is given.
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
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.calrerex.android.recyclerviews.NotificationsRecyclerView;

import java.util.List;

/**
 * Binds notifications to rows with the actor's circular photo, name, text and local time. A row
 * opens the post it is about.
 */
public class NotificationsRecyclerViewAdapter extends RecyclerView.Adapter<NotificationsRecyclerViewAdapter.ViewHolder> {

    /**
     * Final reference to the caller's list; positions index straight into it and its size is the
     * row count.
     */
    private final List<NotificationsRecyclerView> notificationsRecyclerViews;
    private Context context;

    public NotificationsRecyclerViewAdapter(List<NotificationsRecyclerView> notificationsRecyclerViews, Context context) {
        this.notificationsRecyclerViews = notificationsRecyclerViews;
        this.context = context;
    }

    /**
     * Finds the clickable layout and the photo, name, body and time views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout NotificationLayout;
        public ImageView CommentorImage;
        public TextView Name, Body, DateTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            NotificationLayout = itemView.findViewById(R.id.notification_layout);
            CommentorImage = itemView.findViewById(R.id.commentor_image);
            Name = itemView.findViewById(R.id.notification_name);
            Body = itemView.findViewById(R.id.notification_body);
            DateTime = itemView.findViewById(R.id.notification_time);
        }
    }

    @NonNull
    @Override
    public NotificationsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_recycler_view, parent, false);

        return new NotificationsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsRecyclerViewAdapter.ViewHolder holder, int position) {
        final NotificationsRecyclerView notificationsRecyclerView = notificationsRecyclerViews.get(position);

        holder.Name.setText(notificationsRecyclerView.getName());
        holder.Body.setText(notificationsRecyclerView.getBody());
        // Shown as stored, with no formatting here.
        holder.DateTime.setText(notificationsRecyclerView.getDateTime());

        // Bitmap decode and center crop come before the custom target, which turns the result into
        // a circle.
        Glide.with(context)
                .load(notificationsRecyclerView.getPhotoUri())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.CommentorImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // setCircular makes the corner radius half the shorter side, giving a
                        // round photo.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.CommentorImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Only this layout takes taps, so parts of the row outside it do not open the post.
        holder.NotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Open = new Intent(context, SingleNewsFeedPostActivity.class);
                Open.putExtra("post_key", notificationsRecyclerView.getPost_key());
                // The uid sent as "poster_uid" comes from getPost_uid.
                Open.putExtra("poster_uid", notificationsRecyclerView.getPost_uid());
                // Lets startActivity work when the context is not an Activity, by giving the
                // screen a new task.
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationsRecyclerViews.size();
    }
}
