// Stand-in for Google Mobile Ads (not served here): a full-screen ad. With no ad server, a load
// answers onAdLoaded later on the main thread, and show() only leaves a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Calls no listener methods, unlike the real ad, which reports onAdOpened and onAdClosed
     * around its display.
     */
    public void show() {
        Log.d("InterstitialAd", "Interstitial shown: " + adUnitId);
    }
}
