// Stand-in for the Audience Network interstitial listener (no network); see README.
package com.facebook.ads;

public interface InterstitialAdListener {
    /** Displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** Dismissed. */
    void onInterstitialDismissed(Ad ad);

    /** Failed. */
    void onError(Ad ad, AdError error);

    /** Loaded. */
    void onAdLoaded(Ad ad);

    /** Clicked. */
    void onAdClicked(Ad ad);

    /** Impression logged. */
    void onLoggingImpression(Ad ad);
}
