/*
 * Lists shared database entries, each row naming a user, a crop, a bug and a chemical with its
 * active ingredient, formulation and dilution, and routes taps to detail screens. A bind applies
 * the stored language as the locale and fills the text views from the row's item. It also loads
 * the user's photo as a circle and the crop and bug pictures from Firebase Storage by name. Taps
 * on the crop card, bug card and chemical text open the matching details screen with that value as
 * an extra. The user name or photo opens the poster's public profile.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.recyclerviews.DataBaseSharesRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class DataBaseSharesRecyclerViewAdapter extends RecyclerView.Adapter<DataBaseSharesRecyclerViewAdapter.ViewHolder> {

    /**
     * Held as passed to the constructor, so the caller's changes appear after the adapter is
     * notified.
     */
    private List<DataBaseSharesRecyclerView> dataBaseSharesRecyclerViews;
    private Context context;

    public DataBaseSharesRecyclerViewAdapter(List<DataBaseSharesRecyclerView> dataBaseSharesRecyclerViews, Context context) {
        this.dataBaseSharesRecyclerViews = dataBaseSharesRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public DataBaseSharesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.database_shares_recycler_view, parent, false);
        return new DataBaseSharesRecyclerViewAdapter.ViewHolder(v);
    }

    /**
     * Looks up all thirteen row views once per holder, so rebinds only set content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public CardView CropCard;
        public CardView BugCard;
        public  ImageView UserImage;
        public  TextView UserName;
        public TextView TextPost;
        public ImageView CropImage;
        public TextView Veg;
        public TextView Bug;
        public ImageView BugImage;
        public TextView Chemical;
        public TextView AI;
        public TextView Formulation;
        public TextView Dilution;

        public ViewHolder(View itemView) {
            super(itemView);
            CropCard = itemView.findViewById(R.id.crop_card);
            BugCard = itemView.findViewById(R.id.bug_card);
            UserImage = itemView.findViewById(R.id.creator_image);
            UserName = itemView.findViewById(R.id.creator_name);
            TextPost = itemView.findViewById(R.id.recent_db_activity_text);
            CropImage = itemView.findViewById(R.id.crop_image_bug_details_activity);
            Veg = itemView.findViewById(R.id.crop_name_db);
            Bug = itemView.findViewById(R.id.crop_bug_details_activity);
            BugImage = itemView.findViewById(R.id.bug_image_bug_details_activity);
            Chemical = itemView.findViewById(R.id.chemical_bug_details_activity);
            AI = itemView.findViewById(R.id.ai_bug_details_activity);
            Formulation = itemView.findViewById(R.id.formulation_bug_details_activity);
            Dilution = itemView.findViewById(R.id.dilution_bug_details_activity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DataBaseSharesRecyclerViewAdapter.ViewHolder holder, int position) {
        DataBaseSharesRecyclerView dataBaseSharesRecyclerView = dataBaseSharesRecyclerViews.get(position);

        // When no language is stored, "en" is saved for later binds, while this bind passes null
        // on and setLocale falls back to the english string resource.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");

        setLocale(language);

        // Text fields are copied one to one from the item; AI, Formulation and Dilution only
        // display values and get no tap listener.
        holder.Dilution.setText(dataBaseSharesRecyclerView.getDilution());
        holder.Formulation.setText(dataBaseSharesRecyclerView.getFormulation());
        holder.AI.setText(dataBaseSharesRecyclerView.getAI());
        holder.Chemical.setText(dataBaseSharesRecyclerView.getChemical());
        holder.Bug.setText(dataBaseSharesRecyclerView.getBug());
        holder.Veg.setText(dataBaseSharesRecyclerView.getVeg());
        // The post text and the user name show the same "<name> <midText1>" joined by one space;
        // Java string joining turns a null part into the text null.
        holder.TextPost.setText(dataBaseSharesRecyclerView.getName() + " " + dataBaseSharesRecyclerView.getMidText1());
        holder.UserName.setText(dataBaseSharesRecyclerView.getName() + " " + dataBaseSharesRecyclerView.getMidText1());
        // The photo URI goes through Glide's default loaders, unlike the Storage images below, and
        // the setResource override draws it clipped to a circle.
        Glide.with(context).load(dataBaseSharesRecyclerView.getPhotoURI()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.UserImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.UserImage.setImageDrawable(circularBitmapDrawable);
            }
        });
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        // The crop picture path comes from the crop name, e.g. "Tomato" gives
        // vegetables/Tomato.jpg.
        StorageReference storageRef1 = firebaseStorage.getReference().child("vegetables/" + dataBaseSharesRecyclerView.getVeg() + ".jpg");
        // No centerCrop or circle here, so the picture follows the ImageView's own scale type.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef1).into(holder.CropImage);
        // Bug pictures sit in a folder whose name holds a space, e.g. a bug named "Rust" loads
        // fungicide diseases/Rust.jpg.
        StorageReference storageRef2 = firebaseStorage.getReference().child("fungicide diseases/" + dataBaseSharesRecyclerView.getBug() + ".jpg");
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef2).into(holder.BugImage);

        // Listeners are re-set on each bind and capture this row's item, so a recycled holder
        // opens the screen for the row it now shows.
        holder.CropCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK lets these taps start screens from the application context too.
                Intent i = new Intent(context, CropDetailsActivity.class);
                // Passes the crop name under the key "vegetable".
                i.putExtra("vegetable", dataBaseSharesRecyclerView.getVeg());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Same pattern as the crop card, with the bug name under the key "bug".
        holder.BugCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, BugDetailsActivity.class);
                i.putExtra("bug", dataBaseSharesRecyclerView.getBug());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // The chemical text itself is the tap target, and its value goes under the key "chemical".
        holder.Chemical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChemicalDetailsActivity.class);
                i.putExtra("chemical", dataBaseSharesRecyclerView.getChemical());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Builds the profile intent from this row's item, carrying the poster's uid, name and
        // photo URI as three extras.
        holder.UserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PublicProfileActivity.class);
                i.putExtra("public_user_uid", dataBaseSharesRecyclerView.getUID());
                i.putExtra("public_user_name", dataBaseSharesRecyclerView.getName());
                i.putExtra("public_user_uri", dataBaseSharesRecyclerView.getPhotoURI());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Repeats the name tap, so the photo is a second way into the same profile.
        holder.UserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PublicProfileActivity.class);
                i.putExtra("public_user_uid", dataBaseSharesRecyclerView.getUID());
                i.putExtra("public_user_name", dataBaseSharesRecyclerView.getName());
                i.putExtra("public_user_uri", dataBaseSharesRecyclerView.getPhotoURI());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

    }

    /**
     * Applies the code as the default locale and in the resources configuration, then stores it as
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
        return dataBaseSharesRecyclerViews.size();
    }

}
