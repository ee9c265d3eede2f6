package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.BugDatabaseRecyclerView;

import java.util.List;

public class BugDatabaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<BugDatabaseRecyclerView> bugDatabaseRecyclerViews;

    public BugDatabaseRecyclerViewAdapter(List<BugDatabaseRecyclerView> bugDatabaseRecyclerViews, Context context) {
        this.bugDatabaseRecyclerViews = bugDatabaseRecyclerViews;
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
        return bugDatabaseRecyclerViews.size();
    }
}
