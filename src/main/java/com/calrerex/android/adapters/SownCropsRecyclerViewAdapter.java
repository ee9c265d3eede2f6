/*
 * Binds a list of sown-crop entries to rows that show the field owner's name and round photo,
 * address, date, area, the latest satellite date and an NDVI image loaded from Firebase Storage.
 * The adapter is also its own LocationListener: the constructor registers it for network location
 * updates, and each update writes the device's coordinates under the signed-in user's Profile2
 * node. Every bind reads the saved language from Paper and applies it as the app locale before
 * filling the row. Tapping a row stores the field's key as ShowField in the current user's
 * Profile2 and opens MonitoredFieldDetails with the field owner's uid.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.recyclerviews.SownCropsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

/**
 * Passed as `this` to requestLocationUpdates in getLocation, so the four LocationListener
 * callbacks below run for that registration.
 */
public class SownCropsRecyclerViewAdapter extends RecyclerView.Adapter<SownCropsRecyclerViewAdapter.ViewHolder> implements LocationListener{

    private static final String DATABASE_URL = "https://farm-database.example/";

    /**
     * Held by reference, so getItemCount and onBindViewHolder always read the caller's current
     * list.
     */
    private List<SownCropsRecyclerView> sowncropsrecyclerviews;
    private Context context;

    @Override
    public void onLocationChanged(Location location) {
        // Stored in the lat and longt fields, which are shared with the rest of the adapter.
        lat = location.getLatitude();
        longt = location.getLongitude();

        // The uid field is refreshed only when a user is signed in; otherwise the value from an
        // earlier callback or bind stays in use.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();

        }
        // Latitude and Longitude are two separate setValue writes, each going to its own child of
        // Profile2.
        FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(uid).child("Profile2").child("Latitude").setValue(lat);
        FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(uid).child("Profile2").child("Longitude").setValue(longt);

        // Any exception from the Geocoder lookup is caught and ignored, so it cannot escape the
        // location callback.
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),1);
        } catch (Exception e) {

        }


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
        // Runs when the network provider used in getLocation is turned off, and asks the user to
        // switch location on.
        Toast.makeText(context, context.getResources().getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
    }

    /**
     * Location updates start as soon as the adapter is built, so the context must already be able
     * to supply LOCATION_SERVICE.
     */
    public SownCropsRecyclerViewAdapter(List<SownCropsRecyclerView> sowncropsrecyclerviews, Context context) {
        this.sowncropsrecyclerviews = sowncropsrecyclerviews;
        this.context = context;
        getLocation();
    }

    /**
     * Looks up each row's views once per inflated row. NameReference and NameListener remember the
     * live name subscription so that the next bind can detach it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Name, Crop, Date, Area, Address, LikeCount, Lat, Longt;
        public ImageView Sower, Like, CropImage;
        public LinearLayout SownLayout;
        private LinearLayout CropsLayout;
        private TextView LatestSatelliteDate;
        private DatabaseReference NameReference;
        private ValueEventListener NameListener;

        public ViewHolder(View itemView) {
            super(itemView);
            Name = itemView.findViewById(R.id.name);
            Address = itemView.findViewById(R.id.address);
            Crop = itemView.findViewById(R.id.crop);
            Date = itemView.findViewById(R.id.date);
            Area = itemView.findViewById(R.id.area);
            Sower = itemView.findViewById(R.id.sower_image);
            LikeCount = itemView.findViewById(R.id.like_count);
            Like = itemView.findViewById(R.id.like);
            Lat = itemView.findViewById(R.id.lat);
            Longt = itemView.findViewById(R.id.longt);
            SownLayout = itemView.findViewById(R.id.sown_layout);
            CropImage = itemView.findViewById(R.id.crop_image);
            LatestSatelliteDate= itemView.findViewById(R.id.latest_day);
            CropsLayout = itemView.findViewById(R.id.field_crops_layout);
        }
    }

    @Override
    public SownCropsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's XML layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sown_crops_recycler_view, parent, false);
        return new SownCropsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SownCropsRecyclerViewAdapter.ViewHolder holder, int position) {

        // A one-element array lets the anonymous listener store the name, since captured locals
        // must be effectively final.
        final String[] fullname = new String[1];

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();

        }

        final SownCropsRecyclerView sownCropsRecyclerView = sowncropsrecyclerviews.get(position);

        // When no language is saved, "en" is stored for later binds, but this bind passes null and
        // setLocale falls back to R.string.english.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
        }

        setLocale(language);


        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Storage path is PaidMonitoredFields/<owner uid>/<field key>/<latest date>/ndvi, built
        // from the raw latest date before it is reformatted at the end of this method.
        StorageReference ndviImageRef = storage.getReference().child("PaidMonitoredFields/"+sownCropsRecyclerView.getUID()+"/"+sownCropsRecyclerView.getSownCropKey()+"/"+sownCropsRecyclerView.getLatestDate()+"/ndvi");
        // FirebaseImageLoader lets Glide load straight from a StorageReference.
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(ndviImageRef)
                .into(holder.CropImage);

        holder.Address.setText(sownCropsRecyclerView.getAddress());


        // A recycled row stops following the name of the owner it showed before.
        if (holder.NameListener != null)
            holder.NameReference.removeEventListener(holder.NameListener);
        holder.NameListener = null;
        // An entry without its own name takes the owner's name from MyProfile/Name in the
        // database.
        if (sownCropsRecyclerView.getName() == null) {
            // addValueEventListener stays registered and rewrites this holder's Name on every
            // later change of MyProfile/Name, not just once, until the holder is bound again.
            holder.NameReference = FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(sownCropsRecyclerView.getUID()).child("MyProfile").child("Name");
            holder.NameListener = holder.NameReference.addValueEventListener
                    (new ValueEventListener() {
                         @Override
                         public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                             // A missing value leaves the Name text as it is.
                             if (dataSnapshot.getValue() != null) {
                                 fullname[0] = dataSnapshot.getValue().toString();
                                 holder.Name.setText(fullname[0]);
                             }


                         }

                         @Override
                         public void onCancelled(@NonNull DatabaseError databaseError) {

                         }
                     });
        }
        else {
            holder.Name.setText(sownCropsRecyclerView.getName());
        }
        System.out.println("UIWI: "+ sownCropsRecyclerView.getURI());
        // An entry without a photo URI gets a default image from a fixed URL. Either way the
        // bitmap is centre-cropped and shown in a circle.
        if (sownCropsRecyclerView.getURI() == null) {
            FirebaseStorage storage1 = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            Glide.with(context).load("https://cdn.pixabay.com/photo/2018/07/20/12/25/farmer-3550548_960_720.png").asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.Sower) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Overriding setResource puts the circular drawable in place of the plain
                    // bitmap Glide would set.
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.Sower.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        else {
            Glide.with(context).load(sownCropsRecyclerView.getURI()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.Sower) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.Sower.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        // The crops layout, Like icon and like count are hidden on every bind, so recycled rows
        // never show them.
        holder.CropsLayout.setVisibility(View.GONE);
        holder.Date.setText(sownCropsRecyclerView.getDate());
        holder.Area.setText(sownCropsRecyclerView.getArea());
        holder.Address.setText(sownCropsRecyclerView.getAddress());

        // Each bind replaces the row's click listener, so a tap opens the entry that is bound to
        // the row at that moment.
        holder.SownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowField is written before the activity starts, and setting PlayAudio to null
                // deletes that child.
                FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(user.getUid()).child("Profile2").child("ShowField").setValue(sownCropsRecyclerView.getSownCropKey());
                FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(user.getUid()).child("Profile2").child("PlayAudio").setValue(null);
                Intent intent = new Intent(context, MonitoredFieldDetails.class);
                intent.putExtra("uid", sownCropsRecyclerView.getUID());
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.Like.setVisibility(View.GONE);
        holder.LikeCount.setVisibility(View.GONE);

        // Numeric dates come as yyyyMMdd and are shown as dd-MM-yyyy
        String latest = sownCropsRecyclerView.getLatestDate();
        // Only strings that parse as an int are reformatted, for example "12345678" becomes
        // "78-56-1234". Any other text, including digit strings beyond int range, is shown
        // unchanged.
        try{
            int id = Integer.parseInt(latest);
            String year= latest.substring(0, 4);
            String month = latest.substring(4, 6);
            String day = latest.substring(6);
            latest = day+"-"+month+"-"+year;
        }
        catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        holder.LatestSatelliteDate.setText(latest);

    }

    /**
     * Changes the process default locale and the resources' configuration, then saves lang as
     * My_Lang in the private "Settings" preferences; apply() writes asynchronously.
     */
    private void setLocale(String lang) {
        if (lang == null) {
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


    @Override
    public int getItemCount() {
        return sowncropsrecyclerviews.size();
    }

    /**
     * Asks the network provider for updates at most every 5000 ms and 5 m of movement. Without
     * location permission the SecurityException is printed and no updates are registered.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        }
        catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    private LocationManager locationManager;
    private String uid;
    private Double lat, longt;
    private LocationListener locationListener;


    // Haversine distance in kilometres
    private static double distance(double lat, double lng, double lat2, double lon2, String unit) {
        // With a as the haversine of the central angle, c = 2·atan2(√a, √(1−a)) is that angle in
        // radians, and multiplying by the Earth radius 6371 gives kilometres. Two points 1° of
        // latitude apart on one meridian give a ≈ 7.6e-5, c ≈ 0.01745 and d ≈ 111.2.
        double unitR = 6371;
        double dlat = lat2;
        double dlng = lon2;
        System.out.println("lato "+lon2+" - "+lng);
        double a = Math.sin(Math.toRadians((dlat - lat) / 2)) * Math.sin(Math.toRadians((dlat - lat) / 2))
                + Math.cos(Math.toRadians(lat))* Math.cos(Math.toRadians(dlat)) * Math.sin(Math.toRadians((dlng - lng) / 2)) * Math.sin(Math.toRadians((dlng - lng) / 2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = unitR * c;
        System.out.println("lato "+a+" - "+c+"- "+d);
        return d;
    }

}
