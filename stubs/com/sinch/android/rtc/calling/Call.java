// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here): one side of a call
// between two clients started in this process.
package com.sinch.android.rtc.calling;

import java.util.Map;

public interface Call {

    String getCallId();

    CallDetails getDetails();

    CallState getState();

    Map<String, String> getHeaders();

    void answer();

    void hangup();

    void addCallListener(CallListener listener);

    void removeCallListener(CallListener listener);
}
