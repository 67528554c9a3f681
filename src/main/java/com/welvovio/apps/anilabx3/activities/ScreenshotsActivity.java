/*
 * Pages through the screenshots passed in the intent, loading each page's original image with
 * Glide only when the pager asks for that page. The toolbar title shows the position out of the
 * total. It is set once for the start index and again on every page change.
 */
package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvovio.api.shikimori.model.anime.media.Screenshot;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.R;

import java.util.List;

import defpackage.BaseActivity;

/**
 * Screenshots one by one, from the extra "screenshot_list" (a List of Screenshot), starting at the extra "index"; the
 * title counts them ("2 / 5").
 */
public class ScreenshotsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshots);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Unchecked cast: the extra is read back as whatever serializable list the caller put in.
        List<Screenshot> screenshots = (List<Screenshot>) getIntent().getSerializableExtra("screenshot_list");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return screenshots.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView, so a view matches only itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fresh ImageView for each page; the pager removes pages it no longer keeps
                // through destroyItem.
                ImageView image = new ImageView(container.getContext());
                GlideApp.with(image).load(screenshots.get(position).getOriginal()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five pages shows "3 / 5".
                setTitle((position + 1) + " / " + screenshots.size());
            }
        });
        // Page 0 is already current, so an index of 0 fires no page-change event; the line after
        // the jump sets the title in every case.
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        setTitle((index + 1) + " / " + screenshots.size());
    }
}
