package com.welvovio.apps.anilabx3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.fragments.shikimori.ShikimoriAchievementsFragment;
import com.welvovio.apps.anilabx3.fragments.shikimori.ShikimoriLoginFragment;
import com.welvovio.apps.anilabx3.fragments.shikimori.ShikimoriProfileFragment;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import defpackage.BaseActivity;

/**
 * The launcher screen: a toolbar as the support action bar above the container the screens replace. It starts
 * with the signed-in user's Shikimori profile, or the login screen; the toolbar's items open the screens.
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
        if (savedInstanceState == null) {
            showScreen(ShikimoriLibApi.isAuthorized() ? new ShikimoriProfileFragment() : ShikimoriLoginFragment.newInstance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shikimori_account) {
            showScreen(ShikimoriLoginFragment.newInstance());
            return true;
        }
        if (item.getItemId() == R.id.parsers) {
            startActivity(new Intent(this, RepositoryActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.achievements) {
            // The screen loads once it is both started and told that the user sees it
            Fragment achievements = ShikimoriAchievementsFragment.newInstance();
            achievements.setUserVisibleHint(true);
            showScreen(achievements);
            return true;
        }
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    /** Height taken by the toolbar above the container. */
    public int getTopOffset() {
        return toolbar.getHeight();
    }
}
