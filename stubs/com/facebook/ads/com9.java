// Stand-in for the Audience Network native ad listener (no network); see README.
package com.facebook.ads;

public interface com9 {
    /** Media downloaded. */
    void a(__ ad);

    /** Failed. */
    void ___8(__ ad, G error);

    /** Loaded. */
    void ___9(__ ad);

    /** Clicked. */
    void $(__ ad);

    /** Impression logged. */
    void G(__ ad);
}
