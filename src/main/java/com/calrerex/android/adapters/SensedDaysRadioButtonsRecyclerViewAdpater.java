/*
 * Each row binds one SensedDaysRadioButtonsRecyclerView. Its day string, converted by the static
 * dayToDate, becomes the button's label. The adapter's single selectedDay field decides which
 * buttons are checked. A tap writes that field, hands the day and the context given at
 * construction to the callback, then forces a full rebind. That rebind is how the checked state
 * moves from the old row to the new one.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.interfaces.DisplaySensedPolygonDay;
import com.calrerex.android.recyclerviews.SensedDaysRadioButtonsRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One radio button per sensed day of a field, shown as its date. Choosing a day checks only that
 * button and tells the screen through DisplaySensedPolygonDay.
 */
public class SensedDaysRadioButtonsRecyclerViewAdpater extends RecyclerView.Adapter<SensedDaysRadioButtonsRecyclerViewAdpater.ViewHolder> {

    private final List<SensedDaysRadioButtonsRecyclerView> sensedDaysRadioButtonsRecyclerViews;
    private Context context;
    private DisplaySensedPolygonDay displaySensedPolygonDay;
    /**
     * Null until the first tap, so no row starts checked; rows whose day strings are equal are
     * checked together.
     */
    private String selectedDay;

    public SensedDaysRadioButtonsRecyclerViewAdpater(List<SensedDaysRadioButtonsRecyclerView> sensedDaysRadioButtonsRecyclerViews, Context context, DisplaySensedPolygonDay displaySensedPolygonDay) {
        this.sensedDaysRadioButtonsRecyclerViews = sensedDaysRadioButtonsRecyclerViews;
        this.context = context;
        this.displaySensedPolygonDay = displaySensedPolygonDay;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sensed_days_radio_buttons_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SensedDaysRadioButtonsRecyclerView sensedDaysRadioButtonsRecyclerView = sensedDaysRadioButtonsRecyclerViews.get(position);

        // A day that is not a whole number makes dayToDate throw NumberFormatException here, while
        // the row is being bound.
        holder.SensedDay.setText(dayToDate(sensedDaysRadioButtonsRecyclerView.getSensedDay()));
        // Set on every bind, not only on tap, because a recycled holder may still carry the
        // checked state of the row it showed before.
        holder.SensedDay.setChecked(sensedDaysRadioButtonsRecyclerView.getSensedDay().equals(selectedDay));

        // A new listener per bind captures this position's item, so a recycled holder never
        // reports its earlier day.
        holder.SensedDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDay = sensedDaysRadioButtonsRecyclerView.getSensedDay();
                displaySensedPolygonDay.callback(context, selectedDay);
                // Rebinding every row is what unchecks the button chosen before; without it two
                // buttons could stay checked.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A sensed day counts the days since 1 January 2018, so "0" shows as "01-01-2018".
     */
    public static String dayToDate(String sensedDay) {
        // Both the calendar and the formatter use UTC, so the date does not shift by a day with
        // the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time of day, leaving midnight UTC as the starting point.
        calendar.clear();
        calendar.set(2018, Calendar.JANUARY, 1);
        // add() carries overflow into the month and year. "400" passes 01-01-2019 after 365 days
        // (2018 is not a leap year) and ends on 05-02-2019. A negative count goes back before
        // 2018.
        calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(sensedDay));
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return sensedDaysRadioButtonsRecyclerViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton SensedDay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            SensedDay = itemView.findViewById(R.id.sensed_day_radio);
        }
    }
}
