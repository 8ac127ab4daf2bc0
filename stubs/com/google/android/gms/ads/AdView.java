// Stand-in for Google Mobile Ads (not served here): a banner's place in a layout. With no ad
// server, loading a banner only leaves a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and never calls any listener, whereas Google Mobile Ads fetches a banner
     * with it and reports the outcome to the view's AdListener.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "Banner loaded");
    }
}
