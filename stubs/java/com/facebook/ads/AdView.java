/* Stand-in for the Audience Network SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

import adstandin.AdStandIn;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        AdStandIn.banner(this, size.heightDp);
    }

    public LoadConfig<AdListener> buildLoadAdConfig() { return new LoadConfig<>(); }

    public void loadAd(LoadConfig<AdListener> config) {
        AdListener listener = config.listener;
        AdStandIn.load(getContext(), () -> { if (!destroyed) { listener.onAdLoaded(this); listener.onLoggingImpression(this); } },
                () -> { if (!destroyed) listener.onError(this, new AdError("No network for " + placementId)); });
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() { destroyed = true; }
}
