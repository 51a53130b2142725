// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here).
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING,
    PROGRESSING,
    ESTABLISHED,
    ENDED
}
