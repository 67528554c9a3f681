// Stand-in for LabelLayout (com.luxiliu.android.widget), which no registry serves: a plain FrameLayout whose label
// background is its background and whose label text is a TextView on top of its content. Only the members the app
// calls.
package com.luxiliu.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LabelLayout extends FrameLayout {

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelBackground(Drawable background) {
        setBackground(background);
    }

    public void setLabelText(String text) {
        TextView label = findViewWithTag("label");
        if (label == null) {
            label = new TextView(getContext());
            label.setTag("label");
            label.setPadding(8, 4, 8, 4);
            label.setTextColor(0xFFFFFFFF);
            label.setBackgroundColor(0xCC3F51B5);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        label.setText(text);
    }
}
