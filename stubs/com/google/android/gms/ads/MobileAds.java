/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here: the app's
 * calls run, and no ad is ever fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing, whereas the library starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
