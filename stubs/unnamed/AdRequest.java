// Stand-in for a banner ad service's ad request (no network); see README.
package unnamed;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
