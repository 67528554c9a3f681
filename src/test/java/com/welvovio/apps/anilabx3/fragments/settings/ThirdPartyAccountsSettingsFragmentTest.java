/*
 * Drives the third-party accounts settings page under Robolectric. Setup writes every entry of the
 * map from Servers.start() into the app's preferences, builds PreferenceActivity and taps its
 * accounts row, and each test then works the fragment through the helpers imported from
 * PreferenceActivityTest. Anime365 is signed in both through the login dialog and through a typed
 * token. VK is signed in through WebViewActivity's result and through a pasted address. The last
 * test leaves the page while a token check is pending. The token stores are read directly to see
 * what each path saved.
 */
package com.welvovio.apps.anilabx3.fragments.settings;

import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.enter;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.page;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.positive;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.summary;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.tap;
import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.PreferenceActivity;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;

import java.util.Map;

import defpackage.VkTokenStore;
import defpackage.ApiUrls;
import defpackage.Anime365TokenStore;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

/** The third-party accounts page, opened from the settings screen's row, on the Anime365 and VK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountsSettingsFragmentTest {

    /**
     * The token the Anime365 server is expected to hand out and to accept. The store is compared
     * with it after the password sign-in and after it is typed in by hand.
     */
    private static final String ANIME365_TOKEN = "a365-7f3c9e21b4d8c0a1";
    private PreferenceActivity activity;
    private ThirdPartyAccountsSettingsFragment accounts;
    private String vk;

    @Before
    public void openThePage() throws Exception {
        // Each key and value of the returned map is stored as a preference string. commit() writes
        // synchronously, so the values are in place before the activity is built below.
        Map<String, String> servers = Servers.start();
        SharedPreferences.Editor editor = AniLabXApplication.prefs.edit();
        servers.forEach(editor::putString);
        editor.commit();
        // Base address of the VK OAuth server. It is kept to check the URL the WebView loads and
        // to call the server directly in the VK test.
        vk = servers.get(ApiUrls.VK_OAUTH_SETTING);
        activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        tap(page(activity), "third_party_accounts");
        // page(activity) is read again after the tap because the tap changes the page that is
        // shown; the cast fails if the accounts page did not open.
        accounts = (ThirdPartyAccountsSettingsFragment) page(activity);
    }

    /**
     * Fills the most recently shown dialog, which must be the login dialog with inputLogin and
     * inputPassword in its custom view, then presses the positive button.
     */
    private void signIn(String login, String password) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.inputLogin)).setText(login);
        ((EditText) dialog.getCustomView().findViewById(R.id.inputPassword)).setText(password);
        positive();
    }

    @Test
    public void anime365ByPasswordAndByToken() throws Exception {
        tap(accounts, "365_login");
        signIn("", "popcorn");
        // An empty login leaves the dialog showing, so the request is not sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        signIn("viewer@mail.example", "wrong");
        // The sign-in runs off the main thread, so the test waits for the failure toast; the
        // stored token stays empty after a wrong password.
        waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Anime365TokenStore.getToken());
        signIn("viewer@mail.example", "popcorn");
        // The test waits for any non-empty token, then checks that it is exactly ANIME365_TOKEN.
        waitFor(() -> !Anime365TokenStore.getToken().isEmpty());
        assertEquals(ANIME365_TOKEN, Anime365TokenStore.getToken());
        assertEquals("Signed in. Tap to sign out", summary(accounts, "365_enter_access_token"));

        // A second tap signs out; the token typed in is checked on the site first
        tap(accounts, "365_enter_access_token");
        assertEquals("", Anime365TokenStore.getToken());
        tap(accounts, "365_enter_access_token");
        enter("a365-not-the-token");
        positive();
        waitFor(() -> "Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Anime365TokenStore.getToken());
        // A rejected token leaves the store empty and keeps the token dialog open for another try.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(accounts, "365_enter_access_token");
        enter(ANIME365_TOKEN);
        positive();
        waitFor(() -> ANIME365_TOKEN.equals(Anime365TokenStore.getToken()));
    }

    @Test
    public void vkThroughItsPageAndByHand() throws Exception {
        tap(accounts, "vk_login");
        // vk_login starts WebViewActivity for a result with request code 1337. The same intent is
        // used later to deliver both a success and a cancellation back to the activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1337, started.requestCode);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        // The WebView is taken as the first child of the activity's content view.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(vk + "/authorize?client_id="));

        // The page sends the browser back with the token after '#', which the WebView takes over
        String back = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(vk + "/authorize")
                .post(new FormBody.Builder().add("redirect_uri", ApiUrls.VK_REDIRECT_URI).add("response_type", "token")
                        .add("email", "viewer@mail.example").add("pass", "birch").build()).build()).execute().header("Location");
        // The Location header holds the redirect address with the token after '#'.
        // shouldOverrideUrlLoading returning true means the client handles that address itself and
        // sets the result code and intent that are read on the next line.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // For example, a Location ending in "#access_token=abc123&expires_in=…" gives "abc123":
        // the regex keeps the word characters between "access_token=" and the next '&', and the
        // store must hold exactly that.
        assertEquals(back.replaceAll(".*access_token=(\\w+)&.*", "$1"), VkTokenStore.getToken());
        assertEquals("Signed in. Tap to sign out", summary(accounts, "vk_login"));

        tap(accounts, "vk_login");
        // Tapping the row while signed in clears the VK token at once.
        assertEquals("", VkTokenStore.getToken());
        // A RESULT_CANCELED with no data intent must show the cancel toast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());

        // By hand: the address VK ended on is cut down to its token
        tap(accounts, "vk_api_access_token");
        // The pasted address is reduced to the text between "access_token=" and the next '&', here
        // 0123456789abcdef0123.
        enter(ApiUrls.VK_REDIRECT_URI + "#access_token=0123456789abcdef0123&expires_in=0&user_id=7001");
        positive();
        assertEquals("0123456789abcdef0123", VkTokenStore.getToken());
        assertEquals("Signed in. Tap to sign out", summary(accounts, "vk_api_access_token"));
    }

    @Test
    public void leavingThePageWhileTheTokenIsCheckedEndsTheCheck() throws Exception {
        tap(accounts, "365_enter_access_token");
        enter(ANIME365_TOKEN);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        activity.getFragmentManager().popBackStackImmediate();
        // The sleep gives the check's response time to arrive, and idling the main looper runs
        // whatever that response posted. The store must still be empty because the page was
        // already gone.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Anime365TokenStore.getToken());
    }
}
