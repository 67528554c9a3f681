/*
 * Runs a sign-in screen made of a spinner of link choices, a login button and a user card.
 * onCreateView inflates and binds the layout, wires up the spinner and the button, then calls
 * updateLoginState to choose the signed-out or signed-in look. A tap on the button disables it and
 * hands off to ActivityUtils.startLogin with this fragment. onActivityResult passes every activity
 * result to ActivityUtils.handleResult, with updateLoginState as the callback. ButterKnife.bind
 * sets all the view fields, so updateLoginState and setLoginButtonEnabled may only run after
 * onCreateView has bound the views.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.managers.GlideOptions;
import com.mikepenz.materialdrawer.view.BezelImageView;

import defpackage.ActivityUtils;
import defpackage.SessionHelper;
import defpackage.CharacterSource;
import defpackage.AchievementApi;
import defpackage.ContentTypePrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class ShikimoriLoginFragment extends Fragment {

    /**
     * ButterKnife.bind sets this and the fields below in onCreateView, using the matching ids in
     * fragment_shikimori_login; each field is null until then.
     */
    @BindView(R.id.shikimori_links_spinner)
    public Spinner shikimoriLinksSpinner;
    @BindView(R.id.shikimori_logged_as)
    public TextView shikimoriLoggedAs;

    @BindView(R.id.btnShikimoriLogin)
    public Button btnShikimoriLogin;

    @BindView(R.id.user_layout)
    public LinearLayout userLayout;
    @BindView(R.id.user_avatar)
    public BezelImageView userAvatar;
    @BindView(R.id.user_nickname)
    public TextView userNickname;

    public static ShikimoriLoginFragment newInstance() {
        return new ShikimoriLoginFragment();
    }

    /**
     * Picks the look from AchievementApi.isAuthorized(). The signed-out branch only re-enables the
     * button and restores its default label; it does not hide userLayout or clear the nickname, so
     * those keep whatever they showed before.
     */
    public final void updateLoginState() {
        if (!AchievementApi.isAuthorized()) {
            setLoginButtonEnabled(true);
        } else {
            shikimoriLoggedAs.setText(getActivity().getResources().getString(R.string.shikimori_logged_as));
            userLayout.setVisibility(View.VISIBLE);
            userNickname.setText(SessionHelper.getNickname());

            // Glide loads the avatar URL in the background, fades it in and center-crops it to fit
            // userAvatar.
            GlideApp.with(userAvatar.getContext())
                    .load(SessionHelper.getAvatarUrl())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(new GlideOptions()
                            .transform(new CenterCrop()))
                    .into(userAvatar);

            // Only the label changes here; the button's enabled state stays as it was.
            btnShikimoriLogin.setText(R.string.shikimori_login_again);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to handleResult for the SHIKIMORI source, whatever its request code,
        // with updateLoginState passed as a callback; the super call comes after.
        ActivityUtils.handleResult(getActivity(), CharacterSource.SHIKIMORI, requestCode, resultCode, data, null, this::updateLoginState);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shikimori_login, container, false);
        ButterKnife.bind(this, view);
        view.setBackgroundColor(getResources().getColor(com.mikepenz.materialize.R.color.primary_dark));

        // The spinner position is used as an index into this list. The spinner's items must line
        // up one-to-one with this array, or get(position) throws IndexOutOfBoundsException.
        ArrayList<String> links = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shikimori_links)));

        shikimoriLinksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Child 0 is the view the spinner now shows. The null check skips styling when
                // there is no child yet; otherwise a long entry can wrap onto two lines.
                TextView textView = (TextView) adapterView.getChildAt(0);
                if (textView != null) {
                    textView.setSingleLine(false);
                    textView.setMaxLines(2);
                }

                // Stores the array entry at the chosen position, so position 2 stores the third
                // string of R.array.shikimori_links. Analytics are then logged on each selection.
                ContentTypePrefs.setContentType(links.get(position));
                AniLabXApplication.getInstance().logAnalytics();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnShikimoriLogin.setOnClickListener(v -> {
            // Disabling first stops repeated taps while login runs. Passing false leaves the text
            // alone, so the signing-in label set next stays until setLoginButtonEnabled(true)
            // restores the default.
            setLoginButtonEnabled(false);

            btnShikimoriLogin.setText(R.string.shikimori_signing_in);

            ActivityUtils.startLogin(getActivity(), this, CharacterSource.SHIKIMORI, true, null);
        });

        // A user who signed in before sees the card at once.
        updateLoginState();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enabling also resets the label to the default login text; disabling keeps whatever label is
     * shown.
     */
    public final void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            btnShikimoriLogin.setText(R.string.shikimori_login);
        }
        btnShikimoriLogin.setEnabled(enabled);
    }
}
