/* Stand-in for the Audience Network SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
