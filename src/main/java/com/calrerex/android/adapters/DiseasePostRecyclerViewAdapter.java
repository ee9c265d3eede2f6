/*
 * Binds a list of disease items into rows that show the disease name and a circular picture loaded
 * from Firebase Storage at "fungicide diseases/<name>.jpg". Each bind also applies the saved app
 * language through Paper and SharedPreferences, and caches the signed-in user's uid, name and
 * photo URL in adapter fields shared by all rows. Tapping a row's name or picture toggles that
 * disease as a hashtag for the user: a marker under <uid>/Profile2/TempHashtags/<name> records the
 * pick, and <uid>/Profile2/TempHashtagsText holds the matching " #Name" tokens joined in one
 * string. Both toggles do nothing until some bind has seen a signed-in user.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

import static android.content.Context.MODE_PRIVATE;

public class DiseasePostRecyclerViewAdapter extends RecyclerView.Adapter<DiseasePostRecyclerViewAdapter.ViewHolder>{

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * callers that change it must notify the adapter for rows to update.
     */
    private List<DiseasePostRecyclerView> diseasePostRecyclerViews;
    /**
     * Used on every bind for Paper, resources, SharedPreferences and Glide.
     */
    private Context context;
    /**
     * Filled during onBindViewHolder from the current Firebase user and shared by every row; uid
     * stays null until a bind finds a signed-in user, which keeps both click handlers inert.
     */
    private String uid,photoUrl,name;

    public DiseasePostRecyclerViewAdapter(List<DiseasePostRecyclerView> diseasePostRecyclerViews, Context context) {
        this.diseasePostRecyclerViews = diseasePostRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.disease_post_recycler_view,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Runs for each row shown: applies the language, refreshes the user fields, sets the label,
     * attaches both toggle listeners and starts the image load; every listener closes over this
     * bind's item.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Final so the click listeners and image target created below keep using this bind's item.
        final DiseasePostRecyclerView diseasePostRecyclerView=diseasePostRecyclerViews.get(position);

        // Paper is initialised on each bind before reading "language"; when nothing is stored,
        // "en" is written for later binds, but this bind still passes null to setLocale, which
        // then falls back to R.string.english.
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language==null)
            Paper.book().write("language","en");
        setLocale(language);

        // Looked up on every bind, so the fields track whichever user is signed in at bind time.
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        if(firebaseUser!=null){
            uid=firebaseUser.getUid();

            // With a profile photo, the display name and photo URL come straight from the auth
            // profile.
            if (firebaseUser.getPhotoUrl() != null) {
                name = firebaseUser.getDisplayName();
                photoUrl = firebaseUser.getPhotoUrl().toString();
            } else {

                // Without one, photoUrl becomes the literal string "null" and the name is read
                // once from <uid>/MyProfile/Name; the read is asynchronous, so name is set only
                // after this bind returns, and a missing value or failed read leaves name as it
                // was.
                photoUrl = "null";
                FirebaseDatabase
                        .getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                        .getReference()
                        .child(uid)
                        .child("MyProfile")
                        .child("Name")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    name = dataSnapshot.getValue().toString();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

            }
        }

        // The label shows the item's name, which the hashtag handlers use for the " #Name" token.
        holder.DiseaseName.setText(diseasePostRecyclerView.getDisease_name());



        // Toggles this disease as a hashtag and keeps the hashtag text in sync
        holder.DiseaseName.setOnClickListener(new View.OnClickListener(){

            // Reads the marker at <uid>/Profile2/TempHashtags/<name> once; whether it exists
            // decides if this tap removes or adds the hashtag.
            @Override
            public void onClick(View v) {
                // Picks are kept under the signed-in user; signed out, posting asks for a sign-in.
                if (uid == null)
                    return;
                // The TempHashtags key and the text token below both come from the item captured
                // at bind time, so add and remove pair up even if the holder is bound again.
                FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                        .getReference()
                        .child(uid)
                        .child("Profile2")
                        .child("TempHashtags")
                        .child(diseasePostRecyclerView.getDisease_name())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            // Called once with the marker's current value; a null value means no
                            // child exists at that path.
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Present means already picked: the marker is deleted with
                                // setValue(null) and the token is then taken out of the text.
                                if(dataSnapshot.getValue()!=null){
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtags")
                                            .child(diseasePostRecyclerView.getDisease_name())
                                            .setValue(null);

                                    // The text is fetched in its own single-value read after the
                                    // marker write is issued, then rewritten as a whole string.
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtagsText")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.getValue()!=null){
                                                        String temp=dataSnapshot.getValue().toString();
                                                        // replace drops every occurrence of the token; for
                                                        // example " #Rust #Blight" tapped on Blight becomes
                                                        // " #Rust".
                                                        String ans=temp.replace(" #"+diseasePostRecyclerView.getDisease_name(),"");
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(ans);
                                                    }
                                                    else{
                                                        // With no stored text there is nothing to strip, and
                                                        // this branch writes the token " #Name" on its own.
                                                        String temp=" #"+diseasePostRecyclerView.getDisease_name();
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(temp);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });

                                }
                                else{
                                    // Absent means not yet picked: the marker is set to "yes",
                                    // though only its presence is ever checked.
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtags")
                                            .child(diseasePostRecyclerView.getDisease_name())
                                            .setValue("yes");

                                    // The current text is read first so earlier picks are kept
                                    // when this token is appended.
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtagsText")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.getValue()!=null) {
                                                        String temp = dataSnapshot.getValue().toString();
                                                        String temp2=" #"+diseasePostRecyclerView.getDisease_name();
                                                        // Tokens carry their own leading space and no other
                                                        // separator, so " #Rust" plus a tap on Blight gives
                                                        // " #Rust #Blight".
                                                        String ans=temp+temp2;
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(ans);
                                                    }

                                                    else{
                                                        // First pick with no text node: the token starts the
                                                        // string.
                                                        String temp=" #"+diseasePostRecyclerView.getDisease_name();
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(temp);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                }
                            }

                            // If the marker read fails or is denied, the handler writes nothing at
                            // all.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
        });


        // Same hashtag toggle when the image is tapped
        holder.BugImage.setOnClickListener(new View.OnClickListener() {
            // Repeats the name handler step by step with the same paths and tokens, so any change
            // to the toggle must be made in both listeners for name and picture taps to stay
            // equivalent.
            @Override
            public void onClick(View v) {
                // Same guard as the name handler: without a uid there is no user path to write
                // under.
                if (uid == null)
                    return;
                FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                        .getReference()
                        .child(uid)
                        .child("Profile2")
                        .child("TempHashtags")
                        .child(diseasePostRecyclerView.getDisease_name())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Marker present: delete it, then strip this item's token from the
                                // text.
                                if(dataSnapshot.getValue()!=null){
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtags")
                                            .child(diseasePostRecyclerView.getDisease_name())
                                            .setValue(null);

                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtagsText")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.getValue()!=null){
                                                        String temp=dataSnapshot.getValue().toString();
                                                        // As in the name handler, " #Rust #Blight" tapped on
                                                        // Rust becomes " #Blight".
                                                        String ans=temp.replace(" #"+diseasePostRecyclerView.getDisease_name(),"");
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(ans);
                                                    }
                                                    else{
                                                        String temp=" #"+diseasePostRecyclerView.getDisease_name();
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(temp);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });

                                }
                                else{
                                    // Marker absent: set it to "yes", then append " #Name" to the
                                    // text or start the text with it.
                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtags")
                                            .child(diseasePostRecyclerView.getDisease_name())
                                            .setValue("yes");

                                    FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                            .getReference()
                                            .child(uid)
                                            .child("Profile2")
                                            .child("TempHashtagsText")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.getValue()!=null) {
                                                        String temp = dataSnapshot.getValue().toString();
                                                        String temp2=" #"+diseasePostRecyclerView.getDisease_name();
                                                        String ans=temp+temp2;
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(ans);
                                                    }

                                                    else{
                                                        String temp=" #"+diseasePostRecyclerView.getDisease_name();
                                                        FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/")
                                                                .getReference()
                                                                .child(uid)
                                                                .child("Profile2")
                                                                .child("TempHashtagsText")
                                                                .setValue(temp);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
        });




        // Images come from the default storage bucket at "fungicide diseases/<name>.jpg", so an
        // item's name must match its file name exactly, including case and spaces.
        StorageReference storageReference= FirebaseStorage.getInstance().getReference();   //Storage
        // Prints the item's name to standard output on every bind.
        System.out.println("CurrBug "+diseasePostRecyclerView.getDisease_name());
        StorageReference imageref=storageReference.child("fungicide diseases/"+diseasePostRecyclerView.getDisease_name()+".jpg");
        // FirebaseImageLoader lets Glide fetch a StorageReference directly; asBitmap is needed so
        // the custom target below receives a Bitmap it can round.
        Glide.with(context).using(new FirebaseImageLoader()).load(imageref).asBitmap()
                .centerCrop().into(new BitmapImageViewTarget(holder.BugImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Replaces Glide's default drawable with a circular RoundedBitmapDrawable built
                // from the center-cropped bitmap, so the picture shows as a circle.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.BugImage.setImageDrawable(circularBitmapDrawable);
            }
        });


    }

    /**
     * Switches the app's resources to the given language code and saves it under "My_Lang" in the
     * "Settings" preferences; a null code falls back to the R.string.english resource.
     */
    private void setLocale(String Lang){
        if(Lang==null){
            Lang = context.getResources().getString(R.string.english);
        }
        Locale locale = new Locale(Lang);
        // Locale.setDefault is process-wide, so locale-aware formatting everywhere in the app
        // follows it, not just this adapter.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        // Updating the shared Resources configuration affects strings loaded after this call;
        // views already showing text keep what they have.
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", Lang);
        // apply writes asynchronously, so saving the language does not block the bind on the main
        // thread.
        editor.apply();
    }

    @Override
    public int getItemCount() {
        // Row count follows the list's current size at each call.
        return diseasePostRecyclerViews.size();
    }

    /**
     * Looks up the two row views once per inflated row so every later bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView DiseaseName;
        public ImageView BugImage;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            // These IDs must exist in disease_post_recycler_view, the layout inflated in
            // onCreateViewHolder; otherwise findViewById returns null and binding fails.
            DiseaseName=itemView.findViewById(R.id.disease_name);
            BugImage=itemView.findViewById(R.id.prob_image);

        }

    }

}
