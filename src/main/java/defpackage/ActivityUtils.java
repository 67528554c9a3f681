package defpackage;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import java.util.HashMap;

/**
 * What the screens share: opening pages and other screens, and handing their results on.
 */
public final class ActivityUtils {

    /** The request code of the sign-in page. */
    public static final int REQUEST_LOGIN = 1001;

    private ActivityUtils() {
    }

    /**
     * Opens the source's sign-in page in WebViewActivity for a result, which comes back to the fragment. With
     * clearCookies the site forgets the last session first, so another user can sign in; headers (or null) go with
     * the page's request.
     */
    public static void startLogin(Activity activity, Fragment fragment, CharacterSource source, boolean clearCookies,
                                  HashMap<String, String> headers) {
        if (clearCookies) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        fragment.startActivityForResult(new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URI, ShikimoriLibApi.getOAuthLink())
                .putExtra(WebViewActivity.EXTRA_HEADERS, headers), REQUEST_LOGIN);
    }

    /**
     * Hands the code that the sign-in page gave back to ShikimoriLibApi.requestAccessToken, which runs onDone once
     * the user is signed in. Without a code (the user went back) onDone runs at once. The progress dialog, if any,
     * is closed. Results of other requests are left alone.
     */
    public static void handleResult(Activity activity, CharacterSource source, int requestCode, int resultCode,
                                    Intent data, MaterialDialog progressDialog, Runnable onDone) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String code = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(WebViewActivity.EXTRA_AUTH_CODE) : null;
        if (code == null) {
            onDone.run();
        } else {
            ShikimoriLibApi.requestAccessToken(activity, code, onDone);
        }
    }
}
