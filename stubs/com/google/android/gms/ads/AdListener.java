/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves. The stand-in
 * InterstitialAd loads no ad, so these callbacks are never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
