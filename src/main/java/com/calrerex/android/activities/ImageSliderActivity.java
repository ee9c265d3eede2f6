/*
 * Shows a post's images as horizontally swiping pages. It builds one item per image, each carrying
 * the post key and uid from the intent, and a PagerSnapHelper makes each swipe settle on a single
 * page.
 */
package com.calrerex.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.adapters.ImageSliderRecyclerViewAdapter;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.ImageSliderRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The images of one post, a page each. */
public class ImageSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        Language.apply(getBaseContext());

        // "imagecount" is sent as a String; the images are stored under the indexes 0 to count - 1.
        List<ImageSliderRecyclerView> imageSliderRecyclerViews = new ArrayList<>();
        // The count is parsed again on every loop test. A missing or non-numeric extra throws
        // NumberFormatException from onCreate. A count of 3 gives three identical items at
        // positions 0 to 2.
        for (int i = 0; i < Integer.parseInt(getIntent().getStringExtra("imagecount")); i++) {
            imageSliderRecyclerViews.add(new ImageSliderRecyclerView(getIntent().getStringExtra("post_key"), getIntent().getStringExtra("post_uid")));
        }
        RecyclerView slider = findViewById(R.id.slider_recycler_view);
        slider.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops each fling on a whole page instead of between two images.
        new PagerSnapHelper().attachToRecyclerView(slider);
        slider.setAdapter(new ImageSliderRecyclerViewAdapter(imageSliderRecyclerViews, getApplicationContext()));
    }
}
