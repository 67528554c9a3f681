package com.welvovio.nigmax.core.items.content.model;

/**
 * Subtitles found beside a video host's links.
 */
public class Subtitles {
}
