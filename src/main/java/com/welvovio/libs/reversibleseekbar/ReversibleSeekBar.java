/*
 * Mirrors a SeekBar horizontally when the reverse flag is set, so it runs right to left. Drawing
 * is flipped around the view's center, and each touch x is mapped to width minus x before the
 * superclass handles it. The event's coordinates are then restored.
 */
package com.welvovio.libs.reversibleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ReversibleSeekBar extends AppCompatSeekBar {

    /**
     * Read on every draw and touch event; setting it directly skips the redraw that setReverse
     * requests.
     */
    public boolean reverse;

    public ReversibleSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override public void draw(Canvas canvas) {
        int restoreCount = 0;
        if (reverse) {
            // Mirror the drawing horizontally around the view's center
            restoreCount = canvas.save();
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        super.draw(canvas);
        if (reverse) {
            // Undoes the flip so later drawing on the same canvas is not mirrored.
            canvas.restoreToCount(restoreCount);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        float oldX = 0;
        float oldY = 0;
        if (reverse) {
            // Mirror the touch position so it matches the flipped drawing
            oldX = event.getX();
            oldY = event.getY();
            // For example, on a 200-pixel-wide view a touch at x 30 is passed on as x 170.
            event.setLocation(getWidth() - oldX, oldY);
        }
        boolean handled = super.onTouchEvent(event);
        if (reverse) {
            // Restores the original coordinates so code that reads the event after this view sees
            // the real position.
            event.setLocation(oldX, oldY);
        }
        return handled;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        invalidate();
    }
}
