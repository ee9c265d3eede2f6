/*
 * Binds a list of chemical treatment recommendations into rows that show chemical, formulation,
 * dilution and active-ingredient text, and wires each row's buttons: open chemical details, share
 * through the system chooser, share to Facebook, post to a news feed, upvote, and save to the
 * user's account. The row data supplies the dialogs the buttons use. The adapter keeps those
 * dialogs, the signed-in user's uid, name and photo URL, and the current database key in fields
 * shared by all rows, and each bind or click overwrites them. Upvote state lives in two Firebase
 * Realtime Database instances, read with single-value listeners and written back inside their
 * callbacks. News-feed posts, new upvotes and saves are also sent as one text message in a query
 * parameter through sendMessageToFcm.
 */
package com.calrerex.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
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

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calrerex.android.R;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.recyclerviews.BugDetailsChemicalRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.jetbrains.annotations.NotNull;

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
 * One adapter instance serves every row. Fields set in onBindViewHolder or in click handlers
 * therefore hold the values of whichever row or click touched them last, not of a particular row.
 */
public class BugDetailsChemicalRecyclerViewAdapter extends RecyclerView.Adapter <BugDetailsChemicalRecyclerViewAdapter.ViewHolder> {

    /**
     * Tag for the Log calls made when the messaging token cannot be fetched and when the HTTP call
     * to the cloud function fails or its body cannot be read.
     */
    private static final String TAG = "ContentValues";

    /**
     * Backing list, stored as the reference the caller passed. getItemCount reports its size and
     * onBindViewHolder indexes into it by adapter position.
     */
    private List<BugDetailsChemicalRecyclerView> bugDetailsChemicalRecyclerViews;
    /**
     * Used for resources, drawables, toasts, Paper, shared preferences and starting activities.
     * Inflation uses the parent's context instead.
     */
    private Context context;
    /**
     * kkey is the sanitized database key of a solution, and f_key is the last value read from the
     * user's upvote record. uid, name and photoUrl describe the current Firebase user; name may be
     * filled in later by an asynchronous database read.
     */
    private String kkey, f_key, uid, name, photoUrl;
    private ImageView openCamera, openGallery;
    private RecyclerView imageList;
    /**
     * Both dialogs are taken from the row data at every bind, so a click uses the dialog objects
     * of the row bound most recently.
     */
    private Dialog loginDialog, shareNewsfeedDialog;
    /**
     * Looked up from the news-feed dialog's layout each time that dialog is opened, because
     * setContentView replaces its views.
     */
    private EditText textToPost;
    private ImageView postToNewsFeedButton;
    /**
     * Replaced at every bind from the row data, like the dialogs, and used by the Facebook share
     * button.
     */
    private ShareDialog shareDialog;
    /**
     * Endpoint for sendMessageToFcm, read from a system property with a fallback. It must be an
     * absolute http or https URL, because HttpUrl.parse returns null for anything else and the
     * following newBuilder call would then fail.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");

    /**
     * Stores the list and context only. All per-row work happens in onBindViewHolder.
     */
    public BugDetailsChemicalRecyclerViewAdapter(List<BugDetailsChemicalRecyclerView> bugDetailsChemicalRecyclerViews, Context context) {
        this.bugDetailsChemicalRecyclerViews = bugDetailsChemicalRecyclerViews;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so the layout parameters from the XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bug_details_chemical_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Final so the anonymous click listeners below can capture this row's data item and use it
        // when they run later.
        final BugDetailsChemicalRecyclerView bugDetailsChemicalRecyclerView = bugDetailsChemicalRecyclerViews.get(position);
        // Paper is initialised on every bind before the stored language is read, so the read works
        // even if nothing else has initialised it yet.
        Paper.init(context);
        String language = Paper.book().read("language");
        // On first use the stored value is null and "en" is written for later binds. setLocale
        // still receives the local null here and falls back to the english string resource.
        if (language == null) {
            Paper.book().write("language", "en");
        }
        // Applies the language to the context's resources before the share handlers below read
        // localized strings from it.
        setLocale(language);
        shareDialog = bugDetailsChemicalRecyclerView.getShareFacebook();
        shareNewsfeedDialog = bugDetailsChemicalRecyclerView.getShareNewsFeed();
        loginDialog = bugDetailsChemicalRecyclerView.getLoginDialog();
        // The four TextViews are filled straight from the data item. Nothing is hidden or cleared
        // when a value is empty.
        holder.ChemicalBugDetailsActivity.setText(bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity());
        holder.FormulationBugDetailsActivity.setText(bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity());
        holder.DilutionBugDetailsActivity.setText(bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity());
        holder.AiBugDetailsActivity.setText(bugDetailsChemicalRecyclerView.getAiBugDetailsActivity());
        // Tapping the chemical name opens its details screen and passes the chemical name as the
        // "chemical" extra.
        holder.ChemicalBugDetailsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChemicalDetailsActivity.class);
                intent.putExtra("chemical", bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity());
                // startActivity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK. The same flag is added before every startActivity in
                // this adapter.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Shares plain text through whatever apps accept ACTION_SEND, chosen by the user in the
        // system chooser.
        holder.ShareExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareBody = "";
                intent.setType("text/plain");
                // The text is a header line, then a localized sentence of the form "<recommend>
                // chemical <for a> disease <on a> veg <usage>". After that come the active
                // ingredient, formulation and dilution, each on its own line, and a store link at
                // the end.
                shareBody = "CALREREX" + "\n\n" + context.getResources().getString(R.string.i_recommend) + " " +
                        bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity() + " " +
                        context.getResources().getString(R.string.for_a) + " " +
                        bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() + " " +
                        context.getResources().getString(R.string.on_a) + " " +
                        bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + " " +
                        context.getResources().getString(R.string.usage) +
                        "  \n\n" + bugDetailsChemicalRecyclerView.getAiBugDetailsActivity() + "\n" +
                        bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity() + "\n" +
                        bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity() + "\n" +
                        "https://play.google.com/store/apps/details?id=com.calrerex.android";
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Results from Calrerex");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Intent chooser = Intent.createChooser(intent, "Share Calrerex Data");
                // The flag goes on the chooser because the chooser is the Intent actually started
                // from the plain context.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        });

        // Only signed-in users can post. Other users get the login popup in the else branch.
        holder.ShareNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User details are refreshed at click time, so the post carries the user who is
                // signed in now rather than the one seen at bind.
                FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentFirebaseUser != null) {
                    uid = currentFirebaseUser.getUid();
                    // A photo URL means the account's display name is used. Otherwise photoUrl
                    // becomes the literal text "null" and the name is read from the user's profile
                    // node; until that read returns, name keeps whatever value it held before.
                    if (currentFirebaseUser.getPhotoUrl() != null) {
                        name = currentFirebaseUser.getDisplayName();
                        photoUrl = currentFirebaseUser.getPhotoUrl().toString();
                    } else {
                        photoUrl = "null";
                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
                    // Same wording as the external share, without the header and link. It is only
                    // a starting text that the user can edit in the dialog.
                    String prompt = context.getResources().getString(R.string.i_recommend) + " " +
                            bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity() +
                            context.getResources().getString(R.string.for_a) + " " +
                            bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() + " " +
                            context.getResources().getString(R.string.on_a) + " " +
                            bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + " " +
                            context.getResources().getString(R.string.usage) +
                            "  \n\n" + bugDetailsChemicalRecyclerView.getAiBugDetailsActivity() + "\n" +
                            bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity() + "\n" +
                            bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity();
                    shareNewsfeedDialog.setContentView(R.layout.share_to_newsfeed_popup);
                    // A transparent window background lets the popup layout's own shape show
                    // instead of the default dialog frame.
                    shareNewsfeedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    textToPost = shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_chemical_activity);
                    textToPost.setText(prompt);
                    postToNewsFeedButton = shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_button_chemical_results);
                    shareNewsfeedDialog.show();
                    // A new listener replaces the previous one each time the dialog opens, so the
                    // button always posts the text and row of the latest open.
                    postToNewsFeedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Date curDate = new Date();
                            // One-element arrays let the token callback assign values that the
                            // enclosing method declared, since captured locals must be effectively
                            // final.
                            final String[] refreshedToken = new String[1];
                            final String[] deviceToken = new String[1];
                            Long count = 0l;
                            long millis = System.currentTimeMillis();
                            String intent = "firebase_results";
                            // Read at click time, so any edits the user made in the dialog are
                            // included.
                            String q = "Post to NewsFeed: " + textToPost.getText().toString();
                            // Metadata is joined to fixed labels with no separators, and "
                            // tokenID" is left last so the device token can be appended after it.
                            // For example, uid "u1" and time 1000 give
                            // "...UIDu1Name...DateTime1000ImageCount0 tokenID".
                            String x = "Veg: " + bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + "UID" + uid +
                                    "Name" + name + "PhotoURI" + photoUrl +
                                    "DateTime" + millis +
                                    "ImageCount" + count + " tokenID"
                                    ;
                            String msg = "Intent " + intent + " IntentEnd " + "Query Text " + q +
                                    x;
                            // The message is sent only after the registration token arrives. If
                            // fetching the token fails, it is logged and nothing is posted.
                            FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }
                                        refreshedToken[0] = task.getResult();
                                        deviceToken[0] = refreshedToken[0];
                                        // Stores the current token in the user's profile. The same
                                        // token is then appended to the message.
                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("MyProfile").child("TokenId").setValue(refreshedToken[0]);
                                        sendMessageToFcm(msg + deviceToken[0]);
                                    }
                                });
                            // The dialog closes and the confirmation toast appears right away,
                            // before the token fetch or the HTTP call completes, so the toast does
                            // not reflect their outcome.
                            shareNewsfeedDialog.dismiss();
                            Toast.makeText(context, context.getResources().getString(R.string.live_nf_post), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Login popup for users who are not signed in. LoginActivity receives
                    // "comingfrom" and the disease name as "extra".
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    loginDialog.show();
                    TextView loginButton = loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("comingfrom", "BugDetailsActivity");
                            intent.putExtra("extra", bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        });

        // Facebook share of a quote plus a link. The quote is the share text with hashtags added
        // in place of the link line.
        holder.ShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = "CALREREX" + "\n\n" + context.getResources().getString(R.string.i_recommend) + " " +
                        bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity() +
                        context.getResources().getString(R.string.for_a) + " " +
                        bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() + " " +
                        context.getResources().getString(R.string.on_a) + " " +
                        bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + " " +
                        context.getResources().getString(R.string.usage) +
                        "  \n\n" + bugDetailsChemicalRecyclerView.getAiBugDetailsActivity() + "\n" +
                        bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity() + "\n" +
                        bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity() + "\n" +
                        "#calrerex #plant_diseases #machine_learning #speech_detection" + "\n";
                Uri link = Uri.parse("https://play.google.com/store/apps/details?id=com.calrerex.android");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareBody)
                        .setContentUrl(link)
                        .build();
                // If the share dialog cannot show link content, the tap does nothing and gives the
                // user no message.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(content);
                }
            }
        });

        // Strip characters that cannot be part of a database key
        kkey = bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() + bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity();
        // Besides the characters a database key cannot contain, this also drops spaces, commas,
        // percent signs and parentheses. For example, veg "Tomato", disease "Leaf spot" and
        // chemical "Copper (50%)" become "TomatoLeafspotCopper50".
        for (int i = 0; i < 100; i++) {
            kkey = kkey.replace(".", "");
            kkey = kkey.replace(",", "");
            kkey = kkey.replace("$", "");
            kkey = kkey.replace("#", "");
            kkey = kkey.replace("[", "");
            kkey = kkey.replace("]", "");
            kkey = kkey.replace(" ", "");
            kkey = kkey.replace("/", "");
            kkey = kkey.replace("%", "");
            kkey = kkey.replace("(", "");
            kkey = kkey.replace(")", "");
        }
        // The bind-time user decides whether this row's personal upvote state is fetched below. It
        // also sets the shared uid that the Upvote handler checks.
        FirebaseUser curr =
                FirebaseAuth
                        .getInstance()
                        .getCurrentUser();
        if (curr != null) {
            uid = curr.getUid();
            if (curr.getPhotoUrl() != null) {
                name = curr.getDisplayName();
                photoUrl = curr.getPhotoUrl().toString();
            } else {
                photoUrl = "null";
                FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
        // Writes the key to standard output on every bind.
        System.out.println("kk: "+kkey);
        // A recycled row shows no upvote of the row it showed before.
        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
        // Clears the count so a recycled row shows no number until this row's count arrives.
        holder.UpvoteCount.setText("");
        // The count is read once per bind from the solution node. A missing value leaves the field
        // blank.
        FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null){
                    String x = dataSnapshot.getValue().toString();
                    holder.UpvoteCount.setText(x);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Signed-in users only. Any non-null value under their upvote record for this key turns
        // the icon green.
        if (uid != null) {
            FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        f_key = dataSnapshot.getValue().toString();
                        if (f_key != null) {
                            holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Toggles the current user's upvote on this solution. The user's existing record decides
        // whether the upvote is removed or added.
        holder.Upvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid here is the shared field, set by the last bind or click. If it is null, the
                // tap is ignored and no login prompt appears.
                if (uid == null) {
                    return;
                }
                // The key is rebuilt from this row's data because the kkey field may by now hold
                // the key of another row bound after this one.
                kkey =  bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() + bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() + bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity();
                for (int i = 0; i < 100; i++) {
                    kkey = kkey.replace(".", "");
                    kkey = kkey.replace(",", "");
                    kkey = kkey.replace("$", "");
                    kkey = kkey.replace("#", "");
                    kkey = kkey.replace("[", "");
                    kkey = kkey.replace("]", "");
                    kkey = kkey.replace(" ", "");
                    kkey = kkey.replace("/", "");
                    kkey = kkey.replace("%", "");
                    kkey = kkey.replace("(", "");
                    kkey = kkey.replace(")", "");
                }
                // The callbacks below keep this row's key: a row bound meanwhile changes the field.
                final String kkey = BugDetailsChemicalRecyclerViewAdapter.this.kkey;
                // A value present in the user's upvote record means this user already upvoted, so
                // the if branch removes the upvote and the else branch adds one.
                FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            f_key = dataSnapshot.getValue().toString();
                            if (f_key != null) {
                                holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                // The count is read and then written back, so the new value
                                // depends on what this read returns. If the count node is missing,
                                // nothing in this branch happens.
                                FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.getValue() != null){
                                            // The stored value must parse as an int, or parseInt
                                            // throws. For example, 5 is written back as 4 and
                                            // shown.
                                            int s = Integer.parseInt(dataSnapshot.getValue().toString());
                                            s = s-1;
                                            FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("UpvoteCount").setValue(s);
                                            //rating
                                            FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.getValue() != null){
                                                        // Removing an upvote lowers the user's TrustRating
                                                        // by one, and only if a rating already exists.
                                                        int f = Integer.parseInt(dataSnapshot.getValue().toString());
                                                        f= f-1;
                                                        System.out.println("rrere: "+f);
                                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("TrustRating").setValue(f);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });

                                            holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
                                            holder.UpvoteCount.setText(Integer.toString(s));
                                            // setValue(null) deletes the node. Deleting both the
                                            // user's record and the solution's upvoter entry makes
                                            // the next tap take the add branch.
                                            FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).setValue(null);
                                            FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).setValue(null);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else {
                            // Debug output of the key, name and uid on every new upvote.
                            System.out.println("kkey: "+kkey);
                            System.out.println("kn: "+name);
                            System.out.println("ku: "+uid);
                            // Records the upvoter's name and photo URL under the solution. name
                            // may still be stale if its profile read has not returned yet.
                            FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).child("name").setValue(name);
                            FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).child("uri").setValue(photoUrl);
                            FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    {
                                        // A missing count counts as 0, so the first upvote writes
                                        // 1.
                                        int s = dataSnapshot.getValue() == null ? 0 : Integer.parseInt(dataSnapshot.getValue().toString());
                                        s=s+1;
                                        FirebaseDatabase.getInstance("https://upvotes-db.example/").getReference().child("SolutionUpvotes").child(kkey).child("UpvoteCount").setValue(s);
                                        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                        holder.UpvoteCount.setText(Integer.toString(s));
                                        // Writing these three children creates the user's record
                                        // under this key. That non-null record is what the bind
                                        // check and the next tap read as "already upvoted".
                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).child("veg").setValue(bugDetailsChemicalRecyclerView.getVegBugDetailsActivity());
                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).child("bug").setValue(bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity());
                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("MyUpvotes").child(kkey).child("chem").setValue(bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity());
                                        //rating
                                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if(dataSnapshot.getValue() != null){
                                                    // Adding an upvote raises TrustRating by one, but
                                                    // only when the node already exists.
                                                    int f = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    f=f+1;
                                                    System.out.println("rrere: "+f);
                                                    FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("Profile2").child("TrustRating").setValue(f);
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
                            // Sent as soon as the add branch runs, without waiting for the count
                            // update to finish.
                            String intent = "UpvotedDataBase";
                            String q = "StoreLocally";
                            String x = "Veg:" + bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() +
                                    "Problem" + bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() +
                                    "Chemical" + bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity() +
                                    "AI" + bugDetailsChemicalRecyclerView.getAiBugDetailsActivity() +
                                    "Formulation" + bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity() +
                                    "Dilution" + bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity() +
                                    "UID" + uid + "Name" + name + "PhotoURI" + photoUrl;
                            String msg = "Intent " + intent + " IntentEnd " + "Query Text " + q + " " +
                                    x;
                            sendMessageToFcm(msg);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });
        // Saves the recommendation to the account by sending a message to the cloud function.
        // Users who are not signed in get the login popup instead.
        holder.StoreLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentFirebaseUser != null) {
                    // Refreshed at click time for the same reason as in the news-feed handler. The
                    // name read may still be pending when the message below is built.
                    uid = currentFirebaseUser.getUid();
                    if (currentFirebaseUser.getPhotoUrl() != null) {
                        name = currentFirebaseUser.getDisplayName();
                        photoUrl = currentFirebaseUser.getPhotoUrl().toString();
                    } else {
                        photoUrl = "null";
                        FirebaseDatabase.getInstance("https://users-db.example/").getReference().child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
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
                    String intent = "StoreLocalData";
                    String q = "StoreLocally";
                    // The message format matches the upvote message but carries the
                    // "StoreLocalData" intent. The toString calls throw if any of those three
                    // values is null.
                    String x = "Veg:" + bugDetailsChemicalRecyclerView.getVegBugDetailsActivity() +
                            "Problem" + bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity() +
                            "Chemical" + bugDetailsChemicalRecyclerView.getChemicalBugDetailsActivity() +
                            "AI" + bugDetailsChemicalRecyclerView.getAiBugDetailsActivity().toString() +
                            "Formulation" + bugDetailsChemicalRecyclerView.getFormulationBugDetailsActivity().toString() +
                            "Dilution" + bugDetailsChemicalRecyclerView.getDilutionBugDetailsActivity().toString()
                            + "UID" + uid + "Name" + name + "PhotoURI" + photoUrl;
                    String msg = "Intent " + intent + " IntentEnd " + "Query Text " + q + " " +
                            x;
                    sendMessageToFcm(msg);
                    // Shown right after the request is queued, so it does not confirm that the
                    // request succeeded.
                    Toast.makeText(context, context.getResources().getString(R.string.stored_locally), Toast.LENGTH_SHORT).show();
                } else {
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    loginDialog.show();
                    TextView loginButton = loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("comingfrom", "BugDetailsActivity");
                            intent.putExtra("extra", bugDetailsChemicalRecyclerView.getDiseaseBugDetailsActivity());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bugDetailsChemicalRecyclerViews.size();
    }

    /**
     * Caches the row's views once per holder so binding does not repeat findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView ChemicalBugDetailsActivity, FormulationBugDetailsActivity, DilutionBugDetailsActivity, AiBugDetailsActivity;
        public TextView UpvoteCount;
        public LinearLayout ChemicalDetailsLinearLayout;
        public ImageView ShareNewsFeed, Upvote, StoreLocal, ShareFacebook, ShareExternal;

        public ViewHolder(View itemView){
            super(itemView);
            ChemicalBugDetailsActivity = itemView.findViewById(R.id.chemical_bug_details_activity);
            FormulationBugDetailsActivity = itemView.findViewById(R.id.formulation_bug_details_activity);
            DilutionBugDetailsActivity = itemView.findViewById(R.id.dilution_bug_details_activity);
            AiBugDetailsActivity = itemView.findViewById(R.id.ai_bug_details_activity);
            ChemicalDetailsLinearLayout = itemView.findViewById(R.id.linear_layout_bug_details_chemical_recycler_view);
            ShareExternal = itemView.findViewById(R.id.share_external_bug_activity);
            ShareNewsFeed = itemView.findViewById(R.id.share_to_newsfeed_bug_activity);
            ShareFacebook = itemView.findViewById(R.id.share_to_facebook_bug_activity);
            StoreLocal = itemView.findViewById(R.id.save_my_account_bug_activity);
            UpvoteCount = itemView.findViewById(R.id.like_count);
            Upvote = itemView.findViewById(R.id.like);
        }

    }
    /**
     * Applies a language code to the JVM default locale and to the context's resource
     * configuration, then saves the code under "My_Lang" in the "Settings" preferences. A null
     * code falls back to the english string resource.
     */
    private void setLocale(String lang) {
        Locale myLocale;
        if (lang == null) {
            lang = context.getResources().getString(R.string.english);
        }
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // apply writes the preference asynchronously without blocking the bind.
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();


    }
    /**
     * Sends the message to the cloud function as the s_query query parameter of an OkHttp GET
     * request. The builder URL-encodes the text.
     */
    private void sendMessageToFcm(final String message) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL)
                .newBuilder();
        httpBuilder.addQueryParameter("s_query", "" + message);
        final String url = httpBuilder.build().toString();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call on OkHttp's own threads and returns at once, so callers continue
        // before any response arrives.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // Network failures are only logged. Nothing is retried and the user is not told.
                Log.e(TAG, "error in getting response from firebase cloud function");
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response)  {
                final ResponseBody responseBody = response.body();
                // A non-success status is logged. On success the body text is read, and only a
                // failure to read it is logged.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "fail response from firebase cloud function");
                } else {
                    try {
                        final String x = responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                    }
                }
            }
        });
    }
}
