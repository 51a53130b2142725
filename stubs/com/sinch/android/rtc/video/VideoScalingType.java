// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here).
package com.sinch.android.rtc.video;

public enum VideoScalingType {
    ASPECT_FILL
}
