package com.welvovio.apps.anilabx3.managers;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: the Glide compiler generates GlideApp from it.
 */
@GlideModule
public final class AppImageModule extends AppGlideModule {
}
