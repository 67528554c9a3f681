/*
 * Writes a display mode to a Parcel, reads it back through its CREATOR and checks that the copy is
 * equal, with the same hash code and size, and that equals separates swapped sizes and signed zero
 * rates.
 */
package com.welvovio.apps.anilabx3.activities.player.displaymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    @Test
    public void modeSurvivesAParcelAndKeepsEquals() {
        Display.Mode mode = new Display().createMode(1, 1920, 1080, 59.94f);
        Parcel parcel = Parcel.obtain();
        mode.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        Display.Mode back = Display.Mode.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(mode, back);
        assertEquals(mode.hashCode(), back.hashCode());
        assertEquals(1920, back.getWidth());
        assertEquals(1080, back.getHeight());
        assertNotEquals(mode, new Display.Mode(1, 1080, 1920, 59.94f));
        // With ==, 0.0f equals -0.0f, so this holds only if the rates are compared by their bits,
        // as Float.compare does.
        assertNotEquals(new Display.Mode(1, 1, 1, 0.0f), new Display.Mode(1, 1, 1, -0.0f));
    }
}
