/*
 * Shows the images attached to news-feed posts as RecyclerView items, loading each one with Glide
 * from Firebase Storage at NewsFeedImages/<poster uid>/<post key>/<image index>. Every bind first
 * reads the stored language from Paper, applies it as the app locale and saves it to the
 * "Settings" SharedPreferences. Tapping an image opens ImageSliderActivity with the list size as
 * the image count and the poster uid and post key of the tapped item.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.ImageSliderActivity;
import com.calrerex.android.recyclerviews.UserPostedImagesNewsFeedRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class UserPostedImagesNewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<UserPostedImagesNewsFeedRecyclerViewAdapter.ViewHolder> {

    private List<UserPostedImagesNewsFeedRecyclerView> userPostedImagesNewsFeedRecyclerViews;
    /**
     * Used for Paper, resources, preferences, Glide and starting the slider activity.
     */
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView ImagePosted;


        public ViewHolder(View itemView) {
            super(itemView);
            ImagePosted = itemView.findViewById(R.id.user_posted_image);
        }
    }

    public UserPostedImagesNewsFeedRecyclerViewAdapter(List<UserPostedImagesNewsFeedRecyclerView> userPostedImagesNewsFeedRecyclerViews, Context context){
        this.userPostedImagesNewsFeedRecyclerViews = userPostedImagesNewsFeedRecyclerViews;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_posted_images_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserPostedImagesNewsFeedRecyclerView userPostedImagesNewsFeedRecyclerView = userPostedImagesNewsFeedRecyclerViews.get(position);

        // Paper must be initialised before book() is read; it runs on every bind.
        Paper.init(context);
        String language = Paper.book().read("language");
        // On the first run "en" is stored for later binds, but language itself stays null here, so
        // setLocale falls back to the English string resource on this pass.
        if (language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        int len = userPostedImagesNewsFeedRecyclerViews.size();

        if(userPostedImagesNewsFeedRecyclerViews.size() == 1){
            System.out.println("st: ysys");
        }

        FirebaseStorage firebaseImagePostedStorage = FirebaseStorage.getInstance();
        StorageReference storageReferencePostedImage = firebaseImagePostedStorage.getReference();
        // Storage child names are strings, so the numeric index is turned into text, e.g. 2
        // becomes "2".
        String imageIndex = String.valueOf(userPostedImagesNewsFeedRecyclerView.getImageIndex());
        // Builds the path one segment at a time, e.g. uid "u1", key "k1", index 0 gives
        // NewsFeedImages/u1/k1/0 with no file extension.
        StorageReference imageRef = storageReferencePostedImage.child("NewsFeedImages").child(userPostedImagesNewsFeedRecyclerView.getPoster_uid()).child(userPostedImagesNewsFeedRecyclerView.getPost_key()).child(imageIndex);
        String s = "NewsFeedImages/"+ userPostedImagesNewsFeedRecyclerView.getPoster_uid() + "/" + userPostedImagesNewsFeedRecyclerView.getPost_key() + "/" + userPostedImagesNewsFeedRecyclerView.getImageIndex() + ".jpeg";
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(imageRef)
                .into(holder.ImagePosted);

        holder.ImagePosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageSliderActivity.class);
                // The count is the size of the whole adapter list, passed as a String, not the
                // tapped position.
                intent.putExtra("imagecount", String.valueOf(userPostedImagesNewsFeedRecyclerViews.size()));
                intent.putExtra("post_uid", userPostedImagesNewsFeedRecyclerView.getPoster_uid());
                intent.putExtra("post_key", userPostedImagesNewsFeedRecyclerView.getPost_key());

                // Needed so startActivity succeeds when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * A null lang is replaced by the English string resource; the chosen locale then becomes the
     * JVM default, is written into the shared Resources configuration, and is saved under
     * "My_Lang" with an asynchronous apply().
     */
    private void setLocale(String lang) {
        if (lang==null) lang = context.getResources().getString(R.string.english);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("My_Lang", lang);
        editor.apply();

    }

    /**
     * Same list the slider count comes from, so the two always agree at the time of the tap.
     */
    @Override
    public int getItemCount() {
        return userPostedImagesNewsFeedRecyclerViews.size();
    }
}
