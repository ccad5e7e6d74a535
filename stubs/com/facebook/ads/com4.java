// Stand-in for the Audience Network interstitial listener (no network); see README.
package com.facebook.ads;

public interface com4 {
    /** Displayed. */
    void a(__ ad);

    /** Dismissed. */
    void b(__ ad);

    /** Failed. */
    void ___8(__ ad, G error);

    /** Loaded. */
    void ___9(__ ad);

    /** Clicked. */
    void $(__ ad);

    /** Impression logged. */
    void G(__ ad);
}
