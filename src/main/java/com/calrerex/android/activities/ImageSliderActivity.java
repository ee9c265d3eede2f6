package com.calrerex.android.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.adapters.ImageSliderRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.ImageSliderRecyclerView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The images of one post, a page each. */
public class ImageSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
        }
        setLocale(language);

        // "imagecount" is sent as a String; the images are stored under the indexes 0 to count - 1.
        List<ImageSliderRecyclerView> imageSliderRecyclerViews = new ArrayList<>();
        for (int i = 0; i < Integer.parseInt(getIntent().getStringExtra("imagecount")); i++) {
            imageSliderRecyclerViews.add(new ImageSliderRecyclerView(getIntent().getStringExtra("post_key"), getIntent().getStringExtra("post_uid")));
        }
        RecyclerView slider = findViewById(R.id.slider_recycler_view);
        slider.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(slider);
        slider.setAdapter(new ImageSliderRecyclerViewAdapter(imageSliderRecyclerViews, getApplicationContext()));
    }

    /**
     * Applies the language to the default locale and the base context resources, then saves it
     * under "My_Lang" in the "Settings" preferences. A null language means English.
     */
    private void setLocale(String language) {
        if (language == null) {
            language = getResources().getString(R.string.english);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }
}
