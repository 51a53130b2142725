// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). NONE while the call
// has not ended.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE,
    DENIED,
    NO_ANSWER,
    HUNG_UP,
    CANCELED
}
