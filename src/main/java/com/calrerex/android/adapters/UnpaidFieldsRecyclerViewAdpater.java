/*
 * Fills each row from one UnpaidFieldsRecyclerView entry. The id, owner uid and area go through
 * string resources that take the value as a format argument, while the location is shown as it is.
 * The adapter only reads the list it was given: rows follow that list by position, and its size
 * sets the row count.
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
import com.calrerex.android.recyclerviews.UnpaidFieldsRecyclerView;

import java.util.List;

/** One row per unpaid field: its id, owner uid, area and address. */
public class UnpaidFieldsRecyclerViewAdpater extends RecyclerView.Adapter<UnpaidFieldsRecyclerViewAdpater.ViewHolder> {

    private final List<UnpaidFieldsRecyclerView> unpaidFieldsRecyclerViews;
    /**
     * Needed for the string resources in onBindViewHolder; inflating uses the parent's own context
     * instead.
     */
    private Context context;

    public UnpaidFieldsRecyclerViewAdpater(List<UnpaidFieldsRecyclerView> unpaidFieldsRecyclerViews, Context context) {
        this.unpaidFieldsRecyclerViews = unpaidFieldsRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public UnpaidFieldsRecyclerViewAdpater.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unpaid_fields_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UnpaidFieldsRecyclerViewAdpater.ViewHolder holder, int position) {
        UnpaidFieldsRecyclerView unpaidFieldsRecyclerView = unpaidFieldsRecyclerViews.get(position);
        // getString fills the resource's format placeholder with the value. The label text around
        // it therefore comes from the resources and can follow the app's language.
        holder.FieldID.setText(context.getString(R.string.admin_field_id, unpaidFieldsRecyclerView.getFieldID()));
        holder.UserUID.setText(context.getString(R.string.admin_owner, unpaidFieldsRecyclerView.getUserUID()));
        holder.FieldArea.setText(context.getString(R.string.admin_area, unpaidFieldsRecyclerView.getFieldArea()));
        // The location has no label resource and is set exactly as stored.
        holder.FieldLocation.setText(unpaidFieldsRecyclerView.getFieldLocation());
    }

    @Override
    public int getItemCount() {
        return unpaidFieldsRecyclerViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding only sets text and does no view search.
         */
        public TextView FieldID, UserUID, FieldArea, FieldLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            FieldID = itemView.findViewById(R.id.field_id);
            UserUID = itemView.findViewById(R.id.user_uid);
            FieldArea = itemView.findViewById(R.id.field_area);
            FieldLocation = itemView.findViewById(R.id.field_location);
        }
    }
}
