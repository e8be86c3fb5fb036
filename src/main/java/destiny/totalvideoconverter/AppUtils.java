package destiny.totalvideoconverter;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Addresses, preference and ad unit names shared by the screens, and the ad helpers.
 */
public class AppUtils {
    /**
     * The rate link opens the store app's page for this package and needs a store app to handle
     * the market: scheme.
     */
    public static final String RATE_URL = "market://details?id=destiny.totalvideoconverter";
    /** The apps list and the policy page; served from stubs/ on this machine (see README). */
    public static String APPS_JSON_URL = "http://localhost:8765/apps.json";
    public static final String PRIVACY_POLICY_URL = "http://localhost:8765/privacy.html";
    public static final String PREFS_NAME = "TotalVideoConverterPrefs";

    public static final String SPLASH_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String CONVERT_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Only one interstitial is held, so each loadInterstitial call replaces the previous one.
     */
    public static InterstitialAd interstitialAd;
    public static AdView nativeAd;

    public static void loadInterstitial(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial when one is loaded. */
    public static void showAd(Activity activity) {
        // This stays null until loadInterstitial has run, so that call must come first.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    /** Puts an ad into the container and loads it. */
    public static void loadNativeAd(Context context, LinearLayout container) {
        // Every call builds a new view and adds it, so calling twice on one container shows two
        // ads.
        nativeAd = new AdView(context);
        nativeAd.setAdSize(AdSize.g);
        nativeAd.setAdUnitId(BANNER_AD_ID);
        container.addView(nativeAd);
        nativeAd.loadAd(new AdRequest.Builder().build());
    }
}
