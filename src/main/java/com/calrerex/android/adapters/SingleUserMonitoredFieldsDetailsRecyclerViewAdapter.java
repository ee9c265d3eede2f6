/*
 * Binds each satellite-image record of a monitored field to a list row: the record's yyyyMMdd date
 * is shown as dd-MM-yyyy, and Glide fetches its image from Firebase Storage under
 * PaidMonitoredFields/<uid>/<fieldID>/<date>/<imagetype>. onBindViewHolder first reapplies the
 * saved app language through setLocale. It then wires two click handlers per row that share a
 * one-element toggle. The label swaps the row between the plain image and the "_large" variant,
 * and tapping the image opens the record's dialog with whichever variant the toggle currently
 * selects. The uid and dialog fields are rewritten on every bind and read by those handlers when
 * clicked.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SingleUserMonitoredFieldsDetailsRecyclerViewAdapter extends RecyclerView.Adapter<SingleUserMonitoredFieldsDetailsRecyclerViewAdapter.ViewHolder>
{
    /**
     * Row data, held as the list passed in; the row count and positions come straight from it.
     */
    private List<SingleUserMonitoredFieldsRecyclerView> singleUserMonitoredFieldsRecyclerViews;
    private Context context;
    /**
     * Rewritten from each bound record; the click handlers read this field at click time rather
     * than a per-row copy.
     */
    private String uid;
    /**
     * Dialog supplied by the most recently bound record; the image click handler fills and shows
     * it.
     */
    private Dialog SingleImageDialog;

    public SingleUserMonitoredFieldsDetailsRecyclerViewAdapter(List<SingleUserMonitoredFieldsRecyclerView> singleUserMonitoredFieldsRecyclerViews, Context context)
    {
        this.singleUserMonitoredFieldsRecyclerViews=singleUserMonitoredFieldsRecyclerViews;
        this.context=context;
    }
    /**
     * Caches the row's image, date label and nearby-toggle label so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView SatelliteImage;
        public TextView ImageDate,ShowNearBy;
        public  ViewHolder(final View view)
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
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from the row XML apply.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_user_satellite_images_recycler_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final SingleUserMonitoredFieldsRecyclerView singleUserMonitoredFieldsRecyclerView=singleUserMonitoredFieldsRecyclerViews.get(position);

        // Paper needs a context before book() can read, and this runs again on every bind.
        Paper.init(context);
        String language = Paper.book().read("language");
        // Only the store is updated here: language stays null for this bind, so setLocale falls
        // back to the R.string.english resource.
        if (language == null)
            Paper.book().write("language", "en");

        // Runs on every bind, so each row re-applies the locale before its label strings are read
        // below.
        setLocale(language);

        // Every bind resets this row's own toggle to 1, which means the plain image is shown and
        // the label offers the nearby view.
        final int[] nearby = {1};
        holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));
        uid=singleUserMonitoredFieldsRecyclerView.getUserUID();
        SingleImageDialog=singleUserMonitoredFieldsRecyclerView.getImageDialog();
        // The date is taken as yyyyMMdd: for "20210315", year "2021", month "03" and day "15" give
        // "15-03-2021". A value shorter than six characters makes substring throw.
        String year= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(0,4);
        String month= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(4,6);
        String day= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(6);
        String Date= day+"-"+month+"-"+year;
        holder.ImageDate.setText(Date);


        final StorageReference storageRef= FirebaseStorage.getInstance().getReference();

        // Path of the plain image; the image click handler reuses this reference when the toggle
        // is 1.
        StorageReference gsReference= storageRef.child("PaidMonitoredFields").child(uid).child(singleUserMonitoredFieldsRecyclerView.getFieldID()).child(singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate()).child(singleUserMonitoredFieldsRecyclerView.getImagetype());

        // Glide's using() plugs in FirebaseImageLoader so a StorageReference can be loaded
        // directly into the ImageView.
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(gsReference)
                .into(holder.SatelliteImage);

        holder.ShowNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nearby is a one-element array so this anonymous listener can flip it. Value 1
                // loads the "_large" object and switches the label to focus_my_field; value 0 goes
                // back to the plain object and show_nearby.
                if(nearby[0] == 1) {
                    String imagetype=singleUserMonitoredFieldsRecyclerView.getImagetype()+"_large";
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(uid).child(singleUserMonitoredFieldsRecyclerView.getFieldID()).child(singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate()).child(imagetype);
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(holder.SatelliteImage);
                    nearby[0] = 0;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.focus_my_field));
                }
                else
                {
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(uid).child(singleUserMonitoredFieldsRecyclerView.getFieldID()).child(singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate()).child(singleUserMonitoredFieldsRecyclerView.getImagetype());
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(holder.SatelliteImage);
                    nearby[0] = 1;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));
                }
            }
        });

        holder.SatelliteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                String year= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(0,4);
                String month= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(4,6);
                String day= singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate().substring(6);
                String Date= day+"-"+month+"-"+year;


                // The layout is set on each tap before show(), and the views are looked up only
                // afterwards, so they come from this freshly set content. The transparent
                // background leaves only the layout's own drawing visible.
                SingleImageDialog.setContentView(R.layout.satellite_single_image_dialog);
                SingleImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                SingleImageDialog.show();

                TextView Heading=SingleImageDialog.findViewById(R.id.dialog_text);
                Heading.setText(Date);
                final PhotoView Image=SingleImageDialog.findViewById(R.id.satellite_image);
                // Shows the same variant the row currently displays: the plain image via
                // gsReference when the toggle is 1, and the "_large" object otherwise. The
                // PhotoView gives the dialog image pinch zoom.
                if(nearby[0] == 1) {
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(Image);
                }
                else
                {
                    String imagetype=singleUserMonitoredFieldsRecyclerView.getImagetype()+"_large";
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(uid).child(singleUserMonitoredFieldsRecyclerView.getFieldID()).child(singleUserMonitoredFieldsRecyclerView.getSatelliteImageDate()).child(imagetype);
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(Image);
                }
            }
        });

    }

    // Applies the chosen language to the app resources and stores it in the settings.
    private void setLocale(String language)
    {
        // Null becomes the value of the english string resource, which is also what gets saved.
        if (language == null)
            language = context.getResources().getString(R.string.english);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        // Writes the locale into the live Configuration and pushes it with updateConfiguration, so
        // later getString calls on this context use the new language.
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // The language is also saved as My_Lang in the private Settings preferences; apply()
        // writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    @Override
    public int getItemCount()
    {
        // One row per record in the list.
        return singleUserMonitoredFieldsRecyclerViews.size();
    }


}
