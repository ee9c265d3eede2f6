/*
 * Binds users with paid monitored fields to cards. Each bind fills the owner line and starts its
 * own one-time database read for the name, so a card scrolled back into view reads it again. Count
 * and area go through format strings, and each card nests a list of that user's individual fields,
 * driven by its own adapter that is rebuilt on every bind.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.AllPaidMonitoredFieldsRecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

/**
 * One card per user with paid fields: the owner's name, field count, total area and addresses, and
 * that user's fields as rows that open MonitoredFieldDetails.
 */
public class AllPaidMonitoredFieldsRecyclerViewAdapter extends RecyclerView.Adapter<AllPaidMonitoredFieldsRecyclerViewAdapter.ViewHolder> {

    private final List<AllPaidMonitoredFieldsRecyclerView> allPaidMonitoredFieldsRecyclerViews;
    /**
     * Used for the format strings and for the nested list's layout manager and adapter.
     */
    private Context context;

    public AllPaidMonitoredFieldsRecyclerViewAdapter(List<AllPaidMonitoredFieldsRecyclerView> allPaidMonitoredFieldsRecyclerViews, Context context) {
        this.allPaidMonitoredFieldsRecyclerViews = allPaidMonitoredFieldsRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public AllPaidMonitoredFieldsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_paid_monitored_fields_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AllPaidMonitoredFieldsRecyclerViewAdapter.ViewHolder holder, int position) {
        final AllPaidMonitoredFieldsRecyclerView allPaidMonitoredFieldsRecyclerView = allPaidMonitoredFieldsRecyclerViews.get(position);

        // The owner's name is read from the profile; the uid shows until it arrives.
        holder.UserName.setText(allPaidMonitoredFieldsRecyclerView.getUserUID());
        // Reads <uid>/MyProfile/Name at the database root, the same path the profile screen uses
        // for its fallback name.
        FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(allPaidMonitoredFieldsRecyclerView.getUserUID())
                .child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no stored name the uid stays shown; toString turns whatever value is stored
                // into text.
                if (dataSnapshot.getValue() != null)
                    holder.UserName.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Count and area are inserted into format strings, so units and wording come from the
        // resources.
        holder.FieldCount.setText(context.getString(R.string.admin_field_count, allPaidMonitoredFieldsRecyclerView.getFieldCount()));
        holder.FieldArea.setText(context.getString(R.string.admin_total_area, allPaidMonitoredFieldsRecyclerView.getFieldArea()));
        holder.FieldLocation.setText(allPaidMonitoredFieldsRecyclerView.getFieldLocation());

        // Each bind creates a new layout manager and a new IndividualFieldRecyclerViewAdapter,
        // replacing the ones left from the card's previous item.
        holder.IndividualFields.setLayoutManager(new LinearLayoutManager(context));
        holder.IndividualFields.setAdapter(new IndividualFieldRecyclerViewAdapter(allPaidMonitoredFieldsRecyclerView.getIndividualFieldRecyclerViewList(), context));
    }

    @Override
    public int getItemCount() {
        return allPaidMonitoredFieldsRecyclerViews.size();
    }

    /**
     * Holds the card's four text views and the nested field list, looked up once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView UserName, FieldCount, FieldArea, FieldLocation;
        public RecyclerView IndividualFields;

        public ViewHolder(View itemView) {
            super(itemView);
            UserName = itemView.findViewById(R.id.user_name);
            FieldCount = itemView.findViewById(R.id.field_count);
            FieldArea = itemView.findViewById(R.id.field_area);
            FieldLocation = itemView.findViewById(R.id.field_location);
            IndividualFields = itemView.findViewById(R.id.individual_fields_recycler_view);
        }
    }
}
