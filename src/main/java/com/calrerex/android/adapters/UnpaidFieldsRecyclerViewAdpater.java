package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.UnpaidFieldsRecyclerView;

import java.util.List;

public class UnpaidFieldsRecyclerViewAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<UnpaidFieldsRecyclerView> unpaidFieldsRecyclerViews;

    public UnpaidFieldsRecyclerViewAdpater(List<UnpaidFieldsRecyclerView> unpaidFieldsRecyclerViews, Context context) {
        this.unpaidFieldsRecyclerViews = unpaidFieldsRecyclerViews;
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
        return unpaidFieldsRecyclerViews.size();
    }
}
