// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here): places calls to
// other user ids and keeps this client's calls by call id.
package com.sinch.android.rtc.calling;

import java.util.Map;

public interface CallClient {

    void addCallClientListener(CallClientListener listener);

    Call callUser(String userId, Map<String, String> headers);

    Call callUserVideo(String userId, Map<String, String> headers);

    Call getCall(String callId);
}
