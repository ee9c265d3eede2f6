/*
 * Binds each VegDatabaseRecyclerView's name to the row's text and makes that text open
 * CropDetailsActivity. The name is both what is shown and what is passed on, under the extra key
 * "vegetable". The details screen thus gets the same string the user tapped.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.recyclerviews.VegDatabaseRecyclerView;

import java.util.List;

/**
 * Lists crops by name; a crop opens its details.
 */
public class VegDatabaseRecyclerViewAdapter extends RecyclerView.Adapter<VegDatabaseRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as passed in; binding and getItemCount read it directly, so its size sets the row
     * count.
     */
    private List<VegDatabaseRecyclerView> vegDatabaseRecyclerViews;
    private Context context;

    public VegDatabaseRecyclerViewAdapter(List<VegDatabaseRecyclerView> vegDatabaseRecyclerViews, Context context) {
        this.vegDatabaseRecyclerViews = vegDatabaseRecyclerViews;
        this.context = context;
    }

    @Override
    public VegDatabaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.veg_database_recycler_view, parent, false);
        return new VegDatabaseRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VegDatabaseRecyclerView vegDatabaseRecyclerView = vegDatabaseRecyclerViews.get(position);
        holder.VegName.setText(vegDatabaseRecyclerView.getVeg_name());
        // Only the name view takes the click. A new listener per bind captures this row's item, so
        // a recycled holder opens the crop it now shows.
        holder.VegName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CropDetailsActivity.class);
                intent.putExtra("vegetable", vegDatabaseRecyclerView.getVeg_name());
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. With it set, the start works whatever kind of context
                // the adapter was given.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vegDatabaseRecyclerViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView VegName;

        public ViewHolder(View itemView) {
            super(itemView);
            VegName = itemView.findViewById(R.id.veg_name);
        }
    }
}
