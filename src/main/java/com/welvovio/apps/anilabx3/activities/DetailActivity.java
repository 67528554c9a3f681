package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.adapters.FragmentAdapter;
import com.welvovio.apps.anilabx3.fragments.DetailFileFragment;
import com.welvovio.apps.anilabx3.models.Movie;

import defpackage.BaseActivity;

/**
 * One title: the extras "content" (the title), "api_service" (its service) and "in_library"; the toolbar shows the
 * title, the pager (viewpager) its tabs: the files tab. Back goes up the files tab's list before it leaves.
 */
public class DetailActivity extends BaseActivity {

    private Movie content;
    private long apiService;
    private boolean inLibrary;
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        content = getIntent().getParcelableExtra("content");
        apiService = getIntent().getLongExtra("api_service", 0);
        inLibrary = getIntent().getBooleanExtra("in_library", false);
        setTitle(content.getTitle());
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.addFragment(DetailFileFragment.newInstance(content, false), getString(R.string.tab_files));
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(fragmentAdapter);
    }

    @Override
    public void onBackPressed() {
        Fragment page = fragmentAdapter.getItem(viewPager.getCurrentItem());
        if (!(page instanceof DetailFileFragment) || ((DetailFileFragment) page).handleBackPress()) {
            super.onBackPressed();
        }
    }
}
