package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.FarmersOfAnExpertRecyclerView;

import java.util.List;

public class FarmersOfAnExpertRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<FarmersOfAnExpertRecyclerView> farmersOfAnExpertRecyclerViews;

    public FarmersOfAnExpertRecyclerViewAdapter(List<FarmersOfAnExpertRecyclerView> farmersOfAnExpertRecyclerViews, Context context) {
        this.farmersOfAnExpertRecyclerViews = farmersOfAnExpertRecyclerViews;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("Not written yet");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return farmersOfAnExpertRecyclerViews.size();
    }
}
