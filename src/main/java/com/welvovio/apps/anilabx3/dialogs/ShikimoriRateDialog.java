package com.welvovio.apps.anilabx3.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.api.shikimori.model.anime.Manga;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.Utils;

import java.util.ArrayList;
import java.util.Locale;

import defpackage.AchievementApi;
import defpackage.ApiRequest;
import defpackage.DialogBuilder;
import defpackage.LibraryStatus;
import defpackage.RateResultHolder;

/**
 * Edits a user rate of an anime (or, when the anime is null, of the manga): its list, score, episodes (chapters),
 * rewatches and note. Save sends the rate to Shikimori (into the list when the dialog is for a new rate), puts the
 * rate the server answers into the holder and closes; Delete closes and runs onDelete. onClose runs whenever the
 * dialog closes; the holder stays empty unless a save went through.
 */
public class ShikimoriRateDialog {

    private final Activity activity;
    private final boolean newRate;

    public ShikimoriRateDialog(Activity activity, boolean newRate) {
        this.activity = activity;
        this.newRate = newRate;
    }

    public void show(Anime anime, Manga manga, UserRate rate, RateResultHolder result, Runnable onClose, Runnable onDelete) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_shikimori_rate, null);
        Spinner status = view.findViewById(R.id.rate_status);
        ArrayList<String> lists = new ArrayList<>();
        for (LibraryStatus libraryStatus : LibraryStatus.values()) {
            lists.add(activity.getString(Utils.getStatusResourceFromString(libraryStatus.name().toLowerCase(Locale.ROOT))));
        }
        status.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, lists));
        status.setSelection(rate.getStatus().ordinal());
        EditText score = view.findViewById(R.id.rate_score);
        score.setText(String.valueOf(rate.getScore()));
        EditText progress = view.findViewById(R.id.rate_progress);
        progress.setHint(anime != null ? R.string.rate_episodes : R.string.rate_chapters);
        progress.setText(String.valueOf(anime != null ? rate.getEpisodes() : rate.getChapters()));
        EditText rewatches = view.findViewById(R.id.rate_rewatches);
        rewatches.setText(String.valueOf(rate.getRewatches()));
        EditText note = view.findViewById(R.id.rate_note);
        note.setText(rate.getText());

        DialogBuilder.create(activity)
                .title(anime != null ? anime.getName() : manga.getName())
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(R.string.rate_save)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.menu_context_delete)
                .onPositive((dialog, which) -> {
                    rate.setStatus(LibraryStatus.values()[status.getSelectedItemPosition()]);
                    rate.setScore(number(score));
                    if (anime != null) {
                        rate.setEpisodes(number(progress));
                    } else {
                        rate.setChapters(number(progress));
                    }
                    rate.setRewatches(number(rewatches));
                    rate.setText(note.getText().toString());
                    ApiRequest.request(AchievementApi.saveUserRate(rate, anime != null ? anime.getId() : manga.getId(),
                            anime != null, newRate), "@saveUserRate+" + rate.getId(), false, false)
                            .subscribe(saved -> {
                                result.set(saved);
                                dialog.dismiss();
                            }, e -> Toast.makeText(activity, R.string.failed_to_update_anime_status, Toast.LENGTH_LONG).show());
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                    onDelete.run();
                })
                .dismissListener(dialog -> onClose.run())
                .show();
    }

    private static int number(EditText field) {
        String text = field.getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
