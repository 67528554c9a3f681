package com.welvovio.apps.anilabx3;

/**
 * The build's settings. This build is no beta build.
 */
public final class BuildConfig {

    public static final boolean BETA = false;

    private BuildConfig() {
    }
}
