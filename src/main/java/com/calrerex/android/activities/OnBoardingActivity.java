/*
 * Runs a four-step onboarding walkthrough and a referral-code form. A single counter, image_count,
 * holds the current step from 0 to 3. The next and previous handlers move it and then redraw the
 * shared views: steps 0 to 2 show a picture in the image switcher, and step 3 swaps it for a
 * looping bundled video plus a button to the news feed. The referral form looks up the typed code
 * as a top-level key in a Firebase Realtime Database. If that node exists, it gives the signed-in
 * user a starting credit and adds a bonus and one referral to the code owner's profile, using the
 * user id captured once in onCreate.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OnBoardingActivity extends AppCompatActivity {
    private VideoView videoView;
    /**
     * Current walkthrough step, kept between 0 and 3 by the clamping in the next and previous
     * handlers; 0 to 2 pick onboarding images, 3 the video.
     */
    private int image_count;
    private ImageSwitcher imageSwitcher;
    private TextView previousText, nextText;
    private TextView imageText;
    private TextView goNewsFeed;
    private ImageView appLogo;
    private EditText RefCode;
    private TextView SubmitRef;
    private LinearLayout RefLayout;
    /**
     * Id of the signed-in user, left null when no user is signed in at creation time; it names the
     * node that receives the new user's credits.
     */
    private String uid;
    /**
     * Credits written to the new user's own node after a valid code, replacing any stored value,
     * as a string such as "10".
     */
    private int user_ref_cred = 10;
    /**
     * Credits added to the code owner's stored total, or written as the total when none is stored;
     * for example, 30 stored becomes 80.
     */
    private int referrer_ref_creds = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // An android.resource URI built from the package name and the raw resource id lets the
        // VideoView play the video bundled with the app.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.final_video;
        Uri uri = Uri.parse(path);
        videoView = findViewById(R.id.language_select);
        videoView.setVideoURI(uri);
        image_count = 0;
        imageSwitcher = findViewById(R.id.image_switcher);
        previousText = findViewById(R.id.previous);
        nextText = findViewById(R.id.next);
        imageText = findViewById(R.id.image_text);
        goNewsFeed = findViewById(R.id.go_newsfeed);
        appLogo = findViewById(R.id.app_logo_image);
        RefCode = findViewById(R.id.ref_code);
        SubmitRef = findViewById(R.id.submit_ref);
        RefLayout = findViewById(R.id.referral_layout);
        // Read once here; the referral callbacks use this uid rather than asking the auth instance
        // again.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(firebaseUser != null){
            uid = firebaseUser.getUid();
        }
        SubmitRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected locally before any database read.
                if (RefCode.getText().toString().length() > 0){
                    // A code is another user's id: the user's own id, or one holding a path
                    // separator or a character a key can't hold, is no code.
                    if (RefCode.getText().toString().equals(uid) || RefCode.getText().toString().matches(".*[/.#$\\[\\]].*")) {
                        Toast.makeText(OnBoardingActivity.this, "Invalid Referral code. Please Try Again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // One submission at a time, so a second tap can't credit the referrer twice.
                    SubmitRef.setEnabled(false);
                    // The lookup reads the code's node once; a node holding any value counts as a
                    // valid code, while a missing node yields a null value and takes the
                    // invalid-code path.
                    FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.getValue() != null){
                                // The new user's credit is written before the referrer's updates
                                // start, and none of these writes wait on each other.
                                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("Profile2").child("Credits").setValue(Integer.toString(user_ref_cred));
                                // Credits are read and then written back in a separate step rather
                                // than in a transaction. The key is read from the text field again
                                // when this callback runs.
                                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("Credits").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if(snapshot.getValue() != null){
                                            // The stored value may come back as a number or a
                                            // string, so it is converted through toString; a
                                            // non-numeric value makes parseInt throw inside the
                                            // callback.
                                            int ref_creds = Integer.parseInt(snapshot.getValue().toString());
                                            ref_creds += referrer_ref_creds;
                                            FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("Credits").setValue(ref_creds);

                                        }
                                        else{
                                            FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("Credits").setValue(referrer_ref_creds);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                                // Referral count is updated on its own read, independent of the
                                // credits read above, so the two can complete in either order.
                                FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("ReferralCount").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if(snapshot.getValue() != null){
                                            int ref_count = Integer.parseInt(snapshot.getValue().toString());
                                            ref_count ++;
                                            FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("ReferralCount").setValue(ref_count);

                                        }
                                        else{
                                            // The first referral is stored as the string "1",
                                            // while later counts are written as integers; the
                                            // parse in this callback accepts both forms.
                                            FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(RefCode.getText().toString()).child("Profile2").child("ReferralCount").setValue("1");
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                                // Success is reported as soon as the two reads are started, not
                                // when their writes finish; the button stays disabled and the form
                                // is hidden so no second code can be sent.
                                Toast.makeText(OnBoardingActivity.this, "Referral Successful", Toast.LENGTH_SHORT).show();
                                RefLayout.setVisibility(View.GONE);
                            }
                            else{
                                Toast.makeText(OnBoardingActivity.this, "Invalid Referral code. Please Try Again.", Toast.LENGTH_SHORT).show();
                                // Re-enabled here and on cancellation so the user can correct the
                                // code and retry.
                                SubmitRef.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            SubmitRef.setEnabled(true);
                        }
                    });
                }
                else{
                    Toast.makeText(OnBoardingActivity.this, "Empty Referral code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The factory must be set before the first setImageResource call below, since the switcher
        // draws each picture into an ImageView made here; FIT_CENTER keeps the whole image
        // visible.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return imageView;
            }
        });

        // image_count was just set to 0, so this always lays out the first step: no video, no
        // news-feed button or logo, and the previous label drawn white, as on every return to step
        // 0.
        if(image_count == 0){
            videoView.setVisibility(View.GONE);
            imageSwitcher.setImageResource(R.drawable.onboarding0);
            previousText.setTextColor(getResources().getColor(R.color.white));
            imageText.setText("Use your voice/text to identify problems with your crop");
            goNewsFeed.setVisibility(View.GONE);
            appLogo.setVisibility(View.GONE);
        }
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped so repeated taps on the last step stay at 3; since the counter starts at
                // 0 or more, the result here is always 1 to 3.
                image_count = Math.min(image_count + 1, 3);
                if(image_count == 0){
                    imageSwitcher.setImageResource(R.drawable.onboarding0);
                    previousText.setTextColor(getResources().getColor(R.color.white));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    imageText.setText("Use your voice/text to identify problems with your crop");
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                }
                else if(image_count == 3){
                    imageSwitcher.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(true);
                        }
                    });
                    nextText.setTextColor(getResources().getColor(R.color.white));
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    imageText.setText("Choose from 50+ Languages");
                    goNewsFeed.setVisibility(View.VISIBLE);
                    appLogo.setVisibility(View.VISIBLE);
                }
                else if(image_count == 1){
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    imageText.setText("Search across Agrovia Database.\n100+ Crops.\n300+ Problems.\n150 +Chemical Solutions.");
                }
                else if (image_count == 2){
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    imageText.setText("Get Help from the Agrovia Forum and help others!");
                }
                // A second pass handles the picture: steps 1 and 2 show the switcher again and
                // hide the video, which is how moving back from step 3 restores the picture.
                if (image_count == 1){
                    imageSwitcher.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageSwitcher.setImageResource(R.drawable.onboarding1);
                }
                else if(image_count == 2){
                    imageSwitcher.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageSwitcher.setImageResource(R.drawable.onboarding2);
                }
            }
        });
        previousText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at 0 so tapping previous on the first step keeps it there; for example,
                // from 3 the result is 2, so this handler lands on 0, 1 or 2.
                image_count = Math.max(image_count - 1, 0);
                // Step 0 is reached from step 1 or by staying on step 0, and the switcher is
                // already visible in both, so only its image and labels change here.
                if(image_count == 0){
                    imageSwitcher.setImageResource(R.drawable.onboarding0);
                    previousText.setTextColor(getResources().getColor(R.color.white));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    imageText.setText("Use your voice/text to identify problems with your crop");
                }
                else if(image_count == 3){
                    imageSwitcher.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(true);
                        }
                    });
                    nextText.setTextColor(getResources().getColor(R.color.white));
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.VISIBLE);
                    appLogo.setVisibility(View.VISIBLE);
                    imageText.setText("Choose from 50+ Languages");

                }
                else if(image_count == 1){
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    imageText.setText("Search across Agrovia Database.\n100+ Crops.\n300+ Problems.\n150 +Chemical Solutions.");
                }
                else if (image_count == 2){
                    previousText.setTextColor(getResources().getColor(R.color.black));
                    nextText.setTextColor(getResources().getColor(R.color.black));
                    goNewsFeed.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    imageText.setText("Get Help from the Agrovia Forum and help others!");

                }
                // Same picture pass as in the next handler; going from 3 to 2 hides the video and
                // brings the switcher back here.
                if (image_count == 1){
                    imageSwitcher.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageSwitcher.setImageResource(R.drawable.onboarding1);
                }
                else if(image_count == 2){
                    imageSwitcher.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageSwitcher.setImageResource(R.drawable.onboarding2);
                }
                else if(image_count == 3){
                    imageSwitcher.setVisibility(View.GONE);
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(false);
                        }
                    });

                }
            }
        });
        goNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnBoardingActivity.this, NewsFeed.class);
                // NEW_TASK with CLEAR_TASK starts the news feed in a fresh task and removes this
                // activity from the back stack, so pressing back does not return to onboarding.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }
}
