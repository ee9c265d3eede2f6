/*
 * Binds news feed posts to rows: the poster's name, the date and time joined by one space, the
 * post text and the crop name as text, then the images. The poster photo is loaded by Glide and
 * drawn as a circle, while the crop image comes from Firebase Storage under the vegetables folder
 * and is hidden when the post has no crop name. Two nested horizontal lists show the post's
 * hashtags and its posted images, each through a new adapter on every bind. Tapping anywhere on
 * the row opens SingleNewsFeedPostActivity with the post key and poster uid.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.calrerex.android.recyclerviews.NewsFeedRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

/**
 * News feed posts: the poster, the time, the text, the crop, its hashtags and its images. Tapping
 * a post opens it on its own screen.
 */
public class NewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<NewsFeedRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller-owned list of posts; positions index straight into it.
     */
    private List<NewsFeedRecyclerView> newsFeedRecyclerViews;
    private Context context;

    public NewsFeedRecyclerViewAdapter(List<NewsFeedRecyclerView> newsFeedRecyclerViews, Context context) {
        this.newsFeedRecyclerViews = newsFeedRecyclerViews;
        this.context = context;
    }

    /**
     * The nested layout managers are set once here, so each bind only has to swap the nested
     * adapters.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView PosterImage, CropImage;
        public TextView PosterName, PostDate, PostText, CropName;
        public RecyclerView HashTags, PostedImages;

        public ViewHolder(View itemView) {
            super(itemView);
            PosterImage = itemView.findViewById(R.id.creator_image);
            PosterName = itemView.findViewById(R.id.creator_name);
            PostDate = itemView.findViewById(R.id.post_date);
            PostText = itemView.findViewById(R.id.post_text);
            CropImage = itemView.findViewById(R.id.crop_image);
            CropName = itemView.findViewById(R.id.crop_name);
            HashTags = itemView.findViewById(R.id.hashtags_recycler_view);
            PostedImages = itemView.findViewById(R.id.user_posted_images_recycler_view);
            // Horizontal and not reversed, so hashtags and images run left to right.
            HashTags.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            PostedImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @NonNull
    @Override
    public NewsFeedRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_recycler_view, parent, false);
        return new NewsFeedRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsFeedRecyclerViewAdapter.ViewHolder holder, int position) {
        final NewsFeedRecyclerView newsFeedRecyclerView = newsFeedRecyclerViews.get(position);

        holder.PosterName.setText(newsFeedRecyclerView.getName());
        // Date first, then time, with a single space between them.
        holder.PostDate.setText(newsFeedRecyclerView.getDate() + " " + newsFeedRecyclerView.getTime());
        holder.PostText.setText(newsFeedRecyclerView.getQuery_text());
        holder.CropName.setText(newsFeedRecyclerView.getCrop_name());

        Glide.with(context).load(newsFeedRecyclerView.getPhotouri()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.PosterImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.PosterImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // A post without a crop shows no crop image.
        holder.CropImage.setVisibility(newsFeedRecyclerView.getCrop_name().isEmpty() ? View.GONE : View.VISIBLE);
        // The path is built from the crop name; for a crop named Tomato it is
        // vegetables/Tomato.jpg.
        StorageReference storageRef1 = FirebaseStorage.getInstance().getReference().child("vegetables/" + newsFeedRecyclerView.getCrop_name() + ".jpg");
        // FirebaseImageLoader lets Glide load straight from a StorageReference.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).into(holder.CropImage);

        // New nested adapters on each bind point the reused lists at this post's own hashtags and
        // images.
        holder.HashTags.setAdapter(new HashTagsRecyclerViewAdapter(newsFeedRecyclerView.getHashTagsRecyclerViews(), context));
        holder.PostedImages.setAdapter(new UserPostedImagesNewsFeedRecyclerViewAdapter(newsFeedRecyclerView.getUserPostedImages(), context));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(context, SingleNewsFeedPostActivity.class);
                // The "post_key" and "poster_uid" extras are the same pair
                // NotificationsRecyclerViewAdapter sends to this screen.
                open.putExtra("post_key", newsFeedRecyclerView.getLast_item_key());
                open.putExtra("poster_uid", newsFeedRecyclerView.getPoster_uid());
                // The context is the application context, so the screen needs a task of its own.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsFeedRecyclerViews.size();
    }
}
