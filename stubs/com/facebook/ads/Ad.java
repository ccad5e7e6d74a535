// Stand-in for the Audience Network ad type (no network); see README.
package com.facebook.ads;

/**
 * An ad: what the listeners are told about.
 */
public interface Ad {
}
