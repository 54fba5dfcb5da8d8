/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the listener that an
 * interstitial reports to. See InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
