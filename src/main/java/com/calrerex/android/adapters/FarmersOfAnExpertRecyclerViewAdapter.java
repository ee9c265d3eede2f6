/*
 * Shows one card per farmer of an expert, each with the farmer's name and a nested list of that
 * farmer's fields. onBindViewHolder writes the uid into the name view at once, then starts a
 * one-time read of the Name under that uid's MyProfile node and swaps the uid for the name when a
 * value arrives. Each card then gets a new vertical layout manager and a new
 * IndividualFieldRecyclerViewAdapter over the farmer's field list.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.FarmersOfAnExpertRecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

/**
 * One card per farmer of the expert: the farmer's name and fields, as rows that open
 * MonitoredFieldDetails.
 */
public class FarmersOfAnExpertRecyclerViewAdapter extends RecyclerView.Adapter<FarmersOfAnExpertRecyclerViewAdapter.ViewHolder> {

    /**
     * Final reference to the caller's list; only read here, and its size is the card count.
     */
    private final List<FarmersOfAnExpertRecyclerView> farmersOfAnExpertRecyclerViews;
    private Context context;

    public FarmersOfAnExpertRecyclerViewAdapter(List<FarmersOfAnExpertRecyclerView> farmersOfAnExpertRecyclerViews, Context context) {
        this.farmersOfAnExpertRecyclerViews = farmersOfAnExpertRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public FarmersOfAnExpertRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.farmers_of_an_expert_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FarmersOfAnExpertRecyclerViewAdapter.ViewHolder holder, int position) {
        final FarmersOfAnExpertRecyclerView farmersOfAnExpertRecyclerView = farmersOfAnExpertRecyclerViews.get(position);

        // The farmer's name is read from the profile; the uid shows until it arrives.
        holder.UserName.setText(farmersOfAnExpertRecyclerView.getUserUID());
        // A single-value listener reads once and stops, so a name changed later shows only after
        // the card is bound again.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(farmersOfAnExpertRecyclerView.getUserUID())
                .child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing name leaves the uid in the view.
                if (dataSnapshot.getValue() != null)
                    holder.UserName.setText(dataSnapshot.getValue().toString());
            }

            // Read errors are ignored, so the uid stays shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // The layout manager and nested adapter are made anew on every bind, replacing those left
        // from the holder's previous farmer.
        holder.IndividualFields.setLayoutManager(new LinearLayoutManager(context));
        holder.IndividualFields.setAdapter(new IndividualFieldRecyclerViewAdapter(farmersOfAnExpertRecyclerView.getIndividualFieldRecyclerViews(), context));
    }

    @Override
    public int getItemCount() {
        return farmersOfAnExpertRecyclerViews.size();
    }

    /**
     * Holds the name view and the nested field list, found once per inflated card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView UserName;
        public RecyclerView IndividualFields;

        public ViewHolder(View itemView) {
            super(itemView);
            UserName = itemView.findViewById(R.id.user_name);
            IndividualFields = itemView.findViewById(R.id.individual_fields_recycler_view);
        }
    }
}
