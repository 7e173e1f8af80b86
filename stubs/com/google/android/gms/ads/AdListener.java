/*
 * Stand-in for the Google Mobile Ads listener, which no registry here serves. The stand-in ad
 * never loads, so it never closes and this callback is not called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
