// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt). No ad is ever served, so
// every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
