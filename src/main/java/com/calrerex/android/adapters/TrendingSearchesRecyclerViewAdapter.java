/*
 * Binds a list of past queries to rows showing the original and translated text, the crop name and
 * the problem, each with a crop image and a problem image loaded from Firebase Storage paths built
 * from those names. Every bind applies the language saved in Paper as the app locale first.
 * Tapping a row opens MyHistorySingleItem with the problem and crop. The signed-in author sees a
 * delete icon; tapping it removes the query from the database and from the list.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.MyHistorySingleItem;
import com.calrerex.android.recyclerviews.TrendingSearchesRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class TrendingSearchesRecyclerViewAdapter extends RecyclerView.Adapter<TrendingSearchesRecyclerViewAdapter.ViewHolder> {

    private static final String DATABASE_URL = "https://farm-database.example/";

    /**
     * Held by reference, so removals made by the delete listener also change the list the caller
     * passed in.
     */
    private List<TrendingSearchesRecyclerView> trendingSearchesRecyclerViews;
    private Context context;

    public TrendingSearchesRecyclerViewAdapter(List<TrendingSearchesRecyclerView> trendingSearchesRecyclerViews, Context context) {
        this.trendingSearchesRecyclerViews = trendingSearchesRecyclerViews;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Asked, Problem, Veg, Original;
        public LinearLayout RecentSearch;
        public ImageView CropImage, BugImage, Delete;

        public ViewHolder(View itemView) {
            super(itemView);
            Asked = itemView.findViewById(R.id.my_history_query_trans);
            Original = itemView.findViewById(R.id.my_history_query);
            Veg = itemView.findViewById(R.id.my_histroy_crop_name);
            Problem = itemView.findViewById(R.id.my_histroy_bug);
            RecentSearch = itemView.findViewById(R.id.recent_search);
            CropImage = itemView.findViewById(R.id.crop_image);
            BugImage = itemView.findViewById(R.id.bug_image);
            Delete = itemView.findViewById(R.id.delete);
        }
    }

    @Override
    public TrendingSearchesRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_voicetext_searches_recycler_view, parent, false);
        return new TrendingSearchesRecyclerViewAdapter.ViewHolder(view);
    }

    private Dialog deleteDialog;
    /**
     * Set on each bind from the signed-in user and read later by the delete listener.
     */
    private String uid;
    private DatabaseReference mDatabase;

    @Override
    public void onBindViewHolder(final TrendingSearchesRecyclerViewAdapter.ViewHolder holder, int position) {

        final TrendingSearchesRecyclerView trendingSearchesRecyclerView = trendingSearchesRecyclerViews.get(position);

        // When no language is saved, "en" is stored for later binds, while this bind passes null
        // and setLocale falls back to R.string.english.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
        }

        setLocale(language);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            boolean emailVerified = user.isEmailVerified();
            uid = user.getUid();

            // Only the author of a query may delete it
            if (uid.equals(trendingSearchesRecyclerView.getPublicUserUID())) {
                holder.Delete.setVisibility(View.VISIBLE);
            } else {
                holder.Delete.setVisibility(View.GONE);
            }
        }
        // A recycled row of a deleted query hid its layout.
        holder.RecentSearch.setVisibility(View.VISIBLE);

        holder.Original.setText(trendingSearchesRecyclerView.getOriginal());
        holder.Asked.setText(trendingSearchesRecyclerView.getAsked());
        holder.Problem.setText(trendingSearchesRecyclerView.getProblem());
        holder.Veg.setText(trendingSearchesRecyclerView.getVeg());
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // toLowerCase() follows the default locale that setLocale has just set, and the lowered
        // crop name becomes vegetables/<name>.jpg.
        StorageReference cropImageRef = storage.getReference().child("vegetables/"+trendingSearchesRecyclerView.getVeg().toLowerCase()+".jpg");
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(cropImageRef)
                .into(holder.CropImage);
        // The folder name "fungicide diseases" contains a space and is part of the storage path as
        // written.
        StorageReference bugImageRef = storage.getReference().child("fungicide diseases/"+trendingSearchesRecyclerView.getProblem().toLowerCase()+".jpg");
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(bugImageRef)
                .into(holder.BugImage);
        holder.RecentSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyHistorySingleItem.class);
                intent.putExtra("bug", trendingSearchesRecyclerView.getProblem());
                intent.putExtra("vegetable", trendingSearchesRecyclerView.getVeg());
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null removes the MySuccessfulQueries child keyed by the entry's post id.
                // The local removal below does not wait for this write to finish.
                FirebaseDatabase.getInstance(DATABASE_URL).getReference().child(uid).child("MySuccessfulQueries").child(trendingSearchesRecyclerView.getPost()).setValue(null);
                // The row's layout is hidden and the item leaves the adapter's list, so the rows
                // bound again show the queries left.
                holder.RecentSearch.setVisibility(View.GONE);
                // List.remove(Object) removes the first element equal to this entry.
                trendingSearchesRecyclerViews.remove(trendingSearchesRecyclerView);
                // Removing shifts every later position, so all rows are bound again.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Changes the process default locale and the resources' configuration, then saves lang as
     * My_Lang in the private "Settings" preferences.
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
        return trendingSearchesRecyclerViews.size();
    }

}
