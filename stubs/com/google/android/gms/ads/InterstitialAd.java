// Stand-in for the Google Mobile Ads SDK's interstitial, under the SDK's obfuscated names:
// a() tells whether an ad is loaded, b() shows it. There is no ad service, so none ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Skips the SDK's unit-ID-set check.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
