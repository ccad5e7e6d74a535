// Stand-in for the Audience Network interstitial ad: it never reaches a network and loads a blank
// ad at once; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class com1 implements __ {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private com4 listener;
    private boolean loaded;

    public com1(Context context, String placementId) {
    }

    /** Loads: reports loaded on the main thread after this call returns. */
    public void ___4() {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) listener.___9(com1.this);
            }
        });
    }

    public void ___5(com4 listener) {
        this.listener = listener;
    }

    /** Whether a loaded ad waits to be shown. */
    public boolean $() {
        return loaded;
    }

    /** Shows the ad: reports displayed, then dismissed. */
    public void G() {
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.a(com1.this);
                    listener.b(com1.this);
                }
            }
        });
    }
}
