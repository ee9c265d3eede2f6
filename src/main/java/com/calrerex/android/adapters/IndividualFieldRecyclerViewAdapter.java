/*
 * Shows a list of monitored fields as rows that display each field's location and open that
 * field's details when tapped. A tap stores the field's ID under the signed-in user's
 * Profile2/ShowField node in Firebase Realtime Database, clears Profile2/PlayAudio, and starts
 * MonitoredFieldDetails with the field's UID as the "uid" extra. Each bind also reads the saved
 * language from Paper and applies it through setLocale, which updates the context's resources and
 * the "Settings" preferences.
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
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.recyclerviews.IndividualFieldRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class IndividualFieldRecyclerViewAdapter extends RecyclerView.Adapter<IndividualFieldRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as the caller's list rather than a copy, so changes made by its owner show up only
     * after a notify call on this adapter.
     */
    private List<IndividualFieldRecyclerView> individualFieldRecyclerViews;
    private Context context;
    private String uid;

    public IndividualFieldRecyclerViewAdapter(List<IndividualFieldRecyclerView> individualFieldRecyclerViews, Context context) {
        this.individualFieldRecyclerViews = individualFieldRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public IndividualFieldRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_farming_field_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final IndividualFieldRecyclerViewAdapter.ViewHolder holder, int position) {
        final IndividualFieldRecyclerView individualFieldRecyclerView = individualFieldRecyclerViews.get(position);

        // Paper is initialised on every bind, before the book is read.
        Paper.init(context);
        String language = Paper.book().read("language");
        // With no saved language, "en" is stored for later binds, but this bind still passes null,
        // and setLocale then falls back to R.string.english.
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        uid = individualFieldRecyclerView.getFieldUID();
        holder.FieldLocation.setText(individualFieldRecyclerView.getFieldLocation());

        holder.FieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ShowField gets the field's ID, while the intent below carries the field's UID;
                // these come from two different getters.
                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(user.getUid()).child("Profile2").child("ShowField").setValue(individualFieldRecyclerView.getFieldID());

                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(user.getUid()).child("Profile2").child("PlayAudio").setValue(null);
                Intent intent = new Intent(context, MonitoredFieldDetails.class);
                intent.putExtra("uid", individualFieldRecyclerView.getFieldUID());
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Makes the language code the JVM default locale and the resources' locale, so later string
     * lookups use it, then saves the code as "My_Lang" in the private "Settings" preferences;
     * apply() writes it in the background.
     */
    private void setLocale(String lang) {
        if (lang == null)
            lang = context.getResources().getString(R.string.english);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        //save data to shared preferences
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    @Override
    public int getItemCount() {
        return individualFieldRecyclerViews.size();
    }

    /**
     * Looks up the two row views once for each inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView FieldLocation;
        public LinearLayout FieldLayout;

        public ViewHolder(View itemView) {

            super(itemView);

            FieldLocation = itemView.findViewById(R.id.field_location);
            FieldLayout = itemView.findViewById(R.id.user_fields_layout);

        }

    }

}
