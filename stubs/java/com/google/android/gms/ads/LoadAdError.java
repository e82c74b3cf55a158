/* Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) { super(code, message); }
}
