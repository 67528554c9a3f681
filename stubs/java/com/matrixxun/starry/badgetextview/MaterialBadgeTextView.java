// Stand-in for MaterialBadgeTextView (com.matrixxun.starry.badgetextview), which no registry serves: a plain
// TextView, whose own members are all the app calls.
package com.matrixxun.starry.badgetextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialBadgeTextView extends TextView {

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
