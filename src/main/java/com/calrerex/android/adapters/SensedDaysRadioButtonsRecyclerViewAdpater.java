package com.calrerex.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.recyclerviews.SensedDaysRadioButtonsRecyclerView;

import java.util.List;

public class SensedDaysRadioButtonsRecyclerViewAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SensedDaysRadioButtonsRecyclerView> sensedDaysRadioButtonsRecyclerViews;

    public SensedDaysRadioButtonsRecyclerViewAdpater(List<SensedDaysRadioButtonsRecyclerView> sensedDaysRadioButtonsRecyclerViews, Context context) {
        this.sensedDaysRadioButtonsRecyclerViews = sensedDaysRadioButtonsRecyclerViews;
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
        return sensedDaysRadioButtonsRecyclerViews.size();
    }
}
