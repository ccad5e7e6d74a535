// Stand-in for the Audience Network native ad base and its media cache setting (no network); see
// README.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }
}
