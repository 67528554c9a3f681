package com.welvovio.api.anime365.model;

/**
 * The episode that an Anime365 episode call gives. The app reads only whether the call gave an error.
 */
public final class WatchData {
}
