package defpackage;

import android.app.Activity;
import android.widget.Toast;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The signed-in Shikimori user, as ShikimoriLibApi.requestAccessToken saved it.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    public static String getNickname() {
        return AniLabXApplication.prefs.getString("shikimori_login_pref", "");
    }

    public static String getAvatarUrl() {
        return AniLabXApplication.prefs.getString("shikimori_avatar_url", "");
    }

    /** How many rates one page of a library list holds. */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** The signed-in user's Shikimori id; 0 while nobody is signed in. */
    public static int getCurrentUserId() {
        return AniLabXApplication.prefs.getInt("shikimori_user_id", 0);
    }

    /**
     * Asks whether the title (name) leaves the list; yes deletes the rate on Shikimori, then runs onDeleted. The
     * rate's id alone names the rate, so anime (whether it is an anime's rate) is not sent.
     */
    public static void showDeleteDialog(Activity activity, String name, int rateId, boolean anime, Runnable onDeleted) {
        DialogBuilder.create(activity)
                .title(R.string.menu_context_delete)
                .content(activity.getString(R.string.dialog_delete_from_list, name))
                .positiveText(R.string.menu_context_delete)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> AchievementApi.deleteUserRate(rateId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onDeleted::run, e -> Toast.makeText(activity, R.string.failed_to_update_anime_status,
                                Toast.LENGTH_LONG).show()))
                .show();
    }
}
