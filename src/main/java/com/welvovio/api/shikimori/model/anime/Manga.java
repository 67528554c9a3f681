/*
 * Holds one manga record for Gson: @SerializedName maps snake_case keys, and Lombok supplies the
 * plain accessors while skipping those written by hand below. No field carries @Expose, so a Gson
 * restricted to exposed fields would read and write none of them. The getters fall back in the
 * same way: null lists become a new empty ArrayList, image and user rate a fresh instance, and
 * strings pass through Strings.getOrEmpty or getOrEmptyUrl. Ongoing, anons and favoured are
 * booleans here, and a missing key leaves them false.
 */
package com.welvovio.api.shikimori.model.anime;

import com.welvovio.api.shikimori.model.anime.data.Genre;
import com.welvovio.api.shikimori.model.anime.data.LinkedContent;
import com.welvovio.api.shikimori.model.anime.data.Publishers;
import com.welvovio.api.shikimori.model.anime.data.Rate;
import com.welvovio.api.shikimori.model.anime.data.RateStatuses;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.model.anime.media.Image;
import com.google.gson.annotations.SerializedName;

import defpackage.ContentKind;
import defpackage.ContentStatus;
import defpackage.Strings;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Manga extends LinkedContent implements Serializable {
    @Getter
    @Setter
    private int id;

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    @SerializedName("english")
    private List<String> englishName;

    @Getter
    @Setter
    @SerializedName("russian")
    private String russianName;

    @Getter
    @Setter
    @SerializedName("japanese")
    private List<String> japaneseName;

    @Getter
    @Setter
    private List<String> synonyms;

    @Getter
    @Setter
    private Image image;

    /**
     * Has no Lombok annotation, so the hand-written getKind and setKind cover it; status works the
     * same way, and a null passed to either setter is returned as null rather than UNDEFINED.
     */
    private ContentKind kind = ContentKind.UNDEFINED;

    private ContentStatus status = ContentStatus.UNDEFINED;

    @Getter
    @Setter
    private String score;

    @Setter
    private boolean ongoing;

    @Setter
    private boolean anons;

    @Getter
    @Setter
    @SerializedName("aired_on")
    private String airedOn;

    @Getter
    @Setter
    @SerializedName("released_on")
    private String releasedOn;

    @Getter
    @Setter
    private int volumes;
    @Getter
    @Setter
    private int chapters;

    @Getter
    @Setter
    private int episodes;

    @Getter
    @Setter
    private int episodesAired;

    @Getter
    @Setter
    private String description;

    @Getter
    @Setter
    @SerializedName("description_html")
    private String descriptionHtml;

    @Getter
    @Setter
    @SerializedName("description_source")
    private String descriptionSource;

    @Getter
    @Setter
    private List<Publishers> publishers;

    @Getter
    @Setter
    private List<Genre> genres;

    @Getter
    @Setter
    private String url;

    @Getter
    @Setter
    @SerializedName("user_rate")
    private UserRate userRate;

    @Getter
    @Setter
    private String franchise;

    @Getter
    @Setter
    @SerializedName("rates_scores_stats")
    private List<Rate> ratesScoresStats;

    @Getter
    @Setter
    @SerializedName("rates_statuses_stats")
    private List<RateStatuses> rateStatuses;

    /**
     * Because it has no is prefix, Lombok names the setter setFavoured, and the JSON key is
     * favoured.
     */
    @Setter
    private boolean favoured;

    @Getter
    @Setter
    @SerializedName("topic_id")
    private int topicId;

    @Getter
    @Setter
    @SerializedName("thread_id")
    private int threadId;

    @Getter
    @Setter
    @SerializedName("myanimelist_id")
    private int myanimelistId;

    @Override
    public String getAiredOn() {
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
     * Returns the stored list when one is set, so a caller's edits reach this object. A null field
     * gives a new empty list on each call, and edits to that list are not kept.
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

    @Override
    public Image getImage() {
        // A null image gives a new Image on each call, and it is not saved into the field.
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

    public String getUrl() {
        return Strings.getOrEmptyUrl(url);
    }

    public UserRate getUserRate() {
        return userRate == null ? new UserRate() : userRate;
    }

    public List<Rate> getRatesScoresStats() {
        return ratesScoresStats == null ? new ArrayList<>() : ratesScoresStats;
    }

    public List<RateStatuses> getRateStatuses() {
        return rateStatuses == null ? new ArrayList<>() : rateStatuses;
    }

    @Override
    public String getScore() {
        return Strings.getOrEmpty(score);
    }

    public String getDescriptionSource() {
        return Strings.getOrEmpty(descriptionSource);
    }

    public List<Publishers> getPublishers() {
        return publishers == null ? new ArrayList<>() : publishers;
    }

    /**
     * franchise exists only in Manga and goes through Strings.getOrEmpty like the other strings.
     */
    public String getFranchise() {
        return Strings.getOrEmpty(franchise);
    }

    // Boolean accessors use the get- prefix rather than Lombok's is- prefix
    public boolean getAnons() {
        return anons;
    }

    public boolean getOngoing() {
        return ongoing;
    }

    public boolean getFavoured() {
        return favoured;
    }
}
