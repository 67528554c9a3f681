/*
 * Checks how DpadFocusHelper sets the right-hand D-pad neighbour of TabLayout tab views. The
 * toolbar action a tab points to depends on MoviesFragment's static currentRequestType, and
 * correctFocusForTabs also points the tab on the left at the selected one.
 */
package com.welvovio.apps.anilabx3.helpers;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.fragments.MoviesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DpadFocusHelperTest {

    @Test
    public void theSelectedTabFocusesTheToolbarItemOfTheRequestType() {
        // TabLayout needs a themed context, and the app theme supplies it.
        TabLayout tabLayout = new TabLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        for (int i = 0; i < 3; i++) tabLayout.addTab(tabLayout.newTab().setText("Tab " + i));
        // The TabLayout's first child is the strip that holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);

        // currentRequestType is static, so it is set explicitly rather than relying on state left
        // by other tests.
        MoviesFragment.currentRequestType = MoviesFragment.RequestType.ANIME_LIBRARY.id;
        DpadFocusHelper.correctFocusForTab(tabLayout, 0);
        assertEquals(R.id.action_share, tabs.getChildAt(0).getNextFocusRightId());

        MoviesFragment.currentRequestType = 0;
        // A view with no id can't be the target of another view's next-focus link, so the tab gets
        // a generated id before the left neighbour is pointed at it.
        tabs.getChildAt(1).setId(View.generateViewId());
        DpadFocusHelper.correctFocusForTabs(tabLayout, 1);
        assertEquals(R.id.action_add_into_library, tabs.getChildAt(1).getNextFocusRightId());
        assertEquals(tabs.getChildAt(1).getId(), tabs.getChildAt(0).getNextFocusRightId());

        // The first tab has none to its left
        DpadFocusHelper.correctFocusForTabs(tabLayout, 0);
        // With index 0 there is no left neighbour, so only the selected tab's own link is set,
        // here to the add-into-library action because the request type is 0.
        assertEquals(R.id.action_add_into_library, tabs.getChildAt(0).getNextFocusRightId());
    }
}
