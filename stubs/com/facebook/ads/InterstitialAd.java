// Stand-in for the Audience Network interstitial ad: it never reaches a network and loads a blank
// ad at once; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    /** Loads: reports loaded on the main thread after this call returns. */
    public void loadAd() {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Whether a loaded ad waits to be shown. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the ad: reports displayed, then dismissed. */
    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
