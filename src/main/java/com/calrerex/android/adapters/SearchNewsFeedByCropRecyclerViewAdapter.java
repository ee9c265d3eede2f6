/*
 * Fills the crop grid of the news feed search, one cell per crop with its name and a round image.
 * The image is read from Firebase Storage under the vegetables folder using the crop name as the
 * file name, loaded by Glide as a center-cropped bitmap and drawn as a circle. Tapping anywhere on
 * a cell opens SearchByCropNewsFeedActivity with the crop name as the "crop" extra. The list is
 * only read.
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
import com.calrerex.android.activities.SearchByCropNewsFeedActivity;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

/**
 * The crop grid of the news feed search: round image and name. Tapping a crop opens the posts
 * tagged with it.
 */
public class SearchNewsFeedByCropRecyclerViewAdapter extends RecyclerView.Adapter<SearchNewsFeedByCropRecyclerViewAdapter.ViewHolder> {

    /**
     * Final reference to the caller's list; its size is the cell count.
     */
    private final List<CropPostRecyclerView> cropPostRecyclerViews;
    private Context context;

    public SearchNewsFeedByCropRecyclerViewAdapter(List<CropPostRecyclerView> cropPostRecyclerViews, Context context) {
        this.cropPostRecyclerViews = cropPostRecyclerViews;
        this.context = context;
    }

    /**
     * Finds the name and image views once per inflated cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView VegName;
        public ImageView CropImage;

        public ViewHolder(View itemView) {
            super(itemView);
            VegName = itemView.findViewById(R.id.crop_name);
            CropImage = itemView.findViewById(R.id.crop_image);
        }
    }

    @NonNull
    @Override
    public SearchNewsFeedByCropRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_post_recycler_view, parent, false);
        return new SearchNewsFeedByCropRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchNewsFeedByCropRecyclerViewAdapter.ViewHolder holder, int position) {
        final CropPostRecyclerView cropPostRecyclerView = cropPostRecyclerViews.get(position);

        holder.VegName.setText(cropPostRecyclerView.getVeg_name());

        // Same vegetables folder NewsFeedRecyclerViewAdapter uses; a crop named Tomato loads
        // vegetables/Tomato.jpg, so the shown name must match the file name exactly.
        StorageReference storageRef1 = FirebaseStorage.getInstance().getReference().child("vegetables/" + cropPostRecyclerView.getVeg_name() + ".jpg");
        // FirebaseImageLoader lets Glide take the StorageReference; asBitmap gives the target a
        // Bitmap to make round.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.CropImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // setCircular makes the corner radius half the shorter side, so the image is
                // round.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.CropImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The whole cell, name and image alike, opens the feed of that crop.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(context, SearchByCropNewsFeedActivity.class);
                // The crop name is the only extra the search screen receives.
                open.putExtra("crop", cropPostRecyclerView.getVeg_name());
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cropPostRecyclerViews.size();
    }
}
