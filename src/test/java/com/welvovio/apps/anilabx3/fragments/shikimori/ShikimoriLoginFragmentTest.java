/*
 * Signs in to Shikimori the way the login screen does it. MainActivity starts on
 * ShikimoriLoginFragment, and its button starts WebViewActivity for a result. The page's redirect
 * carrying a code finishes that activity, and once the result is delivered back, the user's card
 * appears. Setup clears any earlier authorization, checks what the mirror spinner stores, and only
 * then writes the server settings. The second test covers returning from the page without signing
 * in.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.signInOnThePage;
import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Servers;

/** The sign-in as the user does it: MainActivity's login screen, the WebView's page, the code, the card. */
@RunWith(RobolectricTestRunner.class)
public class ShikimoriLoginFragmentTest {

    private MainActivity main;
    private ShikimoriLoginFragment login;

    @Before
    public void startTheAppThenPointItAtTheStandIns() throws Exception {
        // ShikimoriApi is one object for the whole test run: an earlier test's sign-in goes first
        ShikimoriLibApi.unauth();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login = (ShikimoriLoginFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The spinner stores its first mirror when the screen is created; a second pick stores that one
        SharedPreferences prefs = AniLabXApplication.prefs;
        assertEquals("https://shikimori.org", prefs.getString(ShikimoriApi.MIRROR_SETTING, ""));
        // Picking position 1 stores the second mirror, and the OAuth link built afterwards starts
        // with that mirror's authorize address.
        login.shikimoriLinksSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShikimoriLibApi.getOAuthLink().startsWith("https://shikimori.one/oauth/authorize?"));
        // The map is written after the spinner's pick, so any key the two share ends up with the
        // map's value.
        SharedPreferences.Editor editor = prefs.edit();
        Servers.start().forEach(editor::putString);
        editor.commit();
    }

    /** Taps the button and opens the page that the fragment asked for, as the phone does. */
    private ShadowActivity.IntentForResult tapSignIn() {
        // The click disables the button. It stays disabled until a result comes back, as the
        // cancel test shows.
        login.btnShikimoriLogin.performClick();
        assertFalse(login.btnShikimoriLogin.isEnabled());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void signsInOnThePageAndShowsTheCard() throws Exception {
        ShadowActivity.IntentForResult started = tapSignIn();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ShikimoriLibApi.getOAuthLink(), shadowOf(page).getLastLoadedUrl());
        // signInOnThePage returns the authorization code that the page would put in its redirect.
        String code = signInOnThePage("sample_user", "<password>");
        // Handing the client the redirect address with "?code=" appended makes it take the code
        // and finish WebViewActivity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ShikimoriApi.REDIRECT_URI + "?code=" + code));
        assertTrue(web.isFinishing());

        shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Delivering the result starts the sign-in off the main thread, so the test waits until
        // the user card becomes visible.
        waitFor(() -> login.userLayout.getVisibility() == View.VISIBLE);
        assertEquals("sample_user", login.userNickname.getText().toString());
        assertEquals(main.getString(R.string.shikimori_login_again), login.btnShikimoriLogin.getText().toString());
        assertTrue(ShikimoriLibApi.isAuthorized());
        assertTrue(AniLabXApplication.prefs.getString("shikimori_avatar_url", "").endsWith("/system/users/x48/1.png"));

        // The toolbar's "Shikimori account" shows the login screen again, with the card at once
        shadowOf(main).clickMenuItem(R.id.shikimori_account);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu click shows a new login fragment, so it is looked up again. It must show the
        // card straight away, without a second sign-in.
        login = (ShikimoriLoginFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("sample_user", login.userNickname.getText().toString());
        assertEquals(View.VISIBLE, login.userLayout.getVisibility());
    }

    @Test
    public void backFromThePageEnablesTheButtonAgain() {
        ShadowActivity.IntentForResult started = tapSignIn();
        // A RESULT_CANCELED with no data re-enables the button and restores its original label.
        // The card stays hidden and the API stays unauthorized.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.btnShikimoriLogin.isEnabled());
        assertEquals(main.getString(R.string.shikimori_login), login.btnShikimoriLogin.getText().toString());
        assertEquals(View.GONE, login.userLayout.getVisibility());
        assertFalse(ShikimoriLibApi.isAuthorized());
    }
}
