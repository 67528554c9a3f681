// Stand-in for the Yorozuya utility library's resource helpers (com.sydedex.yorozuya), which no registry serves.
// Only the members the app calls.
package com.sydedex.yorozuya;

import android.content.Context;
import android.util.TypedValue;

public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    /** The colour that the context's theme gives that attribute. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
