/*
 * Gson-mapped full record of one manga, reached through MangaDetails under the response key.
 * @SerializedName maps the snake_case JSON keys onto camelCase fields, and TranslatorsAdapter
 * screens the translators value so that a non-array becomes an empty list. Getters for nested
 * objects and lists substitute a fresh, unstored empty instance for a null field. String getters
 * go through Strings.nonNull, and primitives keep Java's zero default when absent. The no-arg
 * constructor seeds both status enums with UNDEFINED, and their setters run NullChecks on the
 * argument.
 */
package com.welvovio.api.desu.model.details;

import com.welvovio.api.desu.adapter.TranslatorsAdapter;
import com.welvovio.api.desu.model.Image;
import com.welvovio.api.desu.model.UserList;
import com.welvovio.api.desu.model.chapters.Chapters;
import com.welvovio.api.desu.model.pages.Pages;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import defpackage.MangaStatus;
import defpackage.NullChecks;
import defpackage.TranslationStatus;
import defpackage.Strings;

import java.util.ArrayList;
import java.util.List;

public final class Manga {

    private int adult;
    @SerializedName(
            value = "aired_on"
    )
    private int airedOn;
    private int anons;
    private Chapters chapters;
    private int checked;
    private String description;
    /**
     * A list of Genres objects here, whereas MangaSimple stores genres as one string.
     */
    private List<Genres> genres;
    private int id;
    private Image image;
    private String kind;
    @SerializedName(
            value = "myanimelist_id"
    )
    private String myanimelistId;
    private String name;
    private int ongoing;
    /**
     * Pages block, present only in this full model and not in MangaSimple.
     */
    private Pages pages;
    private String readid;
    private String reading;
    @SerializedName(
            value = "released_on"
    )
    private int releasedOn;
    private String russian;
    private float score;
    @SerializedName(
            value = "score_users"
    )
    private int scoreUsers;
    @SerializedName(
            value = "shikimori_id"
    )
    private String shikimoriId;
    /**
     * Starts as MangaStatus.UNDEFINED from the constructor; a JSON body without a status key
     * leaves it so, because Gson builds the object through the no-arg constructor.
     */
    private MangaStatus status;
    @SerializedName(
            value = "thread_id"
    )
    private int threadId;
    @SerializedName(
            value = "trans_status"
    )
    private TranslationStatus translationStatus;
    /**
     * Read through TranslatorsAdapter, so a JSON value that is not an array yields an empty list
     * rather than a parse error.
     */
    @JsonAdapter(value = TranslatorsAdapter.class)
    private List<Translators> translators;
    private int updated;
    private String url;
    /**
     * url_salt string, returned through Strings.nonNull like the other string fields.
     */
    @SerializedName(
            value = "url_salt"
    )
    private String urlSalt;
    @SerializedName(
            value = "user_list"
    )
    private UserList userList;
    private int views;

    public final int getAdult() {
        return this.adult;
    }

    public final int getAiredOn() {
        return this.airedOn;
    }

    public final int getAnons() {
        return this.anons;
    }

    /**
     * Returns a new Chapters when the field is null; that instance is not stored, so changes to it
     * vanish on the next call.
     */
    public final Chapters getChapters() {
        return this.chapters == null ? new Chapters() : this.chapters;
    }

    public final int getChecked() {
        return this.checked;
    }

    public final String getDescription() {
        return Strings.nonNull(this.description);
    }

    /**
     * Same fallback pattern: an unstored empty ArrayList when the field is null.
     */
    public final List<Genres> getGenres() {
        return this.genres == null ? new ArrayList<Genres>() : this.genres;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * A null image yields a fresh Image on each call.
     */
    public final Image getImage() {
        return this.image == null ? new Image() : this.image;
    }

    public final String getKind() {
        return Strings.nonNull(this.kind);
    }

    public final String getMyanimelistId() {
        return Strings.nonNull(this.myanimelistId);
    }

    public final String getName() {
        return Strings.nonNull(this.name);
    }

    public final int getOngoing() {
        return this.ongoing;
    }

    public final Pages getPages() {
        return this.pages == null ? new Pages() : this.pages;
    }

    public final String getReadid() {
        return Strings.nonNull(this.readid);
    }

    public final String getReading() {
        return Strings.nonNull(this.reading);
    }

    public final int getReleasedOn() {
        return this.releasedOn;
    }

    public final String getRussian() {
        return Strings.nonNull(this.russian);
    }

    public final float getScore() {
        return this.score;
    }

    public final int getScoreUsers() {
        return this.scoreUsers;
    }

    public final String getShikimoriId() {
        return Strings.nonNull(this.shikimoriId);
    }

    /**
     * No fallback here: returns the field itself, which holds UNDEFINED unless deserialization or
     * setStatus replaced it.
     */
    public final MangaStatus getStatus() {
        return this.status;
    }

    public final int getThreadId() {
        return this.threadId;
    }

    public final TranslationStatus getTranslationStatus() {
        return this.translationStatus;
    }

    /**
     * Falls back to an unstored empty list when the field is null, for example when the
     * translators key is missing.
     */
    public final List<Translators> getTranslators() {
        return this.translators == null ? new ArrayList<Translators>() : this.translators;
    }

    public final int getUpdated() {
        return this.updated;
    }

    public final String getUrl() {
        return Strings.nonNull(this.url);
    }

    public final String getUrlSalt() {
        return Strings.nonNull(this.urlSalt);
    }

    /**
     * A missing user_list yields a fresh UserList on every call.
     */
    public final UserList getUserList() {
        return this.userList == null ? new UserList() : this.userList;
    }

    public final int getViews() {
        return this.views;
    }

    public final void setAdult(int adult) {
        this.adult = adult;
    }

    public final void setAiredOn(int airedOn) {
        this.airedOn = airedOn;
    }

    public final void setAnons(int anons) {
        this.anons = anons;
    }

    public final void setChapters(Chapters chapters) {
        this.chapters = chapters;
    }

    public final void setChecked(int checked) {
        this.checked = checked;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGenres(List<Genres> genres) {
        this.genres = genres;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final void setMyanimelistId(String myanimelistId) {
        this.myanimelistId = myanimelistId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOngoing(int ongoing) {
        this.ongoing = ongoing;
    }

    public final void setPages(Pages pages) {
        this.pages = pages;
    }

    public final void setReadid(String readid) {
        this.readid = readid;
    }

    public final void setReading(String reading) {
        this.reading = reading;
    }

    public final void setReleasedOn(int releasedOn) {
        this.releasedOn = releasedOn;
    }

    public final void setRussian(String russian) {
        this.russian = russian;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public final void setScoreUsers(int scoreUsers) {
        this.scoreUsers = scoreUsers;
    }

    public final void setShikimoriId(String shikimoriId) {
        this.shikimoriId = shikimoriId;
    }

    public final void setStatus(MangaStatus status) {
        // Unlike the other setters, this one passes its argument through NullChecks first;
        // getStatus has no fallback of its own.
        NullChecks.checkParameter(status, "<set-?>");
        this.status = status;
    }

    public final void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public final void setTranslationStatus(TranslationStatus translationStatus) {
        // Same check as setStatus, for the second enum, which getTranslationStatus also returns
        // without a fallback.
        NullChecks.checkParameter(translationStatus, "<set-?>");
        this.translationStatus = translationStatus;
    }

    /**
     * Stores null as given; getTranslators then substitutes an empty list.
     */
    public final void setTranslators(List<Translators> translators) {
        this.translators = translators;
    }

    public final void setUpdated(int updated) {
        this.updated = updated;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUrlSalt(String urlSalt) {
        this.urlSalt = urlSalt;
    }

    public final void setUserList(UserList userList) {
        this.userList = userList;
    }

    public final void setViews(int views) {
        this.views = views;
    }

    /**
     * Gson calls this no-arg constructor, so both enums start as UNDEFINED and keep that value for
     * any key the JSON omits.
     */
    public Manga() {
        this.status = MangaStatus.UNDEFINED;
        this.translationStatus = TranslationStatus.UNDEFINED;
    }
}
