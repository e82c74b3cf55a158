package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
public interface InitializationStatus {
}
