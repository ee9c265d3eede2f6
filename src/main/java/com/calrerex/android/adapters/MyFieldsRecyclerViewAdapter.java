/*
 * Binds each of the user's saved fields to a row showing area, cloud cover, imagery date, a
 * geocoded address and two images from Firebase Storage, plus a delete button for the owner.
 * onBindViewHolder applies the stored language first, so the Geocoder built afterwards uses that
 * locale. It then loads both images from NewsFeedImages under a fixed segment and a post key made
 * from the image id. Tapping either image opens ImageSliderActivity with that key; Delete removes
 * the field from the Realtime Database and from the adapter's list.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.ImageSliderActivity;
import com.calrerex.android.recyclerviews.MyFieldsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

/**
 * The list passed in is held by reference and Delete removes items from it, so the caller's list
 * shrinks too.
 */
public class MyFieldsRecyclerViewAdapter extends RecyclerView.Adapter<MyFieldsRecyclerViewAdapter.ViewHolder>{
    private List<MyFieldsRecyclerView> myFieldsRecyclerViews;
    private Context context;
    private String uid;

    public MyFieldsRecyclerViewAdapter(List<MyFieldsRecyclerView> myFieldsRecyclerViews, Context context) {
        this.myFieldsRecyclerViews = myFieldsRecyclerViews;
        this.context = context;
    }

    @Override
    public MyFieldsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_fields_recycler_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyFieldsRecyclerViewAdapter.ViewHolder holder, int position) {
        final MyFieldsRecyclerView myFieldsRecyclerView = myFieldsRecyclerViews.get(position);

        // On a first run the read gives null: "en" is stored, and setLocale receives null and uses
        // R.string.english.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language","en");

        setLocale(language);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // User is signed in

            boolean emailVerified = user.isEmailVerified();
            uid =  user.getUid();

            // Delete shows only when the signed-in uid matches the field's owner. With nobody
            // signed in this block is skipped and Delete keeps the visibility from the row's
            // previous bind.
            if(uid.equals(myFieldsRecyclerView.getUserUID()))
            {
                holder.Delete.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.Delete.setVisibility(View.GONE);
            }
        }
        // A recycled row of a deleted field hid its layout.
        holder.SatelliteLayout.setVisibility(View.VISIBLE);



        holder.CloudCover.setText(myFieldsRecyclerView.getCloudCover());

        String AreaText = myFieldsRecyclerView.getFieldArea();
        Double Area = Double.valueOf(AreaText);
        // The stored area is divided by 100 and truncated toward zero, e.g. "250" gives 2.5 and
        // shows "2". A non-numeric string throws NumberFormatException in Double.valueOf.
        Area = Area/100;
        int Acres = Area.intValue();

        holder.FieldArea.setText(Integer.toString(Acres));

        String date = myFieldsRecyclerView.getDateOfImagery();

        // The imagery date is stored as yyyyMMdd and shown as dd-MM-yyyy
        String Year = date.substring(0,4);
        String Month = date.substring(4,6);
        String Day = date.substring(6);

        // For example "20230107" becomes "07-01-2023".
        date = Day + "-" + Month + "-" + Year;

        holder.DateOfImagery.setText(date);

        String LatitudeText = myFieldsRecyclerView.getLatitude();
        String LongitudeText = myFieldsRecyclerView.getLongitude();

        // A coordinate string that does not parse throws here, before the try block below.
        Double Latitude = Double.valueOf(LatitudeText);
        Double Longitude = Double.valueOf(LongitudeText);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();



        // Locale.getDefault() already reflects setLocale above, so the address is requested in the
        // chosen language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        // Any failure, including an empty result list, leaves the Location text empty, so a
        // recycled row shows no other field's address.
        try {
            // Asks for at most one result and shows only its first address line.
            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);

            holder.Location.setText(addresses.get(0).getAddressLine(0));
        }
        catch (Exception e)
        {
            holder.Location.setText("");
        }


        // The image id with the fixed segment appended; the same key names the storage folder and
        // goes to ImageSliderActivity.
        String post_key = myFieldsRecyclerView.getImageID() + "BpkwnSJdwHTjKhdm8ZWKJBO1HUn2";

        // Child "1" goes into TCIImage and child "0" into SatelliteImage, both from the folder
        // NewsFeedImages/<fixed segment>/<post key>.
        final StorageReference TCIReference = storageRef.child("NewsFeedImages").child("BpkwnSJdwHTjKhdm8ZWKJBO1HUn2").child(post_key).child("1");
        final StorageReference SatelliteReference = storageRef.child("NewsFeedImages").child("BpkwnSJdwHTjKhdm8ZWKJBO1HUn2").child(post_key).child("0");


        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(TCIReference)
                .into(holder.TCIImage);

        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(SatelliteReference)
                .into(holder.SatelliteImage);



        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes <userUID>/Profile2/MyFields/<imageID>. The row is hidden and the item
                // leaves the adapter's list, so the rows bound again show the fields left.
                final FirebaseDatabase database = FirebaseDatabase.getInstance("https://my-fields-db.example/");

                database.getReference().child(myFieldsRecyclerView.getUserUID()).child("Profile2").child("MyFields").child(myFieldsRecyclerView.getImageID()).setValue(null);

                holder.SatelliteLayout.setVisibility(View.GONE);
                // remove(Object) drops the first equal item; notifyDataSetChanged then rebinds
                // every row, since positions after it shift.
                myFieldsRecyclerViews.remove(myFieldsRecyclerView);
                notifyDataSetChanged();
            }
        });

        holder.TCIImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imagecount is passed as the string "2", and post_uid as the same fixed segment
                // used in the storage path. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                // context is not an Activity.
                Intent intent = new Intent(context, ImageSliderActivity.class);
                intent.putExtra("imagecount","2");
                intent.putExtra("post_uid", "BpkwnSJdwHTjKhdm8ZWKJBO1HUn2");
                intent.putExtra("post_key", post_key);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Same intent as the TCI image, so either image opens the slider for the same post.
        holder.SatelliteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageSliderActivity.class);
                intent.putExtra("imagecount","2");
                intent.putExtra("post_uid", "BpkwnSJdwHTjKhdm8ZWKJBO1HUn2");
                intent.putExtra("post_key", post_key);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reflects the removals made by Delete.
        return myFieldsRecyclerViews.size();
    }

    /**
     * Caches the views of my_fields_recycler_view; SatelliteLayout is the block that Delete hides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView FieldArea,DateOfImagery,CloudCover,Location;
        public ImageView TCIImage,SatelliteImage,Delete;
        public LinearLayout SatelliteLayout;



        public ViewHolder(View itemView) {

            super(itemView);

            FieldArea = itemView.findViewById(R.id.area);
            Location = itemView.findViewById(R.id.location);
            DateOfImagery = itemView.findViewById(R.id.imagery_date);
            CloudCover = itemView.findViewById(R.id.cloud_cover);
            TCIImage = itemView.findViewById(R.id.tci_image);
            SatelliteImage = itemView.findViewById(R.id.satellite_image);
            Delete = itemView.findViewById(R.id.delete);
            SatelliteLayout = itemView.findViewById(R.id.satellite_layout);
        }
    }

    /**
     * Sets the default locale and the resource configuration, then saves lang as My_Lang in
     * Settings. It must run before the Geocoder is built in onBindViewHolder; a null lang uses
     * R.string.english.
     */
    private void setLocale(String lang) {

        if(lang == null)
        {
            lang = context.getResources().getString(R.string.english);
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();

    }
}
