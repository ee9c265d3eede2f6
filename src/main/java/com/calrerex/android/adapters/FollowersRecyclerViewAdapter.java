/*
 * Binds a list of follower entries into rows that show a round avatar and a name, and that lead to
 * the follower's public profile or to a message screen. Each bind first applies the stored app
 * language through Paper and setLocale, then reads the signed-in Firebase user into the uid, name
 * and photoUrl fields, which are shared across all rows. The uid field decides whether a row's
 * message button is shown, and it is sent as the sender when a chat is opened. Avatars load
 * through Glide, with the bitmap target swapped for a circular drawable.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.calrerex.android.activities.MessageActivity;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.recyclerviews.FollowersRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class FollowersRecyclerViewAdapter extends RecyclerView.Adapter<FollowersRecyclerViewAdapter.ViewHolder>{

    /**
     * These are written on every bind from the current Firebase user, not per row. name may also
     * be filled later by the async database read, so its value depends on when that callback
     * arrives.
     */
    private String uid, photoUrl, name;
    private Context context;
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. The adapter keeps the
     * caller's list reference, so changes to the list show only after the caller notifies the
     * adapter.
     */
    private List<FollowersRecyclerView> followersRecyclerViews;

    public FollowersRecyclerViewAdapter(List<FollowersRecyclerView> followersRecyclerViews, Context context){
        this.followersRecyclerViews = followersRecyclerViews;
        this.context = context;
    }

    /**
     * Looks up the three row views once per inflated row, so rebinding a recycled row only sets
     * content. Message is the tap target for starting a chat.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView listenerImage, Message;
        public TextView listenerName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

           listenerImage = itemView.findViewById(R.id.user_image);
           listenerName = itemView.findViewById(R.id.user_name);
           Message = itemView.findViewById(R.id.message_user);

        }
    }


    @NonNull
    @Override
    public FollowersRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.followers_recycler_view, parent, false);

        return new FollowersRecyclerViewAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull FollowersRecyclerViewAdapter.ViewHolder holder, final int position) {
        final FollowersRecyclerView followersRecyclerView = followersRecyclerViews.get(position);

        // Paper must be initialised with a context before book() is used, and this runs on every
        // bind.
        Paper.init(context);
        String language = Paper.book().read("language");

        // On first run nothing is stored, so "en" is saved for later binds. This bind still passes
        // null, and setLocale then falls back to the R.string.english resource.
        if (language == null){
            Paper.book().write("language", "en");
        }

        setLocale(language);

        //Setup user details

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        if (currentUser != null){

            // Kept in the field so the visibility check and the message click below can read it.
            // When no user is signed in, the field keeps its earlier value, or null if none was
            // ever set.
            uid = currentUser.getUid();

            if (currentUser.getPhotoUrl() != null) {
                name = currentUser.getDisplayName();
                photoUrl = currentUser.getPhotoUrl().toString();
            }else {
                // Without a photo URL, the display name is read once from <uid>/MyProfile/Name.
                // The callback fills name asynchronously, after this bind has returned.
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid)
                        .child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            name = dataSnapshot.getValue().toString();

                        }
                    }

                    // Read failures are ignored and leave name unchanged.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }

        holder.listenerName.setText(followersRecyclerView.getName());

        System.out.println("llol: "+followersRecyclerView.getURI());
        // Overriding setResource replaces Glide's plain bitmap with a circular
        // RoundedBitmapDrawable, so the centre-cropped avatar is drawn as a circle.
        Glide.with(context)
                .load(followersRecyclerView.getURI())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.listenerImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.listenerImage.setImageDrawable(circularBitmapDrawable);

                    }
                });

        // The name and the avatar both open the same profile screen, passing the follower's uid,
        // name and image URI as extras.
        holder.listenerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", followersRecyclerView.getUID());
                Open.putExtra("public_user_name", followersRecyclerView.getName());
                Open.putExtra("public_user_uri", followersRecyclerView.getURI());
                // NEW_TASK is required when startActivity is called on a context that is not an
                // Activity, and the adapter's context may be of any kind.
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });

        holder.listenerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", followersRecyclerView.getUID());
                Open.putExtra("public_user_name", followersRecyclerView.getName());
                Open.putExtra("public_user_uri", followersRecyclerView.getURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });

        // Hides the message button on the signed-in user's own row. When uid is null, equals
        // returns false and the button shows. Visibility is set in both branches because recycled
        // rows keep the state of their previous item.
        if (followersRecyclerView.getUID().equals(uid)){
            holder.Message.setVisibility(View.GONE);
        } else {
            holder.Message.setVisibility(View.VISIBLE);
        }

        holder.Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Open = new Intent(context, MessageActivity.class);
                // The sender uid is read from the shared field when the click happens, not when
                // the row was bound.
                Open.putExtra("messagers_uid",uid );
                Open.putExtra("receivers_uid",followersRecyclerView.getUID());
                Open.putExtra("receiver_name", followersRecyclerView.getName());
                Open.putExtra("receiver_uri", followersRecyclerView.getURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);

            }
        });

    }

    /**
     * Applies a language code to the process default locale and to the context's resources, then
     * saves it under My_Lang in the Settings preferences. For example, "en" gives new
     * Locale("en"), and strings resolved after this come from that locale's resources.
     */
    private void setLocale(String language) {

        if(language == null)
            language = context.getResources().getString(R.string.english);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        // Updating Configuration
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    /**
     * Returns the RecyclerView.Adapter default, which is NO_ID, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return followersRecyclerViews.size();
    }
}
