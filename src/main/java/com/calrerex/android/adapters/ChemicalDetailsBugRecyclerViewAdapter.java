/*
 * Shows a list of treatment recommendations (a chemical for a disease or pest on a crop) as rows,
 * and handles what the user can do with each one. Each row shows active ingredient, formulation
 * and dilution text, a thumbnail from Firebase Storage and an upvote count. Its buttons open a
 * details screen, share the recommendation as plain text, to Facebook or to an in-app newsfeed
 * dialog, store it, or toggle an upvote. Upvote state lives in two Realtime Database instances: a
 * per-solution count with its upvoters, and a per-user list of upvotes with a trust rating.
 * Newsfeed posts, new upvotes and store requests are also sent as one text query to an HTTP cloud
 * function. Rows share the fields uid, name, photoUrl, upvoteKey and the dialogs, so a handler
 * reads whatever the latest bind or click left there.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.recyclerviews.ChemicalDetailsBugRecyclerView;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.grpc.Metadata;
import io.paperdb.Paper;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Works directly on the list passed to the constructor: getItemCount and onBindViewHolder read it
 * on every call, so the caller must notify the adapter after changing that list.
 */
public class ChemicalDetailsBugRecyclerViewAdapter extends RecyclerView.Adapter<ChemicalDetailsBugRecyclerViewAdapter.ViewHolder> {

    /**
     * Log tag for the messaging-token failure and for the HTTP callbacks in sendMessageToFcm.
     */
    private static final String TAG = "ContentValues";

    // FIREBASE CLOUD FUNCTION URL
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");

    /**
     * This is the caller's list itself, stored by reference; position arguments from the
     * RecyclerView index straight into it.
     */
    private List<ChemicalDetailsBugRecyclerView> chemicalDetailsBugRecyclerViews;
    private Context context;
    /**
     * Database child key for one solution: vegetable, disease and chemical names joined, with
     * punctuation and spaces removed. Each bind rewrites it, and so does each upvote click before
     * that click's callbacks use it.
     */
    private String upvoteKey;
    /**
     * Holds the last value read from the user's MyUpvotes entry; the code only checks whether that
     * value was present.
     */
    private String upvotedKey;
    private Metadata meta;
    /**
     * These three dialogs come from the row item on each bind, so every row's handlers use the
     * ones from the most recently bound item.
     */
    private Dialog shareNewsfeedDialog;
    private Dialog loginDialog;
    private ShareDialog shareDialog;
    /**
     * Firebase user id. It is set only when a user is signed in, during a bind or a newsfeed or
     * store click, and stays null until the first such case.
     */
    private String uid;
    /**
     * Display name, or the profile name read from the database when the account has no photo. That
     * read is asynchronous, so the field can still hold an earlier value when a message is built.
     */
    private String name;
    private String phone;
    /**
     * Holds the text "null" rather than a null reference when the account has no photo, so the
     * string sent in messages always has a value here.
     */
    private String photoUrl;

    /**
     * Views inside the newsfeed dialog. They are looked up again each time the dialog is filled,
     * and the post handler reads the text field when its button is clicked.
     */
    private EditText textToPost;
    private ImageView postToNewsFeedButton;

    /**
     * The context is used for resources, Glide, toasts and starting activities; activities are
     * started with NEW_TASK, so a non-activity context also works.
     */
    public ChemicalDetailsBugRecyclerViewAdapter(List<ChemicalDetailsBugRecyclerView> chemicalDetailsBugRecyclerViews, Context context) {
        this.chemicalDetailsBugRecyclerViews = chemicalDetailsBugRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chemical_details_bug_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the anonymous listeners below can capture it. Each bind replaces every
        // listener on the holder, so a recycled row acts on its new item.
        final ChemicalDetailsBugRecyclerView chemicalDetailsBugRecyclerView = chemicalDetailsBugRecyclerViews.get(position);

        // Paper must be initialised before the book is read. The first time through, "en" is
        // stored, but the local stays null, so setLocale falls back to the R.string.english value;
        // later binds read "en".
        Paper.init(context);
        String language = Paper.book().read("language");
        if(language==null)
            Paper.book().write("language","en");
        setLocale(language);

        // The item supplies ready-made dialogs; the adapter fills their content and shows them on
        // clicks.
        shareDialog = chemicalDetailsBugRecyclerView.getShareFacebook();
        shareNewsfeedDialog = chemicalDetailsBugRecyclerView.getShareNewsFeed();
        loginDialog = chemicalDetailsBugRecyclerView.getLoginDialog();

        holder.BugChemicalDetailsActivity.setText(chemicalDetailsBugRecyclerView.getDiseaseName());
        holder.FormulationChemicalDetailsActivity.setText(chemicalDetailsBugRecyclerView.getFormulation());
        holder.DilutionChemicalDetailsActivity.setText(chemicalDetailsBugRecyclerView.getDilution());
        holder.AiChemicalDetailsActivity.setText(chemicalDetailsBugRecyclerView.getAi());

        // Fetch image from Firebase Storage and load it into the imageView
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("disease_thumbnails_small/" + chemicalDetailsBugRecyclerView.getDiseaseName() + ".jpg");
        // Glide loads the StorageReference through FirebaseImageLoader in the background. The file
        // name is the disease name as is, with spaces and all, plus ".jpg"; a later into() on the
        // same view replaces the pending load of a recycled row.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef).into(holder.BugImageChemicalDetailsActivity);

        // The image and the disease name (next listener) both open the details screen with the
        // disease name as the "bug" extra.
        holder.BugImageChemicalDetailsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BugDetailsActivity.class);
                intent.putExtra("bug", chemicalDetailsBugRecyclerView.getDiseaseName());
                // NEW_TASK is needed for startActivity when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.BugChemicalDetailsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BugDetailsActivity.class);
                intent.putExtra("bug", chemicalDetailsBugRecyclerView.getDiseaseName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.ShareExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Sentence built from localised pieces, e.g. i_recommend + chemical + for_a +
                // disease + on_a + vegetable + usage, followed by a blank line, then active
                // ingredient, formulation and dilution on separate lines, and the app's store link
                // last.
                String subject = "CROPGUIDE\n\n" + context.getResources().getString(R.string.i_recommend) + " " + chemicalDetailsBugRecyclerView.getChemicalName() + " " + context.getResources().getString(R.string.for_a) + " " + chemicalDetailsBugRecyclerView.getDiseaseName() + " " + context.getResources().getString(R.string.on_a) + " " + chemicalDetailsBugRecyclerView.getVegName() + " " + context.getResources().getString(R.string.usage) + " \n\n" + chemicalDetailsBugRecyclerView.getAi() + "\n" + chemicalDetailsBugRecyclerView.getFormulation() + "\n" + chemicalDetailsBugRecyclerView.getDilution() + "\nhttps://play.google.com/store/apps/details?id=com.calrerex.android";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Results from CropGuide");
                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                // The chooser lets the user pick any app that accepts text/plain; NEW_TASK is
                // added for the same reason as above.
                Intent chooserIntent = Intent.createChooser(shareIntent, "Share CropGuide Data");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
        });

        holder.ShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text as the plain share, but it ends in hashtags instead of the link; the
                // link is passed separately as the content URL.
                String quote = "CROPGUIDE" + "\n\n" + context.getResources().getString(R.string.i_recommend) + " " + chemicalDetailsBugRecyclerView.getChemicalName() + " " + context.getResources().getString(R.string.for_a) + " " + chemicalDetailsBugRecyclerView.getDiseaseName() + " " + context.getResources().getString(R.string.on_a) + " " + chemicalDetailsBugRecyclerView.getVegName() + " " + context.getResources().getString(R.string.usage) + " \n\n" + chemicalDetailsBugRecyclerView.getAi() + "\n" + chemicalDetailsBugRecyclerView.getFormulation() + "\n" + chemicalDetailsBugRecyclerView.getDilution() + "\n#cropguide #plant_diseases #machine_learning #speech_detection\n";
                Uri contentUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.calrerex.android");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(quote)
                        .setContentUrl(contentUrl)
                        .build();
                // If the Facebook share dialog cannot show link content, the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(content);
                }
            }
        });

        holder.ShareNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only signed-in users can post to the newsfeed; others get the login dialog from
                // the else branch.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    uid = user.getUid();
                    // With a photo, name and photo come from the auth profile. Without one,
                    // photoUrl becomes the text "null" and name comes from MyProfile/Name in the
                    // first database once that read returns.
                    if(user.getPhotoUrl()!=null) {
                        name = user.getDisplayName();
                        photoUrl = user.getPhotoUrl().toString();
                    }
                    else {
                        photoUrl = "null";
                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
                    // Same recommendation text as the shares, without header, link or hashtags;
                    // the user can edit it in the dialog before posting.
                    String s = context.getResources().getString(R.string.i_recommend) + " " + chemicalDetailsBugRecyclerView.getChemicalName() + " " + context.getResources().getString(R.string.for_a) + " " + chemicalDetailsBugRecyclerView.getDiseaseName() + " " + context.getResources().getString(R.string.on_a) + " " + chemicalDetailsBugRecyclerView.getVegName() + " " + context.getResources().getString(R.string.usage) + " \n\n" + chemicalDetailsBugRecyclerView.getAi() + "\n" + chemicalDetailsBugRecyclerView.getFormulation() + "\n" + chemicalDetailsBugRecyclerView.getDilution();
                    // Setting the content view each time replaces the dialog's views, so the
                    // lookups below return fresh views with no earlier listeners.
                    shareNewsfeedDialog.setContentView(R.layout.share_to_newsfeed_popup);
                    shareNewsfeedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    textToPost = shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_chemical_activity);
                    textToPost.setText(s);
                    postToNewsFeedButton = shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_button_chemical_results);
                    shareNewsfeedDialog.show();
                    postToNewsFeedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One-element arrays let the token callback assign values that the
                            // enclosing method declared, since captured locals must be effectively
                            // final.
                            final String[] refreshedToken = new String[1];
                            final String[] tokenId = new String[1];
                            Date date = new Date();
                            Long datetime = System.currentTimeMillis();
                            // Built when Post is clicked, using the edited text and the current
                            // uid, name and photoUrl. It ends in " tokenID", and the messaging
                            // token is appended only after it is fetched.
                            String text = "Intent firebase_results IntentEnd Query Text Post to NewsFeed: " + textToPost.getText().toString() + "Veg: " + chemicalDetailsBugRecyclerView.getVegName() + "UID" + uid + "Name" + name + "PhotoURI" + photoUrl + "DateTime" + datetime + "ImageCount0" + " tokenID";
                            // The token is fetched asynchronously. If the fetch fails, only a
                            // warning is logged and nothing is sent; the dialog is closed and the
                            // toast shown straight away either way.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                                return;
                                            }
                                            refreshedToken[0] = task.getResult();
                                            tokenId[0] = refreshedToken[0];
                                            // The token is written to MyProfile/TokenId in the
                                            // user's node before the post is sent with it.
                                            FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(refreshedToken[0]);
                                            sendMessageToFcm(text + tokenId[0]);
                                        }
                                    });
                            shareNewsfeedDialog.dismiss();
                            Toast.makeText(context, context.getResources().getString(R.string.live_nf_post), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The login screen receives where it was opened from and the chemical name as
                    // extras.
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loginDialog.show();
                    TextView loginButton = loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("comingfrom", "ChemicalDetailsActivity");
                            intent.putExtra("extra", chemicalDetailsBugRecyclerView.getChemicalName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                }
            }
        });

        // Example: "Tomato" + "Early blight" + "Copper (II) 50%" becomes
        // "TomatoEarlyblightCopperII50". Realtime Database keys may not contain . $ # [ ] or /,
        // and spaces, commas, % and parentheses are removed as well.
        upvoteKey = chemicalDetailsBugRecyclerView.getVegName() + chemicalDetailsBugRecyclerView.getDiseaseName() + chemicalDetailsBugRecyclerView.getChemicalName();
        for (int q = 0; q < 100; q++) {
            upvoteKey = upvoteKey.replace(".", "");
            upvoteKey = upvoteKey.replace(",", "");
            upvoteKey = upvoteKey.replace("$", "");
            upvoteKey = upvoteKey.replace("#", "");
            upvoteKey = upvoteKey.replace("[", "");
            upvoteKey = upvoteKey.replace("]", "");
            upvoteKey = upvoteKey.replace(" ", "");
            upvoteKey = upvoteKey.replace("/", "");
            upvoteKey = upvoteKey.replace("%", "");
            upvoteKey = upvoteKey.replace("(", "");
            upvoteKey = upvoteKey.replace(")", "");
        }
        // The user's identity is refreshed on every bind so the upvote lookup below can use uid;
        // when signed out, the fields keep their previous values.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();
            if(user.getPhotoUrl()!=null) {
                name = user.getDisplayName();
                photoUrl = user.getPhotoUrl().toString();
            }
            else {
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
        System.out.println("kk: " + upvoteKey);
        // A recycled row shows no upvote of the row it showed before.
        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
        // The count stays empty when the solution has no UpvoteCount node yet.
        holder.UpvoteCount.setText("");

        // Reads the shared count once; it is not a live listener, so changes by others appear only
        // on the next bind.
        FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String s = dataSnapshot.getValue().toString();
                    holder.UpvoteCount.setText(s);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Without a signed-in user there are no own upvotes to look up
        if (uid != null) {
            // The solution counts as upvoted when an entry under the user's Profile2/MyUpvotes has
            // this key; the icon then turns green.
            FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        upvotedKey = dataSnapshot.getValue().toString();
                        if (upvotedKey != null) {
                            holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        // Toggles the current user's upvote on this solution; both branches write to both
        // databases.
        holder.Upvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while no uid is known do nothing.
                if (uid == null) {
                    return;
                }
                // Rebuilt from this row's item, because binding another row has meanwhile
                // overwritten the field.
                upvoteKey = chemicalDetailsBugRecyclerView.getVegName() + chemicalDetailsBugRecyclerView.getDiseaseName() + chemicalDetailsBugRecyclerView.getChemicalName();
                for (int q = 0; q < 100; q++) {
                    upvoteKey = upvoteKey.replace(".", "");
                    upvoteKey = upvoteKey.replace(",", "");
                    upvoteKey = upvoteKey.replace("$", "");
                    upvoteKey = upvoteKey.replace("#", "");
                    upvoteKey = upvoteKey.replace("[", "");
                    upvoteKey = upvoteKey.replace("]", "");
                    upvoteKey = upvoteKey.replace(" ", "");
                    upvoteKey = upvoteKey.replace("/", "");
                    upvoteKey = upvoteKey.replace("%", "");
                    upvoteKey = upvoteKey.replace("(", "");
                    upvoteKey = upvoteKey.replace(")", "");
                }
                // The callbacks below keep this row's key: a row bound meanwhile changes the field.
                final String upvoteKey = ChemicalDetailsBugRecyclerViewAdapter.this.upvoteKey;
                // The presence of the user's MyUpvotes entry decides the branch: present removes
                // the upvote, absent adds one.
                FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            upvotedKey = dataSnapshot.getValue().toString();
                            if (upvotedKey != null) {

                                holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                // Read-modify-write of the count, e.g. 5 is read, 4 is written and
                                // shown, and then both the user's entry and the upvoter record are
                                // deleted. If the count node is missing, nothing changes and the
                                // entry remains.
                                FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getValue() != null) {
                                            // parseInt throws NumberFormatException if the stored
                                            // count is not integer text.
                                            int k = Integer.parseInt(dataSnapshot.getValue().toString());
                                            k = k - 1;
                                            FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("UpvoteCount").setValue(k);
                                            // The user's trust rating drops by one to match the
                                            // removed upvote, but only if a rating already exists.
                                            FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        int kk = Integer.parseInt(dataSnapshot.getValue().toString());
                                                        kk = kk - 1;
                                                        System.out.println("rrere: " + kk);
                                                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("TrustRating").setValue(kk);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                            holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
                                            holder.UpvoteCount.setText(Integer.toString(k));
                                            // Writing null deletes the node, so the next click
                                            // takes the adding branch.
                                            FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).setValue(null);
                                            FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("Upvoters").child(uid).setValue(null);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else {
                            System.out.println("kkey: " + upvoteKey);
                            System.out.println("kn: " + name);
                            System.out.println("ku: " + uid);
                            // The upvoter record is keyed by uid and holds the current name and
                            // photoUrl, which may be the text "null".
                            FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("Upvoters").child(uid).child("name").setValue(name);
                            FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("Upvoters").child(uid).child("uri").setValue(photoUrl);
                            FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    {
                                        // A missing count is treated as 0, so the first upvote
                                        // writes 1.
                                        int k = dataSnapshot.getValue() == null ? 0 : Integer.parseInt(dataSnapshot.getValue().toString());
                                        k++;
                                        FirebaseDatabase.getInstance("https://database-two.example/").getReference().child("SolutionUpvotes").child(upvoteKey).child("UpvoteCount").setValue(k);
                                        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                        holder.UpvoteCount.setText(Integer.toString(k));
                                        // These three children create the MyUpvotes entry whose
                                        // presence later marks the solution as upvoted for this
                                        // user.
                                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).child("veg").setValue(chemicalDetailsBugRecyclerView.getVegName());
                                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).child("bug").setValue(chemicalDetailsBugRecyclerView.getDiseaseName());
                                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(upvoteKey).child("chem").setValue(chemicalDetailsBugRecyclerView.getChemicalName());
                                        // The trust rating is raised by one only when it already
                                        // exists; no rating node is created here.
                                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    int kk = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    kk++;
                                                    System.out.println("rrere: " + kk);
                                                    FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("Profile2").child("TrustRating").setValue(kk);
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
                            // Sent right away, without waiting for the count update above; it
                            // carries the full recommendation and the user's identity.
                            String text = "Intent UpvotedDataBase IntentEnd Query Text StoreLocally Veg:" + chemicalDetailsBugRecyclerView.getVegName() + "Problem" + chemicalDetailsBugRecyclerView.getDiseaseName() + "Chemical" + chemicalDetailsBugRecyclerView.getChemicalName() + "AI" + chemicalDetailsBugRecyclerView.getAi() + "Formulation" + chemicalDetailsBugRecyclerView.getFormulation() + "Dilution" + chemicalDetailsBugRecyclerView.getDilution() + "UID" + uid + "Name" + name + "PhotoURI" + photoUrl;
                            sendMessageToFcm(text);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });

        // Saving needs a signed-in user. The request goes to the cloud function, and the toast
        // appears without waiting for its response.
        holder.StoreLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    uid = user.getUid();
                    if(user.getPhotoUrl()!=null) {
                        name = user.getDisplayName();
                        photoUrl = user.getPhotoUrl().toString();
                    }
                    else {
                        photoUrl = "null";
                        FirebaseDatabase.getInstance("https://database-one.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
                    // Same layout as the upvote message, but with the StoreLocalData intent word.
                    String text = "Intent StoreLocalData IntentEnd Query Text StoreLocally Veg:" + chemicalDetailsBugRecyclerView.getVegName() + "Problem" + chemicalDetailsBugRecyclerView.getDiseaseName() + "Chemical" + chemicalDetailsBugRecyclerView.getChemicalName() + "AI" + chemicalDetailsBugRecyclerView.getAi().toString() + "Formulation" + chemicalDetailsBugRecyclerView.getFormulation().toString() + "Dilution" + chemicalDetailsBugRecyclerView.getDilution().toString() + "UID" + uid + "Name" + name + "PhotoURI" + photoUrl;
                    sendMessageToFcm(text);
                    Toast.makeText(context, context.getResources().getString(R.string.stored_locally), Toast.LENGTH_SHORT).show();
                }
                else {
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loginDialog.show();
                    TextView loginButton = loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("comingfrom", "ChemicalDetailsActivity");
                            intent.putExtra("extra", chemicalDetailsBugRecyclerView.getChemicalName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                }

            }
        });

    }

    // Setting Language
    private void setLocale(String language) {
        // A null language falls back to the R.string.english text, which becomes the locale's
        // language code.
        if(language==null)
            language = context.getResources().getString(R.string.english);
        Locale locale;

        // Sets the default locale and the shared resources' configuration, so later getString
        // calls on this context use the chosen language. This runs on every bind.
        locale = new Locale(language);

        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // The chosen language is also saved as "My_Lang" in the "Settings" preferences; apply
        // writes it asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }

    // SEND MESSAGE TO FIREBASE GOOGLE CLOUD FUNCTION
    private void sendMessageToFcm(String s_query) {
        // A new client is created for each message. The query goes out as the s_query URL
        // parameter of a GET request, which HttpUrl.Builder percent-encodes.
        OkHttpClient client = new OkHttpClient();

        // HttpUrl.parse returns null for a malformed URL, and newBuilder would then throw.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query", "" + s_query);
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call on OkHttp's own threads. Both outcomes are only logged, so callers
        // learn nothing about success.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error in getting response from firebase cloud function");
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                } else {
                    try {
                        // Reading the body fully also closes it; the content itself is not used.
                        responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chemicalDetailsBugRecyclerViews.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only sets text, images and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView BugChemicalDetailsActivity;
        public TextView FormulationChemicalDetailsActivity;
        public TextView DilutionChemicalDetailsActivity;
        public TextView AiChemicalDetailsActivity;
        public ImageView BugImageChemicalDetailsActivity;
        public ImageView ShareExternal;
        public ImageView ShareFacebook;
        public ImageView ShareNewsFeed;
        public ImageView StoreLocal;
        public TextView UpvoteCount;
        public ImageView Upvote;

        public ViewHolder(View itemView) {
            super(itemView);

            BugChemicalDetailsActivity = itemView.findViewById(R.id.disease_chemical_details_crop_recycler_view);
            FormulationChemicalDetailsActivity = itemView.findViewById(R.id.formulation_chemical_details_crop_recycler_view);
            DilutionChemicalDetailsActivity = itemView.findViewById(R.id.dilution_chemical_details_crop_recycler_view);
            AiChemicalDetailsActivity = itemView.findViewById(R.id.ai_chemical_details_crop_recycler_view);
            BugImageChemicalDetailsActivity = itemView.findViewById(R.id.bug_image_chemical_details_bug_recycler_view);
            ShareExternal = itemView.findViewById(R.id.share_external_chemical_activity);
            ShareFacebook = itemView.findViewById(R.id.share_to_facebook_chemical_activity);
            // The same id names the text field in the newsfeed dialog layout; each lookup searches
            // its own view tree, so they do not clash.
            ShareNewsFeed = itemView.findViewById(R.id.share_to_newsfeed_chemical_activity);
            StoreLocal = itemView.findViewById(R.id.save_my_account_chemical_activity);
            // Count text and icon that the bind lookups and the upvote toggle update.
            UpvoteCount = itemView.findViewById(R.id.like_count);
            Upvote = itemView.findViewById(R.id.like);
        }
    }
}
