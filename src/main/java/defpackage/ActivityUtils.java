package defpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.model.anime.data.Genre;
import com.welvovio.api.shikimori.model.anime.data.LinkedContent;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.SearchResultActivity;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.helpers.NetworkHelper;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.network.ShikimoriApi;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;
import com.welvovio.nigmax.core.items.ContentType;

import io.reactivex.SingleObserver;

import java.util.ArrayList;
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
     * Opens the source's sign-in page in WebViewActivity for a result, which comes back to the fragment (or, without
     * one, to the activity). With clearCookies the site forgets the last session first, so another user can sign in;
     * headers (or null) go with the page's request.
     */
    public static void startLogin(Activity activity, Fragment fragment, CharacterSource source, boolean clearCookies,
                                  HashMap<String, String> headers) {
        openWebView(activity, fragment, ShikimoriLibApi.getOAuthLink(), clearCookies, headers, REQUEST_LOGIN);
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

    /** Whether the phone has a connected network. */
    public static boolean isOnline() {
        return NetworkHelper.isNetworkAvailable(AniLabXApplication.getContext(), false);
    }

    /** Whether the screen is gone or going, so that an answer that comes late leaves its views alone. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The colour that the context's theme gives the attribute. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** How many columns of at least itemWidth fit in width; at least one. */
    public static int calculateSpanCount(int width, float itemWidth) {
        return Math.max(1, (int) (width / itemWidth));
    }

    /** The width of one achievement cell in a grid of that width, with as many columns as fit. */
    public static float calculateItemWidth(Context context, int width) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float itemWidth = context.getResources().getDimension(landscape
                ? R.dimen.max_shikimori_achievement_width : R.dimen.min_shikimori_achievement_width);
        return (float) width / calculateSpanCount(width, itemWidth);
    }

    /**
     * Opens the page in WebViewActivity, with its headers; with clearCookies the site's old cookies go first. With a
     * request code the page is started for a result, which comes back to the fragment (or, without one, the activity).
     */
    public static void openWebView(Activity activity, Fragment fragment, String url, boolean clearCookies,
                                   HashMap<String, String> headers, Integer requestCode) {
        if (clearCookies) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        Intent page = new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URI, url)
                .putExtra(WebViewActivity.EXTRA_HEADERS, headers);
        if (requestCode == null) activity.startActivity(page);
        else if (fragment != null) fragment.startActivityForResult(page, requestCode);
        else activity.startActivityForResult(page, requestCode);
    }

    /** Opens the page in the phone's browser. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the dialog and loads the anime or manga from Shikimori. The observer gets it as the app's content, whose
     * service is Shikimori and whose info type is the content type, with the poster, description, genres, year and
     * episodes; it closes the dialog.
     */
    public static void openContent(int id, ContentType type, MaterialDialog dialog, SingleObserver<MovieFull> observer) {
        dialog.show();
        ApiRequest.request(AchievementApi.getContentInfo(id, type), "@openContent+" + id, false, false)
                .map(title -> toContent(title, type))
                .subscribe(observer);
    }

    /** openContent for the title of a library entry; a manga list's entries have an empty anime. */
    public static void openDetails(UserLibraryRate rate, MaterialDialog dialog, SingleObserver<MovieFull> observer) {
        boolean manga = rate.getAnime().getId() == 0;
        openContent(manga ? rate.getManga().getId() : rate.getAnime().getId(), manga ? ContentType.MANGA : ContentType.ANIME,
                dialog, observer);
    }

    private static MovieFull toContent(LinkedContent title, ContentType type) {
        Movie movie = new Movie();
        movie.setMovieService(ShikimoriApi.SERVICE_ID);
        movie.setMovieId(String.valueOf(title.getId()));
        movie.setShikimoriId(title.getId());
        movie.setTitle(title.getName());
        movie.setAdditionalTitle(title.getRussianName());
        Info info = new Info();
        info.setType(type.name());
        info.setImages(new Images());
        info.getImages().setOriginal(title.getImage().getOriginal());
        movie.setDescription(title.getDescription());
        info.setGenres(new ArrayList<>());
        for (Genre genre : title.getGenres()) {
            info.getGenres().add(genre.getName());
        }
        if (title.getAiredOn().length() >= 4) {
            info.setYear(title.getAiredOn().substring(0, 4));
        }
        if (title.getEpisodes() > 0) {
            info.setSeries(String.valueOf(title.getEpisodes()));
        }
        movie.setInfo(info);
        MovieFull content = new MovieFull();
        content.setMovie(movie);
        return content;
    }

    /** A menu of the title's names at the view; the chosen one is searched in every installed parser. */
    public static void showTitlesMenu(Activity activity, View anchor, ArrayList<String> titles) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        for (String title : titles) {
            menu.getMenu().add(title);
        }
        menu.setOnMenuItemClickListener(item -> {
            SearchResultActivity.startSearch(activity, anchor, item.getTitle().toString());
            return true;
        });
        menu.show();
    }

    /** As many columns as cards of the set width fit across the screen; the toolbar's height (topOffset) takes no part. */
    public static void setupSpans(GridLayoutManager layoutManager, Resources resources, int topOffset) {
        float cardWidth = Utils.getCurrentCardWidthInDP(AniLabXApplication.getContext(), AniLabXApplication.prefs);
        layoutManager.setSpanCount(calculateSpanCount(resources.getConfiguration().screenWidthDp, cardWidth));
    }
}
