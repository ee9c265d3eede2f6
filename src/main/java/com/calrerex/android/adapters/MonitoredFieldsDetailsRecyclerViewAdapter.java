/*
 * Binds each monitored-field entry to a row that shows one satellite image from Firebase Storage,
 * its date, a toggle between the regular image and its "_large" variant, and, for the field's
 * owner, an issue-report dialog. onBindViewHolder reads the signed-in uid and the stored language
 * and applies the language through setLocale. It then builds the storage path
 * PaidMonitoredFields/<fieldUID>/<fieldID>/<date>/<imagetype> and loads that image with Glide. The
 * click handlers made in one bind share a one-element state array, so the full-screen dialog opens
 * the same image the row shows. Issue checkboxes and free text write under
 * FieldIssues/<uid>/<fieldID>/<date> in a Realtime Database instance.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.MonitoredFieldsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

/**
 * Rows come from the list given to the constructor, held by reference; this adapter only reads it
 * and never adds or removes items.
 */
public class MonitoredFieldsDetailsRecyclerViewAdapter extends RecyclerView.Adapter<MonitoredFieldsDetailsRecyclerViewAdapter.ViewHolder>{
    private List<MonitoredFieldsRecyclerView> monitoredFieldsRecyclerViews;
    private Context context;
    /**
     * Overwritten on every bind from the row being bound, so both fields hold the dialogs of the
     * most recently bound row. The click handlers read these fields when clicked, not at bind
     * time.
     */
    private Dialog SingleImageDialog,NeedHelpDialog;
    /**
     * Signed-in uid from the latest bind. It keeps its previous value, initially null, when no
     * user is signed in; both the owner check and the issue paths read it.
     */
    private String uid;

    public MonitoredFieldsDetailsRecyclerViewAdapter(List<MonitoredFieldsRecyclerView> monitoredFieldsRecyclerViews, Context context) {
        this.monitoredFieldsRecyclerViews = monitoredFieldsRecyclerViews;
        this.context = context;
    }

    @Override
    public MonitoredFieldsDetailsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.satellite_images_recycler_view, parent, false);
        return new MonitoredFieldsDetailsRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MonitoredFieldsDetailsRecyclerViewAdapter.ViewHolder holder, int position) {
        final MonitoredFieldsRecyclerView monitoredFieldsRecyclerView = monitoredFieldsRecyclerViews.get(position);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // User is signed in
            uid =  user.getUid();
        }

        // Paper must be initialised before book() is used. On a first run the read gives null:
        // "en" is stored, but setLocale still receives null and falls back to the R.string.english
        // resource.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language","en");

        // Applied before any string is fetched below, so the label and the toasts resolve in the
        // chosen language.
        setLocale(language);

        // 1 means the row shows the regular image, 0 the "_large" one. Each row keeps its own
        // state, and every bind starts back at the regular image and its label.
        final int[] nearby = {1};
        holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));


        // NeedHelp is hidden unless the signed-in user owns this field; issue reports are stored
        // under the signed-in uid. A recycled row of another owner's field shows it again.
        if(!monitoredFieldsRecyclerView.getFieldUID().equals(uid))
        {
            // With nobody signed in, uid is null and equals(null) is false, so the button is
            // hidden.
            holder.NeedHelp.setVisibility(View.GONE);
        }
        else
        {
            holder.NeedHelp.setVisibility(View.VISIBLE);
        }

        SingleImageDialog = monitoredFieldsRecyclerView.getImageDialog();
        NeedHelpDialog = monitoredFieldsRecyclerView.getNeedHelpDialog();

        // The image date is stored as yyyyMMdd and shown as dd-MM-yyyy
        String Year = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(0,4);
        String Month = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(4,6);
        String Day = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(6);
        // For example "20210315" gives Year "2021", Month "03", Day "15" and the text
        // "15-03-2021". A date shorter than six characters throws StringIndexOutOfBoundsException
        // in the substrings above.
        String date = Day + "-" + Month + "-" + Year;

        holder.ImageDate.setText(date);


        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Both references are final so the click handlers created below can reuse them after this
        // bind returns.
        final StorageReference storageRef = storage.getReference();

        // Segments in order: folder PaidMonitoredFields, the field owner's uid, the field id, the
        // yyyyMMdd date, then the image type.
        final StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(monitoredFieldsRecyclerView.getFieldUID()).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(monitoredFieldsRecyclerView.getImagetype());


        // FirebaseImageLoader lets Glide load a StorageReference directly; a new into() on the
        // same view replaces the request a recycled row still had.
        Glide.with(context)
                .using(new FirebaseImageLoader())
                .load(gsReference)
                .into(holder.SatelliteImage);

        // Each click calls setContentView again, which inflates fresh views, so the checkboxes and
        // text start from the layout's state. Issues saved earlier are not read back into them.
        holder.NeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NeedHelpDialog.setContentView(R.layout.field_issues_dialog);
                NeedHelpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                NeedHelpDialog.show();

                // These views belong to the layout just set, so the lookups must come after
                // setContentView.
                final CheckBox c1 = NeedHelpDialog.findViewById(R.id.c1);
                final CheckBox c2 = NeedHelpDialog.findViewById(R.id.c2);
                final CheckBox c3 = NeedHelpDialog.findViewById(R.id.c3);
                final CheckBox c4 = NeedHelpDialog.findViewById(R.id.c4);
                final EditText OtherIssue = NeedHelpDialog.findViewById(R.id.other_issue);
                TextView submit = NeedHelpDialog.findViewById(R.id.submit_issue);
                final LinearLayout IssuesLayout = NeedHelpDialog.findViewById(R.id.issues_layout);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only non-empty text is written, under the key Others. With empty text
                        // the dialog still closes and shows the same toast; ticked boxes were
                        // already saved when they changed.
                        if(OtherIssue.getText().toString().length() > 0)
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            // The write is started and not awaited, so the toast appears whether
                            // or not it succeeds.
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Others").setValue(OtherIssue.getText().toString());


                            // The next NeedHelp click re-inflates the layout, so this hidden area
                            // comes back then.
                            IssuesLayout.setVisibility(View.GONE);
                            NeedHelpDialog.dismiss();

                            Toast.makeText(context, context.getResources().getString(R.string.feedback_received), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            IssuesLayout.setVisibility(View.GONE);
                            NeedHelpDialog.dismiss();

                            Toast.makeText(context, context.getResources().getString(R.string.feedback_received), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Each box saves as soon as it changes: ticked writes "yes" under its key,
                // unticked writes null, which deletes that key. c1 uses Clouds, c2 Blank, c3
                // Partial and c4 NoField.
                c1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b)
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            // uid is read from the adapter field at change time, so it is the uid
                            // of the latest bind.
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Clouds").setValue("yes");
                        }
                        else
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Clouds").setValue(null);
                        }
                    }
                });

                // Same write and delete pattern as c1, under the key Blank.
                c2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b)
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Blank").setValue("yes");
                        }
                        else
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Blank").setValue(null);
                        }
                    }
                });

                // Same pattern under the key Partial.
                c3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b)
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Partial").setValue("yes");
                        }
                        else
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("Partial").setValue(null);
                        }
                    }
                });

                // Same pattern under the key NoField; ticking and then unticking a box leaves no
                // key behind.
                c4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b)
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("NoField").setValue("yes");
                        }
                        else
                        {
                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://field-issues-db.example/");
                            database.getReference().child("FieldIssues").child(uid).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child("NoField").setValue(null);
                        }
                    }
                });
            }
        });

        // Opens a zoomable view of whichever image the row currently shows, with the date in the
        // same dd-MM-yyyy form as the row.
        holder.SatelliteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String Year = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(0,4);
                String Month = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(4,6);
                String Day = monitoredFieldsRecyclerView.getSatelliteImageDate().substring(6);
                String date = Day + "-" + Month + "-" + Year;
                SingleImageDialog.setContentView(R.layout.satellite_single_image_dialog);
                SingleImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                SingleImageDialog.show();

                TextView dialog_text = SingleImageDialog.findViewById(R.id.dialog_text);
                dialog_text.setText(date);

                final PhotoView photoView =  SingleImageDialog.findViewById(R.id.satellite_image);

                // nearby[0] is shared with the ShowNearBy handler from the same bind, so after a
                // toggle the dialog opens the _large image.
                if(nearby[0] == 1)
                    Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(gsReference)
                        .into(photoView);
                else
                {
                    // The type gets "_large" appended, so the variant sits next to the regular
                    // image in the same date folder.
                    String LargePhotoType = monitoredFieldsRecyclerView.getImagetype() + "_large";
                    StorageReference gsLargeReference = storageRef.child("PaidMonitoredFields").child(monitoredFieldsRecyclerView.getFieldUID()).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(LargePhotoType);

                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsLargeReference)
                            .into(photoView);

                }

            }
        });



        // Toggles the row between the regular and _large image, swaps the label, and flips
        // nearby[0]; the next bind of this row resets it to 1.
        holder.ShowNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(nearby[0] == 1)
                {
                    String LargePhotoType = monitoredFieldsRecyclerView.getImagetype() + "_large";
                    StorageReference gsLargeReference = storageRef.child("PaidMonitoredFields").child(monitoredFieldsRecyclerView.getFieldUID()).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(LargePhotoType);

                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsLargeReference)
                            .into(holder.SatelliteImage);
                    nearby[0] = 0;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.focus_my_field));
                }
                else
                {
                    // Rebuilds the same path as gsReference, the regular image.
                    StorageReference gsReference = storageRef.child("PaidMonitoredFields").child(monitoredFieldsRecyclerView.getFieldUID()).child(monitoredFieldsRecyclerView.getFieldID()).child(monitoredFieldsRecyclerView.getSatelliteImageDate()).child(monitoredFieldsRecyclerView.getImagetype());


                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(gsReference)
                            .into(holder.SatelliteImage);

                    nearby[0] = 1;
                    holder.ShowNearBy.setText(context.getResources().getString(R.string.show_nearby));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count never changes here, since this adapter does not modify the list.
        return monitoredFieldsRecyclerViews.size();
    }

    /**
     * Caches the four views of satellite_images_recycler_view so each bind skips the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView SatelliteImage;
        public TextView ImageDate,NeedHelp,ShowNearBy;




        public ViewHolder(View itemView) {

            super(itemView);

            SatelliteImage = itemView.findViewById(R.id.satellite_image);
            ImageDate = itemView.findViewById(R.id.satellite_image_date);
            NeedHelp = itemView.findViewById(R.id.need_help);
            ShowNearBy = itemView.findViewById(R.id.show_nearby);

        }
    }

    /**
     * Sets the JVM default locale and the context's resource configuration to lang, then saves
     * lang as My_Lang in the Settings preferences. A null lang falls back to the R.string.english
     * resource. It runs on every bind, so the preference is written each time.
     */
    private void setLocale(String lang) {

        if(lang == null)
        {
            lang = context.getResources().getString(R.string.english);
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        // Changing the live configuration makes later getString calls on this context resolve in
        // lang.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        // apply() writes in the background, so the bind does not wait for the disk.
        editor.apply();

    }
}
