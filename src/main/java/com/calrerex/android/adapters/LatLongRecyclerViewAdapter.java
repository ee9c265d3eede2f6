/*
 * Shows a list of latitude/longitude points and, while binding rows, builds the field's JSON
 * object that the items share. Each of the first 50 rows writes its point into that object's
 * "Coordinates" under "a" for position 0 or "P_n" otherwise and shows its 1-based number. The
 * first row also reverse-geocodes its point to set "Country" and "FieldAddress". Binding also
 * applies the saved language, as setLocale does, and caches the signed-in user's uid, name and
 * photo URL. Deleting a row removes its item and the last coordinate key, then rebinds every row
 * so the keys are written again in order. Because the JSON is built only as rows bind, its content
 * depends on which rows RecyclerView has bound.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.LatLongRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LatLongRecyclerViewAdapter extends RecyclerView.Adapter<LatLongRecyclerViewAdapter.ViewHolder> {

    private List<LatLongRecyclerView> latLongRecyclerViews;
    /**
     * Holds the object from the most recently bound item. The delete listener reads this field
     * when it is tapped, not when it was attached.
     */
    private JSONObject newFieldJSON;
    private Context context;
    private String photoUrl;
    private String uid;
    /**
     * Filled during binding. name may arrive later from an asynchronous read, and photoUrl is the
     * literal text "null" when the user has no photo.
     */
    private String name;

    public LatLongRecyclerViewAdapter(List<LatLongRecyclerView> latLongRecyclerViews, Context context) {
        this.latLongRecyclerViews = latLongRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public LatLongRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latlong_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LatLongRecyclerViewAdapter.ViewHolder holder, final int position) {
        final LatLongRecyclerView latLongRecyclerView = latLongRecyclerViews.get(position);

        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");
        setLocale(language);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Every row adds its point to the field's one "Coordinates" object.
        JSONObject allPositions = latLongRecyclerView.getNewFieldJSON().optJSONObject("Coordinates");
        // A fresh object is attached to the field only when a point is written below.
        if (allPositions == null)
            allPositions = new JSONObject();

        if (user != null) {
            uid = user.getUid();

            // With a photo URL, the auth display name is used. Otherwise the name is read once
            // from MyProfile/Name, so it keeps its earlier value until the callback runs, and for
            // good if the value is null or the read is cancelled.
            if (user.getPhotoUrl() != null) {
                name = user.getDisplayName();
                photoUrl = user.getPhotoUrl().toString();
            } else {
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue()!=null)
                            name = dataSnapshot.getValue().toString();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }

        // Set for every row, since the delete listener below uses it for a row past the 50th too.
        newFieldJSON = latLongRecyclerView.getNewFieldJSON();

        // A point past the 50th is not written; only the max-points toast appears. The delete
        // listener is still attached.
        if(position<50) {
            // For example, position 0 gives key "a" and label "1", and position 3 gives key "P_3"
            // and label "4".
            String key;
            if (position == 0)
                key = "a";
            else
                key = "P_" + position;

            String positionName = Integer.toString(position + 1);
            // The 1-based number goes into the Longitude view; the Latitude view is not set here.
            holder.Longitude.setText(positionName);


            final JSONObject GP = new JSONObject();

            try {
                GP.put("Latitude", latLongRecyclerView.getLatitude());
                GP.put("Longitude", latLongRecyclerView.getLongitude());
                // Binding the same position again overwrites the same key, so scrolling back and
                // forth does not add entries.
                allPositions.put(key, GP);
                newFieldJSON.put("Coordinates", allPositions);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the first point is reverse-geocoded, asking for one result. Any exception, such
            // as an empty result list or coordinates that cannot be parsed, is swallowed and
            // leaves Country and FieldAddress as they were.
            if(key.equals("a")) {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                    List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latLongRecyclerView.getLatitude()), Double.parseDouble(latLongRecyclerView.getLongitude()), 1); // Here 1 represent max location result to returned

                    String country = addresses.get(0).getCountryName();
                    newFieldJSON.put("Country",country);
                    newFieldJSON.put("FieldAddress",addresses.get(0).getAddressLine(0));

                }catch (Exception e){}
            }

        }else{
            // Shown each time such a row is bound, so scrolling can show it again.
            Toast.makeText(context, context.getResources().getString(R.string.max_points), Toast.LENGTH_SHORT).show();
        }

        holder.DeleteLatLong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject JSON = new JSONObject();
                JSONObject PJSON = new JSONObject();

                try {
                    // Works on a copy of Coordinates and writes it back. The point leaves the list
                    // and the last key goes, so the rows bound again keep the keys "a", "P_1", ...
                    // in order. If Coordinates is absent, only the point leaves the list.
                    latLongRecyclerViews.remove(latLongRecyclerView);
                    // Copies Coordinates by reparsing its text. For example, with keys a, P_1, P_2
                    // and P_3, deleting any point leaves 3 items, so "P_3" is removed. Deleting
                    // the only point leaves 0 items, so "a" is removed.
                    PJSON = new JSONObject(newFieldJSON.get("Coordinates").toString());
                    PJSON.remove(getItemCount() == 0 ? "a" : "P_" + getItemCount());
                    newFieldJSON.put("Coordinates", PJSON);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rebinding the rows writes each remaining point into its key again, which shifts
                // the points after the deleted one down by one key.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Same steps as the locale handling in the field list adapter: sets the default and resource
     * locale, then saves the code as "My_Lang" in "Settings".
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

    /**
     * Returns the base adapter's value, so no stable per-item IDs are provided.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return latLongRecyclerViews.size();
    }

    /**
     * Looks up the row views once for each inflated row; LatLongLayout is found but not used by
     * the binding code.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Latitude;
        public TextView Longitude;

        public ImageView DeleteLatLong;
        public LinearLayout LatLongLayout;

        public ViewHolder(View itemView) {

            super(itemView);

            Latitude = itemView.findViewById(R.id.latitude);
            Longitude = itemView.findViewById(R.id.longitude);

            DeleteLatLong = itemView.findViewById(R.id.delete_latlong);
            LatLongLayout = itemView.findViewById(R.id.lat_long_layout);

        }
    }

}
