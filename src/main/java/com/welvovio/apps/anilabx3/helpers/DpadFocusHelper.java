package com.welvovio.apps.anilabx3.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.fragments.MoviesFragment;
import com.google.android.material.tabs.TabLayout;

public class DpadFocusHelper {

    /**
     * Set next focus for selected tab to toolbar items
     *
     * @param tabLayout      tab layout object
     * @param selectedTabPos selected tab position
     */
    public static void correctFocusForTab(TabLayout tabLayout, int selectedTabPos) {
        View tab = ((ViewGroup) tabLayout.getChildAt(0))
                .getChildAt(selectedTabPos);
        if (MoviesFragment.currentRequestType == MoviesFragment.RequestType.ANIME_LIBRARY.id)
            tab.setNextFocusRightId(R.id.action_share);
        else
            tab.setNextFocusRightId(R.id.action_add_into_library);
    }

    /**
     * Restore focus states between tabs to fix dpad navigation across tabs
     *
     * @param tabLayout      tab layout object
     * @param selectedTabPos selected tab position
     */
    public static void correctFocusForTabs(TabLayout tabLayout, int selectedTabPos) {
        View currentTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(selectedTabPos);
        if (MoviesFragment.currentRequestType == MoviesFragment.RequestType.ANIME_LIBRARY.id)
            currentTab.setNextFocusRightId(R.id.action_share);
        else
            currentTab.setNextFocusRightId(R.id.action_add_into_library);

        View leftTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(selectedTabPos - 1);
        if (leftTab != null) leftTab.setNextFocusRightId(currentTab.getId());
    }
}
