package defpackage;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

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
}
