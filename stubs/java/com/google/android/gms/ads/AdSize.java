/* Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(50);
    final int heightDp;

    AdSize(int heightDp) { this.heightDp = heightDp; }
}
