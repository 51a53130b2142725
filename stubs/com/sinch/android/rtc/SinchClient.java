// Stand-in for the Sinch Android SDK (legacy 3.x calling API; not served here). A started client is
// listed under its user id in this process, and a call reaches the client listed under the callee's
// id: that list is the whole "server". Call events are posted on the main looper. The audio
// controller sets the device's AudioManager; the video controller has plain Views and no camera.
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.video.VideoController;
import com.sinch.android.rtc.video.VideoScalingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SinchClient {

    private static final Map<String, SinchClient> STARTED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String userId;
    private final Map<String, SinchCall> calls = new HashMap<>();
    private final List<CallClientListener> callClientListeners = new ArrayList<>();
    private final AudioController audioController;
    private final VideoController videoController;

    SinchClient(Context context, String userId) {
        this.userId = userId;
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioController = new AudioController() {
            @Override
            public void mute() {
                audioManager.setMicrophoneMute(true);
            }

            @Override
            public void unmute() {
                audioManager.setMicrophoneMute(false);
            }

            @Override
            public void enableSpeaker() {
                audioManager.setSpeakerphoneOn(true);
            }

            @Override
            public void disableSpeaker() {
                audioManager.setSpeakerphoneOn(false);
            }
        };
        final View localView = new View(context);
        final View remoteView = new View(context);
        videoController = new VideoController() {
            @Override
            public View getLocalView() {
                return localView;
            }

            @Override
            public View getRemoteView() {
                return remoteView;
            }

            @Override
            public void toggleCaptureDevicePosition() {
                // No camera here, so there is nothing to switch.
            }

            @Override
            public void setResizeBehaviour(VideoScalingType type) {
                // No video frames here, so there is nothing to scale.
            }
        };
    }

    public void start() {
        STARTED.put(userId, this);
    }

    public void terminate() {
        if (STARTED.get(userId) == this) {
            STARTED.remove(userId);
        }
    }

    public String getLocalUserId() {
        return userId;
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    private final CallClient callClient = new CallClient() {
        @Override
        public void addCallClientListener(CallClientListener listener) {
            callClientListeners.add(listener);
        }

        @Override
        public Call callUser(String userId, Map<String, String> headers) {
            return call(userId, headers, false);
        }

        @Override
        public Call callUserVideo(String userId, Map<String, String> headers) {
            return call(userId, headers, true);
        }

        @Override
        public Call getCall(String callId) {
            return calls.get(callId);
        }
    };

    /**
     * The caller's call is returned at once. The callee is reached on the main looper: its client
     * gets the incoming call, with the same id and headers, and the caller's call goes on to
     * PROGRESSING. With no client started for the callee, the caller's call ends with NO_ANSWER.
     */
    private Call call(final String remoteUserId, Map<String, String> headers, final boolean videoOffered) {
        final Map<String, String> callHeaders = new HashMap<>(headers);
        final SinchCall outgoing = new SinchCall(UUID.randomUUID().toString(), callHeaders, videoOffered, true);
        calls.put(outgoing.getCallId(), outgoing);
        handler.post(() -> {
            if (outgoing.getState() == CallState.ENDED) {
                return;
            }
            SinchClient callee = STARTED.get(remoteUserId);
            if (callee == null) {
                outgoing.end(CallEndCause.NO_ANSWER);
                return;
            }
            SinchCall incoming = new SinchCall(outgoing.getCallId(), callHeaders, videoOffered, false);
            incoming.peer = outgoing;
            outgoing.peer = incoming;
            callee.calls.put(incoming.getCallId(), incoming);
            for (CallClientListener listener : new ArrayList<>(callee.callClientListeners)) {
                listener.onIncomingCall(callee.callClient, incoming);
            }
            outgoing.progress();
        });
        return outgoing;
    }
}
