/*
 * Shows crop items as rows with a name and a circular picture from Firebase Storage, and turns a
 * tap on the name into a toggle of that crop as a hashtag for the signed-in user. Every bind first
 * applies the stored language as the app locale, then caches the user's uid in a field that the
 * tap listener reads later, so a tap uses the uid from the most recent bind. A tap reads the
 * user's Profile2/TempHashtags/<crop> flag. A present flag is deleted and " #<crop>" is cut from
 * Profile2/TempHashtagsText; an absent one is set to "yes" and " #<crop>" is appended to that
 * text.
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

public class CropHashRecyclerViewAdapter extends RecyclerView.Adapter<CropHashRecyclerViewAdapter.ViewHolder>{

    /**
     * Held by reference as passed to the constructor, so changes the caller makes to this list
     * show here once the adapter is notified; bind positions index straight into it.
     */
    private List<CropPostRecyclerView> cropPostRecyclerViews;
    private Context context;
    private String photoUrl;
    private String name;
    /**
     * Set on each bind while someone is signed in and not cleared anywhere here, so it keeps the
     * last signed-in user's id; the tap listeners read it when the tap happens, not when they were
     * created.
     */
    private String uid;

    public CropHashRecyclerViewAdapter(List<CropPostRecyclerView> cropPostRecyclerViews, Context context) {
        this.cropPostRecyclerViews = cropPostRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public CropHashRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the list itself; passing
        // the parent still lets the row layout's layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_post_recycler_view, parent, false);
        return new CropHashRecyclerViewAdapter.ViewHolder(v);
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; it looks up the two views once
     * so later binds only set their content.
     */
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
    public void onBindViewHolder(@NonNull CropHashRecyclerViewAdapter.ViewHolder holder, int position) {
        CropPostRecyclerView cropPostRecyclerView = cropPostRecyclerViews.get(position);

        // Paper is initialised on every bind before the read. When no language is stored yet, "en"
        // is written for later binds, while this bind still passes null on and setLocale falls
        // back to the R.string.english resource.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            uid = firebaseUser.getUid();
            // A user with a photo URL takes name and photo from the auth profile; one without gets
            // the literal string "null" as photo and has the name fetched from MyProfile/Name
            // under the uid.
            if (firebaseUser.getPhotoUrl() != null) {
                name = firebaseUser.getDisplayName();
                photoUrl = firebaseUser.getPhotoUrl().toString();
            } else {
                photoUrl = "null";
                // The single read answers asynchronously, after this bind has returned, and only a
                // non-null value replaces name; a cancelled read leaves name as it was.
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
        // The same veg_name drives the row text, the Storage path and the hashtag key, so all
        // three depend on the crop being spelled the same way.
        holder.VegName.setText(cropPostRecyclerView.getVeg_name());

        // The path is built from the crop name, e.g. "Tomato" gives vegetables/Tomato.jpg, so the
        // Storage file must carry that exact name with a .jpg extension.
        StorageReference storageRef1 = FirebaseStorage.getInstance().getReference().child("vegetables/" + cropPostRecyclerView.getVeg_name() + ".jpg");
        // FirebaseImageLoader lets Glide fetch a StorageReference; asBitmap makes the result a
        // Bitmap, which the BitmapImageViewTarget and its setResource override below work with.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.CropImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource swaps Glide's default bitmap display for a drawable
                // clipped to a circle.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.CropImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // Set again on every bind, which replaces the listener a recycled holder carried from an
        // earlier row; it captures this row's item.
        holder.VegName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks are kept under the signed-in user; signed out, posting asks for a sign-in.
                if (uid == null)
                    return;

                // Reading the flag first decides the direction of the toggle: a tap on Tomato with
                // no TempHashtags/Tomato node adds it, and a second tap removes it.
                FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtags").child(cropPostRecyclerView.getVeg_name()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            // setValue(null) deletes the flag node, so the next tap takes the add
                            // branch.
                            FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtags").child(cropPostRecyclerView.getVeg_name()).setValue(null);
                            FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        String value = dataSnapshot.getValue().toString() ;
                                        // String.replace drops every occurrence of " #<crop>",
                                        // e.g. " #Corn #Tomato" with Tomato removed gives "
                                        // #Corn".
                                        value = value.replace(" #" + cropPostRecyclerView.getVeg_name(), "");
                                        FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").setValue(value);
                                    } else {
                                        String value = " #" + cropPostRecyclerView.getVeg_name();
                                        FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").setValue(value);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } else {
                            // The flag and the text are two separate writes; the text is read
                            // fresh rather than rebuilt from the flags.
                            FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtags").child(cropPostRecyclerView.getVeg_name()).setValue("yes");
                            FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        // Appends with a leading space, e.g. " #Corn" plus Tomato
                                        // gives " #Corn #Tomato", which is the same " #<crop>"
                                        // pattern the removal branch cuts out.
                                        String value = dataSnapshot.getValue().toString() + " #" + cropPostRecyclerView.getVeg_name();
                                        FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").setValue(value);
                                    } else {
                                        // The first pick starts the text, keeping the leading
                                        // space so a later removal still matches it.
                                        String value = " #" + cropPostRecyclerView.getVeg_name();
                                        FirebaseDatabase.getInstance("https://crop-db.example/").getReference().child(uid).child("Profile2").child("TempHashtagsText").setValue(value);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * Applies the language code as both the JVM default locale and the resources configuration,
     * then persists it; a null code is first replaced by the english string resource.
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
        // apply writes in the background, so the saved value may reach disk after this method
        // returns.
        editor.apply();
    }


    @Override
    public int getItemCount() {
        // Row count is the list size at the moment RecyclerView asks.
        return cropPostRecyclerViews.size();
    }
}
