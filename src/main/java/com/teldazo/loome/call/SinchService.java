package com.teldazo.loome.call;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.video.VideoController;
import com.teldazo.loome.util.SharedPref;

import java.util.Map;

/**
 * Keeps the calling client of the signed-in user running. Its user id is the Firebase uid that
 * BaseActivity stores with SharedPref.setUserName before it binds, so a call placed to a user's uid
 * reaches that user. An incoming call opens the incoming screen in a new task.
 */
public class SinchService extends Service {

    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;

    @Override
    public void onCreate() {
        super.onCreate();
        start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        if (mSinchClient != null) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }

    /**
     * Starts the client for the stored uid. A client already running for another uid (a different
     * user signed in since) is terminated first.
     */
    private void start() {
        String userName = SharedPref.getInstance(this).getUserName();
        if (mSinchClient != null) {
            if (mSinchClient.getLocalUserId().equals(userName)) {
                return;
            }
            mSinchClient.terminate();
        }
        mSinchClient = Sinch.getSinchClientBuilder().context(this).userId(userName).build();
        mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
        mSinchClient.start();
    }

    public class SinchServiceInterface extends Binder {

        public void retryStartAfterPermissionGranted() {
            start();
        }

        public Call callUserAudio(String userId, Map<String, String> headers) {
            return mSinchClient.getCallClient().callUser(userId, headers);
        }

        public Call callUserVideo(String userId, Map<String, String> headers) {
            return mSinchClient.getCallClient().callUserVideo(userId, headers);
        }

        /**
         * Null when this client has no call with that id.
         */
        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }

        public AudioController getAudioController() {
            return mSinchClient.getAudioController();
        }

        public VideoController getVideoController() {
            return mSinchClient.getVideoController();
        }
    }

    /**
     * The caller's name and picture come from the call headers placeCall sets ("first_name", "pic").
     */
    private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Intent intent;
            if (call.getDetails().isVideoOffered()) {
                intent = new Intent(SinchService.this, VideoCallIncoming.class);
            } else {
                intent = new Intent(SinchService.this, AudioCallIncomingActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALL_ID", call.getCallId());
            intent.putExtra("first_name", call.getHeaders().get("first_name"));
            intent.putExtra("pic", call.getHeaders().get("pic"));
            startActivity(intent);
        }
    }
}
