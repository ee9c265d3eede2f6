package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.AllPaidMonitoredFieldsRecyclerView;

import java.util.List;

public class AllPaidMonitoredFieldsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AllPaidMonitoredFieldsRecyclerView> allPaidMonitoredFieldsRecyclerViews;

    public AllPaidMonitoredFieldsRecyclerViewAdapter(List<AllPaidMonitoredFieldsRecyclerView> allPaidMonitoredFieldsRecyclerViews, Context context) {
        this.allPaidMonitoredFieldsRecyclerViews = allPaidMonitoredFieldsRecyclerViews;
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
        return allPaidMonitoredFieldsRecyclerViews.size();
    }
}
