// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (the SDK is not served here).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    // The stand-in has nothing to set up.
    public static void initialize(Context context) {
    }
}
