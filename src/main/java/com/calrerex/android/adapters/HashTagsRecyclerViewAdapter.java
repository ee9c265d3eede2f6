/*
 * Shows crop hashtags as tappable text rows, and tapping one opens a news feed search for that
 * crop. Each bind applies the stored language, then reads the signed-in Firebase user into the
 * uid, name and photoUrl fields. The display name may arrive later from a single database read.
 * Rows share one set of these user fields.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.activities.SearchByCropNewsFeedActivity;
import com.calrerex.android.recyclerviews.HashTagsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class HashTagsRecyclerViewAdapter extends RecyclerView.Adapter<HashTagsRecyclerViewAdapter.ViewHolder> {

    /**
     * These are overwritten on each bind from the current Firebase user. name can also change
     * later, when the async database read completes.
     */
    private String uid, photoUrl, name;
    private Context context;
    /**
     * Backing list, indexed by adapter position and sized in getItemCount.
     */
    private List<HashTagsRecyclerView> hashTagsRecyclerViews;

    public HashTagsRecyclerViewAdapter(List<HashTagsRecyclerView> hashTagsRecyclerViews, Context context){
        this.hashTagsRecyclerViews = hashTagsRecyclerViews;
        this.context = context;
    }

    /**
     * Each row holds one text view, which shows the tag and also handles the tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView HashTag;

        public ViewHolder(@NonNull View itemView){
            super(itemView);
            HashTag = itemView.findViewById(R.id.hashtag);
        }
    }

    @NonNull
    @Override
    public HashTagsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtags_recycler_view, parent, false);

        return new HashTagsRecyclerViewAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull HashTagsRecyclerViewAdapter.ViewHolder holder, final int position) {
        final HashTagsRecyclerView hashTagsRecyclerView = hashTagsRecyclerViews.get(position);

        // Paper is initialised before reading the stored language, and this repeats on every bind.
        Paper.init(context);
        String language = Paper.book().read("language");

        // On first run "en" is saved for later binds. The current bind passes null, and setLocale
        // falls back to R.string.english.
        if (language == null){
            Paper.book().write("language", "en");
        }

        setLocale(language);

        //Setup user details

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        if (currentUser != null){

            // Set only when a user is signed in. Otherwise it keeps its earlier value, or null.
            uid = currentUser.getUid();

            if (currentUser.getPhotoUrl() != null) {
                name = currentUser.getDisplayName();
                photoUrl = currentUser.getPhotoUrl().toString();
            }else {
                // With no photo URL, the name is read once from <uid>/MyProfile/Name. The callback
                // sets the field after this method has returned, and a cancelled read leaves it
                // unchanged.
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid)
                        .child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            name = dataSnapshot.getValue().toString();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }

        System.out.println("in here");

        // The leading space and # are added only for display, and the click sends the bare tag.
        // For example, a stored "maize" shows as " #maize" and passes "maize" as the crop extra.
        holder.HashTag.setText(" #" + hashTagsRecyclerView.getHashtag());

        holder.HashTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(context, SearchByCropNewsFeedActivity.class);
                open.putExtra("crop", hashTagsRecyclerView.getHashtag());
                // setFlags replaces any existing flags with NEW_TASK alone. NEW_TASK is needed
                // when the context is not an Activity.
                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        });


    }

    /**
     * Applies the language code to the default locale and the resource configuration, then stores
     * it under My_Lang in Settings. A null code falls back to R.string.english.
     */
    private void setLocale(String language) {

        if(language == null)
            language = context.getResources().getString(R.string.english);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        // Updating Configuration
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    @Override
    public int getItemCount() {
        return hashTagsRecyclerViews.size();
    }
}
