/*
 * Wraps the shared ShikimoriApi instance with app-level session handling, search and binding
 * dialogs. OAuth token data goes in one direction through saveTokenData into the app preferences
 * under the shiki_oauth_* keys. loadSavedData reads those keys back into the API, and unauth
 * removes them. Login runs requestAccessToken, which saves the token, then fetches the user
 * profile and stores nickname, id and avatar. For rebinding, prepareRebindData asks for a title,
 * searches, lists results in a dialog and writes the chosen Shikimori id into the movie's
 * HistoryInfo. Most other methods pass straight through to ShikimoriApi.
 */
package com.welvovio.apps.anilabx3.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.OAuthToken;
import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.api.shikimori.model.anime.data.Achievement;
import com.welvovio.api.shikimori.model.anime.data.Calendar;
import com.welvovio.api.shikimori.model.anime.data.Comment;
import com.welvovio.api.shikimori.model.anime.data.UserInfo;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.model.anime.media.Screenshot;
import com.welvovio.api.shikimori.model.anime.media.Video;
import com.welvovio.api.shikimori.model.anime.role.Role;
import com.welvovio.api.shikimori.model.universal.Related;
import com.welvovio.api.shikimori.utils.CommentableType;
import com.welvovio.api.shikimori.utils.StatusType;
import com.welvovio.api.shikimori.utils.TargetType;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.aasync.Aasync;

public class ShikimoriLibApi {

  /**
   * Result cap for the automatic best-match search in findAnime; the manual rebind list uses the
   * larger cap below.
   */
  private static int SEARCH_LIMIT = 20;
  private static int SEARCH_LIMIT_REBIND = 30;
  private static String TAG = "AniLabX/Shikimori";

  public static final String SHIKIMORI_CLIENT_ID = "NWI2ZjhjYTVkMmUzMWNiMWY1ZmIyODY0NjdhNGMyZmQ1Mzg4ZDJlM2FiZWI3MjNmZGE4YmEyZDI4NjUwYTkzOQ==";
  public static final String SHIKIMORI_CLIENT_SECRET = "MTlkBnG3QCFzVUM0VCWtWbDhHzB3LGFoSpW0XuUbOtHvABLbFYo7NSToYANuVQEnLxOiHWEaGfBtShoyDCN8Kl==";

  private static ShikimoriApi shikimoriApi = ShikimoriApi.INSTANCE;

  public static void registerApp(String clientId, String clientSecret) {
    shikimoriApi.registerApp(clientId, clientSecret);
  }

  public static void setApiAccessCredentials(String clientId, String clientSecret) {
    shikimoriApi.setApiAccessCredentials(clientId, clientSecret);
  }

  public static void loadSavedData() {
    // The keys must match those written by saveTokenData and removed by unauth. With nothing
    // saved, the API gets empty strings and zero times.
    String accessToken = AniLabXApplication.prefs.getString("shiki_oauth_access_token", "");
    String refreshToken = AniLabXApplication.prefs.getString("shiki_oauth_refresh_token", "");
    String tokenType = AniLabXApplication.prefs.getString("shiki_oauth_token_type", "");
    long createdAt = AniLabXApplication.prefs.getLong("shiki_oauth_token_created_at", 0L);
    long expiresIn = AniLabXApplication.prefs.getLong("shiki_oauth_token_expires_in", 0L);

    setAccessToken(accessToken);
    setRefreshToken(refreshToken);
    setOAuthTokenData(tokenType, createdAt, expiresIn);
  }

  public static void setAccessToken(String accessToken) {
    shikimoriApi.setAccessToken(accessToken);
  }

  public static void setRefreshToken(String refreshToken) {
    shikimoriApi.setRefreshToken(refreshToken);
  }

  public static void setOAuthTokenData(String tokenType, long createdAt, long expiresIn) {
    shikimoriApi.setOAuthTokenData(tokenType, createdAt, expiresIn);
  }

  public static String getOAuthLink() {
    return shikimoriApi.getOAuthLink();
  }

  public static boolean isTokenExpired() {
    return shikimoriApi.isTokenExpired();
  }

  public static boolean isAuthorized() {
    return shikimoriApi.isAuthorized();
  }

  public static void requestAccessToken(Activity activity, final String code, final Runnable onSuccess) {
    // The token request runs through Aasync's doWork, and the result is handled in onSuccess,
    // which also issues the profile request.
    Aasync.with(activity).doWork((aasyncTaskContext) ->
        shikimoriApi.requestAccessToken(code)).onSuccess(result -> {
      // Any result that is not an OAuthToken, null included, leads only to the generic error
      // toast, and nothing is saved.
      if (result instanceof OAuthToken) {
        OAuthToken oAuthToken = (OAuthToken) result;
        // The token is saved before getUserInfo, so it is stored even if the profile check below
        // then reports failure.
        saveTokenData(oAuthToken);

        UserInfo userInfo = getUserInfo();
        // A user id of 0 counts as a failed login: no profile data is stored and onSuccess is not
        // run.
        if (userInfo.getUserId() != 0) {
          SharedPreferences.Editor editorPrefs = AniLabXApplication.prefs.edit();
          editorPrefs.putString("shikimori_login_pref", userInfo.getNickname());
          editorPrefs.putInt("shikimori_user_id", userInfo.getUserId());
          editorPrefs.putString("shikimori_avatar_url", userInfo.getAvatar());
          editorPrefs.apply();

          // The callback runs after the profile preferences are queued with apply and before the
          // success toast.
          if (onSuccess != null) onSuccess.run();

          Toast.makeText(activity, activity.getString(R.string.auth_toast_auth_success),
              Toast.LENGTH_SHORT).show();

          Log.v(TAG, "Logged in! Nickname: " + userInfo.getNickname() + ". " +
              "UserID: " + userInfo.getUserId());
        } else {
          Toast.makeText(activity, activity.getString(R.string.auth_toast_auth_unsuccess),
              Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(activity, activity.getString(R.string.error_uncommon_subtitle),
            Toast.LENGTH_SHORT).show();
      }
    }).execute();
  }

  private static void saveTokenData(OAuthToken oAuthToken) {
    // A null token leaves the stored values untouched, so a refresh that returns null keeps the
    // previous token in preferences.
    if (oAuthToken != null) {
      SharedPreferences.Editor editor = AniLabXApplication.prefs.edit();
      editor.putString("shiki_oauth_access_token", oAuthToken.getAccessToken());
      editor.putString("shiki_oauth_refresh_token", oAuthToken.getRefreshToken());
      editor.putString("shiki_oauth_token_type", oAuthToken.getTokenType());
      editor.putLong("shiki_oauth_token_created_at", oAuthToken.getCreatedAt());
      editor.putLong("shiki_oauth_token_expires_in", oAuthToken.getExpiresIn());
      editor.apply();

      Log.d(TAG, "saveTokenData: new accessToken and refreshToken saved");
    }
  }

  public static void refreshToken() {
    Log.d(TAG, "refreshTokenIfNeeded: token expired. Obtaining new...");
    // The refresh token comes from the token currently held by the API, so a token must already be
    // loaded, by loadSavedData or a login.
    OAuthToken updatedToken = shikimoriApi.refreshToken(shikimoriApi.getOAuthToken().getRefreshToken());
    saveTokenData(updatedToken);
  }

  /**
   * Signs out, and removes the token that saveTokenData kept, so loadSavedData at the next start
   * does not sign the user in again.
   */
  public static void unauth() {
    shikimoriApi.unauth();
    SharedPreferences.Editor editor = AniLabXApplication.prefs.edit();
    editor.remove("shiki_oauth_access_token");
    editor.remove("shiki_oauth_refresh_token");
    editor.remove("shiki_oauth_token_type");
    editor.remove("shiki_oauth_token_created_at");
    editor.remove("shiki_oauth_token_expires_in");
    editor.apply();
  }

  public static void prepareRebindData(Context context, final Movie movie, final Runnable onSuccess) {
    // The input box starts with the movie's own title. On submit, the search runs through Aasync
    // and the result list opens the rebind dialog, titled with the text the user typed rather than
    // the stored title.
    new MaterialDialog.Builder(context)
        .title(R.string.dialog_search_anime_shiki_title)
        .content(R.string.dialog_search_anime_shiki_summary)
        .inputType(InputType.TYPE_CLASS_TEXT)
        .input(context.getString(R.string.dialog_search_anime_example), movie.getTitle(), (dialog, input) ->
            Aasync.with(context).doWork((aasyncTaskContext) ->
                getSearchList(input.toString())).onSuccess(result ->
                showShikimoriRebindDialog(context, (List<Anime>) result, movie.getMovieId(), input.toString(), onSuccess)).execute()
        )
        .positiveText(R.string.action_search)
        .show();
  }

  public static void showShikimoriRebindDialog(Context context, final List<Anime> list, String movieId, String movieTitle, final Runnable onSuccess) {
    List<String> tmpList = new ArrayList<>();
    // The dialog is built with an empty item array and filled after show(). autoDismiss(false)
    // keeps it open when an item is tapped, so only Cancel, the positive button or a confirmed
    // choice close it.
    final MaterialDialog mainDialog = new MaterialDialog.Builder(context)
        .title(context.getResources().getString(R.string.action_change_shikimori_binding) + " - " + movieTitle)
        .items(new String[0])
        .itemsCallback((dialog, view, position, charSequence) ->
            showBindConfirmationDialog(context, dialog, list.get(position), movieId, movieTitle, onSuccess))
        .autoDismiss(false)
        .negativeText(R.string.cancel)
        .onNegative((dialogInNeg, action) ->
            dialogInNeg.dismiss())
        .positiveText(R.string.dialog_rebind_shikimori_positive)
        .onPositive((dialogPos, action) -> {
          // The positive button skips the confirmation step and stores -1 as the Shikimori id
          // instead of an id from the list.
          rebindShikimoriAnime(movieId, -1);
          dialogPos.dismiss();
          onSuccess.run();
        })
        .show();

    // Names are added in list order, so the position given to itemsCallback indexes the same Anime
    // in list.
    for (Anime anime : list) tmpList.add(anime.getName());

    mainDialog.getItems().addAll(tmpList);
    // Without this call, the names added after show() would not be displayed.
    mainDialog.notifyItemsChanged();
  }

  private static void showBindConfirmationDialog(Context context, MaterialDialog mainDialog, Anime anime, String movieId,
                                          String movieTitle, Runnable onSuccess) {
    new MaterialDialog.Builder(context)
        .title(R.string.action_change_shikimori_binding)
        .content(String.format(context.getResources()
            .getString(R.string.dialog_binding_shikimori_summary), Utils.getStringsSimilarity(movieTitle, anime.getName())))
        .positiveText(R.string.dialog_yes)
        .onPositive((dialog, action) -> {
          rebindShikimoriAnime(movieId, anime.getId());
          // The confirmation closes the list dialog too, because autoDismiss(false) kept it open
          // after the item tap.
          mainDialog.dismiss();
          onSuccess.run();
        })
        .negativeText(R.string.dialog_no)
        .show();
  }

  private static void rebindShikimoriAnime(String movieId, int shikimoriId) {
    // The HistoryInfo for the movie is changed and saved in place, so the new id applies to every
    // later lookup of that movie's history.
    HistoryInfo historyInfo = Utils.getHistoryInfo(movieId);
    historyInfo.setShikimoriId(shikimoriId);
    historyInfo.save();
  }

  public static UserInfo getUserInfo() {
    return shikimoriApi.getUserInfo();
  }

  public static List<Anime> getSearchList(String movieTitle) {
    // Rebinding lists up to SEARCH_LIMIT_REBIND results for the user to choose from.
    return shikimoriApi.findAnime(movieTitle, SEARCH_LIMIT_REBIND);
  }

  public static Anime findAnime(String movieTitle) {
    // Picks the search result whose name is most similar to the title, then fetches that anime's
    // full info with a second request.
    List<Anime> resultsList = shikimoriApi.findAnime(movieTitle, SEARCH_LIMIT);

    if (resultsList.size() > 0) {
      int mostSimilarIndex = -1;
      int similarPercent = -1;

      int i = 0;

      int percent;
      for (Anime result : resultsList) {
        percent = Utils.getStringsSimilarity(movieTitle, result.getName());

        // With a strict comparison the first of several equal scores wins: scores 45, 82, 82 pick
        // index 1.
        if (percent > similarPercent) {
          mostSimilarIndex = i;
          similarPercent = percent;
        }
        i++;
      }

      // At least 70 is needed: with a best score of 82, index 1's full info is fetched, while a
      // best score of 69 gives null, just as an empty result list does.
      if (similarPercent > 69 && mostSimilarIndex != -1) {
        Log.v(TAG, "Found anime " + resultsList.get(mostSimilarIndex).getName() + " with similarity: " + similarPercent + "%");
        return shikimoriApi.getAnimeInfo(resultsList.get(mostSimilarIndex).getId());
      } else return null;
    } else return null;
  }

  public static Anime getAnimeInfo(int animeId) {
    return shikimoriApi.getAnimeInfo(animeId);
  }

  public static List<Role> getAnimeCharacters(int animeId) {
    return shikimoriApi.getAnimeCharacters(animeId);
  }

  public static List<Video> getAnimeVideos(int animeId) {
    return shikimoriApi.getAnimeVideos(animeId);
  }

  public static List<Screenshot> getAnimeScreenshots(int animeId) {
    return shikimoriApi.getAnimeScreenshots(animeId);
  }

  public static List<Anime> getAnimeSimilar(int animeId) {
    return shikimoriApi.getAnimeSimilar(animeId);
  }

  public static List<Related> getAnimeRelated(int animeId) {
    return shikimoriApi.getAnimeRelated(animeId);
  }

  public static List<Comment> getAnimeTopicComments(int topicId, CommentableType commentableType, int page, int limit){
    return shikimoriApi.getAnimeTopicComments(topicId, commentableType, page, limit);
  }

  public static com.welvovio.api.shikimori.model.anime.role.Character getCharacterInfo(int characterId) {
    return shikimoriApi.getCharacterInfo(characterId);
  }

  public static UserRate createAnimeUserRate(int userId, int animeId, int episodes, int chapters, StatusType status, String rewatchesOrRereadings) {
    // The generic create call is fixed to TargetType.Anime, with three zero values passed between
    // episodes and chapters.
    return shikimoriApi.createUserRate(userId, animeId, TargetType.Anime, episodes, 0, 0, 0, chapters, status, rewatchesOrRereadings);
  }

  public static UserRate updateAnimeUserRate(int userRateId, int animeId, int userId, int episodes, int chapters, int ratingScore, StatusType status, String rewatchesOrRereadings) {
    // Unlike createAnimeUserRate, this takes animeId before userId, so callers must watch the
    // argument order.
    return shikimoriApi.updateUserRate(userRateId, animeId, userId, episodes, chapters, ratingScore, status, rewatchesOrRereadings);
  }

  public static void deleteAnimeUserRate(int userRateId) {
    shikimoriApi.deleteUserRate(userRateId);
  }

  public static HashMap<String, Achievement> getUserAchievements(int userId) {
    return shikimoriApi.getUserAchievements(userId);
  }

  public static List<Calendar> getCalendar() {
    return shikimoriApi.getCalendar();
  }

  public static List<String> getEpisodesCalendar(int animeShikiId) {
    List<String> episodesList = new ArrayList<>();

    // The whole calendar is fetched on each call and filtered here; an anime with no calendar
    // entry gives an empty list.
    for (Calendar calendar: shikimoriApi.getCalendar()) {
      if (calendar.getAnime().getId() == animeShikiId) {
        // The pattern gives day, short month name, and 24-hour time.
        String datetime = convertShikimoriDateToReadableFormat(calendar.getNextEpisodeAt(), "dd MMM HH:mm");
        episodesList.add("Episode " + calendar.getNextEpisode() +
            " - " + datetime);
      }
    }

    return episodesList;
  }

  public static String convertShikimoriDateToReadableFormat(Date date, String format) {
    // SimpleDateFormat uses the device's default locale and time zone, so month names and times
    // follow the device settings.
    DateFormat dateFormatter = new SimpleDateFormat(format);
    return dateFormatter.format(date);
  }
}
