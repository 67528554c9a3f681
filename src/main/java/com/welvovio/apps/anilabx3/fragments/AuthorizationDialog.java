/*
 * Shows a sign-in or sign-out dialog for a parser's site. showDialog builds a fresh instance per
 * call and picks the flow. The login path shows the dialog first, then initControls fills its
 * content view with the site logo, the title and one EditText per AuthValue, keeping the
 * FieldWrapper objects in fields. On sign-in each wrapper copies its text back into its AuthValue,
 * authorize runs off the main thread, and the callback runs only when it reports success. Logout
 * asks for confirmation, then calls logOut and the callback.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.parser.engine.AuthorizationComplete;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.aasync.Aasync;

public class AuthorizationDialog {

    private static final String TAG = "AuthDialog";
    private List<FieldWrapper> fields;
    private MaterialDialog authDialog;
    private ParserClass parser;
    private View contentView;

    AuthorizationDialog() {}

    /**
     * Pairs one AuthValue with the EditText built for it. make must run before save; otherwise
     * save does nothing and the value keeps its old text.
     */
    static class FieldWrapper {

        final Context mContext;
        final AuthorizationComplete.AuthValue mValue;

        EditText editText;

        public FieldWrapper(Context context, AuthorizationComplete.AuthValue value) {
            mContext = context;
            mValue = value;
        }

        public void make(ViewGroup parent) {
            editText = new EditText(mContext);
            // The kind is compared case-insensitively: password masks the input, login or email
            // gets the email keyboard, and any other kind keeps the default text type. kind must
            // not be null here.
            if (mValue.kind.equalsIgnoreCase("password")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (mValue.kind.equalsIgnoreCase("login") || mValue.kind.equalsIgnoreCase("email")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // label wins over hint when both are set; with neither, the field shows no hint.
            if (mValue.label != null) {
                editText.setHint(mValue.label);
            } else if (mValue.hint != null) {
                editText.setHint(mValue.hint);
            }
            if (mValue.value != null) {
                editText.setText(mValue.value);
            }
            parent.addView(editText);
        }

        public void save() {
            if (editText == null) return;
            mValue.value = editText.getText().toString();
        }
    }

    /**
     * Each call works on its own instance, so fields and authDialog never carry over from one
     * dialog to the next.
     */
    public static void showDialog(Activity activity, ParserClass parser, AuthorizationType type, Runnable callback) {
        AuthorizationDialog dialog = new AuthorizationDialog();
        dialog.parser = parser;
        dialog.fields = new ArrayList<>();
        switch (type) {
            case LOGIN:
                dialog.showLoginDialog(activity, callback);
                break;

            case LOGOUT:
                dialog.showLogoutDialog(activity, callback);
                break;
        }
    }

    private void showLoginDialog(Activity activity, Runnable callback) {

        contentView = View.inflate(activity, R.layout.dialog_parser_authorization, null);
        // autoDismiss(false) keeps the dialog open after either button, so it closes only when
        // authorization succeeds or when initControls finds no authorization data.
        authDialog = new MaterialDialog.Builder(activity)
                .title(R.string.auth_dialog_auth_label)
                .customView(contentView, true)
                .positiveText(R.string.auth_dialog_signin)
                .negativeText(R.string.auth_dialog_register_label)
                .onNegative((dialog, which) -> {
                    // With no registration URL, the register button's text is cleared and nothing
                    // opens. Otherwise the URL opens in a Custom Tab tinted with the app's primary
                    // color while the dialog stays up.
                    if (!GUString.isNotEmpty(parser.getAuthorizationComplete().registration)) {
                        dialog.setActionButton(DialogAction.NEGATIVE, null);
                        return;
                    }
                    String registration = parser.getAuthorizationComplete().registration;
                    final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(activity.getResources().getColor(R.color.primary));
                    final CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(activity, Uri.parse(registration));
                })
                .onPositive((dialog, which) -> {
                    // Copies every field's current text into its AuthValue before authorize reads
                    // them; without this step the prefilled or empty values would be sent.
                    for (int i = 0; i < fields.size(); i++) {
                        fields.get(i).save();
                    }
                    Aasync.with(activity).doWork(context -> {
                        Thread.currentThread().setName("AniLabX_AuthDialog_Task1");
                        boolean result = false;
                        try {
                            result = parser.getAuthorizationComplete().authorize();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // null signals an I/O failure, which onSuccess reports as a generic
                            // problem rather than as a failed login.
                            return null;
                        }
                        return result;
                    }).onSuccess(authStatus -> {
                        // The boxed result is a Boolean whenever it is not null. false shows the
                        // failure toast and leaves the dialog open for another try; true runs the
                        // callback, shows the success toast and dismisses.
                        if (authStatus != null) {
                            if (authStatus instanceof Boolean) {
                                if (!(boolean) authStatus) {
                                    Toast.makeText(activity.getApplication(), R.string.auth_toast_auth_unsuccess, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.run();
                            }
                            Toast.makeText(activity.getApplication(), R.string.auth_toast_auth_success, Toast.LENGTH_SHORT).show();
                            authDialog.dismiss();
                        } else {
                            Toast.makeText(activity.getApplication(), R.string.auth_toast_some_problems, Toast.LENGTH_SHORT).show();
                        }
                    }).execute();
                })
                .autoDismiss(false)
                .show();

        // Runs after show, so authDialog is already assigned when initControls may need to dismiss
        // it.
        initControls(activity);
    }

    private void initControls(Activity activity) {
        ImageView favicon = contentView.findViewById(R.id.site_logo);
        TextView name = contentView.findViewById(R.id.site_name);
        LinearLayout values = contentView.findViewById(R.id.site_values);
        if (parser == null || parser.getAuthorizationComplete() == null) {
            Log.d(TAG, "Exception! this.parser.authorizationComplete is null!");
            authDialog.dismiss();
            return;
        }
        // The site's own logo and text fall back to the parser's icon URL and title only when they
        // are null; if the result is empty, the view is hidden.
        String icon = parser.getAuthorizationComplete().logo;
        if (icon == null) {
            icon = parser.getIconUrl();
        }
        if (GUString.isNotEmpty(icon)) {
            GlideApp.with(activity)
                    .load(Uri.parse(icon))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(favicon);
        } else {
            favicon.setVisibility(View.GONE);
        }
        String text = parser.getAuthorizationComplete().text;
        if (text == null) {
            text = parser.title;
        }
        if (GUString.isNotEmpty(text)) {
            name.setText(text);
        } else {
            name.setVisibility(View.GONE);
        }
        // Values with a null kind get no field, since make would call equalsIgnoreCase on the
        // kind. The rest are added in list order, so the inputs appear in the same order as
        // values.
        for (int i = 0; i < parser.getAuthorizationComplete().values.size(); i++) {
            AuthorizationComplete.AuthValue value = parser.getAuthorizationComplete().values.get(i);
            if (value.kind == null) continue;
            FieldWrapper field = new FieldWrapper(activity, value);
            fields.add(field);
            field.make(values);
        }
    }

    /**
     * This dialog keeps the default auto-dismiss, so either button closes it. Only Yes logs out
     * and then runs the callback synchronously.
     */
    private void showLogoutDialog(Activity activity, Runnable callback) {
        new MaterialDialog.Builder(activity)
                .title(R.string.auth_dialog_signout)
                .content(R.string.auth_dialog_signout_description)
                .negativeText(R.string.dialog_no)
                .positiveText(R.string.dialog_yes)
                .onPositive((dialog, which) -> {
                    parser.getAuthorizationComplete().logOut();
                    if (callback != null) {
                        callback.run();
                    }
                }).show();
    }

    public enum AuthorizationType {
        LOGIN, LOGOUT
    }
}
