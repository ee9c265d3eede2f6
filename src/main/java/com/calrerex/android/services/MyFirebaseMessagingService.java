/*
 * Turns each Firebase Cloud Messaging push into a system notification, with the tap target chosen
 * by the payload's "click_action" value. onMessageReceived first makes sure the notification
 * channel exists on Android O and later, through createChannels and the lazily cached manager from
 * getManager. It then reads every known key from the data map and loads a large icon and a big
 * picture through getBitmapfromUrl, falling back to the app logo. Finally it builds and posts one
 * notification in the matching branch. The MonitoredFieldDetails branch also starts an
 * asynchronous database read that writes one key into the signed-in user's profile.
 */
package com.calrerex.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.facebook.GraphRequest;
import com.calrerex.android.R;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.activities.FarmersOfAnExpert;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * User-visible channel name, shown in the system's notification settings for this app.
     */
    private static final String Channel_name = "Default_notify";
    /**
     * Channel id passed both to createChannels and to every builder's setChannelId. On Android O
     * and later a notification is only shown if its channel id already exists, which is why
     * onMessageReceived creates the channel before it builds anything.
     */
    private static final String CHANNEL_ID = "com.calrerex.android";
    /**
     * Cached system service, filled on the first getManager call and reused afterwards. The
     * branches in onMessageReceived call getSystemService directly instead of using this cache.
     */
    private NotificationManager manager;

    /**
     * NotificationChannel exists only from API 26, so the caller guards this with an SDK check.
     * Creating a channel again with the same id does not reset the importance or other settings
     * the user has changed, so running this for every message keeps the first setup.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannels(){
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, Channel_name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        // On a secure lock screen, private visibility shows only a redacted version of each
        // notification in this channel.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Get notification manager to deliver notification
     * @return NotificationManager
     */

    public NotificationManager getManager(){
        // Lazy lookup: the first call asks the system for the service, and later calls return the
        // stored instance.
        if (manager == null){
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Firebase calls this on a worker thread rather than the main thread, so the blocking
     * downloads in getBitmapfromUrl can run inline here before the notification is posted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }

        // Only logs the sender; the tag comes from the Facebook SDK's request class and has no
        // effect on behaviour.
        Log.d(GraphRequest.TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(GraphRequest.TAG, "Message data payload: " + remoteMessage.getData());
        }


        // Check if message contains a notification or data payload.
        if (remoteMessage.getNotification() != null | remoteMessage.getData() != null) {
            // The current user is captured once here and used later inside the database callback.
            // It is null when no one is signed in.
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

            System.out.println("Message Notification Body: " + remoteMessage.getData().get("body"));
            // Map.get returns null for any absent key, and each null value then flows unchanged
            // into the builder or the Intent extras.
            String message = remoteMessage.getData().get("body");
            String post_key = remoteMessage.getData().get("post_key");
            String poster_uid = remoteMessage.getData().get("poster_uid");
            String image_id = remoteMessage.getData().get("image_id");
            String result_status = remoteMessage.getData().get("result_status");
            System.out.println("pso: " + post_key);
            System.out.println("purid: " + poster_uid);
            // These four ids are used only by the MessagingActivity branch, where they are
            // forwarded as extras under the same key names.
            String receivers_uid = remoteMessage.getData().get("receivers_uid");
            String messagers_uid = remoteMessage.getData().get("messagers_uid");
            String receiver_uri = remoteMessage.getData().get("receiver_uri");
            String receiver_name = remoteMessage.getData().get("receiver_name");

            // Shared by the GeneralProfileNotification and PublicProfileActivity branches, which
            // both open PublicProfileActivity with these three extras.
            String public_user_uid = remoteMessage.getData().get("public_user_uid");
            String public_user_name = remoteMessage.getData().get("public_user_name");
            String public_user_uri = remoteMessage.getData().get("public_user_uri");


            // Each detail branch forwards one of these values as its only extra. The crop value is
            // read from the key "vegetable" and passed on under that same key.
            String bug = remoteMessage.getData().get("bug");
            String chemical = remoteMessage.getData().get("chemical");
            String crop = remoteMessage.getData().get("vegetable");

            // "link" feeds the big-picture image used by the GeneralProfileNotification,
            // GeneralNotification and ShowSatellitePost branches. "messagerurl" feeds the large
            // icon used by every branch.
            String irl = remoteMessage.getData().get("link");
            String m_uri = remoteMessage.getData().get("messagerurl");

            String show_field = remoteMessage.getData().get("show_field");
            String field_uid = remoteMessage.getData().get("field_uid");


            System.out.println("IRU: " + irl);
            // Selects the branch below. A null value goes to the final NewsFeed branch, while a
            // non-null value that matches no branch posts nothing.
            String click_action = remoteMessage.getData().get("click_action");
            Bitmap icon;
            // Both images are loaded before branching, even when the chosen branch ignores the big
            // picture. A failed download gives null, which setLargeIcon accepts, and the
            // notification then shows no large icon.
            if (m_uri!=null){
                icon = getBitmapfromUrl(m_uri);
            }else{
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.app_logo_large);
            }

            // Same fallback rule as the large icon: the logo is used only when "link" is absent,
            // not when its download fails.
            Bitmap icon1;
            if (irl!=null){
                icon1 = getBitmapfromUrl(irl);
            }else{
                icon1 = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.app_logo_large);
            }




            if(click_action !=null){
                if (click_action.equals("MessagingActivity")) {

                    // On Android O and later the channel's own sound setting applies, so setSound
                    // here takes effect only on older versions. The same holds for every builder
                    // below.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher_service)

                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    // The click_action text itself becomes the Intent action. The activity is
                    // therefore found through whichever component declares an intent filter for
                    // that action, not through a class reference.
                    Intent resultIntent = new Intent(click_action);

                    resultIntent.putExtra("messagers_uid", messagers_uid);
                    resultIntent.putExtra("receivers_uid", receivers_uid);
                    resultIntent.putExtra("receiver_uri", receiver_uri);
                    resultIntent.putExtra("receiver_name", receiver_name);


                    // Extras are not part of Intent equality, so with FLAG_UPDATE_CURRENT every
                    // notification with an equal Intent and request code shares one PendingIntent.
                    // The request code is the sender's, so each conversation keeps its own extras.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(receivers_uid),
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mbuilder.setContentIntent(resultPendingIntent);
                    // Casting the millisecond clock to int keeps its low 32 bits; for example
                    // 4294967297 becomes 1. Two messages get the same id, and the second replaces
                    // the first, only if they arrive in the same millisecond. Otherwise each
                    // message shows as its own notification. Every branch uses this scheme.
                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(i, mbuilder.build());
                } else if (click_action.equals("FarmersOfAnExpert")) {
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher_service)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);



                    // The target has no extras and request code 0, so all of these notifications
                    // share one PendingIntent. This costs nothing, because no notification carries
                    // data that differs from another.
                    Intent resultIntent = new Intent(this, FarmersOfAnExpert.class);

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                } else if (click_action.equals("MonitoredFieldDetails")) {
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher_service)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);


                    Intent intent = new Intent(this, MonitoredFieldDetails.class);
                    // The opened activity reads the field under "uid". The same id also seeds the
                    // request code, and Objects.hashCode gives 0 when the id is null.
                    intent.putExtra("uid",field_uid);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, Objects.hashCode(field_uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // The URL picks a named database instance, not the default one. The path is
                    // PaidMonitoredFields/PMF/ followed by the field id from the payload.
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance("https://primary-db.example/").getReference().child("PaidMonitoredFields").child("PMF").child(field_uid);
                    // The read is asynchronous: the callback runs later on the main thread, after the
                    // notification below is posted with its tap intent.
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing node, or no signed-in user to write it for, leaves ShowField
                            // unwritten.
                            if (dataSnapshot.getValue()!=null && firebaseUser!=null){

                                Object document = dataSnapshot.getValue();
                                Gson gson = new Gson();
                                // The snapshot value is a Map for an object node, and Gson
                                // serialises it so that JSONObject can iterate its child keys. A
                                // scalar node produces JSON that JSONObject rejects with the
                                // JSONException caught below.
                                String json = gson.toJson(document);
                                try{
                                    JSONObject jsonObject = new JSONObject(json);
                                    System.out.println("rtew: "+jsonObject.toString());


                                    Iterator keys = jsonObject.keys();

                                    // The array is sized to the number of children. Each child key
                                    // is parsed as a long, so keys must be decimal digits, because
                                    // a NumberFormatException is outside the JSONException catch.
                                    long[] a = new long[jsonObject.length()];
                                    int ic =0;
                                    while(keys.hasNext()){
                                        a[ic] = Long.parseLong(keys.next().toString());
                                        ic++;
                                    }

                                    // Sort the field keys in descending order
                                    for (int x = 0; x < jsonObject.length(); x++){
                                        for (int y = x + 1; y < jsonObject.length(); y++){
                                            // Worked example: keys 17, 42 and 5. In pass x=0, 17
                                            // and 42 swap to give 42, 17, 5, and 42 against 5 does
                                            // not swap. In pass x=1, 17 against 5 does not swap
                                            // either. a[0] ends as 42.
                                            if (a[x] < a[y]){
                                                long temp = a[x];
                                                a[x] = a[y];
                                                a[y] = temp;
                                            }
                                        }
                                    }

                                    // Only the largest key is stored
                                    for (int i=0; i<jsonObject.length();i++){
                                        boolean isDataReaded = false;
                                        // The while loop and the outer loop both exit on their
                                        // first pass. Only a[0], the largest key, is ever written.
                                        while (!isDataReaded){
                                            String show_field  =Long.toString(a[i]);
                                            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance("https://profile-db.example/");
                                            // firebaseUser was read when the message arrived and
                                            // is checked above. The write is not awaited, so a
                                            // failed setValue goes unreported.
                                            DatabaseReference databaseReferenceShowField = firebaseDatabase.getReference().child(firebaseUser.getUid()).child("Profile2").child("ShowField");
                                            // Overwrites any earlier ShowField with the key as a
                                            // string, for example "42" from the trace above.
                                            databaseReferenceShowField.setValue(show_field);
                                            isDataReaded = true;
                                            break;
                                        }
                                        break;

                                    }

                                } catch (JSONException e) {
                                    // On a parse failure the error is printed and ShowField is
                                    // left unchanged. The notification has already been posted
                                    // regardless.
                                    e.printStackTrace();
                                }


                            }

                        }

                        // A failed or denied read does nothing here, and the profile keeps its
                        // earlier ShowField.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                    // The content intent is attached only now, after the read has started. The
                    // post therefore never waits on the database.
                    mbuilder.setContentIntent(pendingIntent);

                    int i = (int) System.currentTimeMillis();

                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if (click_action.equals("GeneralProfileNotification")){
                    System.out.println("GPN::");
                    // Same target and extras as the PublicProfileActivity branch, but the expanded
                    // view shows the "link" image through BigPictureStyle.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(icon1))
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);



                    // This has the same target and extras as the PublicProfileActivity branch,
                    // with a big picture added. Both take the profile's request code, so a profile
                    // keeps one PendingIntent and other profiles get their own.
                    Intent resultIntent = new Intent(this, PublicProfileActivity.class);

                    resultIntent.putExtra("public_user_uid", public_user_uid);
                    resultIntent.putExtra("public_user_name", public_user_name);
                    resultIntent.putExtra("public_user_uri", public_user_uri);


                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(public_user_uid),
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());



                }
                else if (click_action.equals("PublicProfileActivity")) {
                    // Plain profile notification: no expanded picture, but the same target, extras
                    // and request code as GeneralProfileNotification.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);



                    Intent resultIntent = new Intent(this, PublicProfileActivity.class);

                    resultIntent.putExtra("public_user_uid", public_user_uid);
                    resultIntent.putExtra("public_user_name", public_user_name);
                    resultIntent.putExtra("public_user_uri", public_user_uri);


                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(public_user_uid),
                                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if(click_action.equals("GeneralNotification")){
                    // Opens the news feed and shows the "link" image when the notification is
                    // expanded.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(icon1))
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    Intent resultIntent = new Intent(this, NewsFeed.class);

                    // addNextIntentWithParentStack also adds the parent activities declared in the
                    // manifest. Back from NewsFeed then moves up through them instead of leaving
                    // the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntentWithParentStack(resultIntent);



                    // Request code 0 with no extras means this PendingIntent matches the one built
                    // in the final no-click_action branch. Both open the same feed, so sharing it
                    // changes nothing.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mbuilder.setContentIntent(resultPendingIntent);

                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                } else if(click_action.equals("SingleNewsFeedPost")){
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    // The opened activity needs both the post key and its poster's uid to load a
                    // single post.
                    Intent resultIntent = new Intent(this, SingleNewsFeedPostActivity.class);
                    resultIntent.putExtra("post_key", post_key);
                    resultIntent.putExtra("poster_uid", poster_uid);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntentWithParentStack(resultIntent);

                    // Keying on post_key gives each post its own PendingIntent, so an older
                    // notification still opens its own post rather than the newest one.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Objects.hashCode(post_key),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mbuilder.setContentIntent(resultPendingIntent);

                    // Builds the notification and issues it.
                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if(click_action.equals("ShowSatellitePost")){
                    // Satellite posts open like SingleNewsFeedPost, with the "link" image added as
                    // a big picture.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(icon)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(icon1))
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    // This has the same destination and extras as SingleNewsFeedPost, with a big
                    // picture added. Both take the post's request code, so each post keeps its own
                    // post_key and poster_uid.
                    Intent resultIntent = new Intent(this, SingleNewsFeedPostActivity.class);
                    resultIntent.putExtra("post_key", post_key);
                    resultIntent.putExtra("poster_uid", poster_uid);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntentWithParentStack(resultIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Objects.hashCode(post_key),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mbuilder.setContentIntent(resultPendingIntent);

                    // Builds the notification and issues it.
                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


                    mNotifyMgr.notify(i, mbuilder.build());
                }
                else if (click_action.equals("BugDetailsActivity")) {
                    // The database-style detail branches (bug, chemical, crop) differ only in
                    // target activity and extra key, and all use the database icon.
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_database)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    Intent resultIntent = new Intent(this, BugDetailsActivity.class);
                    resultIntent.putExtra("bug", bug);

                    // Different bug values normally hash to different request codes, so each keeps
                    // its own extra. Two values with equal hash codes would share one
                    // PendingIntent, and FLAG_UPDATE_CURRENT would give both notifications the
                    // later extra.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(bug),
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if (click_action.equals("ChemicalDetailsActivity")) {
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_database)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    Intent resultIntent = new Intent(this, ChemicalDetailsActivity.class);
                    // Same request-code rule as the bug branch, keyed on the chemical value.
                    resultIntent.putExtra("chemical", chemical);

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(chemical),
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if (click_action.equals("CropDetailsActivity")) {
                    NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_database)
                            .setLargeIcon(icon)
                            .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(getResources().getColor(R.color.primary))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID);

                    Intent resultIntent = new Intent(this, CropDetailsActivity.class);
                    // Same request-code rule, keyed on the crop value that arrived under
                    // "vegetable".
                    resultIntent.putExtra("vegetable", crop);

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,Objects.hashCode(crop),
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mbuilder.setContentIntent(resultPendingIntent);


                    int i = (int) System.currentTimeMillis();
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(i, mbuilder.build());
                }else if (click_action.equals("sentinel_results")) {

                    // For this action result_status must be present, since equals is called on it
                    // directly. All three outcomes build the same notification with no content
                    // intent, so a tap only dismisses it through auto-cancel.
                    if(result_status.equals("failed0")){
                        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher_service)
                                .setLargeIcon(icon)
                                .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                                .setContentTitle(remoteMessage.getData().get("title"))
                                .setColor(getResources().getColor(R.color.primary))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setChannelId(CHANNEL_ID);

                        int i = (int) System.currentTimeMillis();
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        mNotifyMgr.notify(i, mbuilder.build());
                    }else if(result_status.equals("failed1")){
                        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher_service)
                                .setLargeIcon(icon)
                                .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                                .setContentTitle(remoteMessage.getData().get("title"))
                                .setColor(getResources().getColor(R.color.primary))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setChannelId(CHANNEL_ID);

                        int i = (int) System.currentTimeMillis();
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        mNotifyMgr.notify(i, mbuilder.build());
                    }else{
                        // Any other status, including success, uses the same builder settings as
                        // the two failure cases.
                        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher_service)
                                .setLargeIcon(icon)
                                .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                                .setContentTitle(remoteMessage.getData().get("title"))
                                .setColor(getResources().getColor(R.color.primary))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setChannelId(CHANNEL_ID);

                        int i = (int) System.currentTimeMillis();
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        mNotifyMgr.notify(i, mbuilder.build());
                    }

                }
            }else{
                // Reached only when click_action is null. The message still posts, with its
                // payload title and body, and a tap opens the news feed.
                NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher_service)
                        .setLargeIcon(icon)
                        .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notification_sound))
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setChannelId(CHANNEL_ID);

                Intent resultIntent = new Intent(this, NewsFeed.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);


                // Same back-stack handling as the GeneralNotification branch, so Back from the
                // feed follows its declared parents.
                stackBuilder.addNextIntentWithParentStack(resultIntent);

                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mbuilder.setContentIntent(resultPendingIntent);

                int i = (int) System.currentTimeMillis();
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                mNotifyMgr.notify(i, mbuilder.build());
            }
        }
    }




    /**
     * Blocking download on the calling thread. It opens the URL, decodes the whole response stream
     * into a Bitmap and returns it. It returns null when the URL is malformed, the connection or
     * read throws, or decodeStream cannot decode the bytes.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try
        {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream gives null instead of throwing for data it cannot read. A bad image
            // therefore reaches the caller as null, the same as a failed request.
            Bitmap bitmap = BitmapFactory.decodeStream(input);

            return bitmap;

        }

        catch (Exception e)
        {
            // Any failure is printed and turned into null, which the builders accept, so the
            // message still posts without the image.
            e.printStackTrace();
            return null;

        }
    }
}
