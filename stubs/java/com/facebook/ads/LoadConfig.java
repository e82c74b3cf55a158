/* Stand-in for the Audience Network SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.facebook.ads;

public class LoadConfig<L extends AdListener> {
    L listener;

    public LoadConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadConfig<L> build() { return this; }
}
