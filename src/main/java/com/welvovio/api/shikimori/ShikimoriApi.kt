package com.welvovio.api.shikimori

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.welvovio.api.shikimori.model.Credentials
import com.welvovio.api.shikimori.model.OAuthToken
import com.welvovio.api.shikimori.model.anime.Anime
import com.welvovio.api.shikimori.model.anime.Manga
import com.welvovio.api.shikimori.model.anime.data.Achievement
import com.welvovio.api.shikimori.model.anime.data.Calendar
import com.welvovio.api.shikimori.model.anime.data.Comment
import com.welvovio.api.shikimori.model.anime.data.UserInfo
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate
import com.welvovio.api.shikimori.model.anime.data.UserRate
import com.welvovio.api.shikimori.model.anime.media.Screenshot
import com.welvovio.api.shikimori.model.anime.media.Video
import com.welvovio.api.shikimori.model.anime.role.Character
import com.welvovio.api.shikimori.model.anime.role.Role
import com.welvovio.api.shikimori.model.data.Style
import com.welvovio.api.shikimori.model.universal.Related
import com.welvovio.api.shikimori.model.user.Favourites
import com.welvovio.api.shikimori.model.user.Friend
import com.welvovio.api.shikimori.model.user.Info
import com.welvovio.api.shikimori.utils.CommentableType
import com.welvovio.api.shikimori.utils.SHIKIMORI_MAIN_URL
import com.welvovio.api.shikimori.utils.StatusType
import com.welvovio.api.shikimori.utils.TargetType
import com.welvovio.api.shikimori.utils.clearCredentials
import defpackage.LibraryStatus
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * The Shikimori client: OAuth sign-in and the REST calls of the app, on the mirror the user chose (the setting
 * MIRROR_SETTING; SHIKIMORI_MAIN_URL when none is set). Every call blocks, so callers run them off the main thread.
 * A call throws an IOException when the server can't be reached or answers with an error, except getUserInfo(),
 * requestAccessToken and refreshToken, whose callers test for an empty answer instead.
 */
object ShikimoriApi {

    /** The setting that holds the chosen mirror's address. */
    const val MIRROR_SETTING = "shikimori_mirror"

    /** Where the sign-in page sends the browser back to, with the code in its query. */
    const val REDIRECT_URI = "anilabx://shikimori/oauth"

    /**
     * Reads the mirror setting on each call: the app hands its settings over at start-up; a command run reads the
     * system property of the same name.
     */
    @JvmStatic
    var mirrorSetting: () -> String? = { System.getProperty(MIRROR_SETTING) }

    val credentials = Credentials()

    private var clientId = ""
    private var clientSecret = ""
    private var accessToken = ""
    private var refreshToken = ""
    private var tokenType = ""
    private var createdAt = 0L
    private var expiresIn = 0L

    private val client = OkHttpClient()
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        .create()

    private val baseUrl: String
        get() = (mirrorSetting() ?: "").ifEmpty { SHIKIMORI_MAIN_URL }.trimEnd('/')

    fun registerApp(clientId: String, clientSecret: String) {
        this.clientId = clientId
        this.clientSecret = clientSecret
    }

    /** Signs the requests with a nickname and its API access token instead of an OAuth token. */
    fun setApiAccessCredentials(nickname: String, apiAccessToken: String) {
        credentials.nickname = nickname
        credentials.apiAccessToken = apiAccessToken
    }

    fun setAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    fun setRefreshToken(refreshToken: String) {
        this.refreshToken = refreshToken
    }

    fun setOAuthTokenData(tokenType: String, createdAt: Long, expiresIn: Long) {
        this.tokenType = tokenType
        this.createdAt = createdAt
        this.expiresIn = expiresIn
    }

    fun getOAuthToken(): OAuthToken = OAuthToken().also {
        it.accessToken = accessToken
        it.refreshToken = refreshToken
        it.tokenType = tokenType
        it.createdAt = createdAt
        it.expiresIn = expiresIn
    }

    /** The sign-in page; once the user signs in there, the browser goes to REDIRECT_URI with the code. */
    fun getOAuthLink(): String = url(
        "oauth/authorize", "client_id" to clientId, "redirect_uri" to REDIRECT_URI,
        "response_type" to "code", "scope" to "user_rates comments topics"
    ).toString()

    fun isTokenExpired(): Boolean = System.currentTimeMillis() / 1000 >= createdAt + expiresIn

    @JvmStatic
    fun isAuthorized(): Boolean = accessToken.isNotEmpty() || credentials.apiAccessToken.isNotEmpty()

    /** Trades the sign-in page's code for a token and keeps it: gives the OAuthToken, or the failure's text. */
    fun requestAccessToken(code: String): Any = try {
        token(oauthForm("authorization_code").add("code", code).add("redirect_uri", REDIRECT_URI))
    } catch (e: IOException) {
        e.toString()
    }

    /** A new token for the refresh token, kept as the current one; null when the server refuses it. */
    fun refreshToken(refreshToken: String): OAuthToken? = try {
        token(oauthForm("refresh_token").add("refresh_token", refreshToken))
    } catch (e: IOException) {
        null
    }

    /** Signs out: forgets the token and the nickname credentials. */
    fun unauth() {
        accessToken = ""
        refreshToken = ""
        setOAuthTokenData("", 0, 0)
        clearCredentials()
    }

    /** Signs in with a nickname and password; the API access token the server gives then signs the requests. */
    fun authorize(nickname: String, password: String) {
        val form = FormBody.Builder().add("nickname", nickname).add("password", password).build()
        val answer = fetch<Credentials>(Request.Builder().url(url("api/access_token")).post(form))
        setApiAccessCredentials(nickname, answer.apiAccessToken)
    }

    /** The signed-in user; an empty one (id 0) when there is none or the server can't be asked. */
    fun getUserInfo(): UserInfo = try {
        get<UserInfo?>("api/users/whoami") ?: UserInfo()
    } catch (e: IOException) {
        UserInfo()
    }

    fun getUserInfo(userId: Int): Info = get("api/users/$userId")

    fun getUserFriends(userId: Int): ArrayList<Friend> = get("api/users/$userId/friends")

    fun getUserFavourites(userId: Int): Favourites = get("api/users/$userId/favourites")

    fun getStyle(styleId: Int): Style = get("api/styles/$styleId")

    /** One page (from 1) of the user's anime list of that status. */
    fun getAnimeUserRates(userId: Int, status: LibraryStatus, page: Int, limit: Int): ArrayList<UserLibraryRate> =
        userRates(userId, "anime_rates", status, page, limit)

    fun getMangaUserRates(userId: Int, status: LibraryStatus, page: Int, limit: Int): ArrayList<UserLibraryRate> =
        userRates(userId, "manga_rates", status, page, limit)

    fun createUserRate(
        userId: Int, targetId: Int, targetType: TargetType, episodes: Int, score: Int, volumes: Int, rewatches: Int,
        chapters: Int, status: StatusType, text: String
    ): UserRate = fetch(
        Request.Builder().url(url("api/v2/user_rates")).post(
            userRate(
                "user_id" to userId, "target_id" to targetId, "target_type" to targetType.name, "episodes" to episodes,
                "score" to score, "volumes" to volumes, "rewatches" to rewatches, "chapters" to chapters,
                "status" to status.apiName, "text" to text
            )
        )
    )

    fun updateUserRate(
        userRateId: Int, targetId: Int, userId: Int, episodes: Int, chapters: Int, score: Int, status: StatusType,
        text: String
    ): UserRate = fetch(
        Request.Builder().url(url("api/v2/user_rates/$userRateId")).patch(
            userRate(
                "target_id" to targetId, "user_id" to userId, "episodes" to episodes, "chapters" to chapters,
                "score" to score, "status" to status.apiName, "text" to text
            )
        )
    )

    fun updateUserRateStatus(userRateId: Int, status: LibraryStatus): UserRate = fetch(
        Request.Builder().url(url("api/v2/user_rates/$userRateId")).patch(userRate("status" to status.apiName))
    )

    /**
     * Sends every field of the rate: with create it goes into the target's list, else it changes the rate of its id.
     * Gives the rate as the server now holds it.
     */
    fun saveUserRate(rate: UserRate, targetId: Int, targetType: TargetType, create: Boolean): UserRate = fetch(
        Request.Builder().url(url(if (create) "api/v2/user_rates" else "api/v2/user_rates/${rate.id}")).method(
            if (create) "POST" else "PATCH", userRate(
                "user_id" to rate.userId, "target_id" to targetId, "target_type" to targetType.name,
                "status" to rate.status!!.apiName, "score" to rate.score, "episodes" to rate.episodes,
                "chapters" to rate.chapters, "volumes" to rate.volumes, "rewatches" to rate.rewatches, "text" to rate.text!!
            )
        )
    )

    fun deleteUserRate(userRateId: Int) {
        call(Request.Builder().url(url("api/v2/user_rates/$userRateId")).delete())
    }

    fun findAnime(title: String, limit: Int): ArrayList<Anime> = get("api/animes", "search" to title, "limit" to limit)

    fun getAnimeInfo(animeId: Int): Anime = get("api/animes/$animeId")

    fun getMangaInfo(mangaId: Int): Manga = get("api/mangas/$mangaId")

    @JvmStatic
    fun getAnimeCharacters(animeId: Int): ArrayList<Role> = characters("animes", animeId)

    @JvmStatic
    fun getMangaCharacters(mangaId: Int): ArrayList<Role> = characters("mangas", mangaId)

    @JvmStatic
    fun getAnimeRelated(animeId: Int): ArrayList<Related> = get("api/animes/$animeId/related")

    @JvmStatic
    fun getMangaRelated(mangaId: Int): ArrayList<Related> = get("api/mangas/$mangaId/related")

    @JvmStatic
    fun getAnimeSimilar(animeId: Int): ArrayList<Anime> = get("api/animes/$animeId/similar")

    @JvmStatic
    fun getMangaSimilar(mangaId: Int): ArrayList<Manga> = get("api/mangas/$mangaId/similar")

    @JvmStatic
    fun getAnimeScreenshots(animeId: Int): ArrayList<Screenshot> = get("api/animes/$animeId/screenshots")

    @JvmStatic
    fun getAnimeVideos(animeId: Int): ArrayList<Video> = get("api/animes/$animeId/videos")

    fun getAnimeTopicComments(topicId: Int, commentableType: CommentableType, page: Int, limit: Int): ArrayList<Comment> =
        get(
            "api/comments", "commentable_id" to topicId, "commentable_type" to commentableType.name,
            "page" to page, "limit" to limit
        )

    fun getCharacterInfo(characterId: Int): Character = get("api/characters/$characterId")

    /** A person (a seyu, mangaka or producer): the name, Russian name, picture and description a character has. */
    fun getPersonInfo(personId: Int): Character = get("api/people/$personId")

    /** The user's achievements by neko id. */
    fun getUserAchievements(userId: Int): HashMap<String, Achievement> =
        get<ArrayList<Achievement>>("api/achievements", "user_id" to userId).associateByTo(HashMap()) { it.nekoId.orEmpty() }

    fun getCalendar(): ArrayList<Calendar> = get("api/calendar")

    /** The roles that are characters: the people who worked on the title are left out. */
    private fun characters(kind: String, id: Int): ArrayList<Role> =
        get<ArrayList<Role>>("api/$kind/$id/roles").filterTo(ArrayList()) { it.character != null }

    private fun userRates(userId: Int, list: String, status: LibraryStatus, page: Int, limit: Int): ArrayList<UserLibraryRate> =
        get("api/users/$userId/$list", "status" to status.apiName, "page" to page, "limit" to limit)

    private val LibraryStatus.apiName: String
        get() = name.lowercase()

    private val StatusType.apiName: String
        get() = name.replace(Regex("(?<=.)(?=[A-Z])"), "_").lowercase()

    private fun oauthForm(grantType: String): FormBody.Builder = FormBody.Builder()
        .add("grant_type", grantType).add("client_id", clientId).add("client_secret", clientSecret)

    private fun token(form: FormBody.Builder): OAuthToken {
        val token = fetch<OAuthToken>(Request.Builder().url(url("oauth/token")).post(form.build()))
        setAccessToken(token.accessToken)
        setRefreshToken(token.refreshToken)
        setOAuthTokenData(token.tokenType, token.createdAt, token.expiresIn)
        return token
    }

    private fun userRate(vararg fields: Pair<String, Any>): RequestBody = RequestBody.create(
        MediaType.get("application/json"), gson.toJson(mapOf("user_rate" to mapOf(*fields)))
    )

    private fun url(path: String, vararg query: Pair<String, Any>): HttpUrl =
        HttpUrl.get("$baseUrl/$path").newBuilder().apply {
            query.forEach { addQueryParameter(it.first, it.second.toString()) }
        }.build()

    private inline fun <reified T> get(path: String, vararg query: Pair<String, Any>): T =
        fetch(Request.Builder().url(url(path, *query)))

    private inline fun <reified T> fetch(request: Request.Builder): T =
        gson.fromJson(call(request), object : TypeToken<T>() {}.type)

    /** Sends the request signed as the current user and gives the answer's body. */
    private fun call(request: Request.Builder): String {
        if (accessToken.isNotEmpty()) {
            request.header("Authorization", "Bearer $accessToken")
        } else if (credentials.apiAccessToken.isNotEmpty()) {
            request.header("X-User-Nickname", credentials.nickname)
                .header("X-User-Api-Access-Token", credentials.apiAccessToken)
        }
        client.newCall(request.build()).execute().use { response ->
            val body = response.body()?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("Shikimori answered ${response.code()} to ${response.request().url()}")
            return body
        }
    }
}
