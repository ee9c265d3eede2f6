/*
 * Binds forum activity entries, each pairing a commenter with the post they acted on, into cards
 * showing both people, the post text, counts and a crop image. Each bind applies the stored
 * language first, then fills in text, loads two circular avatars through Glide, and fetches the
 * crop picture from Firebase Storage by a name derived from the entry's tag. Tapping either
 * person's name or image opens that person's public profile. The show-more view opens the full
 * post by its key and the poster's uid.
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
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.calrerex.android.recyclerviews.ForumActivitiesRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

public class ForumActivitiesRecyclerViewAdapter extends RecyclerView.Adapter<ForumActivitiesRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount.
     */
    private List<ForumActivitiesRecyclerView> forumActivitiesRecyclerViews;
    private Context context;

    public ForumActivitiesRecyclerViewAdapter(List<ForumActivitiesRecyclerView> forumActivitiesRecyclerViews, Context context){
        this.forumActivitiesRecyclerViews = forumActivitiesRecyclerViews;
        this.context = context;
    }

    /**
     * Resolves the card's three images and eight text views once, so binds only set content. Ids
     * with a creator_ prefix belong to the commenter, and single_post_ ids belong to the original
     * post.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView PosterImage, VegImage, CommentorImage;
        public TextView Post, CommentorName, VegName, PosterName, TextPost, ShowMore, CommentsCount, ObserverCount;

        public ViewHolder(View itemView) {
            super(itemView);

            CommentorImage = itemView.findViewById(R.id.creator_image);
            CommentorName = itemView.findViewById(R.id.creator_name);
            TextPost = itemView.findViewById(R.id.recent_db_activity_text);
            PosterImage = itemView.findViewById(R.id.single_post_creator_image);
            PosterName = itemView.findViewById(R.id.single_post_creator_name);
            VegImage = itemView.findViewById(R.id.single_post_veg_image);
            Post = itemView.findViewById(R.id.single_post_query);
            VegName = itemView.findViewById(R.id.single_post_veg_name);
            ObserverCount = itemView.findViewById(R.id.number_of_observers);
            ShowMore = itemView.findViewById(R.id.show_more_newsfeed_posts);
            CommentsCount = itemView.findViewById(R.id.single_post_number_of_comments);

        }
    }


    @NonNull
    @Override
    public ForumActivitiesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_activities_recycler_view, parent, false);

        return new ForumActivitiesRecyclerViewAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ForumActivitiesRecyclerViewAdapter.ViewHolder holder, int position) {
        final ForumActivitiesRecyclerView forumActivitiesRecyclerView = forumActivitiesRecyclerViews.get(position);

        // Paper needs a context before book() can read the stored language, and it is initialised
        // again on every bind.
        Paper.init(context);
        String language = Paper.book().read("language");

        // When nothing is stored, "en" is saved for later binds. This bind still passes null, so
        // setLocale falls back to R.string.english.
        if (language == null){
            Paper.book().write("language", "en");
        }

        setLocale(language);

        // Joins the commenter name and the mid text with no separator, so any spacing must come
        // from the mid text. For example, "Ann" and " commented on" give "Ann commented on".
        String TEXT_POST = forumActivitiesRecyclerView.getCommentorName() + forumActivitiesRecyclerView.getMidText1();

        holder.TextPost.setText(TEXT_POST);
        holder.PosterName.setText(forumActivitiesRecyclerView.getPosterName());
        holder.Post.setText(forumActivitiesRecyclerView.getPost());
        // CommentorName shows the same joined sentence as TextPost, not only the name, while its
        // click still opens the commenter's profile.
        holder.CommentorName.setText(TEXT_POST);
        holder.ObserverCount.setText(forumActivitiesRecyclerView.getListernersCount());
        holder.CommentsCount.setText(forumActivitiesRecyclerView.getCommentCount());

        // Removes every # and then every space from the tag, so "#Sweet Potato" becomes
        // "SweetPotato". The result is used both as the label and as the storage file name below,
        // so the label and the image key always match.
        String setVegName = forumActivitiesRecyclerView.getVeg().replace("#", "");
        String vegName = setVegName.replace(" ", "");

        System.out.println("wewew: "+vegName);
        holder.VegName.setText(vegName);

        // The commenter avatar is centre-cropped and then wrapped in a circular drawable in place
        // of Glide's plain bitmap.
        Glide.with(context)
                .load(forumActivitiesRecyclerView.getCommentorURI())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.CommentorImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.CommentorImage.setImageDrawable(circularBitmapDrawable);

                    }
                });

        // The poster avatar uses the same circular treatment as the commenter avatar.
        Glide.with(context)
                .load(forumActivitiesRecyclerView.getPosterURI())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.PosterImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.PosterImage.setImageDrawable(circularBitmapDrawable);

                    }
                });

        // Crop images are looked up at vegetables/<name>.jpg. FirebaseImageLoader lets Glide load
        // a StorageReference directly.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("vegetables/"+vegName+".jpg");

        Glide.with(context).using(new FirebaseImageLoader())
                .load(storageReference)
                .into(holder.VegImage);

        // The poster image and poster name both open the poster's profile, with uid, name and
        // image URI as extras.
        holder.PosterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", forumActivitiesRecyclerView.getPosterUID());
                Open.putExtra("public_user_name", forumActivitiesRecyclerView.getPosterName());
                Open.putExtra("public_user_uri", forumActivitiesRecyclerView.getPosterURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });

        holder.PosterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", forumActivitiesRecyclerView.getPosterUID());
                Open.putExtra("public_user_name", forumActivitiesRecyclerView.getPosterName());
                Open.putExtra("public_user_uri", forumActivitiesRecyclerView.getPosterURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });


        // The commenter image and commenter text both open the commenter's profile, using the
        // commenter's uid, name and URI.
        holder.CommentorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", forumActivitiesRecyclerView.getCommentorUID());
                Open.putExtra("public_user_name", forumActivitiesRecyclerView.getCommentorName());
                Open.putExtra("public_user_uri", forumActivitiesRecyclerView.getCommentorURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });

        holder.CommentorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Open = new Intent(context, PublicProfileActivity.class);
                Open.putExtra("public_user_uid", forumActivitiesRecyclerView.getCommentorUID());
                Open.putExtra("public_user_name", forumActivitiesRecyclerView.getCommentorName());
                Open.putExtra("public_user_uri", forumActivitiesRecyclerView.getCommentorURI());
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });

        // Opens the full post. post_key and poster_uid are passed together, which suggests the
        // post is found through both.
        holder.ShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Open = new Intent(context, SingleNewsFeedPostActivity.class);
                Open.putExtra("post_key", forumActivitiesRecyclerView.getPostKey());
                Open.putExtra("poster_uid", forumActivitiesRecyclerView.getPosterUID());
                // NEW_TASK lets startActivity work when the adapter's context is not an Activity.
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });
    }

    /**
     * Sets the process default locale and the resource configuration to the given code, then
     * stores the code under My_Lang in the Settings preferences. A null code is replaced by the
     * R.string.english value before use.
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

    @Override
    public int getItemCount() {
        return forumActivitiesRecyclerViews.size();
    }
}
