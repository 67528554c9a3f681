/*
 * Pager adapter that keeps two parallel lists, fragments and titles, kept aligned by index. Pages
 * are added at the end and can be found or removed by position or by title. Title lookups return
 * the first match. destroyFragments calls onDestroy on each fragment, but leaves them in the list.
 */
package com.welvovio.apps.anilabx3.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Entry i in mFragments belongs to entry i in mFragmentTitles; every add or remove touches
     * both lists at the same index.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    public void removeFragment(int position) {
        if (mFragments.size() > position || mFragmentTitles.size() > position) {
            mFragments.remove(position);
            mFragmentTitles.remove(position);
        }
    }

    public void removeFragment(String name) {
        for (int i = 0; i < mFragmentTitles.size(); i++) {
            if (getPageTitle(i).toString().equals(name)) {
                mFragments.remove(i);
                mFragmentTitles.remove(i);
            }
        }
    }

    /**
     * Returns -1 when no title matches.
     */
    public int getPositionByName(String name) {
        for (int i = 0; i < mFragmentTitles.size(); i++) {
            if (getPageTitle(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when no title matches.
     */
    public Fragment getFragmentByName(String name) {
        for (int i = 0; i < mFragmentTitles.size(); i++) {
            if (getPageTitle(i).toString().equals(name)) {
                return mFragments.get(i);
            }
        }
        return null;
    }

    public boolean isFragmentExist(String name) {
        for (int i = 0; i < mFragmentTitles.size(); i++) {
            if (getPageTitle(i).toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Returns the live list, so changes to it also change what the pager shows.
     */
    public List<Fragment> getFragments() {
        return mFragments;
    }

    public void destroyFragments() {
        for (Fragment fragment : mFragments) {
            fragment.onDestroy();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

}
