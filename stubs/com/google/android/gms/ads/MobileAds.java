package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it lets the
 * app's calls run and shows no ad.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        // no ad service to connect to
    }
}
