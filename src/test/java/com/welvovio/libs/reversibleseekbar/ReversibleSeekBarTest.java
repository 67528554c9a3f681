/*
 * Checks that a ReversibleSeekBar in reverse mode maps a touch at the left edge to the maximum
 * progress instead of zero. It uses a 400 by 40 layout and a synthetic down-then-up touch.
 */
package com.welvovio.libs.reversibleseekbar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.welvovio.apps.anilabx3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReversibleSeekBarTest {

    /**
     * Sends DOWN and then UP with the same timestamp at x and at y 10, which lies inside the
     * 40-pixel-high bar, making a single tap.
     */
    private static void touchAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
        }
    }

    @Test
    public void reversedATouchAtTheLeftSetsTheFarEnd() {
        // The bar is given a context themed with the app theme to resolve its styles against.
        ReversibleSeekBar seekBar = new ReversibleSeekBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        seekBar.setMax(100);
        // Laying the bar out gives it a 400-pixel width, so a touch's x position can be turned
        // into progress.
        seekBar.layout(0, 0, 400, 40);
        touchAt(seekBar, 0);
        assertEquals(0, seekBar.getProgress());

        seekBar.setReverse(true);
        touchAt(seekBar, 0);
        // In reverse mode the same left-edge touch gives the maximum, 100, instead of 0.
        assertEquals(100, seekBar.getProgress());
    }
}
