package com.welvovio.api.desu.model.pages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents information about the list of serial pages
 */
@SuppressWarnings("unused")
public final class Pages {

    @SerializedName("list")
    private List<Image> images;

    public final List<Image> getImages() {
        // A null list yields a fresh empty list on every call, so images added to that result are
        // not stored.
        return images == null ? new ArrayList<>() : images;
    }
    public final void setImages(List<Image> images) {
        this.images = images;
    }

}
