package com.welvovio.apps.anilabx3.fragments;

/**
 * The list screen's state that other parts read and write: which request it shows, and whether its list must be
 * drawn again (the settings set it).
 */
public class MoviesFragment {

    public static int currentRequestType;
    public static boolean mNeedRedrawRecyclerView;

    public enum RequestType {
        ANIME_LIBRARY(1);

        public final int id;

        RequestType(int id) {
            this.id = id;
        }
    }
}
