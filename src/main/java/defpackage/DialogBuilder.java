package defpackage;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The app's dialogs: a MaterialDialog builder for the screen (the files also call it DialogFactory).
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    public static MaterialDialog.Builder create(Context context) {
        return new MaterialDialog.Builder(context);
    }
}
