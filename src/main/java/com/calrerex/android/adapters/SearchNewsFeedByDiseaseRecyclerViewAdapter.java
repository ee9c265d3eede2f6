/*
 * Fills the disease grid of the news feed search, one cell per disease with its name and a round
 * image. The image is read from Firebase Storage under the "fungicide diseases" folder using the
 * disease name as the file name, loaded by Glide as a center-cropped bitmap and drawn as a circle.
 * Tapping anywhere on a cell opens SearchByCropNewsFeedActivity, the same screen the crop grid
 * opens, with the disease name under the "crop" extra. The list is only read.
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
import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

/**
 * The disease grid of the news feed search: round image and name. Tapping a disease opens the posts
 * tagged with it.
 */
public class SearchNewsFeedByDiseaseRecyclerViewAdapter extends RecyclerView.Adapter<SearchNewsFeedByDiseaseRecyclerViewAdapter.ViewHolder> {

    /**
     * Final reference to the caller's list; positions index straight into it.
     */
    private final List<DiseasePostRecyclerView> diseasePostRecyclerViews;
    private Context context;

    public SearchNewsFeedByDiseaseRecyclerViewAdapter(List<DiseasePostRecyclerView> diseasePostRecyclerViews, Context context) {
        this.diseasePostRecyclerViews = diseasePostRecyclerViews;
        this.context = context;
    }

    /**
     * Finds the name and image views once per inflated cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView DiseaseName;
        public ImageView BugImage;

        public ViewHolder(View itemView) {
            super(itemView);
            DiseaseName = itemView.findViewById(R.id.disease_name);
            BugImage = itemView.findViewById(R.id.prob_image);
        }
    }

    @NonNull
    @Override
    public SearchNewsFeedByDiseaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.disease_post_recycler_view, parent, false);
        return new SearchNewsFeedByDiseaseRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchNewsFeedByDiseaseRecyclerViewAdapter.ViewHolder holder, int position) {
        final DiseasePostRecyclerView diseasePostRecyclerView = diseasePostRecyclerViews.get(position);

        holder.DiseaseName.setText(diseasePostRecyclerView.getDisease_name());

        // A disease named Rust loads "fungicide diseases/Rust.jpg"; the name, spaces included,
        // must match the stored file name.
        StorageReference storageRef1 = FirebaseStorage.getInstance().getReference().child("fungicide diseases/" + diseasePostRecyclerView.getDisease_name() + ".jpg");
        // FirebaseImageLoader lets Glide take the StorageReference; asBitmap gives the target a
        // Bitmap to make round.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.BugImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // setCircular makes the corner radius half the shorter side, so the image is
                // round.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.BugImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The whole cell, name and image alike, opens the feed of posts tagged with that disease.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(context, SearchByCropNewsFeedActivity.class);
                // The disease name goes under the "crop" key, the same key the crop grid uses for
                // crop names.
                open.putExtra("crop", diseasePostRecyclerView.getDisease_name());
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return diseasePostRecyclerViews.size();
    }
}
