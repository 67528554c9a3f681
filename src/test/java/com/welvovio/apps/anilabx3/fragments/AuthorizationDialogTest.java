/*
 * Shows the sign-in dialog of a parser built from a SiteServer template, types into its fields and
 * checks the outcome. A wrong password toasts, keeps the dialog open and skips the callback; the
 * right one closes it, calls back once and switches the parser to credentials; the logout dialog
 * calls back again and switches them off. The callbacks counter spans all these steps, so its
 * expected value grows with each success.
 */
package com.welvovio.apps.anilabx3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.ParserType;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SiteServer site;
    private CustomMangaParser parser;
    private MainActivity activity;
    private final AtomicInteger callbacks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
        // site.template writes the named template into the rule's temporary folder, which is
        // removed after the test, and the parser is read from that file.
        parser = CustomMangaParser.fromFile(site.template("manga.json", folder.getRoot()), ParserType.MANGA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 s, idling the main looper each round;
        // on timeout it returns quietly and the next assertions fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MaterialDialog signIn(String password) throws InterruptedException {
        AuthorizationDialog.showDialog(activity, parser, AuthorizationDialog.AuthorizationType.LOGIN, callbacks::incrementAndGet);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        LinearLayout values = (LinearLayout) dialog.findViewById(R.id.site_values);
        assertEquals("Stand-in manga site", ((TextView) dialog.findViewById(R.id.site_name)).getText().toString());
        // Two fields, login then password, in that order.
        assertEquals(2, values.getChildCount());
        assertEquals("Login", ((EditText) values.getChildAt(0)).getHint().toString());
        ((EditText) values.getChildAt(0)).setText("reader");
        ((EditText) values.getChildAt(1)).setText(password);
        // Clears earlier toasts, so the wait ends on this click's toast and not on one left by an
        // earlier attempt.
        ShadowToast.reset();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Sign-in runs off the main thread; its toast marks the end.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return dialog;
    }

    @Test
    public void wrongPasswordToastsAndStaysOpenThenSignsInAndOut() throws Exception {
        MaterialDialog failed = signIn("wrong");
        assertEquals(activity.getString(R.string.auth_toast_auth_unsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(0, callbacks.get());
        assertTrue(failed.isShowing());
        failed.dismiss();

        MaterialDialog dialog = signIn("secret");
        assertEquals(activity.getString(R.string.auth_toast_auth_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, callbacks.get());
        assertFalse(dialog.isShowing());
        assertTrue(parser.getAuthorizationComplete().isUseCredentials());

        AuthorizationDialog.showDialog(activity, parser, AuthorizationDialog.AuthorizationType.LOGOUT, callbacks::incrementAndGet);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout needs no wait: the counter and the credential flag have changed by the time the
        // click returns.
        assertEquals(2, callbacks.get());
        assertFalse(parser.getAuthorizationComplete().isUseCredentials());
    }
}
