// Stand-in for the Audience Network native banner ad: it never reaches a network and loads a blank
// ad at once; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private View.OnTouchListener touchListener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads: reports loaded on the main thread after this call returns. */
    public void loadAd(MediaCacheFlag mediaCache) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onAdLoaded(NativeBannerAd.this);
            }
        });
    }

    public String getAdvertiserName() {
        return "Stand-in ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** Registers the views whose touches belong to the ad. */
    public void registerViewForInteraction(List<View> views) {
        registeredViews.addAll(views);
        setOnTouchListener(touchListener);
    }

    /** Unregisters every registered view. */
    public void unregisterView() {
        for (View view : registeredViews) view.setOnTouchListener(null);
        registeredViews.clear();
    }

    /** The touch listener of the registered views. */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        for (View view : registeredViews) view.setOnTouchListener(touchListener);
    }
}
