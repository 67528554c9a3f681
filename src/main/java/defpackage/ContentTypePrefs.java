package defpackage;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The screens' choices kept in the app's settings.
 */
public final class ContentTypePrefs {

    private ContentTypePrefs() {
    }

    /** Keeps the Shikimori mirror picked on the login screen, which ApiUrls.getBaseUrl() reads. */
    public static void setContentType(String link) {
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, link).apply();
    }

    /** Columns of the library grid until its width is known. */
    public static final int wideSpanCount = 4;
    public static final int defaultSpanCount = 2;

    /** The background of the signed-in user's profile, taken from their style; null while none is saved. */
    public static String getBackgroundUrl() {
        return AniLabXApplication.prefs.getString("shikimori_background_url", null);
    }

    public static void saveBackgroundUrl(String url) {
        AniLabXApplication.prefs.edit().putString("shikimori_background_url", url).apply();
    }

    /** The style whose background is saved. */
    public static int getSavedStyleId() {
        return AniLabXApplication.prefs.getInt("shikimori_style_id", 0);
    }

    public static void saveStyleId(int styleId) {
        AniLabXApplication.prefs.edit().putInt("shikimori_style_id", styleId).apply();
    }

    /** Whether a screen opens another with a scene transition (the setting scene_transition, off unless set). */
    public static boolean useSceneTransition() {
        return AniLabXApplication.prefs.getBoolean("scene_transition", false);
    }

    /** Keeps the kind of library the profile opened (a ContentType name); apart from setContentType's mirror. */
    public static void saveContentType(String contentType) {
        AniLabXApplication.prefs.edit().putString("library_content_type", contentType).apply();
    }

    public static String getContentType() {
        return AniLabXApplication.prefs.getString("library_content_type", "ANIME");
    }

    /** A screen at least 600 dp wide, where the grid starts with more columns. */
    public static boolean isWideScreen() {
        return AniLabXApplication.getContext().getResources().getConfiguration().screenWidthDp >= 600;
    }
}
