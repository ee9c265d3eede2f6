/*
 * Pages through the images of a news feed post, loading each from Firebase Storage and captioning
 * it with its place in the set. Each bind applies the stored language, then builds the storage
 * path from the item's poster uid, post key and adapter position. PhotoView lets the user zoom
 * each image.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.ImageSliderRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class ImageSliderRecyclerViewAdapter extends RecyclerView.Adapter<ImageSliderRecyclerViewAdapter.ViewHolder> {

    /**
     * One entry per image. The list size is both the item count and the total shown in each
     * caption.
     */
    private List<ImageSliderRecyclerView> imageSliderRecyclerViews;
    private Context context;

    public ImageSliderRecyclerViewAdapter(List<ImageSliderRecyclerView> imageSliderRecyclerView, Context context){
        this.imageSliderRecyclerViews = imageSliderRecyclerView;
        this.context = context;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public PhotoView imageView;
        public TextView imageCount;

        public ViewHolder( View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.sliding_image);
            imageCount = itemView.findViewById(R.id.image_number);


        }
    }


    @NonNull
    @Override
    public ImageSliderRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_recycler_view, parent, false);

        return new ImageSliderRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageSliderRecyclerViewAdapter.ViewHolder holder, int position) {
        final ImageSliderRecyclerView currentItem = imageSliderRecyclerViews.get(position);

        // Paper is initialised before reading the stored language. A missing value saves "en", and
        // this bind falls back to R.string.english.
        Paper.init(context);
        String language = Paper.book().read("language");

        if (language == null){
            Paper.book().write("language", "en");
        }

        setLocale(language);

        // Images live under NewsFeedImages/<post_uid>/<post_key>/<index> with 0-based indexes, and
        // the adapter position is used as that index. The list must therefore hold its entries in
        // the same order as the numbered files.
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("NewsFeedImages/" +
                currentItem.getPost_uid()+ "/" +
                currentItem.getPost_key() + "/" + position);

        Glide.with(context).using(new FirebaseImageLoader()).load(ref).into(holder.imageView);

        // The caption is 1-based and counted against the list size, so position 0 in a list of 3
        // reads "Image 1 of 3".
        holder.imageCount.setText("Image " + (position+1) +" of " + imageSliderRecyclerViews.size());

    }

    /**
     * Sets the default locale and the resource configuration from the code, then saves it under
     * My_Lang in the Settings preferences.
     */
    private void setLocale(String language) {

        if(language == null)
            language = context.getResources().getString(R.string.english);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        // Updating Configuration
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }


    /**
     * Keeps the RecyclerView.Adapter default of NO_ID, so pages have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return imageSliderRecyclerViews.size();
    }
}
