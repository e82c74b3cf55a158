/* Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

import adstandin.AdStandIn;

public class AdView extends TextView {
    private AdListener listener = new AdListener() {};
    private String adUnitId;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { AdStandIn.banner(this, size.heightDp); }

    public void setAdUnitId(String id) { adUnitId = id; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Unlike AdMob, loadAd requests nothing and succeeds whenever the device is online.
     */
    public void loadAd(AdRequest request) {
        AdStandIn.load(getContext(), () -> { listener.onAdLoaded(); listener.onAdImpression(); },
                () -> listener.onAdFailedToLoad(new LoadAdError(2, "No network for " + adUnitId)));
    }
}
