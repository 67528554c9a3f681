/*
 * Builds MainActivity with Robolectric through setup, which takes it through create, start and
 * resume, and checks that the toolbar under R.id.toolbar has the app_name string as its title. The
 * title is compared as plain text because a toolbar title is a CharSequence.
 */
package com.welvovio.apps.anilabx3.activities;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import com.welvovio.apps.anilabx3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheAppNameInItsToolbar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(toolbar, activity.findViewById(R.id.toolbar));
    }
}
