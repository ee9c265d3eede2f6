/*
 * Lists a user's fields, each row showing "Field N" from its position plus the field's address.
 * Tapping a row writes its field ID to the user's Profile2/ShowField in the profile database.
 * Every bound row listens to that key, so one tap highlights the chosen row and clears the others.
 * For the highlighted field the owner gets an edit button that swaps the address text for an
 * EditText. The save button writes a non-empty description to
 * PaidMonitoredFields/PMF/<fieldUID>/<fieldID>/FieldDescription. Each bind also reapplies the
 * stored language through Paper.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.FieldsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class FieldsRecyclerViewAdapter extends RecyclerView.Adapter<FieldsRecyclerViewAdapter.ViewHolder> {
    /**
     * Backing list; positions index it and its size is the item count.
     */
    private List<FieldsRecyclerView> FieldsRecyclerViews;
    private Context context;
    /**
     * Overwritten on every bind; listeners read myUID when they fire, which is the signed-in
     * user's UID.
     */
    private String myUID, uid;

    public  FieldsRecyclerViewAdapter(List<FieldsRecyclerView> fieldsRecyclerViews, Context context){
        this.FieldsRecyclerViews = fieldsRecyclerViews;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fields_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final FieldsRecyclerView FieldsRecyclerView = FieldsRecyclerViews.get(position);


        //Language
        Paper.init(context);

        // When the "language" key is absent, "en" is stored for later binds. This bind still
        // passes null, which setLocale turns into the english string resource.
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        FirebaseAuth fbAuth = FirebaseAuth.getInstance();
        FirebaseUser user = fbAuth.getCurrentUser();
        // A signed-in user is a precondition; the UID is read without a null check.
        myUID = user.getUid();
        uid = FieldsRecyclerView.getFieldUID();

        // Label is 1-based and follows position, not field ID: position 0 shows "Field 1", and
        // reordering the list relabels rows.
        String FieldNumber = "Field "+ (position+ 1);
        holder.FieldID.setText(FieldNumber);



        holder.FieldAddress.setText(FieldsRecyclerView.getFieldAddress());



        holder.FieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is restyled here; the ShowField listener below restyles every bound row
                // when this value comes back.
                FirebaseDatabase.getInstance("https://YOUR-PROFILE-DATABASE.firebaseio.com/").getReference()
                        .child(user.getUid()).child("Profile2").child("ShowField").setValue(FieldsRecyclerView.getFieldID());
            }
        });


        //Make a Field Text Editable
        holder.EditFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode: the edit icon and address hide, and save and the EditText
                // show. The EditText is prefilled from the list item's address rather than from
                // the text on screen.
                holder.EditFieldButton.setVisibility(View.GONE);
                holder.SaveField.setVisibility(View.VISIBLE);
                holder.EditFieldDescription.setVisibility(View.VISIBLE);
                holder.EditFieldDescription.setText(FieldsRecyclerView.getFieldAddress());
                holder.FieldAddress.setVisibility(View.GONE);
            }
        });

        holder.SaveField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Only length is checked, so whitespace counts: " " has length 1 and passes.
                String status = "not empty";
                //validation
                if(holder.EditFieldDescription.getText().toString().length() > 0)
                    status = "not empty";
                else
                    status = "empty";

                // Goes back to view mode and copies the text to the address view before saving.
                // The hidden EditText still holds the text that setValue reads.
                if(status.equals("not empty")){
                    holder.SaveField.setVisibility(View.GONE);
                    holder.EditFieldButton.setVisibility(View.VISIBLE);
                    holder.EditFieldDescription.setVisibility(View.GONE);
                    holder.FieldAddress.setText(holder.EditFieldDescription.getText().toString());
                    holder.FieldAddress.setVisibility(View.VISIBLE);

                    //Save Field Description to Firebase
                    FirebaseDatabase.getInstance("https://YOUR-FIELDS-DATABASE.firebaseio.com//").getReference()
                            .child("PaidMonitoredFields").child("PMF")
                            .child(FieldsRecyclerView.getFieldUID()).child(FieldsRecyclerView.getFieldID()).child("FieldDescription")
                            .setValue(holder.EditFieldDescription.getText().toString());
                }
                else
                {
                    // Empty input keeps the row in edit mode and only shows a toast.
                    Toast.makeText(context, "Field Description is Empty. Please add Field Description.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Each bound row listens to ShowField. The matching row gets popup_style8 and every other
        // row gets popup_style5. A null value leaves all rows unchanged. A recycled row first stops
        // the listener of the field it showed before.
        DatabaseReference showField = FirebaseDatabase.getInstance("https://YOUR-PROFILE-DATABASE.firebaseio.com/").getReference()
                .child(user.getUid()).child("Profile2").child("ShowField");
        if (holder.ShowFieldListener != null)
            showField.removeEventListener(holder.ShowFieldListener);
        // A value listener fires once with the current data as soon as it is attached, so a
        // freshly bound row gets its style right away.
        holder.ShowFieldListener = showField.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue() != null){
                    // Compares the stored value's string form with this row's field ID.
                    if(dataSnapshot.getValue().toString().equals(FieldsRecyclerView.getFieldID())){
                        //If this is the field currently shown
                        holder.FieldLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style8));

                        // The edit button appears only on the highlighted row and only for the
                        // field's owner.
                        if(myUID.equals(FieldsRecyclerView.getFieldUID())) //If the field's uid and myUID are same then show Edit button
                            holder.EditFieldButton.setVisibility(View.VISIBLE);
                        else //else don't show the button
                            holder.EditFieldButton.setVisibility(View.GONE);


                    } else {
                        holder.FieldLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_style5));
                        holder.EditFieldButton.setVisibility(View.GONE);
                    }
                }
            }

            // Errors are ignored, and the row keeps its last style.
            @Override
            public void onCancelled(DatabaseError databaseError) {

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
    public int getItemCount() {
        return FieldsRecyclerViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView FieldID, FieldAddress;
        public  LinearLayout FieldLayout;
        public  ImageView EditFieldButton, SaveField;
        public  EditText EditFieldDescription;
        /**
         * Holds the listener attached by the last bind, so the next bind of this holder can remove
         * it first.
         */
        public ValueEventListener ShowFieldListener;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            FieldID = itemView.findViewById(R.id.field_id);
            FieldAddress = itemView.findViewById(R.id.field_address);
            FieldLayout = itemView.findViewById(R.id.field_linear_layout);
            EditFieldButton = itemView.findViewById(R.id.edit_field);
            EditFieldDescription = itemView.findViewById(R.id.edit_field_description);
            SaveField = itemView.findViewById(R.id.save_field_details);

        }
    }
}
