// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). Runs on the main
// looper.
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
