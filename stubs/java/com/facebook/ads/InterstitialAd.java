/* Stand-in for the Audience Network SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.facebook.ads;

import android.content.Context;

import adstandin.AdStandIn;

/**
 * Unlike Audience Network, any load succeeds while online, and show() opens a plain dialog.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfig<InterstitialAdListener> buildLoadAdConfig() { return new LoadConfig<>(); }

    public void loadAd(LoadConfig<InterstitialAdListener> config) {
        listener = config.listener;
        AdStandIn.load(context, () -> listener.onAdLoaded(this),
                () -> listener.onError(this, new AdError("No network for " + placementId)));
    }

    public void show() {
        AdStandIn.show(context, () -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
    }
}
