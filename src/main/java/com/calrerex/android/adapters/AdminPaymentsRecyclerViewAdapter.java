/*
 * Binds daily payment summaries to rows. Each row shows the date, the cash, digital and total sums
 * through format strings, and one text block with a line for every payment of that day. The
 * adapter keeps the list it is given rather than a copy, so later changes to that list show up
 * only once the adapter is notified.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.AdminPaymentsRecyclerView;
import com.calrerex.android.recyclerviews.SingleDailyPaymentsRecyclerView;

import java.util.List;

/** One row per day: its cash, digital and total sums, then one line per payment of that day. */
public class AdminPaymentsRecyclerViewAdapter extends RecyclerView.Adapter<AdminPaymentsRecyclerViewAdapter.ViewHolder> {

    private final List<AdminPaymentsRecyclerView> adminPaymentsRecyclerViews;
    /**
     * Used only to resolve the format strings while binding.
     */
    private Context context;

    public AdminPaymentsRecyclerViewAdapter(List<AdminPaymentsRecyclerView> adminPaymentsRecyclerViews, Context context) {
        this.adminPaymentsRecyclerViews = adminPaymentsRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public AdminPaymentsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_payments_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdminPaymentsRecyclerViewAdapter.ViewHolder holder, int position) {
        AdminPaymentsRecyclerView adminPaymentsRecyclerView = adminPaymentsRecyclerViews.get(position);
        holder.Date.setText(adminPaymentsRecyclerView.getDate());
        // Each sum is inserted into its own format string, so the label text and number layout
        // come from the resources.
        holder.TotalCash.setText(context.getString(R.string.admin_cash, adminPaymentsRecyclerView.getTotalCash()));
        holder.TotalDigital.setText(context.getString(R.string.admin_digital, adminPaymentsRecyclerView.getTotalDigital()));
        holder.TotalPayment.setText(context.getString(R.string.admin_total, adminPaymentsRecyclerView.getTotalPayment()));

        // Newlines go only between entries: payments A and B give "A\nB", and a day with no
        // payments gives empty text. Each line formats the field id, user uid, payment mode and
        // value, in that order.
        String payments = "";
        for (SingleDailyPaymentsRecyclerView payment : adminPaymentsRecyclerView.getSingleDailyPaymentsRecyclerViews()) {
            payments += (payments.isEmpty() ? "" : "\n") + context.getString(R.string.admin_payment,
                    payment.getFieldID(), payment.getUserUID(), payment.getPaymentMode(), payment.getPaymentValue());
        }
        holder.DayPayments.setText(payments);
    }

    @Override
    public int getItemCount() {
        return adminPaymentsRecyclerViews.size();
    }

    /**
     * Looks up the five text views once per holder, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Date, TotalCash, TotalDigital, TotalPayment, DayPayments;

        public ViewHolder(View itemView) {
            super(itemView);
            Date = itemView.findViewById(R.id.payment_date);
            TotalCash = itemView.findViewById(R.id.total_cash);
            TotalDigital = itemView.findViewById(R.id.total_digital);
            TotalPayment = itemView.findViewById(R.id.total_payment);
            DayPayments = itemView.findViewById(R.id.day_payments);
        }
    }
}
