package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.AdminPaymentsRecyclerView;

import java.util.List;

public class AdminPaymentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AdminPaymentsRecyclerView> adminPaymentsRecyclerViews;

    public AdminPaymentsRecyclerViewAdapter(List<AdminPaymentsRecyclerView> adminPaymentsRecyclerViews, Context context) {
        this.adminPaymentsRecyclerViews = adminPaymentsRecyclerViews;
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
        return adminPaymentsRecyclerViews.size();
    }
}
