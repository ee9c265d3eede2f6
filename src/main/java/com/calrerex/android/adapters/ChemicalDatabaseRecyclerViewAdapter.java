/*
 * Binds a list of chemical names into a RecyclerView of plain text rows. Before each bind, the
 * saved Paper language is applied to the locale and copied to "Settings"/"My_Lang". Rows named
 * "TimeForAnAd" hide the text layout and load a banner. Other rows show the name. Every row's name
 * view gets a click listener that opens ChemicalDetailsActivity with the name as the "chemical"
 * extra.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.calrerex.android.R;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.recyclerviews.ChemicalDatabaseRecyclerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class ChemicalDatabaseRecyclerViewAdapter extends RecyclerView.Adapter<ChemicalDatabaseRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference. Positions index into it directly and its size is the item count.
     */
    private List<ChemicalDatabaseRecyclerView> chemicalDatabaseRecyclerViews;
    private Context context;
    private NativeAd nativeAd;

    public ChemicalDatabaseRecyclerViewAdapter(List<ChemicalDatabaseRecyclerView>chemicalDatabaseRecyclerViews, Context context){
        this.chemicalDatabaseRecyclerViews = chemicalDatabaseRecyclerViews;
        this.context = context;
    }

    @Override
    public ChemicalDatabaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chem_database_recycler_view,parent,false);
        return new ChemicalDatabaseRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        // Final so the click listener below can read this bind's name.
        final ChemicalDatabaseRecyclerView chemicalDatabaseRecyclerView = chemicalDatabaseRecyclerViews.get(position);

        Paper.init(context);
        String language = Paper.book().read("language");

        // Only later binds see the stored "en". Here the local stays null, so setLocale falls back
        // to R.string.english.
        if(language == null)
            Paper.book().write("language","en");

        // Updates the process-wide default locale and the shared preference on every bind.
        setLocale(language);

        // "TimeForAnAd" marks a slot that shows a banner ad instead of an item
        if(chemicalDatabaseRecyclerView.getChem_name().equals("TimeForAnAd")){
            // Both layouts are toggled in each branch so a recycled holder shows the right one.
            holder.PostLinearLayout.setVisibility(View.GONE);
            holder.AdLinearLayout.setVisibility(View.VISIBLE);

            // Initialized on each ad bind, just before the banner request.
            MobileAds.initialize(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            holder.mAdView.loadAd(adRequest);

        }
        else {
            holder.PostLinearLayout.setVisibility(View.VISIBLE);
            holder.AdLinearLayout.setVisibility(View.GONE);

            // The text is set only for real items. An ad row keeps whatever text the holder last
            // held, inside the hidden layout.
            holder.ChemicalName.setText(chemicalDatabaseRecyclerView.getChem_name());
        }
        // Attached after the if/else, so ad rows also get this listener. There the extra would
        // carry "TimeForAnAd".
        holder.ChemicalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChemicalDetailsActivity.class);
                intent.putExtra("chemical",chemicalDatabaseRecyclerView.getChem_name());
                // setFlags replaces the intent's flags, while the other adapters use addFlags. On
                // a fresh intent both leave only NEW_TASK, which startActivity needs when the
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Applies a language code to the default Locale and the resource configuration, then saves it.
     * A null code becomes the R.string.english string.
     */
    private void setLocale(String languagedetail) {
        if (languagedetail == null)
            languagedetail = context.getResources().getString(R.string.english);

        Locale locale = new Locale(languagedetail);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", languagedetail);
        editor.apply();
    }

    @Override
    public int getItemCount(){
        return chemicalDatabaseRecyclerViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView ChemicalName;
        public LinearLayout PostLinearLayout;
        public LinearLayout AdLinearLayout;
        public AdView mAdView;

        /**
         * Finds the ad view, the name text and both switchable layouts once per holder.
         */
        public ViewHolder(View itemView){
            super(itemView);
            mAdView = itemView.findViewById(R.id.adView);
            ChemicalName = itemView.findViewById(R.id.chem_name);
            PostLinearLayout = itemView.findViewById(R.id.post_linear_layout);
            AdLinearLayout = itemView.findViewById(R.id.native_ad_layout_nfrv);
        }
    }
}
