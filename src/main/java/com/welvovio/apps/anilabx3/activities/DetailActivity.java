package com.welvovio.apps.anilabx3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.adapters.FragmentAdapter;
import com.welvovio.apps.anilabx3.fragments.DetailDescriptionFragment;
import com.welvovio.apps.anilabx3.fragments.DetailFileFragment;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.nigmax.core.items.ContentType;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import defpackage.ActivityUtils;
import defpackage.BaseActivity;
import defpackage.DialogBuilder;

/**
 * One title: the extras "content" (the title), "api_service" (its service) and "in_library"; the toolbar shows the
 * title, the pager (viewpager) its tabs: the description and the files. Back goes up the files tab's list before it
 * leaves.
 */
public class DetailActivity extends BaseActivity {

    /** A Shikimori title's page: /animes/ID-name or /mangas/ID-name. */
    private static final Pattern SHIKIMORI_LINK = Pattern.compile("/(animes|mangas)/\\D*(\\d+)");

    private Movie content;
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        content = getIntent().getParcelableExtra("content");
        setTitle(content.getTitle());
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.addFragment(DetailDescriptionFragment.newInstance(content), getString(R.string.tab_description));
        fragmentAdapter.addFragment(DetailFileFragment.newInstance(content, false), getString(R.string.tab_files));
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(fragmentAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /*
     * The description tab shows a bound Shikimori title itself. These are for the activity's own views of it: those
     * of any bound title (Shikimori views) and those of an anime only; the activity has none beside the tabs.
     */
    public void showShikimoriViews() {
    }

    public void hideShikimoriViews() {
    }

    public void showAnimeViews() {
    }

    public void hideAnimeViews() {
    }

    /**
     * Opens a Shikimori title's page link (/animes/ID-name, /mangas/ID-name) as another DetailActivity, loaded from
     * Shikimori while a progress dialog shows; any other link opens in the browser.
     */
    public void openLink(String link) {
        Matcher matcher = SHIKIMORI_LINK.matcher(link);
        if (!matcher.find()) {
            ActivityUtils.openUrl(this, link);
            return;
        }
        MaterialDialog progressDialog = DialogBuilder.create(this)
                .title(R.string.server_message_title)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
        ActivityUtils.openContent(Integer.parseInt(matcher.group(2)),
                matcher.group(1).equals("animes") ? ContentType.ANIME : ContentType.MANGA, progressDialog,
                new SingleObserver<MovieFull>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(MovieFull data) {
                        progressDialog.dismiss();
                        startActivity(new Intent(DetailActivity.this, DetailActivity.class)
                                .putExtra("content", (Parcelable) data.getMovie())
                                .putExtra("api_service", data.getMovie().getMovieService())
                                .putExtra("in_library", false));
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Toast.makeText(DetailActivity.this, R.string.internet_connection_shikimori_characterInfo_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The page on screen: after a rotation the pager shows the restored fragments, not getItem's new ones
        Fragment page = (Fragment) fragmentAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (!(page instanceof DetailFileFragment) || ((DetailFileFragment) page).handleBackPress()) {
            super.onBackPressed();
        }
    }
}
