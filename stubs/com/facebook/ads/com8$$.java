// Stand-in for the Audience Network media cache setting (no network); see README.
package com.facebook.ads;

public enum com8$$ {
    ALL
}
