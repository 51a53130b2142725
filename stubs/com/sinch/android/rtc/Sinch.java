// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). Clients started in
// one process reach each other through SinchClient; there is no network and no media.
package com.sinch.android.rtc;

public class Sinch {

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
