/*
 * Binds a list of bug-detail rows into a RecyclerView. Each row shows either a banner ad or a crop
 * name with its thumbnail and a horizontal inner list of chemicals. Every bind first reads the
 * saved language from Paper storage, applies it to the locale, and copies it into the "Settings"
 * shared preferences. Rows named "TimeForAnAd" hide the item layout and load a banner. Other rows
 * build a fresh chemical adapter, load a Firebase Storage image through Glide, and open
 * CropDetailsActivity with the name as the "vegetable" extra when tapped.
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
import com.calrerex.android.recyclerviews.BugDetailsChemicalRecyclerView;
import com.calrerex.android.recyclerviews.BugDetailsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class BugDetailsRecyclerViewAdapter extends RecyclerView.Adapter<BugDetailsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. onBindViewHolder indexes straight into it and getItemCount
     * returns its size.
     */
    private List<BugDetailsRecyclerView> bugDetailsRecyclerViews;
    /**
     * Used for Paper, the locale, ads, Glide and starting activities. The row views are inflated
     * from the parent's context instead.
     */
    private Context context;
    private String text_to_translate;
    private String trans_text;
    private String Translated_text;
    private NativeAd nativeAd;

    public BugDetailsRecyclerViewAdapter(List<BugDetailsRecyclerView>bugDetailsRecyclerViews,Context context){
        this.bugDetailsRecyclerViews = bugDetailsRecyclerViews;
        this.context = context;
    }

    @Override
    public BugDetailsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bug_details_recycler_view,parent,false);
        return new BugDetailsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        // Final so the click listener created below can capture this bind's item.
        final BugDetailsRecyclerView bugDetailsRecyclerView = bugDetailsRecyclerViews.get(position);
        // Runs on every bind and must come before the read below.
        Paper.init(context);
        String language = Paper.book().read("language");

        // This stores "en" for later binds, but the local variable stays null. So on this first
        // pass setLocale receives null and falls back to the R.string.english resource.
        if(language == null)
            Paper.book().write("language","en");

        // Changes the default locale for the whole process and rewrites the preference on every
        // bind, not once per list.
        setLocale(language);

        // "TimeForAnAd" marks a slot that shows a banner ad instead of an item
        if (bugDetailsRecyclerView.getCropBugDetailsActivity().equals("TimeForAnAd")){
            System.out.println("Yes The Ad is On!");
            // Both visibilities are set in each branch because holders are recycled. A holder that
            // last showed an item must hide it now, and the else branch reverses this.
            holder.PostLinearLayout.setVisibility(View.GONE);
            holder.AdLinearLayout.setVisibility(View.VISIBLE);

            // Called on each ad bind, before the request is sent.
            MobileAds.initialize(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            // A new request is built per bind, so a rebound ad row loads a fresh banner.
            holder.mAdView.loadAd(adRequest);
        }
        else {
            holder.PostLinearLayout.setVisibility(View.VISIBLE);
            holder.AdLinearLayout.setVisibility(View.GONE);

            // This is the same item as bugDetailsRecyclerView, read again by position.
            List<BugDetailsChemicalRecyclerView> bugAllChemicals = bugDetailsRecyclerViews.get(position).getAllBugChemicals();
            // A new inner adapter is created on every bind, so a recycled holder never keeps a
            // previous row's chemicals.
            BugDetailsChemicalRecyclerViewAdapter bugDetailsChemicalRecyclerViewAdapter = new BugDetailsChemicalRecyclerViewAdapter(bugAllChemicals, context);


            // Horizontal and not reversed, so chemicals run left to right in list order. The
            // setReverseLayout(false) call below repeats the constructor's false.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            linearLayoutManager.setReverseLayout(false);
            // Lets the inner RecyclerView skip re-measuring itself when its adapter's contents
            // change.
            holder.BugDetailsActivityInnerRecyclerView.setHasFixedSize(true);
            holder.BugDetailsActivityInnerRecyclerView.setLayoutManager(linearLayoutManager);
            holder.BugDetailsActivityInnerRecyclerView.setAdapter(bugDetailsChemicalRecyclerViewAdapter);
            holder.CropBugDetailsActivity.setText(bugDetailsRecyclerView.getCropBugDetailsActivity());


            // BugDetailsLinearLayout and PostLinearLayout come from the same view id, so the whole
            // visible item area is tappable.
            holder.BugDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CropDetailsActivity.class);
                    intent.putExtra("vegetable", bugDetailsRecyclerView.getCropBugDetailsActivity());
                    // Required for startActivity when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


            // An item named "Tomato" resolves to "vegetable_thumbnails/Tomato.jpg". The name is
            // used exactly as stored, spaces and case included.
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("vegetable_thumbnails/" + bugDetailsRecyclerView.getCropBugDetailsActivity() + ".jpg");
            // FirebaseImageLoader lets Glide fetch a StorageReference. The load runs
            // asynchronously and fills the ImageView when it finishes.
            Glide.with(context).using(new FirebaseImageLoader()).load(storageReference).into(holder.CropImageBugDetailsActivity);

        }
    }

    /**
     * Sets the language code as both the default Locale and the locale of this context's resource
     * configuration, then saves it as "My_Lang". A null code is replaced by the string from
     * R.string.english. For example, "fr" becomes new Locale("fr").
     */
    private void setLocale(String languagedetail) {
        if (languagedetail == null)
            languagedetail = context.getResources().getString(R.string.english);

        Locale locale = new Locale(languagedetail);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        // Only strings resolved from these resources afterwards use the new locale. Text already
        // set on views is left unchanged.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // apply() queues the write asynchronously and returns without waiting for it.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", languagedetail);
        editor.apply();
    }
    @Override
    public int getItemCount(){
        return bugDetailsRecyclerViews.size();
    }

    /**
     * Looks up every child view once, when the holder is created, so each bind can reuse the
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView CropBugDetailsActivity;
        public ImageView CropImageBugDetailsActivity;
        public RecyclerView BugDetailsActivityInnerRecyclerView;
        public LinearLayout BugDetailsLinearLayout;
        public LinearLayout PostLinearLayout;
        public LinearLayout AdLinearLayout;
        public AdView mAdView;

        public ViewHolder(View itemView){
            super(itemView);

            // Each inflated row contains both the ad view and the item views, and onBindViewHolder
            // toggles which one is shown.
            mAdView = itemView.findViewById(R.id.adView);
            CropBugDetailsActivity = itemView.findViewById(R.id.crop_bug_details_activity);
            CropImageBugDetailsActivity = itemView.findViewById(R.id.crop_image_bug_details_activity);
            BugDetailsActivityInnerRecyclerView = itemView.findViewById(R.id.bug_details_chemical_recycler_view);
            BugDetailsLinearLayout = itemView.findViewById(R.id.linear_layout_bug_details_recycler_view);
            // This is the same id as the line above, so PostLinearLayout and
            // BugDetailsLinearLayout refer to one view.
            PostLinearLayout = itemView.findViewById(R.id.linear_layout_bug_details_recycler_view);
            AdLinearLayout = itemView.findViewById(R.id.native_ad_layout_bdrv);
        }
    }
}
