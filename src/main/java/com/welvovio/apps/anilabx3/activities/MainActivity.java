package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.welvovio.apps.anilabx3.R;

import defpackage.BaseActivity;

/**
 * The launcher screen: a toolbar as the support action bar above the container the screens replace.
 */
public class MainActivity extends BaseActivity {

    public enum LibraryType {
        ALL_LIBRARY
    }

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /** Height taken by the toolbar above the container. */
    public int getTopOffset() {
        return toolbar.getHeight();
    }
}
