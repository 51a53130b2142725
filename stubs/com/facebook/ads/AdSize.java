// Stand-in for the Facebook Audience Network SDK's AdSize (the SDK is not served here).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
