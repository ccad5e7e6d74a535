// Stand-in for a banner ad service's listener: every callback does nothing unless overridden;
// see README.
package unnamed;

public class AdListenerAdapter {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
