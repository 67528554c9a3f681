/*
 * Lets the user sign in to Anime365 and VK, either through a sign-in flow or by pasting an access
 * token, and shows whether each is signed in. For four of the preferences, onPreferenceClick
 * starts a flow when no token is stored and otherwise signs out by storing an empty one. Anime365
 * tokens, whether from the login dialog or typed in, are saved only after checkAccessToken's test
 * request succeeds. VK tokens come from the web login result, the auth broadcast or the token
 * dialog, and are saved without a check. Every token change is followed by the matching summary
 * update.
 */
package com.welvovio.apps.anilabx3.fragments.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welvovio.apps.anilabx3.AniLabXIntent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.views.SwitchPreference;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

import defpackage.AccessTokenValue;
import defpackage.Anime365Urls;
import defpackage.ServerType;
import defpackage.Anime365AuthApi;
import defpackage.ActivityUtils;
import defpackage.Anime365TokenStore;
import defpackage.DialogBuilder;
import defpackage.FieldValidator;
import defpackage.VkTokenStore;
import org.apache.commons.lang3.StringUtils;
import defpackage.PreferenceHelper;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import defpackage.Anime365Server;
import defpackage.ApiUrls;

import java.util.HashMap;

public class ThirdPartyAccountsSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Looked up in onCreate and used by the summary updaters and the click handler, so those must
     * run only after onCreate.
     */
    public Preference loginPreference;
    public Preference enterAccessTokenPreference;
    public Preference webPlayerLoginPreference;
    public Preference vkLoginPreference;
    public Preference vkAccessTokenPreference;
    /** The sign-in and token check requests running now; onDestroy disposes them. */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that carries the auth bundle stores the code string inside it as the VK
            // token; one without it is a cancelled authorization. The summaries are refreshed.
            if (intent.getBundleExtra("com.sampledev.apps.anilabx3.TRACKING_SERVICE_AUTH_MESSAGE") != null) {
                // Bundle.getString gives null when the code key is missing, and that null is what
                // setToken receives.
                VkTokenStore.setToken(intent.getBundleExtra("com.sampledev.apps.anilabx3.TRACKING_SERVICE_AUTH_MESSAGE")
                        .getString("com.sampledev.apps.anilabx3.TRACKING_SERVICE_AUTH_CODE_MESSAGE"));
                updateVkSummaries();
            } else {
                updateVkSummaries();
                Toast.makeText(getActivity(), R.string.auth_canceled, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_third_party_accounts);

        // Only whether a value is found matters here. With null, the three Anime365 preferences
        // are shown disabled, while the VK preferences are left enabled either way.
        AccessTokenValue tokenValue = PreferenceHelper.find(ServerType.ANIME365);

        loginPreference = findPreference("365_login");
        enterAccessTokenPreference = findPreference("365_enter_access_token");
        webPlayerLoginPreference = findPreference("365_login_web_player");
        loginPreference.setOnPreferenceClickListener(this);
        loginPreference.setEnabled(tokenValue != null);
        webPlayerLoginPreference.setOnPreferenceClickListener(this);
        webPlayerLoginPreference.setEnabled(tokenValue != null);
        enterAccessTokenPreference.setOnPreferenceClickListener(this);
        enterAccessTokenPreference.setEnabled(tokenValue != null);


        vkLoginPreference = findPreference("vk_login");
        vkLoginPreference.setOnPreferenceClickListener(this);
        vkAccessTokenPreference = findPreference("vk_api_access_token");
        vkAccessTokenPreference.setOnPreferenceClickListener(this);

        SwitchPreference dubloxifyPreference = (SwitchPreference) findPreference("use_sampleuser_vk_proxy");
        // Returning true lets the switch save its new value. The toast only tells the user a
        // restart is needed; nothing is reapplied here.
        dubloxifyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Toast.makeText(getActivity(), R.string.restart_required, Toast.LENGTH_LONG).show();
            return true;
        });

        // Fills the summaries from the stored tokens once at creation. Later token changes refresh
        // them through the same two methods.
        updateAnime365Summaries();
        updateVkSummaries();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A key with no case is ignored, and true is returned either way, so the click counts as
        // handled.
        switch (preference.getKey()) {
            case "365_login":
                // With a token stored, the click signs out instead: an empty string is saved,
                // which the isEmpty checks then read as signed out, so the next click opens the
                // dialog.
                if (Anime365TokenStore.getToken().isEmpty()) {
                    showLoginDialog();
                } else {
                    Anime365TokenStore.setToken("");
                    updateAnime365Summaries();
                }
                break;
            case "365_login_web_player":
                // Only opens the web player login page. No token is stored from it here, so the
                // summaries stay as they are.
                ActivityUtils.openWebView(getActivity(), null, Anime365Urls.getWebPlayerLoginUrl(), false, new HashMap<>(), null);
                break;
            case "365_enter_access_token":
                // Reads the same token as 365_login, so clearing it here signs both Anime365
                // entries out.
                if (Anime365TokenStore.getToken().isEmpty()) {
                    showAnime365TokenDialog();
                } else {
                    Anime365TokenStore.setToken("");
                    updateAnime365Summaries();
                }
                break;
            case "vk_login":
                // StringUtils.isEmpty counts null as empty too, so the VK login starts when the
                // store returns either null or an empty string.
                if (StringUtils.isEmpty(VkTokenStore.getToken())) {
                    openVkLogin();
                } else {
                    VkTokenStore.setToken("");
                    updateVkSummaries();
                }
                break;
            case "vk_api_access_token":
                if (StringUtils.isEmpty(VkTokenStore.getToken())) {
                    showVkTokenDialog();
                } else {
                    VkTokenStore.setToken("");
                    updateVkSummaries();
                }
                break;
        }
        return true;
    }

    public final void openVkLogin() {
        Intent serviceLoginActivity = new Intent(getActivity(), WebViewActivity.class);
        serviceLoginActivity.putExtra("uri", ApiUrls.getVkAuthorizeUrl());
        // Started through the activity, so the result with request code 1337 is delivered to the
        // activity's onActivityResult first.
        getActivity().startActivityForResult(serviceLoginActivity, 1337);
    }

    public final void showVkTokenDialog() {
        // With autoDismiss off, only the Save handler closes the dialog, and inputRange keeps Save
        // disabled while the input is shorter than 20 or longer than 300 characters. The Cancel
        // button does not close it either; it opens the VK authorize URL through
        // ActivityUtils.openUrl.
        DialogBuilder.create(getActivity())
                .title(R.string.access_token)
                .content(R.string.access_token_vk_hint)
                .inputRange(20, 300, ActivityUtils.getThemeColor(getActivity(), com.mikepenz.fastadapter.R.attr.colorAccent))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.access_token_input, R.string.access_token_prefill, (materialDialog, charSequence) -> {
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> ActivityUtils.openUrl(getActivity(), ApiUrls.getVkAuthorizeUrl()))
                .positiveText(R.string.save)
                .onPositive((dialog, which) -> {
                    // Accepts either a bare token or a redirect URL carrying access_token=
                    VkTokenStore.setToken(dialog.getInputEditText().getText().toString().replaceAll(".*access_token=(.*?)&.*", "$1"));
                    // The saved text went through the regex. For a pasted redirect ending in
                    // #access_token=abc&expires_in=0 it keeps abc. Text without access_token=
                    // followed later by an & is saved unchanged, so a bare token is saved as
                    // typed.
                    updateVkSummaries();
                    dialog.dismiss();
                })
                .autoDismiss(false)
                .show();
    }

    /**
     * Null and empty tokens both show the sign-in prompts, since StringUtils.isNotEmpty treats
     * them alike. The two VK entries always switch together.
     */
    public final void updateVkSummaries() {
        if (StringUtils.isNotEmpty(VkTokenStore.getToken())) {
            vkLoginPreference.setSummary(R.string.authorized);
            vkAccessTokenPreference.setSummary(R.string.authorized);
        } else {
            vkLoginPreference.setSummary(R.string.press_here_for_log_in);
            vkAccessTokenPreference.setSummary(R.string.press_here_for_enter_access_token);
        }
    }

    /**
     * Both Anime365 entries reflect the one stored token, so their summaries always switch
     * together.
     */
    public final void updateAnime365Summaries() {
        if (!Anime365TokenStore.getToken().isEmpty()) {
            loginPreference.setSummary(R.string.authorized);
            enterAccessTokenPreference.setSummary(R.string.authorized);
        } else {
            loginPreference.setSummary(R.string.press_here_for_log_in_and_get_access_token);
            enterAccessTokenPreference.setSummary(R.string.press_here_for_enter_access_token_manually);
        }
    }

    public final void showAnime365TokenDialog() {
        // With autoDismiss off, none of the three buttons closes the dialog by itself. The neutral
        // one opens the Anime365 site and the negative one opens the access token page. Save hands
        // the 10 to 256 character input to checkAccessToken, which dismisses the dialog only on
        // success.
        DialogBuilder.create(getActivity())
                .title(R.string.access_token)
                .content(R.string.access_token_hint)
                .inputRange(10, 256, ActivityUtils.getThemeColor(getActivity(), com.mikepenz.fastadapter.R.attr.colorAccent))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.access_token_input, R.string.access_token_prefill, (materialDialog, charSequence) -> {
                })
                .neutralText(R.string.open_site)
                .onNeutral((dialog, which) -> ActivityUtils.openUrl(getActivity(), Anime365Urls.getSiteUrl(Anime365Server.ANIME365)))
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> ActivityUtils.openUrl(getActivity(), Anime365Urls.getAccessTokenUrl()))
                .positiveText(R.string.save)
                .onPositive((dialog, which) -> checkAccessToken(dialog.getInputEditText().getText().toString(), dialog))
                .autoDismiss(false)
                .show();
    }

    public final void showLoginDialog() {
        View login = View.inflate(getActivity(), R.layout.view_simple_signin, null);
        TextInputLayout loginTextLayout = login.findViewById(R.id.inputLoginLayout);
        MaterialEditText inputEmailView = login.findViewById(R.id.inputLogin);
        MaterialEditText inputPasswordView = login.findViewById(R.id.inputPassword);

        loginTextLayout.setVisibility(View.VISIBLE);
        FieldValidator.attach(inputEmailView, inputPasswordView);

        // There is no negative button and autoDismiss is off, so in the shown code this dialog
        // closes only through checkAccessToken's success branch, reached through signIn.
        DialogBuilder.create(getActivity())
                .title(R.string.login)
                .customView(login, true)
                .positiveText(R.string.open_site)
                .onPositive((dialog, which) -> {
                    // Sign-in runs only when both fields pass their validators (validate() shows the
                    // error). Otherwise nothing happens and the dialog stays open.
                    if (inputEmailView.validate() && inputPasswordView.validate()) {
                        signIn(inputEmailView.getText().toString(), inputPasswordView.getText().toString(), dialog);
                    }
                })
                .autoDismiss(false)
                .show();
    }


    public final void signIn(final String login, final String password, final MaterialDialog dialog) {
        // The login request runs on the io scheduler, and its callbacks run on the main thread,
        // where the toasts and the dialog are touched. A non-empty token is not saved here but
        // passed to checkAccessToken with the same dialog, so it is stored only if that test
        // request also succeeds. An empty token or any error shows error_login and leaves the
        // dialog open.
        disposables.add(Anime365AuthApi.login(login, password)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authResponse -> {
                    String token = authResponse.getData().getAccessToken();
                    if (!token.isEmpty()) {
                        checkAccessToken(token, dialog);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_login, Toast.LENGTH_SHORT).show();
                }));
    }

    // Validates the token by requesting an episode with it
    public final void checkAccessToken(String accessToken, MaterialDialog dialog) {
        // The token is saved, and the dialog closed, only when the response's error message is
        // empty. Any non-empty message is shown as a toast, and the dialog stays open.
        disposables.add(Anime365AuthApi.getWatchEpisode(100000, accessToken)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(episode -> {
                    String errorMessage = episode.getError().getMessage();
                    if (errorMessage.isEmpty()) {
                        Anime365TokenStore.setToken(accessToken);
                        updateAnime365Summaries();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // Failures of the request itself show auth_error rather than a server message,
                    // and leave the dialog open for another try.
                    throwable.printStackTrace();
                    Toast.makeText(getActivity(), R.string.auth_error, Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AniLabX", " On ThirdPartyAccountsSettingsFragment called onActivityResult");
        // With RESULT_OK, the code extra becomes the VK token, and getStringExtra gives null if
        // that extra is missing. Any other result code, or RESULT_OK with no data, changes nothing
        // here. Every call still reaches super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            VkTokenStore.setToken(data.getStringExtra("com.sampledev.apps.anilabx3.TRACKING_SERVICE_AUTH_CODE_MESSAGE"));
            updateVkSummaries();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            updateVkSummaries();
            Toast.makeText(getActivity(), R.string.auth_canceled, Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered not exported, so broadcasts from other apps do not reach this receiver.
        // Registered on every resume, unregistered on every pause.
        AniLabXIntent.register(getActivity(), authReceiver,
                new IntentFilter("com.sampledev.apps.anilabx3.action.TRACKING_SERVICE_AUTH"));
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay balanced across these lifecycle methods.
        getActivity().unregisterReceiver(authReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A sign-in or token check still running ends with the screen.
        disposables.clear();
        super.onDestroy();
    }
}
