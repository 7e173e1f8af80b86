/*
 * Stand-in for the Google Mobile Ads interstitial, which no registry here serves. An ad service is
 * not rebuilt: this takes the requests and always answers that no ad is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The request is taken; no ad is fetched. */
    public void loadAd(AdRequest request) {
    }

    /** The stand-in never loads or closes an ad, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show, since no ad is ever loaded. */
    public void show() {
    }
}
