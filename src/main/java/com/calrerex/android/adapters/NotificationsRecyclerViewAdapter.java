package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.NotificationsRecyclerView;

import java.util.List;

public class NotificationsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<NotificationsRecyclerView> notificationsRecyclerViews;

    public NotificationsRecyclerViewAdapter(List<NotificationsRecyclerView> notificationsRecyclerViews, Context context) {
        this.notificationsRecyclerViews = notificationsRecyclerViews;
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
        return notificationsRecyclerViews.size();
    }
}
