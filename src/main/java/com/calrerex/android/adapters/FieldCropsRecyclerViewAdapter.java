/*
 * Binds one row per crop of a field, showing the crop name, a circular crop image from Firebase
 * Storage, and a background that marks whether the crop is selected. When the signed-in user's UID
 * matches the row's field UID, tapping the row toggles the selection. The toggle writes "yes" or
 * null under PaidMonitoredFields/PMF/<fieldUID>/<fieldID>/FieldCrops/<crop name without spaces>
 * and swaps the background between popup_style7 (selected) and popup_style8 (not selected). The
 * toggle state lives in a one-element array made on each bind, which the click listener shares.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.FieldCropsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;
import java.util.Locale;

public class FieldCropsRecyclerViewAdapter extends RecyclerView.Adapter<FieldCropsRecyclerViewAdapter.ViewHolder> {
    /**
     * Backing list: a position indexes it directly and its size is the item count, so the adapter
     * must be notified after the list changes.
     */
    private List<FieldCropsRecyclerView> fieldCropsRecyclerViews;
    /**
     * Supplies resources, drawables and the Glide request scope for every row.
     */
    private Context context;
    private String name, photoUrl, uid;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it are seen
     * here.
     */
    public  FieldCropsRecyclerViewAdapter(List<FieldCropsRecyclerView> fieldCropsRecyclerViews, Context context){
        this.fieldCropsRecyclerViews = fieldCropsRecyclerViews;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.field_crops_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final FieldCropsRecyclerView fieldCropsRecyclerView = fieldCropsRecyclerViews.get(position);

        // A signed-in user is a precondition, since the UID is read straight from
        // getCurrentUser().
        FirebaseUser fbuser = FirebaseAuth.getInstance().getCurrentUser();
        final String myUID = fbuser.getUid();

        holder.VegName.setText(fieldCropsRecyclerView.getVeg_name());
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, flip the state across taps. From 0, the first tap sets 1 and writes "yes",
        // and the second sets 0 and writes null. The item's own getaFieldCrop value is not
        // changed, so a rebind starts again from it.
        final int[] aFieldCrop = {fieldCropsRecyclerView.getaFieldCrop()};

        //check FieldCrop of user
        if (aFieldCrop[0] == 0){ //If user doesn't Field Crop
            // 0 means not selected and gets popup_style8; any other value gets popup_style7.
            holder.FieldCropLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style8));
        }
        else{
            holder.FieldCropLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style7));
        }

        holder.FieldCropLinearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // Prints both UIDs to standard output on every tap.
                System.out.println("Myudi: " + myUID + " uuid" + fieldCropsRecyclerView.getFieldUID());


                // Only the field's owner can toggle; a tap from any other user does nothing.
                if(myUID.equals(fieldCropsRecyclerView.getFieldUID())) {

                    // Spaces are stripped to form the database key, so "Sweet Corn" becomes
                    // "SweetCorn".
                    String CropName = fieldCropsRecyclerView.getVeg_name().replace(" ", "");
                    System.out.println("yyY: " + fieldCropsRecyclerView.getFieldUID() + " " + aFieldCrop[0] + " "+ CropName);
                    //check the latest status of Field Crop

                    if (aFieldCrop[0] == 0){ //If user doesn't Field Crop

                        // Local state flips before the write, so the next tap goes the other way
                        // whatever the write's outcome.
                        aFieldCrop[0] = 1;

                        // setValue runs asynchronously and its result is not awaited; the
                        // background changes at once.
                        FirebaseDatabase.getInstance("https://YOUR-FIELDS-DATABASE.firebaseio.com/").getReference()
                                .child("PaidMonitoredFields").child("PMF")
                                .child(fieldCropsRecyclerView.getFieldUID()).child(fieldCropsRecyclerView.getFieldID())
                                .child("FieldCrops").child(CropName).setValue("yes");
                        holder.FieldCropLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style7));

                    } else {
                        //if the Field Crop is set in DB
                        //remove it

                        aFieldCrop[0] = 0;

                        // Writing null deletes the crop's key under FieldCrops.
                        FirebaseDatabase.getInstance("https://YOUR-FIELDS-DATABASE.firebaseio.com/").getReference().child("PaidMonitoredFields").child("PMF")
                                .child(fieldCropsRecyclerView.getFieldUID()).child(fieldCropsRecyclerView.getFieldID())
                                .child("FieldCrops").child(CropName).setValue(null);
                        holder.FieldCropLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style8));

                    }




                }


            }
        });


        //Crop Image
        StorageReference storageReference =
                FirebaseStorage.getInstance().getReference().child("vegetables/"+fieldCropsRecyclerView.getVeg_name()+".jpg");
        // we are using Firebase for storing our images
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(storageReference)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.CropImage){
                    // Overridden so the center-cropped bitmap is wrapped in a circular drawable
                    // instead of being set directly. The image path uses the unstripped crop name,
                    // spaces included.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.CropImage.setImageDrawable(circularBitmapDrawable);
                    }
                });


    }


    /**
     * A null lang falls back to the english string resource. The method sets the JVM default
     * locale, updates the resource configuration, and stores the code as "My_Lang" in "Settings";
     * apply() writes in the background.
     */
    private void setLocale(String lang) {
        if (lang == null) {
            lang = context.getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    @Override
    public int getItemCount() {
        return fieldCropsRecyclerViews.size();
    }

    /**
     * Caches the row's three views once, so binds skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout FieldCropLinearLayout;
        public TextView VegName;
        public ImageView CropImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            FieldCropLinearLayout = itemView.findViewById(R.id.field_crop_linear_layout);
            VegName = itemView.findViewById(R.id.crop_name);
            CropImage = itemView.findViewById(R.id.crop_image);


        }
    }
}
