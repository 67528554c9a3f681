package com.welvovio.apps.anilabx3.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.api.shikimori.model.anime.Manga;
import com.welvovio.api.shikimori.model.anime.data.UserRate;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A title as a source site shows it: in a list, or with its details. Fragment arguments take it as a
 * Serializable, an Intent as a Parcelable (the parcel holds it serialized).
 */
@Getter
@Setter
public class Movie implements Serializable, Parcelable {
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return (Movie) in.readSerializable();
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    private Long id;
    private long movieService;
    private String movieId;
    private String movieLink;
    private String title;
    private String additionalTitle;
    private String description;
    private String createdAt;
    private String updatedAt;
    private Info info;
    private int shikimoriId;
    /** Shikimori's title that this one is bound to, with the user's rate; null when there is none. */
    private Anime shikimoriAnime;
    private Manga shikimoriManga;
    /** The source's links to related titles, as HTML. */
    private String related;
    /** The files tab's order: true is ascending. */
    private boolean filesOrder;

    public boolean hasShikimorAnime() {
        return shikimoriAnime != null;
    }

    public boolean hasShikimorManga() {
        return shikimoriManga != null;
    }

    /** The user's rate of the bound title: the anime's, else the manga's. */
    public void setUserRate(UserRate userRate) {
        if (shikimoriAnime != null) {
            shikimoriAnime.setUserRate(userRate);
        } else if (shikimoriManga != null) {
            shikimoriManga.setUserRate(userRate);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
