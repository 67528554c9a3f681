package com.welvovio.nigmax.core.items.anime;

/**
 * A titled entry of an anime, ordered by simpleItemComparatorByNature.
 */
public class BaseSimpleItem {
    public String title = "";
}
