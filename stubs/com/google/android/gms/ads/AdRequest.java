package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request, an ad service that is not rebuilt here: it
 * carries nothing.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
