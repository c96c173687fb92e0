/*
 * Stand-in for Google Mobile Ads' ad listener. The stand-in never loads an ad, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
