package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
