/* Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdImpression() {}
}
