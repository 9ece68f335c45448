// Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt): the sizes the app names.
package com.google.android.gms.ads;

/**
 * These sizes carry no width or height, unlike the library's AdSize.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize WIDE_SKYSCRAPER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize FLUID = new AdSize();
    public static final AdSize SEARCH = new AdSize();
    public static final AdSize zzup = new AdSize();
}
