/*
 * Both entry points turn an id into a Single of a Character from AchievementApi and pass it to
 * open, which owns the whole round trip. open shows the progress dialog, waits for the request,
 * and then builds either the info dialog or a snackbar. The character dialog reuses the search
 * list's item layout, with the picture, the Russian name as the header and the description below
 * it, and the plain name as the dialog title.
 */
package com.welvovio.apps.anilabx3.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.welvovio.api.shikimori.model.anime.role.Character;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;

import defpackage.AchievementApi;
import defpackage.ActivityUtils;
import defpackage.ApiRequest;
import defpackage.CharacterSource;
import defpackage.DialogBuilder;
import defpackage.SnackbarHelper;

import io.reactivex.Single;

/**
 * Loads a character or a person from Shikimori while the progress dialog shows, then shows the picture, the name,
 * the Russian name and the description; a failed load is told on a snackbar.
 */
public final class CharacterDialog {

    private CharacterDialog() {
    }

    public static void show(Activity activity, MaterialDialog progressDialog, CharacterSource source, int characterId) {
        open(activity, progressDialog, AchievementApi.getCharacterInfo(characterId));
    }

    public static void showPerson(Activity activity, MaterialDialog progressDialog, int personId) {
        open(activity, progressDialog, AchievementApi.getPersonInfo(personId));
    }

    /**
     * The progress dialog is shown before subscribing so it covers the whole request. Both the
     * success branch and the error branch dismiss it, so it never outlives the request.
     */
    private static void open(Activity activity, MaterialDialog progressDialog, Single<Character> request) {
        progressDialog.show();
        ApiRequest.request(request, "@CharacterDialog", false, false).subscribe(character -> {
            progressDialog.dismiss();
            // The activity may have finished while the request ran. The result is then dropped
            // after the progress dialog goes, and no views are inflated on that activity.
            if (ActivityUtils.isActivityInvalid(activity)) return;
            View view = activity.getLayoutInflater().inflate(R.layout.fragment_searchview_item, null);
            ImageView image = view.findViewById(R.id.image);
            GlideApp.with(image).load(character.getImage().getOriginal()).into(image);
            ((TextView) view.findViewById(R.id.header)).setText(character.getRussianName());
            TextView description = view.findViewById(R.id.sub_header);
            // sub_header holds the description here and is made visible explicitly, so the dialog
            // shows it whatever visibility the layout gives that view.
            description.setText(character.getDescription());
            description.setVisibility(View.VISIBLE);
            // The dialog title is the plain name, while the header inside the view carries the
            // Russian name.
            DialogBuilder.create(activity)
                    .title(character.getName())
                    .customView(view, true)
                    .positiveText(android.R.string.ok)
                    .show();
        }, e -> {
            progressDialog.dismiss();
            // The snackbar is anchored on the activity's content root, since this class has no
            // view of its own.
            SnackbarHelper.showSnackbar(activity, activity.findViewById(android.R.id.content),
                    R.string.internet_connection_shikimori_characterInfo_error, Snackbar.LENGTH_LONG);
        });
    }
}
