// Stand-in for Google Mobile Ads' UnifiedNativeAdView (an ad service, not rebuilt): a view group
// that holds the app's views for each part of a native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private View advertiserView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    /**
     * setMediaView and setNativeAd drop their arguments, whereas the library's view registers the
     * ad for clicks and impressions.
     */
    public void setMediaView(MediaView mediaView) { }
    public void setHeadlineView(View view)     { headlineView = view; }
    public void setBodyView(View view)         { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view)         { iconView = view; }
    public void setPriceView(View view)        { priceView = view; }
    public void setStarRatingView(View view)   { starRatingView = view; }
    public void setStoreView(View view)        { storeView = view; }
    public void setAdvertiserView(View view)   { advertiserView = view; }
    public void setNativeAd(UnifiedNativeAd ad) { }

    public View getHeadlineView()     { return headlineView; }
    public View getBodyView()         { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    public View getIconView()         { return iconView; }
    public View getPriceView()        { return priceView; }
    public View getStarRatingView()   { return starRatingView; }
    public View getStoreView()        { return storeView; }
    public View getAdvertiserView()   { return advertiserView; }
}
