// Stand-in for the Audience Network native ad listener (no network); see README.
package com.facebook.ads;

public interface NativeAdListener {
    /** Media downloaded. */
    void onMediaDownloaded(Ad ad);

    /** Failed. */
    void onError(Ad ad, AdError error);

    /** Loaded. */
    void onAdLoaded(Ad ad);

    /** Clicked. */
    void onAdClicked(Ad ad);

    /** Impression logged. */
    void onLoggingImpression(Ad ad);
}
