package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;

import java.util.List;

public class SearchNewsFeedByDiseaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DiseasePostRecyclerView> diseasePostRecyclerViews;

    public SearchNewsFeedByDiseaseRecyclerViewAdapter(List<DiseasePostRecyclerView> diseasePostRecyclerViews, Context context) {
        this.diseasePostRecyclerViews = diseasePostRecyclerViews;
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
        return diseasePostRecyclerViews.size();
    }
}
