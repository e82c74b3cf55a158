package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}

    public void onAdShowedFullScreenContent() {}
}
