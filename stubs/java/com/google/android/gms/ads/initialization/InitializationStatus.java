/* Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
