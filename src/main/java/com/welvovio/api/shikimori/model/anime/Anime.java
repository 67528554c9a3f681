/*
 * Holds one anime record as read from JSON by Gson: @SerializedName maps snake_case keys such as
 * aired_on onto camelCase fields, and @Expose marks the fields that a Gson built to require it
 * will read and write. Lombok generates the plain accessors but skips any method written by hand,
 * so the getters below take over for their fields. Lists, image, user rate and next-episode date
 * are never returned null, and strings pass through Strings.getOrEmpty or getOrEmptyUrl. Getters
 * marked @Override implement or replace ones declared by LinkedContent.
 */
package com.welvovio.api.shikimori.model.anime;

import com.welvovio.api.shikimori.model.anime.data.Genre;
import com.welvovio.api.shikimori.model.anime.data.LinkedContent;
import com.welvovio.api.shikimori.model.anime.data.Rate;
import com.welvovio.api.shikimori.model.anime.data.RateStatuses;
import com.welvovio.api.shikimori.model.anime.data.Studios;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.model.anime.media.Image;
import com.welvovio.api.shikimori.model.anime.media.Screenshot;
import com.welvovio.api.shikimori.model.anime.media.Video;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import defpackage.ContentKind;
import defpackage.ContentStatus;
import defpackage.Strings;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Anime extends LinkedContent implements Serializable {
    @Getter
    @Setter
    @Expose
    private int id;

    @Getter
    @Setter
    @Expose
    private String name;

    @Getter
    @Setter
    @Expose
    @SerializedName("english")
    private List<String> englishName;

    @Getter
    @Setter
    @Expose
    @SerializedName("russian")
    private String russianName;

    @Getter
    @Setter
    @Expose
    @SerializedName("japanese")
    private List<String> japaneseName;

    @Getter
    @Setter
    @Expose
    private List<String> synonyms;

    @Getter
    @Setter
    @Expose
    private Image image;

    /**
     * Has no Lombok annotations, so getKind and setKind are written by hand; it starts as
     * UNDEFINED, and getKind returns whatever is stored, so a null given to setKind comes back as
     * null rather than UNDEFINED.
     */
    @Expose
    private ContentKind kind = ContentKind.UNDEFINED;

    /**
     * Follows the same pattern as kind: it starts as UNDEFINED and getStatus returns it unchanged.
     */
    @Expose
    private ContentStatus status = ContentStatus.UNDEFINED;

    @Getter
    @Setter
    @Expose
    private String score;

    @Getter
    @Setter
    @Expose
    private String ongoing;

    @Getter
    @Setter
    @Expose
    private String anons;

    @Getter
    @Setter
    @Expose
    @SerializedName("aired_on")
    private String airedOn;

    @Getter
    @Setter
    @Expose
    @SerializedName("released_on")
    private String releasedOn;

    @Getter
    @Setter
    private int chapters;

    @Getter
    @Setter
    @Expose
    private int episodes;

    @Getter
    @Setter
    @Expose
    @SerializedName("episodes_aired")
    private int episodesAired;

    @Getter
    @Setter
    @Expose
    @SerializedName("next_episode_at")
    private Date nextEpisodeAt;

    @Getter
    @Setter
    @Expose
    private int duration;

    @Getter
    @Setter
    @Expose
    private String rating;

    @Getter
    @Setter
    @Expose
    private String description;

    @Getter
    @Setter
    @Expose
    @SerializedName("description_html")
    private String descriptionHtml;

    @Getter
    @Setter
    @Expose
    @SerializedName("description_source")
    private String descriptionSource;

    @Getter
    @Setter
    @Expose
    private List<Studios> studios;

    @Getter
    @Setter
    @Expose
    private List<String> fansubbers;

    @Getter
    @Setter
    @Expose
    private List<String> fandubbers;

    @Getter
    @Setter
    @Expose
    private List<String> licensors;

    @Getter
    @Setter
    @Expose
    private List<Genre> genres;

    @Getter
    @Setter
    @Expose
    private String url;

    @Getter
    @Setter
    @Expose
    private List<Video> videos;

    @Getter
    @Setter
    @Expose
    private List<Screenshot> screenshots;

    @Getter
    @Setter
    @Expose
    @SerializedName("user_rate")
    private UserRate userRate;

    @Getter
    @Setter
    @SerializedName("rates_scores_stats")
    private List<Rate> ratesScoresStats;

    @Getter
    @Setter
    @SerializedName("rates_statuses_stats")
    private List<RateStatuses> rateStatuses;

    @Getter
    @Setter
    @Expose
    private boolean isFavoured;

    @Getter
    @Setter
    @Expose
    @SerializedName("topic_id")
    private int topicId;

    @Getter
    @Setter
    @Expose
    @SerializedName("thread_id")
    private int threadId;

    @Getter
    @Setter
    @Expose
    @SerializedName("myanimelist_id")
    private int myanimelistId;

    @Getter
    @Setter
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Override
    public String getAiredOn() {
        // Passes the raw field through Strings.getOrEmpty; the other string getters do the same
        // with their own fields.
        return Strings.getOrEmpty(airedOn);
    }

    public String getReleasedOn() {
        return Strings.getOrEmpty(releasedOn);
    }

    @Override
    public ContentStatus getStatus() {
        return status;
    }

    @Override
    public String getName() {
        return Strings.getOrEmpty(name);
    }

    /**
     * Returns the stored list itself when present, so a caller's edits change this object. When
     * the field is null, each call builds a new empty ArrayList and edits to it are lost. Every
     * list getter here follows this rule.
     */
    public List<String> getEnglishName() {
        return englishName == null ? new ArrayList<>() : englishName;
    }

    public List<String> getJapaneseName() {
        return japaneseName == null ? new ArrayList<>() : japaneseName;
    }

    @Override
    public String getRussianName() {
        return Strings.getOrEmpty(russianName);
    }

    public List<String> getSynonyms() {
        return synonyms == null ? new ArrayList<>() : synonyms;
    }

    public void setStatus(ContentStatus status) {
        this.status = status;
    }

    @Override
    public ContentKind getKind() {
        return kind;
    }

    public void setKind(ContentKind kind) {
        this.kind = kind;
    }

    public String getRating() {
        return Strings.getOrEmpty(rating);
    }

    /**
     * A null image yields a new default Image on every call, and it is not stored back, so two
     * calls give different instances until setImage stores one.
     */
    @Override
    public Image getImage() {
        return image == null ? new Image() : image;
    }

    public String getDescription() {
        return Strings.getOrEmpty(description);
    }

    public String getDescriptionHtml() {
        return Strings.getOrEmpty(descriptionHtml);
    }

    public List<Genre> getGenres() {
        return genres == null ? new ArrayList<>() : genres;
    }

    /**
     * Unlike the other strings, url goes through Strings.getOrEmptyUrl rather than getOrEmpty.
     */
    public String getUrl() {
        return Strings.getOrEmptyUrl(url);
    }

    /**
     * As with getImage, a missing user rate is replaced by a fresh UserRate on each call and is
     * not written into the field.
     */
    public UserRate getUserRate() {
        return userRate == null ? new UserRate() : userRate;
    }

    public List<Rate> getRatesScoresStats() {
        return ratesScoresStats == null ? new ArrayList<>() : ratesScoresStats;
    }

    @Override
    public String getScore() {
        return Strings.getOrEmpty(score);
    }

    public List<RateStatuses> getRateStatuses() {
        return rateStatuses == null ? new ArrayList<>() : rateStatuses;
    }

    public List<Screenshot> getScreenshots() {
        return screenshots == null ? new ArrayList<>() : screenshots;
    }

    public String getOngoing() {
        return Strings.getOrEmpty(ongoing);
    }

    public List<String> getFansubbers() {
        return fansubbers == null ? new ArrayList<>() : fansubbers;
    }

    public List<String> getFandubbers() {
        return fandubbers == null ? new ArrayList<>() : fandubbers;
    }

    public List<String> getLicensors() {
        return licensors == null ? new ArrayList<>() : licensors;
    }

    public String getDescriptionSource() {
        return Strings.getOrEmpty(descriptionSource);
    }

    public List<Studios> getStudios() {
        return studios == null ? new ArrayList<>() : studios;
    }

    public List<Video> getVideos() {
        return videos == null ? new ArrayList<>() : videos;
    }

    /**
     * A missing date becomes new Date(0L), the Unix epoch, so a comparison against the current
     * time sees it as past instead of failing on null. A stored Date is returned as the same
     * mutable instance.
     */
    public Date getNextEpisodeAt() {
        return nextEpisodeAt == null ? new Date(0L) : nextEpisodeAt;
    }

    public String getAnons() {
        return Strings.getOrEmpty(anons);
    }

    public String getUpdatedAt() {
        return Strings.getOrEmpty(updatedAt);
    }
}
