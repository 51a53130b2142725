// Stand-in for the Facebook Audience Network SDK's AdSettings (the SDK is not served here).
package com.facebook.ads;

public class AdSettings {

    // Test ads or live ads: neither is served by the stand-in, so the mode changes nothing.
    public static void setTestMode(boolean testMode) {
    }
}
