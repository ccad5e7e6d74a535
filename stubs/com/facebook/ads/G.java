// Stand-in for the Audience Network ad error (no network); see README.
package com.facebook.ads;

public class G {
    private final int code;
    private final String message;

    public G(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int ___5() {
        return code;
    }

    public String $() {
        return message;
    }
}
