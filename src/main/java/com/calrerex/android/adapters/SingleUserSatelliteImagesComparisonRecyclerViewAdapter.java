/*
 * Binds satellite-image records to the rows of a comparison list. Each record's yyyyMMdd date is
 * shown as dd-MM-yyyy, and its image is loaded from Firebase Storage at
 * PaidMonitoredFields/<uid>/<fieldID>/<date>/<imagetype> into a zoomable PhotoView. Each bind
 * first reapplies the saved language through setLocale. It then gives the row a one-element toggle
 * that the label's click handler flips between the plain image and the "_large" variant. The uid
 * field is rewritten on each bind and read by that handler when clicked.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.SingleUserMonitoredFieldsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class SingleUserSatelliteImagesComparisonRecyclerViewAdapter extends RecyclerView.Adapter<SingleUserSatelliteImagesComparisonRecyclerViewAdapter.ViewHolder>
{
    /**
     * Row data as passed in; getItemCount and positions read it directly.
     */
    private List<SingleUserMonitoredFieldsRecyclerView> monitoredFieldsRecyclerViews;
    private Context context;
    /**
     * Overwritten by each bind; the label handler reads the field when clicked, not at bind time.
     */
    private String uid;

    public SingleUserSatelliteImagesComparisonRecyclerViewAdapter(List<SingleUserMonitoredFieldsRecyclerView> monitoredFieldsRecyclerViews, Context context)
    {
        this.monitoredFieldsRecyclerViews=monitoredFieldsRecyclerViews;
        this.context=context;
    }
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public PhotoView SatelliteImage;
        public TextView ImageDate;
        /**
         * Label whose text and click handler toggle the row between the plain and "_large" images.
         */
        private TextView ShowNearBy;
        public  ViewHolder(View view)
        {
            super(view);
            SatelliteImage=view.findViewById(R.id.satellite_image);
            ImageDate=view.findViewById(R.id.satellite_image_date);
            ShowNearBy=view.findViewById(R.id.show_nearby);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.satellite_images_comparison_recycler_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final SingleUserMonitoredFieldsRecyclerView monitoredFieldsRecyclerView=monitoredFieldsRecyclerViews.get(position);
        // On a fresh install the read returns null. "en" is stored for later binds, while this
        // bind hands null to setLocale, which uses the english string resource.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");

        // Called before the label text below so that show_nearby resolves in the saved language.
        setLocale(language);

        uid= monitoredFieldsRecyclerView.getUserUID();
        // Every bind resets this row's own toggle to 1, so the plain image and the show_nearby
        // label are the starting state.
        final int[] nearby = {1};
        holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));
        // Expects yyyyMMdd: "20210315" splits into 2021, 03 and 15 and shows as "15-03-2021". A
        // value shorter than six characters makes substring throw.
        String year= monitoredFieldsRecyclerView.getSatelliteImageDate().substring(0,4);
        String month= monitoredFieldsRecyclerView.getSatelliteImageDate().substring(4,6);
        String day= monitoredFieldsRecyclerView.getSatelliteImageDate().substring(6);
        String Date= day+"-"+month+"-"+year;
        holder.ImageDate.setText(Date);

        final StorageReference storageRef=FirebaseStorage.getInstance().getReference();
        // Plain-image path. The handler builds its own references, shadowing this one, so this
        // reference is used only for the initial load.
        final StorageReference gsReference=storageRef.child("PaidMonitoredFields").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(monitoredFieldsRecyclerView.getImagetype());

        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(gsReference)
                .into(holder.SatelliteImage);
        holder.ShowNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A value of 1 means the plain image is on screen, so this loads the "_large"
                // object and offers focus_my_field. Otherwise it reloads the plain object and
                // offers show_nearby again.
                if(nearby[0] == 1) {
                    String imagetype=monitoredFieldsRecyclerView.getImagetype()+"_large";
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(imagetype);
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(holder.SatelliteImage);
                    nearby[0] = 0;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.focus_my_field));
                }
                else
                    {
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(monitoredFieldsRecyclerView.getImagetype());
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(holder.SatelliteImage);
                    nearby[0] = 1;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));
                }
            }
        });
    }

    // Applies the chosen language to the app resources and stores it in the settings.
    private void setLocale(String language)
    {
        if (language == null)
            language = context.getResources().getString(R.string.english);
        Locale locale = new Locale(language);
        // Setting the default locale and the resources configuration makes later getString calls
        // return the chosen language.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // Stored as My_Lang in the private Settings preferences; apply() writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    @Override
    public int getItemCount() {
        // One row per record.
        return monitoredFieldsRecyclerViews.size();
    }
}
