/*
 * Shows a list of upvoted solutions, each naming a crop, a bug and a chemical, as rows of a
 * RecyclerView. On each bind the three names are set as text, and crop and bug pictures are loaded
 * with Glide from Firebase Storage, using paths built from those names. Tapping the crop name or
 * picture opens CropDetailsActivity, the bug name or picture opens BugDetailsActivity, and the
 * chemical name opens ChemicalDetailsActivity, each with the tapped name as an extra. The list and
 * context given to the constructor are read again at every bind, click and count.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.recyclerviews.UpvotedSolutionsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;
import java.util.Locale;

public class UpvotedSolutionsRecyclerViewAdapter extends RecyclerView.Adapter<UpvotedSolutionsRecyclerViewAdapter.ViewHolder> {

    /**
     * Row data in display order; the adapter position passed to onBindViewHolder indexes straight
     * into this list, which is kept by reference.
     */
    private List<UpvotedSolutionsRecyclerView> upvotedSolutionsRecyclerViews;
    /**
     * Used both to start Glide loads and to launch the details activities from the click
     * listeners.
     */
    private Context context;
    private DatabaseReference mDatabase;
    private String uid;
    private Dialog deleteDialog;

    /**
     * Holds the views of one inflated row, looked up once so that recycled rows skip findViewById
     * on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView Crop;
        public TextView Bug;
        public TextView Chemical;
        public ImageView CropImage;
        public ImageView BugImage;

        public ViewHolder(View itemView) {
            super(itemView);
            Crop = itemView.findViewById(R.id.crop_name);
            Bug = itemView.findViewById(R.id.bug_name);
            Chemical = itemView.findViewById(R.id.chemical_name);
            CropImage = itemView.findViewById(R.id.crop_image);
            BugImage = itemView.findViewById(R.id.bug_image);
        }
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show up in
     * getItemCount and binding.
     */
    public UpvotedSolutionsRecyclerViewAdapter(List<UpvotedSolutionsRecyclerView> upvotedSolutionsRecyclerViews, Context context){
         this.upvotedSolutionsRecyclerViews = upvotedSolutionsRecyclerViews;
         this.context = context;
    }


    @Override
    public UpvotedSolutionsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_upvotes_recycler_view, parent, false);
        return new UpvotedSolutionsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpvotedSolutionsRecyclerViewAdapter.ViewHolder holder, int position) {
        // Declared final so the anonymous listeners below can capture this row's item; every bind
        // sets new listeners, so a recycled row never keeps the previous item's clicks.
        final UpvotedSolutionsRecyclerView upvotedSolutionsRecyclerView = upvotedSolutionsRecyclerViews.get(position);
        holder.Bug.setText(upvotedSolutionsRecyclerView.getBug());
        holder.Crop.setText(upvotedSolutionsRecyclerView.getCrop());
        holder.Chemical.setText(upvotedSolutionsRecyclerView.getChemical());

        FirebaseStorage firebaseVegetableStorage = FirebaseStorage.getInstance();
        // Image path is the crop name plus ".jpg" under "vegetables/", e.g. crop "Tomato" gives
        // "vegetables/Tomato.jpg"; the name must match the stored file exactly.
        StorageReference storageReferenceVegetable = firebaseVegetableStorage.getReference().child("vegetables/" + upvotedSolutionsRecyclerView.getCrop() + ".jpg");
        // Glide's into() replaces any earlier load on this ImageView, so a fast-scrolled recycled
        // row ends up showing this item's image.
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(storageReferenceVegetable)
                .into(holder.CropImage);

        // Reuses the same storage instance; bug pictures live under the folder "fungicide
        // diseases/" (with a space), e.g. bug "Rust" gives "fungicide diseases/Rust.jpg".
        StorageReference storageReferenceBug = firebaseVegetableStorage.getReference().child("fungicide diseases/" + upvotedSolutionsRecyclerView.getBug() + ".jpg");
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(storageReferenceBug)
                .into(holder.BugImage);

        // The crop picture and the crop name open the same screen with the same "vegetable" extra.
        holder.CropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, CropDetailsActivity.class);
                    intent.putExtra("vegetable", upvotedSolutionsRecyclerView.getCrop());
                    // Starting an activity from a context that is not an Activity requires this
                    // flag, so the row still works whatever context the adapter was built with.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });

        holder.Crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, CropDetailsActivity.class);
                    intent.putExtra("vegetable", upvotedSolutionsRecyclerView.getCrop());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });

        // The bug picture and the bug name both open BugDetailsActivity with the bug name under
        // "bug".
        holder.BugImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, BugDetailsActivity.class);
                    intent.putExtra("bug", upvotedSolutionsRecyclerView.getBug());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });

        holder.Bug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, BugDetailsActivity.class);
                    intent.putExtra("bug", upvotedSolutionsRecyclerView.getBug());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });

        // Only the chemical name is clickable for the chemical; the row has no chemical picture.
        holder.Chemical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, ChemicalDetailsActivity.class);
                    intent.putExtra("chemical", upvotedSolutionsRecyclerView.getChemical());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });
    }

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
     * Reflects the list's current size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return upvotedSolutionsRecyclerViews.size();
    }


}
