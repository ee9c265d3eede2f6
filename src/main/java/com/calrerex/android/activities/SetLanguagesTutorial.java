/*
 * Plays the bundled languages video from the app's raw resources in a VideoView, starting it at
 * once and setting it to loop when the player is ready.
 */
package com.calrerex.android.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;

public class SetLanguagesTutorial extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_languages_tutorial);

        Uri path = Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.languages);

        videoView = findViewById(R.id.language_select);
        videoView.setVideoURI(path);

        videoView.start();

        // Looping is set on the MediaPlayer, which exists only once preparation finishes;
        // VideoView holds the earlier start() request until then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }

        });
    }
}
