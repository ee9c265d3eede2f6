/*
 * Shows crop items as rows with a name and a circular picture from Firebase Storage, and lets the
 * signed-in user pick one crop for a post. Each bind applies the stored language as the locale and
 * caches the user's uid in a field. A tap on either the name or the picture writes the crop name
 * to Profile2/TempPostVeg under that uid. Because setValue overwrites, that node holds only the
 * most recently tapped crop.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class CropPostRecyclerViewAdapter extends RecyclerView.Adapter<CropPostRecyclerViewAdapter.ViewHolder>{

    private List<CropPostRecyclerView> cropPostRecyclerViews;
    private Context context;
    private String photoUrl;
    private String name;
    private String uid;

    /**
     * Keeps the caller's list by reference, so later changes to it show after the adapter is
     * notified.
     */
    public CropPostRecyclerViewAdapter(List<CropPostRecyclerView> cropPostRecyclerViews, Context context) {
        this.cropPostRecyclerViews = cropPostRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public CropPostRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_post_recycler_view, parent, false);
        return new CropPostRecyclerViewAdapter.ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView VegName;
        public ImageView CropImage;

        public ViewHolder(View itemView) {
            super(itemView);
            VegName = itemView.findViewById(R.id.crop_name);
            CropImage = itemView.findViewById(R.id.crop_image);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CropPostRecyclerViewAdapter.ViewHolder holder, int position) {
        CropPostRecyclerView cropPostRecyclerView = cropPostRecyclerViews.get(position);

        // When no language is stored, "en" is saved for later binds, but this bind passes null on
        // and setLocale falls back to the english string resource.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // The tap listeners read the uid field, so it holds whatever the last bind stored and
        // stays unset when nobody is signed in, when a tap picks nothing.
        if (firebaseUser != null) {
            uid = firebaseUser.getUid();
            // Users with a photo URL take name and photo from the auth profile; others get the
            // string "null" as photo and a name read from MyProfile/Name.
            if (firebaseUser.getPhotoUrl() != null) {
                name = firebaseUser.getDisplayName();
                photoUrl = firebaseUser.getPhotoUrl().toString();
            } else {
                photoUrl = "null";
                // The answer arrives after this bind returns, and only a non-null value replaces
                // name.
                FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            name = dataSnapshot.getValue().toString();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }

        System.out.println("in here");
        holder.VegName.setText(cropPostRecyclerView.getVeg_name());

        // Re-set on each bind so a recycled holder acts on the row it now shows.
        holder.VegName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks are kept under the signed-in user; signed out, posting asks for a sign-in.
                if (uid == null)
                    return;

                // Writes the text shown in the row, which was set from veg_name above, and
                // replaces any earlier pick, e.g. tapping Corn after Tomato leaves TempPostVeg as
                // Corn.
                FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempPostVeg").setValue(holder.VegName.getText().toString());

            }
        });

        // The picture does the same write as the name, so either part of the row picks the crop.
        holder.CropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uid == null)
                    return;

                FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempPostVeg").setValue(holder.VegName.getText().toString());

            }
        });

        // The crop name becomes the Storage path, e.g. "Tomato" loads vegetables/Tomato.jpg.
        StorageReference storageRef1 = FirebaseStorage.getInstance().getReference().child("vegetables/" + cropPostRecyclerView.getVeg_name() + ".jpg");
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.CropImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Replaces Glide's default display with a circular clip of the loaded bitmap.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.CropImage.setImageDrawable(circularBitmapDrawable);
            }
        });

    }

    /**
     * Sets the code as the default locale and in the resources configuration, then stores it as
     * My_Lang in the private Settings preferences; null becomes the english string resource first.
     */
    private void setLocale(String language) {
        if (language == null)
            language = context.getResources().getString(R.string.english);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        //save data to shared preference
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }


    @Override
    public int getItemCount() {
        // Row count is the list size at the moment RecyclerView asks.
        return cropPostRecyclerViews.size();
    }
}
