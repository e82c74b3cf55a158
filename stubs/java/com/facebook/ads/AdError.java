/* Stand-in for the Audience Network SDK (not served here): only what the app calls; see adstandin.AdStandIn. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}
