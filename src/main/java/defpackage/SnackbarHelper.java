package defpackage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.sydedex.easyrecyclerview.FastScroller;

/**
 * Snackbars and the small view helpers the list screens share.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    /** Shows the message on the view's snackbar; duration is one of Snackbar's LENGTH_ values. */
    public static void showSnackbar(Activity activity, View view, int message, int duration) {
        if (activity == null || view == null) return;
        Snackbar.make(view, message, duration).show();
    }

    /** The drawable resource painted in the colour, as a copy that leaves the resource's other users alone. */
    public static Drawable getTintedDrawable(Context context, int drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable).mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /** Joins the fast scroller to the list; the listener hears when the scroller's handle is dragged and let go. */
    public static void attachFastScroller(Activity activity, FastScroller scroller, RecyclerView list,
                                          FastScroller.OnDragHandlerListener listener) {
        scroller.attachToRecyclerView(list);
        scroller.setOnDragHandlerListener(listener);
    }
}
