// Stand-in for the Google Mobile Ads (AdMob) AdRequest (play-services-ads is not served here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        // Test devices only matter to a real ad server.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
