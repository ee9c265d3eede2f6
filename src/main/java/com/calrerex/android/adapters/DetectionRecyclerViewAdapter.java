/*
 * Binds each detection result to one inflated row and wires the row's buttons to other screens. On
 * every bind it reads the saved language through Paper and applies it as the app locale. It then
 * loads the signed-in Firebase user's id, name and photo into adapter fields. Next it picks one of
 * three layouts from the item's detection status string, filling text, a nested solutions list and
 * Firebase Storage images loaded through Glide. Last, it attaches click listeners that open crop
 * or disease details, or the post editor, with values taken from the bound item.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.CreatePost;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.calrerex.android.recyclerviews.DetectionRecyclerView;
import com.calrerex.android.recyclerviews.FireBaseResultsRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each row shows one DetectionRecyclerView item, indexed by adapter position into
 * detectionRecyclerViews.
 */
public class DetectionRecyclerViewAdapter extends RecyclerView.Adapter<DetectionRecyclerViewAdapter.ViewHolder> {

    /**
     * Used for resources, Paper, preferences and starting activities; the intents add
     * FLAG_ACTIVITY_NEW_TASK so startActivity also works when this context is not an Activity.
     */
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always see the caller's
     * current list contents.
     */
    private List<DetectionRecyclerView> detectionRecyclerViews;
    private RecyclerView fireBaseResultsRecyclerView;
    private RecyclerView.Adapter fireBaseResultsRecyclerViewAdapter;
    private List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViews;
    /**
     * Resolved once per adapter from the calrerex.cloud_function system property, with the literal
     * default used when the property is unset.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");
    private String TAG = "some stuff";
    private String mCurrentPhotoPath;
    private static final int RESULT_LOAD_IMAGE = 296;
    private static final int CAMERA_REQUEST_CODE = 777;
    private StorageReference mStorage;
    /**
     * Shared by all rows and overwritten on every bind; name can also change later, when the
     * database callback below finishes.
     */
    private String name, photoUrl, uid;
    private Uri picUri;
    private List<Uri> imageUriList;
    private List<String> imageNameList;
    private List<String> imageLoadedList;
    private String value1;
    private String pURL;

    /**
     * The list is stored as given, and position i of the adapter maps to element i of it.
     */
    public DetectionRecyclerViewAdapter(List<DetectionRecyclerView> detectionRecyclerViews, Context context) {

        this.detectionRecyclerViews = detectionRecyclerViews;
        this.context = context;

    }

    @NonNull
    @Override
    public DetectionRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detection_recycler_view, parent, false);
        return new DetectionRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Captured by the click listeners below, so each listener uses the item bound to this
        // holder at this bind.
        final DetectionRecyclerView detectionRecyclerView = detectionRecyclerViews.get(position);
        Paper.init(context);

        // On the first run nothing is stored, so "en" is written for later binds, but this call
        // still passes null to setLocale, which then uses the R.string.english text; from the next
        // bind on, "en" is read and passed directly.
        String language = Paper.book().read("language");
        if (language==null){
            Paper.book().write("language", "en");
        }
        setLocale(language);

        fireBaseResultsRecyclerViews = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        manager.setReverseLayout(false);

        mStorage = FirebaseStorage.getInstance().getReference();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        FirebaseUser user = mAuth.getCurrentUser();

        // With no signed-in user, uid, name and photoUrl keep whatever an earlier bind left in
        // them.
        if (user != null) {
            // User is signed in
            uid = user.getUid();
            // A photo URL decides where the name comes from: the auth profile when a photo exists,
            // otherwise the database path uid/MyProfile/Name, with photoUrl set to the literal
            // text "null".
            if (user.getPhotoUrl() != null) {
                name = user.getDisplayName();
                photoUrl = user.getPhotoUrl().toString();
            } else {
                photoUrl = "null";
                FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-database.example/");

                DatabaseReference nameRef = database.getReference().child(uid).child("MyProfile").child("Name");

                // The single-value listener fires once and asynchronously, so name is set only
                // after this bind has returned; a missing value leaves name unchanged, and
                // cancellation is ignored.
                nameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            name = dataSnapshot.getValue().toString();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        // The post editor receives the item's original text as the "PostText" extra.
        holder.PostToNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createPost = new Intent(context, CreatePost.class);
                createPost.putExtra("PostText", detectionRecyclerView.getOrig_text());
                createPost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(createPost);
            }
        });
        // The status must be non-null; a string other than the three handled ones matches no
        // branch, so a recycled holder keeps the visibility and text from its previous item.
        if(detectionRecyclerView.getDetectionStatus().equals("successful query")){
            // Each branch sets the visibility of every toggled view, because a holder may have
            // been showing a different status before.
            holder.FailureMessage.setVisibility(View.GONE);
            // A recycled failure row hid these
            holder.Crop.setVisibility(View.VISIBLE);
            holder.CropImage.setVisibility(View.VISIBLE);
            holder.Bug.setVisibility(View.VISIBLE);
            holder.BugImage.setVisibility(View.VISIBLE);
            holder.Crop.setText(detectionRecyclerView.getCrop());
            holder.Bug.setText(detectionRecyclerView.getDisease());
            holder.OrigText.setText(detectionRecyclerView.getOrig_text());
            holder.TransText.setText(detectionRecyclerView.getTrans_text());

            // A new nested adapter and vertical layout manager are built on every bind from this
            // item's own solutions list.
            FireBaseResultsRecyclerViewAdapter adapter = new FireBaseResultsRecyclerViewAdapter(detectionRecyclerViews.get(position).getFireBaseResultsRecyclerViewList(), context);
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.firebase_results_recycler_view.setLayoutManager(llm);
            holder.firebase_results_recycler_view.setAdapter(adapter);

            FirebaseStorage storage = FirebaseStorage.getInstance();


            // The path comes from the lowercased crop name, so a crop of "Tomato" loads
            // vegetables/tomato.jpg; toLowerCase() uses the default Locale that setLocale has just
            // set.
            StorageReference storageRef = storage.getReference().child("vegetables/"+detectionRecyclerView.getCrop().toLowerCase()+".jpg");

            // FirebaseImageLoader lets Glide fetch straight from a StorageReference and place the
            // result into the view.
            Glide.with( context )
                    .using( new FirebaseImageLoader() )
                    .load( storageRef )
                    .into( holder.CropImage );

            // The same pattern applies to diseases, so "Leaf Blight" loads "fungicide
            // diseases/leaf blight.jpg", with the space kept.
            StorageReference bugRef = storage.getReference().child("fungicide diseases/"+detectionRecyclerView.getDisease().toLowerCase()+".jpg");

            Glide.with( context )
                    .using( new FirebaseImageLoader() )
                    .load( bugRef )
                    .into( holder.BugImage );


        } else if(detectionRecyclerView.getDetectionStatus().equals("failed query with veg")){
            // The crop was recognised but the disease was not: the crop views stay, the disease
            // views are hidden, and the unidentified message is shown instead.
            System.out.println("fail veg");
            holder.Bug.setVisibility(View.GONE);
            holder.BugImage.setVisibility(View.GONE);
            holder.Crop.setVisibility(View.VISIBLE);
            holder.CropImage.setVisibility(View.VISIBLE);
            holder.FailureMessage.setVisibility(View.VISIBLE);
            // Removing the adapter clears solutions that a recycled successful row may still be
            // showing.
            holder.firebase_results_recycler_view.setAdapter(null);
            holder.FailureMessage.setText(context.getResources().getString(R.string.unidentified));
            holder.Crop.setText(detectionRecyclerView.getCrop());
            holder.OrigText.setText(detectionRecyclerView.getOrig_text());
            holder.TransText.setText(detectionRecyclerView.getTrans_text());

            FirebaseStorage storage = FirebaseStorage.getInstance();


            StorageReference storageRef = storage.getReference().child("vegetables/"+detectionRecyclerView.getCrop().toLowerCase()+".jpg");

            Glide.with( context )
                    .using( new FirebaseImageLoader() )
                    .load( storageRef )
                    .into( holder.CropImage );


        } else if(detectionRecyclerView.getDetectionStatus().equals("overall failure")){
            // Neither crop nor disease was recognised, so only the two texts and the failure
            // message stay visible.
            System.out.println("fail only");
            holder.Bug.setVisibility(View.GONE);
            holder.BugImage.setVisibility(View.GONE);
            holder.Crop.setVisibility(View.GONE);
            holder.CropImage.setVisibility(View.GONE);

            holder.FailureMessage.setVisibility(View.VISIBLE);
            holder.firebase_results_recycler_view.setAdapter(null);
            holder.FailureMessage.setText(context.getResources().getString(R.string.overall_failure));
            holder.OrigText.setText(detectionRecyclerView.getOrig_text());
            holder.TransText.setText(detectionRecyclerView.getTrans_text());
        }

        // Both crop views open the same details screen with the crop name as the "vegetable"
        // extra; in the overall-failure case these views are hidden and cannot be tapped.
        holder.CropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cropActivity = new Intent(context, CropDetailsActivity.class);
                cropActivity.putExtra("vegetable", detectionRecyclerView.getCrop());
                cropActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cropActivity);
            }
        });

        holder.Crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cropActivity = new Intent(context, CropDetailsActivity.class);
                cropActivity.putExtra("vegetable", detectionRecyclerView.getCrop());
                cropActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cropActivity);
            }
        });
        // The disease image opens the disease details screen with the disease name as the "bug"
        // extra.
        holder.BugImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent BugActivity = new Intent(context, BugDetailsActivity.class);
                BugActivity.putExtra("bug", detectionRecyclerView.getDisease());
                BugActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(BugActivity);
            }
        });

        holder.BugImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent BugActivity = new Intent(context, BugDetailsActivity.class);
                BugActivity.putExtra("bug", detectionRecyclerView.getDisease());
                BugActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(BugActivity);
            }
        });

    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse these references
     * instead of searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Crop, Bug, OrigText, PostToNewsFeed, FailureMessage, TransText;
        public ImageView CropImage, BugImage;
        public RecyclerView firebase_results_recycler_view;
        public LinearLayout NewsFeedPostLaout;
        private LinearLayout CropLayout;
        private ImageView newsfeed_button, openGallery, openCamera;
        private EditText newsfeed_post;
        private CropPostRecyclerViewAdapter cropPostRecyclerViewAdapter;
        private RecyclerView allVegRecyclerView;
        private List<CropPostRecyclerView> cropPostRecyclerViews;
        private LinearLayout postNewsFeedLinearLayout;
        private TextView checkPost, queryText, SelectedVeg;
        private StorageReference mStorage;
        private RecyclerView selectedImagesRecyclerView;
        private SelectedImagesRecyclerViewAdapter selectedImagesRecyclerViewAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            Crop = itemView.findViewById(R.id.crop_name);
            Bug = itemView.findViewById(R.id.bug_name);
            OrigText = itemView.findViewById(R.id.original_text);
            firebase_results_recycler_view = itemView.findViewById(R.id.solutions_recycler_view);
            PostToNewsFeed = itemView.findViewById(R.id.post_to_newsfeed);
            NewsFeedPostLaout = itemView.findViewById(R.id.newsfeed_post_linear_layout);
            FailureMessage = itemView.findViewById(R.id.failure_message);
            TransText = itemView.findViewById(R.id.trans_text);
            CropImage = itemView.findViewById(R.id.crop_image);
            BugImage = itemView.findViewById(R.id.bug_image);
        }

    }
    /**
     * A null lang falls back to the R.string.english text as the language code. The chosen code is
     * also saved as "My_Lang" in the private "Settings" preferences, and apply() writes
     * asynchronously.
     */
    private void setLocale(String lang) {
        if(lang==null)
        {
            lang = context.getResources().getString(R.string.english);
        }
        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // makes later resource lookups such as getString return text for this language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor =context. getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();

    }


    @Override
    public int getItemCount() {
        // The row count always equals the current size of the backing list.
        return detectionRecyclerViews.size();
    }

}
