/*
 * Shows chemical results as rows with four texts: chemical, formulation, dilution and AI. Each
 * bind reapplies the language stored with Paper. Tapping a row's layout opens
 * ChemicalDetailsActivity with the chemical name in the "chemical" extra.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.recyclerviews.FireBaseResultsRecyclerView;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class FireBaseResultsRecyclerViewAdapter extends RecyclerView.Adapter<FireBaseResultsRecyclerViewAdapter.ViewHolder> {


    /**
     * Backing list; positions index it and its size is the item count.
     */
    private List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews;
    private Context context;

    public  FireBaseResultsRecyclerViewAdapter(List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews, Context context){
        this.fireBaseResultsRecyclerViews = fireBaseResultsRecyclerViews;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_firebase_results_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FireBaseResultsRecyclerViewAdapter.ViewHolder holder, int position) {

        final FireBaseResultsRecyclerView fireBaseResultsRecyclerView = fireBaseResultsRecyclerViews.get(position);
//Language
        Paper.init(context);

        // When the "language" key is absent, "en" is stored for later binds. This bind passes
        // null, which setLocale turns into the english string resource.
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);


        // All four texts come straight from the item, so a recycled row gets every view
        // overwritten.
        holder.ChemicalFireBaseResultsActivity.setText(fireBaseResultsRecyclerView.getChemicalFireBaseResultsActivity());
        holder.FormulationFireBaseResultsActivity.setText(fireBaseResultsRecyclerView.getFormulationFireBaseResultsActivity());
        holder.DilutionFireBaseResultsActivity.setText(fireBaseResultsRecyclerView.getDilutionFireBaseResultsActivity());
        holder.AiFireBaseResultsActivity.setText(fireBaseResultsRecyclerView.getAiFireBaseResultsActivity());

        holder.ChemicalLinearLayoutFireBaseResultsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets only the chemical name, so it must look up the rest
                // itself.
                Intent intent = new Intent(context, ChemicalDetailsActivity.class);
                intent.putExtra("chemical", fireBaseResultsRecyclerView.getChemicalFireBaseResultsActivity());
                // Needed because starting an activity from a context that isn't an Activity
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });


    }

    /**
     * A null lang falls back to the english string resource. The method sets the JVM default
     * locale, updates the resource configuration, and stores the code as "My_Lang" in "Settings".
     */
    private void setLocale(String lang) {
        if (lang == null) {
            lang = context.getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which gives no stable IDs unless they are enabled.
        return super.getItemId(position);
    }


    @Override
    public int getItemCount() {
        return fireBaseResultsRecyclerViews.size();
    }

    /**
     * Caches the row's views once, so binds skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView ChemicalFireBaseResultsActivity;
        public TextView FormulationFireBaseResultsActivity;
        public TextView DilutionFireBaseResultsActivity;
        public TextView AiFireBaseResultsActivity;
        public LinearLayout ChemicalLinearLayoutFireBaseResultsActivity;
        public  RecyclerView FirebaseRecyclerView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ChemicalFireBaseResultsActivity = itemView.findViewById(R.id.fungicide_firebase_results);
            FormulationFireBaseResultsActivity = itemView.findViewById(R.id.formulation_firebase_results);
            DilutionFireBaseResultsActivity = itemView.findViewById(R.id.dilution_firebase_results);
            AiFireBaseResultsActivity = itemView.findViewById(R.id.ai_in_gm_firebase_results);
            ChemicalLinearLayoutFireBaseResultsActivity = itemView.findViewById(R.id.linear_layout_chemical_firebase_results);
            FirebaseRecyclerView = itemView.findViewById(R.id.firebase_results_recycler_view);

        }
    }
}
