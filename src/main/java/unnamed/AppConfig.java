package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;

import java.util.Arrays;

import photoeditor.preweddingphotoeditor.R;

/**
 * Ad unit ids. A screen sets up an ad only when its id is non-empty; these are placeholders that
 * the ad stand-ins accept.
 */
public class AppConfig {
    public static String interstitialAdId = "interstitial-placeholder";
    public static String nativeAdId = "native-placeholder";
    public static String bannerAdId = "banner-placeholder";

    /**
     * Fills the native banner layout from the ad and registers its call-to-action and icon views
     * with the ad.
     */
    public static void populateNativeBannerAd(NativeBannerAd ad, LinearLayout layout, Context context) {
        TextView title = layout.findViewById(R.id.native_ad_title);
        title.setText(ad.getAdvertiserName());
        Button callToAction = layout.findViewById(R.id.native_ad_call_to_action);
        callToAction.setText(ad.getAdCallToAction());
        View icon = layout.findViewById(R.id.native_icon_view);
        ad.registerViewForInteraction(Arrays.asList(callToAction, icon));
    }
}
