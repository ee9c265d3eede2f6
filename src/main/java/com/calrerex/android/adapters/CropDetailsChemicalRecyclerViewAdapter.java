/*
 * Binds each chemical recommendation for a crop problem into a list row: it shows the chemical
 * name, formulation, dilution and active ingredient, and wires the row's actions. The actions open
 * the chemical's details, share through the system chooser or the Facebook share dialog, post to
 * an in-app newsfeed, store the result in the user's account and toggle an upvote.
 * onBindViewHolder first applies the saved language, then fills the views, attaches listeners and
 * reads upvote state from two Firebase Realtime Database instances: one holds counts under
 * SolutionUpvotes/<key> and the other holds the user's own votes under
 * <uid>/Profile2/MyUpvotes/<key>. The fields uid, name, photoUrl, kkey and f_key are shared by
 * every row, so each bind or click overwrites them and later callbacks read the latest value.
 * Newsfeed, store and upvote actions send a query string through sendMessageToFcm, which issues an
 * asynchronous HTTP request to a cloud function.
 */
package com.calrerex.android.adapters;

import android.annotation.SuppressLint;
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
import com.calrerex.android.recyclerviews.CropDetailsChemicalRecyclerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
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

// Adapter that binds the CropDetailsChemicalRecyclerView data class
// into the crop details chemical recycler view item layout.
public class CropDetailsChemicalRecyclerViewAdapter extends RecyclerView.Adapter<CropDetailsChemicalRecyclerViewAdapter.ViewHolder> {

    /**
     * Log tag used by the token callback and by the request callbacks in sendMessageToFcm.
     */
    private static final String TAG = "ContentValues";

    /**
     * Rows in display order; position from onBindViewHolder indexes it directly, and getItemCount
     * treats null as an empty list.
     */
    private List<CropDetailsChemicalRecyclerView> cropDetailsChemicalRecyclerViews;
    /**
     * Used for string and drawable resources, starting activities, toasts and shared preferences;
     * every startActivity call adds FLAG_ACTIVITY_NEW_TASK so it also works when this context is
     * not an Activity.
     */
    private Context context;
    /**
     * These three dialogs are copied from the item on every bind, so they hold the dialogs of the
     * most recently bound row, which the click handlers then use.
     */
    private ShareDialog shareDialog;
    private Dialog shareNewsfeedDialog;
    private Dialog loginDialog;
    /**
     * Both views are looked up again each time the newsfeed popup opens; the post button reads
     * textToPost at click time, so any edit the user makes to the prefilled text is what gets
     * sent.
     */
    private ImageView postToNewsFeedButton;
    /**
     * Identity of the signed-in user, refreshed on bind and on share and store clicks; photoUrl is
     * the four-letter string "null" when the account has no photo, and name is then filled from
     * the profile database when that read returns.
     */
    private String uid;
    private String name;
    private String photoUrl;
    private EditText textToPost;

    /**
     * Endpoint for sendMessageToFcm, taken from a system property with a default when the property
     * is not set.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL=
            System.getProperty("calrerex.cloud_function", "https://functions.example/POST_HTTP_RESPONSE");

    /**
     * f_key holds the last value read from a MyUpvotes entry; kkey holds the sanitized upvote key
     * of the row bound or clicked most recently.
     */
    private String f_key,kkey;

    /**
     * Keeps the given list and context; the adapter never changes the list itself.
     */
    public CropDetailsChemicalRecyclerViewAdapter(List<CropDetailsChemicalRecyclerView>
                                               cropDetailsChemicalRecyclerViews, Context context){
        this.cropDetailsChemicalRecyclerViews=cropDetailsChemicalRecyclerViews;
        this.context=context;
    }

    @NonNull
    @Override
    public CropDetailsChemicalRecyclerViewAdapter.ViewHolder
    onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself, while passing
        // parent still lets the layout's own layout params be resolved.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        crop_details_chemical_recycler_view,parent,false);

        // The holder looks up every child view once, so binds reuse the same references.
        return new CropDetailsChemicalRecyclerViewAdapter.ViewHolder(view);
    }

    /**
     * Fills one row and re-attaches all its listeners; runs for each position shown, including
     * recycled holders, so each step that touches shared fields repeats on every bind.
     */
    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull CropDetailsChemicalRecyclerViewAdapter.ViewHolder holder, int position) {

        // Row data captured as final so every listener and database callback below refers to this
        // row's values.
        final CropDetailsChemicalRecyclerView cropDetailsChemicalRecyclerView=
                cropDetailsChemicalRecyclerViews.get(position);

        // Paper is initialised on each bind before the "language" entry is read.
        Paper.init(context);
        String language = Paper.book().read("language");
        // A missing language stores "en" for later reads, but this bind still passes null on, and
        // setLocale then uses the english string resource as the language code.
        if(language==null)
            Paper.book().write("language","en");

        // Runs before any share text is built, so the getString calls below resolve in the chosen
        // language.
        setLocale(language);

        // The dialogs are supplied by the item, so the screen that built the list decides which
        // dialog instances appear.
        shareDialog=cropDetailsChemicalRecyclerView.getShareFacebook();
        shareNewsfeedDialog=cropDetailsChemicalRecyclerView.getShareNewsFeed();
        loginDialog=cropDetailsChemicalRecyclerView.getLoginDialog();

        // The four text views take the item's values directly; the disease and vegetable values
        // are not shown in the row and are used only in share texts and upvote keys.
        holder.ChemicalCropDetailsActivity.setText(cropDetailsChemicalRecyclerView.
                getChemicalCropDetailsActivity());

        holder.FormulationCropDetailsActivity.setText(cropDetailsChemicalRecyclerView.
                getFormulationCropDetailsActivity());

        holder.DilutionCropDetailsActivity.setText(cropDetailsChemicalRecyclerView.
                getDilutionCropDetailsActivity());

        holder.AiCropDetailsActivity.setText(cropDetailsChemicalRecyclerView.
                getAiCropDetailsActivity());

        //Open the chemical details when the chemical name is clicked
        holder.ChemicalCropDetailsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chemical name is the only thing passed to the details screen, under the
                // "chemical" extra.
                Intent intent=new Intent(context, ChemicalDetailsActivity.class);
                intent.putExtra("chemical",cropDetailsChemicalRecyclerView.
                        getChemicalCropDetailsActivity());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        //Listen for "Share External" Button Click
        holder.ShareExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share: a header line, then a localized sentence such as chemical
                // "Mancozeb", disease "Blight" and vegetable "Tomato" giving "<i_recommend>
                // Mancozeb <for_a> Blight <on_a> Tomato <usage>", then active ingredient,
                // formulation and dilution on their own lines, then the app's store link.
                final Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody= "CALREREX\n"+
                        context.getResources().getString(R.string.i_recommend)+" "+
                        cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity()+
                        " "+context.getResources().getString(R.string.for_a)+" "+cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity()+" "+
                        context.getResources().getString(R.string.on_a)+" "+cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+
                        " "+ context.getResources().getString(R.string.usage)+" \n"+
                        cropDetailsChemicalRecyclerView.getAiCropDetailsActivity()+"\n"+
                        cropDetailsChemicalRecyclerView.getFormulationCropDetailsActivity()+"\n"+
                        cropDetailsChemicalRecyclerView.getDilutionCropDetailsActivity()+"\n"+
                        "https://play.google.com/store/apps/details?id=com.calrerex.android";

                // Subject is used by apps that support it, such as mail; the body goes in
                // EXTRA_TEXT.
                intent.putExtra(Intent.EXTRA_SUBJECT,"Results from Calrerex");
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);

                // createChooser makes the system show the app picker every time; the flag goes on
                // the chooser intent because that is the intent being started.
                final Intent intent3 = Intent.createChooser(intent,"Share Calrerex Data");
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);


            }
        });

        //Listen for "ShareFacebook" Button Click
        holder.ShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same sentence as the plain share but ending with hashtags instead of the link;
                // the link travels separately as the content URL of the Facebook post.
                String res_text= "CALREREX\n"+
                        context.getResources().getString(R.string.i_recommend)+" "+
                        cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity()+" "+
                        context.getResources().getString(R.string.for_a)+" "+cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity()+" "+
                        context.getResources().getString(R.string.on_a)+" "+cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+" "+
                        context.getResources().getString(R.string.usage)+" \n"+
                        cropDetailsChemicalRecyclerView.getAiCropDetailsActivity()+"\n"+
                        cropDetailsChemicalRecyclerView.getFormulationCropDetailsActivity()+"\n"+
                        cropDetailsChemicalRecyclerView.getDilutionCropDetailsActivity()+"\n"+
                        "#calrerex #plant_diseases #machine_learning #speech_detection\n";
                // Store page link attached to the Facebook share as its content URL.
                Uri contentUrl= Uri.parse("https://play.google.com/store/apps/details?id=com.calrerex.android");

                ShareLinkContent shareLinkContent
                        = new ShareLinkContent.Builder()
                        .setQuote(res_text)
                        .setContentUrl(contentUrl)
                        .build();

                // When the dialog cannot show link content the click does nothing, with no message
                // to the user.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(shareLinkContent);
                }
            }
        });

        //Listen for "ShareNewsFeed" Button Click
        holder.ShareNewsFeed.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // Posting to the newsfeed needs a signed-in user; otherwise the login popup is
                // shown instead.
                final FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();

                if(user!=null){
                    uid=user.getUid();
                    // With a photo URL, the display name comes from the auth profile; without one,
                    // photoUrl becomes "null" and name is read once from <uid>/MyProfile/Name, and
                    // an empty or failed read leaves name as it was.
                    if(user.getPhotoUrl()!=null){
                        name=user.getDisplayName();
                        photoUrl=user.getPhotoUrl().toString();
                    }
                    else{
                        photoUrl="null";
                        FirebaseDatabase database=FirebaseDatabase.getInstance("https://profiles-db.example/");
                        DatabaseReference reference=database.getReference();
                        reference.child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.getValue()!=null){
                                    name=snapshot.getValue().toString();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    // Same sentence as the other shares but with no header, link or hashtags,
                    // because it is only the starting text of the editable post.
                    String res_text= context.getResources().getString(R.string.i_recommend)+" "+
                            cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity()+" "+
                            context.getResources().getString(R.string.for_a)+" "+cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity()+" "+
                            context.getResources().getString(R.string.on_a)+" "+cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+" "+
                            context.getResources().getString(R.string.usage)+" \n"+
                            cropDetailsChemicalRecyclerView.getAiCropDetailsActivity()+"\n"+
                            cropDetailsChemicalRecyclerView.getFormulationCropDetailsActivity()+"\n"+
                            cropDetailsChemicalRecyclerView.getDilutionCropDetailsActivity()
                            ;

                    // Setting the content view on each click rebuilds the popup, so the lookups
                    // below return the views of this showing; the transparent window background
                    // leaves only what the popup layout draws.
                    shareNewsfeedDialog.setContentView(R.layout.share_to_newsfeed_popup);
                    shareNewsfeedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    textToPost=shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_chemical_activity);
                    textToPost.setText(res_text);
                    postToNewsFeedButton=shareNewsfeedDialog.findViewById(R.id.post_to_newsfeed_button_chemical_results);
                    shareNewsfeedDialog.show();

                    // Attached after show(), which is fine because the listener is only needed
                    // once the user taps the button.
                    postToNewsFeedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One-element arrays let the anonymous token callback assign values,
                            // since captured locals must be effectively final.
                            final String[] deviceToken = new String[1];
                            final String[] key_token = new String[1];
                            new Date();

                            // Epoch milliseconds, sent as the post's DateTime field.
                            Long tsLong = System.currentTimeMillis();

                            // The query ends with "tokenID" so the device token can be appended
                            // straight after it: token "abc" makes the tail "ImageCount0
                            // tokenIDabc"; the text is read now, before the popup is dismissed.
                            String k_query="Intent firebase_results " +
                                    "IntentEnd Query Text Post to NewsFeed: "+textToPost.getText().toString()+"Veg: "+
                                    cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+"UID"+uid+"Name"+name+"PhotoURI"+
                                    photoUrl+ "DateTime"+tsLong+"ImageCount0 "
                                    + "tokenID";
                            // The token arrives asynchronously; if fetching fails the failure is
                            // only logged and no post request is sent.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                                return;
                                            }

                                            // Get new FCM registration token
                                            key_token[0] = task.getResult();
                                            deviceToken[0] = key_token[0];
                                            FirebaseDatabase database = FirebaseDatabase.getInstance("https://profiles-db.example/");
                                            DatabaseReference reference = database.getReference();
                                            // The token is stored under <uid>/MyProfile/TokenId
                                            // before the post request goes out.
                                            reference.child(uid).child("MyProfile").child("TokenId").setValue(key_token[0]);
                                            sendMessageToFcm(k_query + deviceToken[0]);
                                        }
                                    });

                            // Dismiss and toast run right after the token request starts, so the
                            // user sees the toast whether or not the post is later sent.
                            shareNewsfeedDialog.dismiss();

                            Toast myToast=Toast.makeText(context,
                                    context.getResources().getString(R.string.live_nf_post),Toast.LENGTH_SHORT);
                            myToast.show();
                        }
                    });

                }
                else{
                    // Same popup handling as the newsfeed dialog: content rebuilt, transparent
                    // window, then shown before the button is wired.
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    loginDialog.show();

                    final TextView loginButton=loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context,LoginActivity.class);
                            // The extras tell LoginActivity which screen sent the user and which
                            // vegetable to return to.
                            intent.putExtra("comingfrom","CropDetailsActivity");
                            intent.putExtra("extra",cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    });
                }
            }
        });

        //Build the upvote key from vegetable, disease and chemical, stripping characters unfit for a database key
        kkey=cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+cropDetailsChemicalRecyclerView.
                getDiseaseCropDetailsActivity()+cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity();

        // Removes '.', ',', '$', '#', '[', ']', space, '/', '%', '(' and ')'; '.', '$', '#', '[',
        // ']' and '/' are not allowed in Realtime Database keys. Vegetable "Tomato", disease
        // "Early Blight" and chemical "Copper (50%)" give "TomatoEarlyBlightCopper50". Rows whose
        // text matches after stripping share one upvote record.
        for(int l=0;l<100;l++){
            kkey=kkey.replace(".", "");
            kkey=kkey.replace(",", "");
            kkey=kkey.replace("$", "");
            kkey=kkey.replace("#", "");
            kkey=kkey.replace("[", "");
            kkey=kkey.replace("]", "");
            kkey=kkey.replace(" ", "");
            kkey=kkey.replace("/", "");
            kkey=kkey.replace("%", "");
            kkey=kkey.replace("(", "");
            kkey=kkey.replace(")", "");
        }
        // Console debug output of the computed key.
        System.out.println("kkk: "+kkey);

        // Refreshes uid, name and photoUrl on bind so the user's own upvote read below has a uid
        // to use.
        final FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();

        if(user!=null){
            uid=user.getUid();
            if(user.getPhotoUrl()!=null){
                name=user.getDisplayName();
                photoUrl=user.getPhotoUrl().toString();
            }
            else{
                photoUrl="null";
                FirebaseDatabase database=FirebaseDatabase.getInstance("https://profiles-db.example/");
                DatabaseReference reference=database.getReference();
                reference.child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.getValue()!=null){
                            name=snapshot.getValue().toString();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }

        System.out.println("kk: "+kkey);
        // A recycled row shows no upvote of the row it showed before.
        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
        // The count stays blank until the read returns, and stays blank when no count node exists.
        holder.UpvoteCount.setText("");
        // Upvote counts live in a different database instance from user profiles, so each access
        // picks its instance by URL.
        FirebaseDatabase database=FirebaseDatabase.getInstance("https://upvotes-db.example/");
        DatabaseReference reference=database.getReference();

        // A single read, not a live listener, so counts changed by others after this bind are not
        // shown until the row is bound again.
        reference.child("SolutionUpvotes").child(kkey).child("UpvoteCount").
                addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.getValue()!=null){
                    String val=snapshot.getValue().toString();
                    holder.UpvoteCount.setText(val);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Profile database, where each user's own upvotes are kept.
        FirebaseDatabase database3=FirebaseDatabase.getInstance("https://profiles-db.example/");
        DatabaseReference reference3=database3.getReference();

        // Only a signed-in user has upvotes of their own
        if(uid!=null){
            // Any value under MyUpvotes/<key> counts as upvoted and turns the icon green; a
            // missing entry leaves the plain icon set above.
            reference3.child(uid).child("Profile2").child("MyUpvotes").child(kkey)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.getValue()!=null){
                                f_key=snapshot.getValue().toString();
                                if(f_key!=null){
                                    holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

        }

        // Toggles this user's upvote: reads whether it exists, then either removes it and
        // decrements the count or adds it and increments the count; nothing happens when uid is
        // null.
        holder.Upvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recomputed from this row's data because later binds of other rows may have
                // replaced the kkey field since this row was bound.
                kkey=cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+cropDetailsChemicalRecyclerView.
                        getDiseaseCropDetailsActivity()+cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity();

                for(int l=0;l<100;l++){
                    kkey=kkey.replace(".", "");
                    kkey=kkey.replace(",", "");
                    kkey=kkey.replace("$", "");
                    kkey=kkey.replace("#", "");
                    kkey=kkey.replace("[", "");
                    kkey=kkey.replace("]", "");
                    kkey=kkey.replace(" ", "");
                    kkey=kkey.replace("/", "");
                    kkey=kkey.replace("%", "");
                    kkey=kkey.replace("(", "");
                    kkey=kkey.replace(")", "");
                }

                // The callbacks below keep this row's key: a row bound meanwhile changes the field.
                final String kkey=CropDetailsChemicalRecyclerViewAdapter.this.kkey;

                FirebaseDatabase database3=FirebaseDatabase.getInstance("https://profiles-db.example/");
                DatabaseReference reference3=database3.getReference();

                // Toggling an upvote needs a signed-in user
                if(uid!=null){
                    // The presence of this user's MyUpvotes entry decides the branch: present
                    // means remove the vote, absent means add it.
                    reference3.child(uid).child("Profile2").child("MyUpvotes").child(kkey)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if(snapshot.getValue()!=null){
                                        // Existing vote: the icon is first set green, and only
                                        // after the count read succeeds does it switch to the
                                        // plain icon with the lowered count.
                                        f_key=snapshot.getValue().toString();
                                        if(f_key!=null)
                                        {
                                            holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                            FirebaseDatabase database5=FirebaseDatabase.getInstance("https://upvotes-db.example/");
                                            DatabaseReference reference5=database5.getReference();
                                            // Read-then-write of the count: a stored 5 becomes 4
                                            // in the database and in the row; a missing count node
                                            // skips the whole removal, including the MyUpvotes and
                                            // Upvoters deletes.
                                            reference5.child("SolutionUpvotes").child(kkey).
                                                    child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if(snapshot.getValue()!=null){
                                                        String value=snapshot.getValue().toString();

                                                        // Integer.parseInt throws NumberFormatException if
                                                        // the stored count is not an integer string.
                                                        int val=Integer.parseInt(value) - 1;
                                                        database5.getReference().child("SolutionUpvotes").child(kkey).
                                                                child("UpvoteCount").setValue(val);
                                                        holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.like));
                                                        holder.UpvoteCount.setText(Integer.toString(val));
                                                        FirebaseDatabase database5=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                        DatabaseReference reference5=database5.getReference();
                                                        // setValue(null) deletes the node, removing both the
                                                        // user's record of the vote and their entry in the
                                                        // solution's Upvoters list.
                                                        reference5.child(uid).child("Profile2").child("MyUpvotes").
                                                                child(kkey).setValue(null);

                                                        FirebaseDatabase database6=FirebaseDatabase.getInstance("https://upvotes-db.example/");
                                                        DatabaseReference reference6=database6.getReference();
                                                        reference6.child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).setValue(null);

                                                        FirebaseDatabase database7=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                        DatabaseReference reference7=database7.getReference();
                                                        // The voting user's own TrustRating is lowered by
                                                        // one; when that node does not exist it is left
                                                        // absent rather than created.
                                                        reference7.child(uid).child("Profile2").
                                                                child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                                if(snapshot.getValue()!=null){
                                                                    String rate=snapshot.getValue().toString();
                                                                    int rating=Integer.parseInt(rate)-1;
                                                                    System.out.println("rrere: "+rating);
                                                                    FirebaseDatabase database8=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                                    DatabaseReference reference8=database8.getReference();
                                                                    reference8.child(uid).child("Profile2").
                                                                            child("TrustRating").setValue(rating);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                        }

                                    }
                                    else{
                                        // No vote yet: this branch adds one.
                                        System.out.println("kkey: "+kkey);
                                        System.out.println("kn: "+name);
                                        System.out.println("ku: "+uid);

                                        FirebaseDatabase database4=FirebaseDatabase.getInstance("https://upvotes-db.example/");
                                        DatabaseReference reference4=database4.getReference();
                                        // The voter's name and photo URI are written under
                                        // Upvoters/<uid> immediately, before the count read
                                        // returns.
                                        reference4.child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).child("name").
                                                setValue(name);
                                        reference4.child("SolutionUpvotes").child(kkey).child("Upvoters").child(uid).child("uri").
                                                setValue(photoUrl);

                                        reference4.child("SolutionUpvotes").child(kkey).
                                                child("UpvoteCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                {
                                                    // A missing count is treated as "0", so the first
                                                    // upvote on a solution writes 1.
                                                    String value=snapshot.getValue()==null?"0":snapshot.getValue().toString();
                                                    int val=Integer.parseInt(value)+1;
                                                    database4.getReference().child("SolutionUpvotes").child(kkey).
                                                            child("UpvoteCount").setValue(val);
                                                    holder.Upvote.setImageDrawable(context.getDrawable(R.drawable.green_like));
                                                    holder.UpvoteCount.setText(Integer.toString(val));

                                                    FirebaseDatabase database5=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                    DatabaseReference reference5=database5.getReference();
                                                    // The veg, bug and chem children create the
                                                    // MyUpvotes/<key> entry that the bind-time check
                                                    // looks for, so the row shows green on its next
                                                    // bind.
                                                    reference5.child(uid).child("Profile2").child("MyUpvotes").
                                                            child(kkey).child("veg")
                                                            .setValue(cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity());
                                                    database5.getReference().child(uid).child("Profile2").child("MyUpvotes").
                                                            child(kkey).child("bug")
                                                            .setValue(cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity());
                                                    database5.getReference().child(uid).child("Profile2").child("MyUpvotes").
                                                            child(kkey).child("chem")
                                                            .setValue(cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity());

                                                    FirebaseDatabase database6=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                    DatabaseReference reference6=database6.getReference();
                                                    // TrustRating rises by one only when it already
                                                    // exists; a missing node is not created.
                                                    reference6.child(uid).child("Profile2").
                                                            child("TrustRating").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if(snapshot.getValue()!=null){
                                                                String rate=snapshot.getValue().toString();
                                                                int rating=Integer.parseInt(rate)+1;
                                                                System.out.println("rrere: "+rating);
                                                                FirebaseDatabase database7=FirebaseDatabase.getInstance("https://profiles-db.example/");
                                                                DatabaseReference reference7=database7.getReference();
                                                                reference7.child(uid).child("Profile2").
                                                                        child("TrustRating").setValue(rating);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                        // Same field layout as the store query but with the
                                        // UpvotedDataBase intent; it is sent without waiting for
                                        // the count update above.
                                        String k_query="Intent UpvotedDataBase IntentEnd Query Text StoreLocally " +
                                                "Veg:"+cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+
                                                "Problem"+cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity()+
                                                "Chemical"+cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity()+
                                                "AI"+cropDetailsChemicalRecyclerView.getAiCropDetailsActivity()+
                                                "Formulation"+cropDetailsChemicalRecyclerView.getFormulationCropDetailsActivity()+
                                                "Dilution"+cropDetailsChemicalRecyclerView.getDilutionCropDetailsActivity()+
                                                "UID"+uid+"Name"+name+"PhotoURI"+photoUrl;

                                        sendMessageToFcm(k_query);

                                    }

                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                }
                            });
                }
            }
        });

        // Storing a result needs a signed-in user; otherwise the same login popup as the newsfeed
        // share is used.
        holder.StoreLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();

                if(user!=null){
                    // Same identity refresh as the newsfeed share, so the query below carries the
                    // current uid.
                    uid=user.getUid();
                    if(user.getPhotoUrl()!=null){
                        name=user.getDisplayName();
                        photoUrl=user.getPhotoUrl().toString();
                    }
                    else{
                        photoUrl="null";
                        FirebaseDatabase database=FirebaseDatabase.getInstance("https://profiles-db.example/");
                        DatabaseReference reference=database.getReference();
                        reference.child(uid).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.getValue()!=null){
                                    name=snapshot.getValue().toString();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    // Fields are joined with labels and no separators, such as "Veg:Tomato"
                    // followed directly by "ProblemBlight"; the receiver is expected to split on
                    // these labels.
                    String k_query="Intent StoreLocalData " +
                            "IntentEnd Query Text StoreLocally Veg:"+cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity()+
                            "Problem"+cropDetailsChemicalRecyclerView.getDiseaseCropDetailsActivity()+
                            "Chemical"+cropDetailsChemicalRecyclerView.getChemicalCropDetailsActivity()+
                            "AI"+cropDetailsChemicalRecyclerView.getAiCropDetailsActivity().toString()+
                            "Formulation"+cropDetailsChemicalRecyclerView.getFormulationCropDetailsActivity().toString()+
                            "Dilution"+cropDetailsChemicalRecyclerView.getDilutionCropDetailsActivity().toString()+
                            "UID"+uid+"Name"+name+"PhotoURI"+photoUrl;

                    // The toast below is shown right after the request is queued, before any
                    // response arrives.
                    sendMessageToFcm(k_query);

                    Toast myToast=Toast.makeText(context,
                            context.getResources().getString(R.string.stored_locally),Toast.LENGTH_SHORT);
                    myToast.show();
                }
                else{
                    loginDialog.setContentView(R.layout.login_popup);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    loginDialog.show();

                    final TextView loginButton=loginDialog.findViewById(R.id.login_button);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context,LoginActivity.class);
                            intent.putExtra("comingfrom","CropDetailsActivity");
                            intent.putExtra("extra",cropDetailsChemicalRecyclerView.getVegetableCropDetailsActivity());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    });
                }
            }
        });
    }

    /**
     * Changes the process default locale and the context's resource configuration, so strings read
     * afterwards resolve in lang, then saves lang for later launches.
     */
    private void setLocale(String lang) {
        // A null language falls back to the english string resource, whose text is used as the
        // language code.
        if(lang==null)
            lang=context.getResources().getString(R.string.english);
        Locale locale=new Locale(lang);
        Locale.setDefault(locale);
        Configuration config=context.getResources().getConfiguration();
        config.locale=locale;
        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());

        // Saved under "My_Lang" in the private "Settings" preferences; apply() writes in the
        // background.
        SharedPreferences.Editor editor=context.getSharedPreferences("Settings",Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        /**
         * Text views for the four values the row displays.
         */
        public TextView ChemicalCropDetailsActivity, FormulationCropDetailsActivity, DilutionCropDetailsActivity, AiCropDetailsActivity;
        /**
         * Image buttons for the three share actions.
         */
        public ImageView ShareFacebook,ShareNewsFeed,ShareExternal;
        public LinearLayout CropDetailsChemicalLinearLayout;
        public TextView UpvoteCount;
        public ImageView Upvote,StoreLocal;

        /**
         * Each lookup uses an id from the inflated row layout; a missing id would leave that field
         * null and make the bind fail when it is used.
         */
        public ViewHolder(View v){
            super(v);

            ChemicalCropDetailsActivity=v.findViewById(R.id.chemical_crop_details_activity);
            FormulationCropDetailsActivity=v.findViewById(R.id.formulation_crop_details_activity);
            DilutionCropDetailsActivity=v.findViewById(R.id.dilution_crop_details_activity);
            AiCropDetailsActivity=v.findViewById(R.id.ai_crop_details_activity);
            CropDetailsChemicalLinearLayout=v.findViewById(R.id.linear_layout_for_chemical_crop_details_chemical_recycler_view);

            ShareFacebook=v.findViewById(R.id.share_to_facebook_crop_activity);
            ShareExternal=v.findViewById(R.id.share_external_crop_activity);
            ShareNewsFeed=v.findViewById(R.id.share_to_newsfeed_crop_activity);
            StoreLocal=v.findViewById(R.id.save_my_account_crop_activity);

            UpvoteCount=v.findViewById(R.id.like_count);
            Upvote=v.findViewById(R.id.like);
        }
    }

    /**
     * Sends k_query as the percent-encoded s_query parameter of a GET request to
     * FIREBASE_CLOUD_FUNCTION_URL and returns immediately; results are only logged.
     */
    private void sendMessageToFcm(String k_query) {
        // A new client per call; OkHttp runs the call on its own background thread.
        OkHttpClient client=new OkHttpClient();
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so the
        // endpoint must be well formed.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        urlBuilder.addQueryParameter("s_query",""+k_query);
        Request request=new Request.Builder().url(urlBuilder.build()).build();

        // enqueue makes the call asynchronous, and its callbacks run off the main thread, which is
        // why they only log and never touch views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.e(TAG,"error in getting response from firebase cloud function");

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response)  {
                // A successful body is read with string(), which consumes and closes it; the text
                // itself is discarded.
                ResponseBody responseBody=response.body();
                if(!response.isSuccessful()){
                    Log.e(TAG,"fail response from firebase cloud function");

                }
                else{
                    try {
                        responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG,"Problem in reading response "+e);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView shows nothing instead of failing.
        return (cropDetailsChemicalRecyclerViews == null) ? 0 : cropDetailsChemicalRecyclerViews.size();
    }
}
