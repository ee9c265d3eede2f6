package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.AllPeopleRecyclerView;

import java.util.List;

public class AllPeopleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AllPeopleRecyclerView> allPeopleRecyclerViews;

    public AllPeopleRecyclerViewAdapter(List<AllPeopleRecyclerView> allPeopleRecyclerViews, Context context) {
        this.allPeopleRecyclerViews = allPeopleRecyclerViews;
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
        return allPeopleRecyclerViews.size();
    }
}
