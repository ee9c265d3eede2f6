/*
 * Binds rows of crops that a chemical applies to into a RecyclerView. Each row shows either a
 * banner ad or a crop name with a thumbnail and a horizontal inner list of bugs. Each bind applies
 * the saved Paper language as the locale and stores it in "Settings"/"My_Lang". Rows named
 * "TimeForAnAd" load a banner in place of the item. Other rows build a bug adapter, load
 * "vegetable_thumbnails/<name>.jpg" from Firebase Storage via Glide, and open CropDetailsActivity
 * with the name as the "vegetable" extra on tap.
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
import com.facebook.ads.NativeAd;
import com.calrerex.android.R;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.recyclerviews.ChemicalDetailsBugRecyclerView;
import com.calrerex.android.recyclerviews.ChemicalDetailsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class ChemicalDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ChemicalDetailsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, so getItemCount and positions follow whatever the list currently
     * contains.
     */
    private List<ChemicalDetailsRecyclerView> chemicalDetailsRecyclerViews;
    private Context context;
    private NativeAd nativeAd;

    public ChemicalDetailsRecyclerViewAdapter(List<ChemicalDetailsRecyclerView> chemicalDetailsRecyclerViews, Context context){
        this.chemicalDetailsRecyclerViews = chemicalDetailsRecyclerViews;
        this.context = context;
    }

    @Override
    public ChemicalDetailsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chemical_details_recycler_view,parent,false);
        return new ChemicalDetailsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        // Final so the click listener below keeps this bind's item.
        final ChemicalDetailsRecyclerView chemicalDetailsRecyclerView = chemicalDetailsRecyclerViews.get(position);

        Paper.init(context);
        String language = Paper.book().read("language");

        // The local language stays null after this write, so this bind's setLocale call uses the
        // R.string.english fallback.
        if(language == null)
            Paper.book().write("language","en");

        // Resets the default locale and rewrites the preference every time a row is bound.
        setLocale(language);

        // "TimeForAnAd" marks a slot that shows a banner ad instead of an item
        if (chemicalDetailsRecyclerView.getVegetable().equals("TimeForAnAd")){
            System.out.println("Yes The Ad is On!");
            // Switches the holder to its ad layout. The else branch switches it back, because
            // holders are reused between both kinds of row.
            holder.PostLinearLayout.setVisibility(View.GONE);
            holder.AdLinearLayout.setVisibility(View.VISIBLE);

            // Called on each ad bind before loadAd.
            MobileAds.initialize(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Sends a new request every bind, so the banner reloads when the row is rebound.
            holder.mAdView.loadAd(adRequest);

        }
        else {
            // A recycled ad row shows its item again.
            holder.PostLinearLayout.setVisibility(View.VISIBLE);
            holder.AdLinearLayout.setVisibility(View.GONE);
            // Reads the same item as chemicalDetailsRecyclerView again by position.
            List<ChemicalDetailsBugRecyclerView> chemDetAllBugs = chemicalDetailsRecyclerViews.get(position).getAllBugs();
            // A new adapter per bind replaces any bug list left in a recycled holder.
            ChemicalDetailsBugRecyclerViewAdapter chemicalDetailsBugRecyclerViewAdapter = new ChemicalDetailsBugRecyclerViewAdapter(chemDetAllBugs, context);
            // Set to false here, unlike the other adapters, so the inner list re-measures itself
            // when its contents change.
            holder.ChemicalDetailsActivityInnerRecyclerView.setHasFixedSize(false);

            // Horizontal, in list order. The next line repeats the constructor's false for reverse
            // layout.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            linearLayoutManager.setReverseLayout(false);

            holder.ChemicalDetailsActivityInnerRecyclerView.setLayoutManager(linearLayoutManager);
            holder.ChemicalDetailsActivityInnerRecyclerView.setAdapter(chemicalDetailsBugRecyclerViewAdapter);
            // Crop name shown in the row. The same value drives the click extra and the image path
            // below.
            holder.CropChemicalDetailsActivity.setText(chemicalDetailsRecyclerView.getVegetable());
            // ChemicalDetailsLinearLayout and PostLinearLayout share one id, so taps land on the
            // whole item area.
            holder.ChemicalDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CropDetailsActivity.class);
                    intent.putExtra("vegetable",chemicalDetailsRecyclerView.getVegetable());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    context.startActivity(intent);
                }
            });

            // A crop named "Rice" becomes "vegetable_thumbnails/Rice.jpg". The path is the name
            // plus a fixed folder and ".jpg".
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("vegetable_thumbnails/" + chemicalDetailsRecyclerView.getVegetable() + ".jpg");
            // Glide loads asynchronously through FirebaseImageLoader and fills the image view when
            // the download finishes.
            Glide.with(context).using(new FirebaseImageLoader()).load(storageReference).into(holder.CropImageChemicalDetailsActivity);
        }
    }

    /**
     * Turns the language code into a Locale, sets it as the default and on this context's
     * resources, then persists it. Null falls back to the R.string.english string.
     */
    private void setLocale(String languagedetail) {

        if (languagedetail == null)
            languagedetail = context.getResources().getString(R.string.english);

        Locale locale = new Locale(languagedetail);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        // Affects resources read after this call. Text already on screen is not re-resolved.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // Persisted with apply(), which returns before the write completes.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", languagedetail);
        editor.apply();
    }

    @Override
    public int getItemCount(){
        return chemicalDetailsRecyclerViews.size();
    }

    /**
     * Caches every view the bind step touches, found once at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView CropChemicalDetailsActivity;
        public ImageView CropImageChemicalDetailsActivity;
        public RecyclerView ChemicalDetailsActivityInnerRecyclerView;
        public LinearLayout ChemicalDetailsLinearLayout;
        public LinearLayout PostLinearLayout;
        public LinearLayout AdLinearLayout;
        public AdView mAdView;

        public ViewHolder(View itemView){
            super(itemView);

            mAdView = itemView.findViewById(R.id.adView);
            CropChemicalDetailsActivity = itemView.findViewById(R.id.veg_chemical_details_recycler_view);
            CropImageChemicalDetailsActivity = itemView.findViewById(R.id.crop_image_chemical_details_recycler_view);
            ChemicalDetailsActivityInnerRecyclerView = itemView.findViewById(R.id.chemical_details_bug_recycler_view);
            ChemicalDetailsLinearLayout = itemView.findViewById(R.id.linear_layout_for_crop_chemical_details_recycler_view);
            // Same id as ChemicalDetailsLinearLayout, so both fields name one view.
            PostLinearLayout = itemView.findViewById(R.id.linear_layout_for_crop_chemical_details_recycler_view);
            // Uses the same ad layout id as the bug-details adapter's row layout.
            AdLinearLayout = itemView.findViewById(R.id.native_ad_layout_bdrv);
        }
    }
}
