/*
 * Builds a platform AlertDialog with the changelog title and text and a single button.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.welvovio.apps.anilabx3.R;

/**
 * What is new in this version, in a dialog.
 */
public class ChangelogDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has a null listener; tapping it just closes the dialog, because
        // AlertDialog dismisses itself on a button tap.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(R.string.permission_dialog_ok, null)
                .create();
    }
}
