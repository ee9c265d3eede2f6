/*
 * Binds the disease rows for a crop into a RecyclerView. Each row shows either a banner ad or a
 * disease name with a thumbnail and a horizontal inner list of chemicals. Every bind applies the
 * saved Paper language as the locale and mirrors it to "Settings"/"My_Lang". Rows named
 * "TimeForAnAd" show an ad. Other rows build a chemical adapter, load "disease
 * thumbnails/<name>.jpg" through Glide, and open BugDetailsActivity with the name as the "bug"
 * extra when tapped.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.recyclerviews.CropDetailsChemicalRecyclerView;
import com.calrerex.android.recyclerviews.CropDetailsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class CropDetailsRecyclerViewAdapter extends RecyclerView.Adapter<CropDetailsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference. Positions index into it and its size is the row count.
     */
    private List<CropDetailsRecyclerView> cropDetailsRecyclerViews;
    /**
     * Used for Paper, the locale, ads, Glide and launching BugDetailsActivity.
     */
    private Context context;

    public CropDetailsRecyclerViewAdapter(List<CropDetailsRecyclerView> cropDetailsRecyclerViews,Context context){
        this.cropDetailsRecyclerViews = cropDetailsRecyclerViews;
        this.context = context;
    }

    @Override
    public CropDetailsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_details_recycler_view, parent,false);
        return new CropDetailsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        // Final so the click listener below can read this item's name.
        final CropDetailsRecyclerView cropDetailsRecyclerView = cropDetailsRecyclerViews.get(position);


        Paper.init(context);
        String language = Paper.book().read("language");

        // The local stays null after this write, so this bind falls back to R.string.english
        // inside setLocale.
        if(language == null)
            Paper.book().write("language","en");

        // Applies the locale process-wide and rewrites the preference on every bind.
        setLocale(language);

        // "TimeForAnAd" marks a slot that shows a banner ad instead of an item
        if (cropDetailsRecyclerView.getDiseaseCropDetailsActivity().equals("TimeForAnAd")){
            System.out.println("Yes The Ad is On!");
            // Hides the item and shows the ad. The else branch restores the item, because holders
            // are recycled across both kinds of row.
            holder.PostLinearLayout.setVisibility(View.GONE);
            holder.AdLinearLayout.setVisibility(View.VISIBLE);

            // Runs on each ad bind before the banner request.
            MobileAds.initialize(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            // A new request per bind, so the banner reloads on each rebind.
            holder.mAdView.loadAd(adRequest);


        }
        else {
            holder.PostLinearLayout.setVisibility(View.VISIBLE);
            holder.AdLinearLayout.setVisibility(View.GONE);

            // Reads the same item again by position.
            List<CropDetailsChemicalRecyclerView> cropDetAllChemicals = cropDetailsRecyclerViews.get(position).getAllChemicals();
            // A new chemical adapter per bind clears any list left in a recycled holder.
            CropDetailsChemicalRecyclerViewAdapter cropDetailsChemicalRecyclerViewAdapter = new CropDetailsChemicalRecyclerViewAdapter(cropDetAllChemicals, context);
            // Fixed size lets the inner list skip re-measuring itself when its adapter changes.
            holder.CropDetailsActivityInnerRecyclerView.setHasFixedSize(true);
            // Horizontal in list order. setReverseLayout(false) below repeats the constructor
            // argument.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            linearLayoutManager.setReverseLayout(false);
            holder.CropDetailsActivityInnerRecyclerView.setLayoutManager(linearLayoutManager);
            holder.CropDetailsActivityInnerRecyclerView.setAdapter(cropDetailsChemicalRecyclerViewAdapter);
            holder.DiseaseCropDetailsActivity.setText(cropDetailsRecyclerView.getDiseaseCropDetailsActivity());

            // Unlike the other adapters, the click target and PostLinearLayout come from different
            // ids, so the tappable area is its own layout.
            holder.CropDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BugDetailsActivity.class);
                    // Passed under the key "bug" and received by BugDetailsActivity.
                    intent.putExtra("bug",cropDetailsRecyclerView.getDiseaseCropDetailsActivity());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK lets startActivity work from a non-Activity context.
                    context.startActivity(intent);
                }
            });

            // The folder name contains a space. A disease named "Leaf Spot" becomes "disease
            // thumbnails/Leaf Spot.jpg".
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("disease thumbnails/" + cropDetailsRecyclerView.getDiseaseCropDetailsActivity() + ".jpg");
            // Glide fetches the StorageReference through FirebaseImageLoader asynchronously and
            // fills the image view when done.
            Glide.with(context).using(new FirebaseImageLoader()).load(storageReference).into(holder.BugImageCropDetailsActivity);
        }

    }

    /**
     * Makes the language code the default Locale and the resource configuration locale, then
     * stores it as "My_Lang". A null code uses the R.string.english string as the code.
     */
    private void setLocale(String languagedetail) {

        if(languagedetail == null)
            languagedetail = context.getResources().getString(R.string.english);

        Locale locale = new Locale(languagedetail);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        // Only later resource lookups from this context see the new locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // apply() returns before the preference is actually written.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", languagedetail);
        editor.apply();
    }

    @Override
    public int getItemCount(){
        return cropDetailsRecyclerViews.size();
    }

    /**
     * Finds the ad view, the disease views, the inner list and both toggled layouts once, when the
     * holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView DiseaseCropDetailsActivity;
        public ImageView BugImageCropDetailsActivity;
        public RecyclerView CropDetailsActivityInnerRecyclerView;
        public LinearLayout CropDetailsLinearLayout;
        public LinearLayout PostLinearLayout;
        public LinearLayout AdLinearLayout;
        public AdView mAdView;

        public ViewHolder(View itemView){
            super(itemView);

            mAdView = itemView.findViewById(R.id.adView);
            DiseaseCropDetailsActivity = itemView.findViewById(R.id.disease_crop_details_activity);
            BugImageCropDetailsActivity = itemView.findViewById(R.id.bug_image_crop_details_activity);
            CropDetailsActivityInnerRecyclerView = itemView.findViewById(R.id.crop_details_chemical_recycler_view);
            CropDetailsLinearLayout = itemView.findViewById(R.id.linear_layout_crop_details_recycler_view);
            // A separate id from CropDetailsLinearLayout, so visibility switching and click
            // handling use different views.
            PostLinearLayout = itemView.findViewById(R.id.crop_details_linear_layout);
            AdLinearLayout = itemView.findViewById(R.id.native_ad_layout_bdrv);

        }
    }

}
