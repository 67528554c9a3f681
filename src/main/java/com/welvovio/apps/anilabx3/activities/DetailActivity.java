package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.models.Movie;

import defpackage.BaseActivity;

/**
 * One title: the extras "content" (the title), "api_service" (its service) and "in_library"; the toolbar shows the
 * title.
 */
public class DetailActivity extends BaseActivity {

    private Movie content;
    private long apiService;
    private boolean inLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        content = getIntent().getParcelableExtra("content");
        apiService = getIntent().getLongExtra("api_service", 0);
        inLibrary = getIntent().getBooleanExtra("in_library", false);
        setTitle(content.getTitle());
    }
}
