package com.zallato.modules;

/**
 * Application-wide Glide module of the app.
 */
public class AppStreamGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
