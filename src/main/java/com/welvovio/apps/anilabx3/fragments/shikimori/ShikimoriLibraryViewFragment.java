package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.adapters.FragmentAdapter;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.nigmax.core.items.ContentType;

import java.lang.ref.WeakReference;
import java.util.Locale;

import defpackage.ContentTypePrefs;
import defpackage.LibraryListener;
import defpackage.LibraryStatus;

/**
 * A user's Shikimori library of the content type the profile saved: one tab per LibraryStatus, each a
 * ShikimoriLibraryFragment in the child fragment manager. A tab's title carries its count, which the profile's
 * listener hears too. The shown screen is the static instance, through which a tab hands a rate that moved to the
 * tab of its new status.
 */
public class ShikimoriLibraryViewFragment extends Fragment implements ShikimoriLibraryFragment.TabListener {

    public static WeakReference<ShikimoriLibraryViewFragment> instance;

    private LibraryListener listener;
    private FragmentAdapter adapter;
    private TabLayout tabs;

    public static ShikimoriLibraryViewFragment newInstanceFor(LibraryStatus status, int userId, String userName) {
        ShikimoriLibraryViewFragment fragment = new ShikimoriLibraryViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("shikimori_library_type", status);
        args.putInt("user_id", userId);
        args.putString("user_name", userName);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(LibraryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shikimori_library, container, false);
        instance = new WeakReference<>(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("user_name"));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(
                contentType() == ContentType.ANIME ? R.string.title_anime : R.string.title_manga);

        adapter = new FragmentAdapter(getChildFragmentManager());
        for (LibraryStatus status : LibraryStatus.values()) {
            adapter.addFragment(ShikimoriLibraryFragment.newInstance(status, getArguments().getInt("user_id"), false),
                    statusName(status));
        }
        ViewPager pager = view.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        tabs = view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        pager.setCurrentItem(((LibraryStatus) getArguments().getSerializable("shikimori_library_type")).ordinal());
        return view;
    }

    /** The fast scroller's handle is held (1) or let go (0); the listener hears it as the index. */
    @Override
    public void onTabSelected(int position) {
        if (listener != null) listener.onIndexChanged(position);
    }

    @Override
    public void updateTabTitle(LibraryStatus listType, int titlesCount) {
        TabLayout.Tab tab = tabs == null ? null : tabs.getTabAt(listType.ordinal());
        if (tab != null) tab.setText(statusName(listType) + " (" + titlesCount + ")");
        if (listener != null) listener.onCountChanged(contentType(), listType, titlesCount);
    }

    /** A rate that left its tab for its new status: the listener counts it, and that tab shows it once loaded. */
    public void onRateUpdated(UserLibraryRate rate) {
        if (listener != null) listener.onRateChanged(contentType(), rate, 1);
        ((ShikimoriLibraryFragment) adapter.getItem(rate.getStatus().ordinal())).updateRate(rate);
    }

    private ContentType contentType() {
        return ContentType.valueOf(ContentTypePrefs.getContentType().toUpperCase());
    }

    private String statusName(LibraryStatus status) {
        return getString(Utils.getStatusResourceFromString(status.name().toLowerCase(Locale.ROOT)));
    }
}
