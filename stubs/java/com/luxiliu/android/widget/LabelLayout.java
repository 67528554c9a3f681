// Stand-in for LabelLayout (com.luxiliu.android.widget), which no registry serves: a plain FrameLayout whose label
// background is its background. Only the members the app calls.
package com.luxiliu.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LabelLayout extends FrameLayout {

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelBackground(Drawable background) {
        setBackground(background);
    }
}
