// Stand-in for Google Mobile Ads, an ad service that is not served here and is not rebuilt: a
// request for an ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The device ID is ignored here, unlike in Google Mobile Ads, where it marks that device
         * to receive test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
