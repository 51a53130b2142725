// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here): one side of a call
// between two SinchClients of this process. The other side is its peer, once the callee was reached.
// Each change of state is told to the listeners on the main looper.
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.video.VideoCallListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SinchCall implements Call, CallDetails {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String callId;
    private final Map<String, String> headers;
    private final boolean videoOffered;
    private final boolean outgoing;
    private final List<CallListener> listeners = new ArrayList<>();
    private CallState state = CallState.INITIATING;
    private CallEndCause endCause = CallEndCause.NONE;
    SinchCall peer;

    SinchCall(String callId, Map<String, String> headers, boolean videoOffered, boolean outgoing) {
        this.callId = callId;
        this.headers = headers;
        this.videoOffered = videoOffered;
        this.outgoing = outgoing;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public CallDetails getDetails() {
        return this;
    }

    @Override
    public CallState getState() {
        return state;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isVideoOffered() {
        return videoOffered;
    }

    @Override
    public CallEndCause getEndCause() {
        return endCause;
    }

    /**
     * Only the callee answers, and only a call that is still ringing; otherwise this does nothing.
     */
    @Override
    public void answer() {
        if (outgoing || state == CallState.ESTABLISHED || state == CallState.ENDED) {
            return;
        }
        establish();
        peer.establish();
    }

    /**
     * Ends both sides: HUNG_UP once established, before that CANCELED from the caller and DENIED
     * from the callee. An ended call stays ended.
     */
    @Override
    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        CallEndCause cause = state == CallState.ESTABLISHED ? CallEndCause.HUNG_UP
                : outgoing ? CallEndCause.CANCELED : CallEndCause.DENIED;
        end(cause);
        if (peer != null) {
            peer.end(cause);
        }
    }

    @Override
    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    void progress() {
        state = CallState.PROGRESSING;
        raise(listener -> listener.onCallProgressing(this));
    }

    void establish() {
        state = CallState.ESTABLISHED;
        raise(listener -> listener.onCallEstablished(this));
        if (videoOffered) {
            raise(listener -> {
                if (listener instanceof VideoCallListener) {
                    ((VideoCallListener) listener).onVideoTrackAdded(this);
                }
            });
        }
    }

    void end(CallEndCause cause) {
        state = CallState.ENDED;
        endCause = cause;
        raise(listener -> listener.onCallEnded(this));
    }

    private void raise(final Event event) {
        handler.post(() -> {
            for (CallListener listener : new ArrayList<>(listeners)) {
                event.raise(listener);
            }
        });
    }

    private interface Event {
        void raise(CallListener listener);
    }
}
