/*
 * Answers an incoming video call from the Sinch client and shows the caller's name, picture, both
 * video feeds and a running call timer. onCreate reads the intent extras and registers a
 * headset-plug receiver. onServiceConnected looks up the call by its id, attaches the call
 * listener once and answers. The listener callbacks then drive the progress tone, speaker routing,
 * video view attachment and hang-up. onStart and onStop start and stop a 500 ms timer that
 * refreshes the elapsed time, and they also attach or detach the video views, with the flag
 * mVideoViewsAdded keeping attachment to a single copy.
 */
package com.teldazo.loome.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;
import com.sinch.android.rtc.video.VideoScalingType;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCallRecieved extends BaseActivity implements View.OnClickListener {
    String TAG = this.getClass().getSimpleName();

    private String mCallId = "";
    private String callRequestedName = "";
    private boolean isMute = false;
    private boolean isHeadphoneConnected = false;

    ImageView profileImage;
    TextView advisorName,mute,hangup,rotateCamera,timeTxt;
    private String callerId = "";
    private String otherUserId = "";
    private String requestId = "";


    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private DurationTask mDurationTask;

    /**
     * True while both video views are attached. addVideoViews returns early while it is set, so
     * repeated track or state events never add a view twice. removeVideoViews clears it.
     */
    private boolean mVideoViewsAdded = false;

    RelativeLayout remoteVideo;
    MaterialCardView localVideo;
    boolean isCallEstablished = false;

    /**
     * Bundle keys written in onSaveInstanceState.
     */
    final String CALL_START_TIME = "callStartTime";
    final String ADDED_LISTENER = "addedListener";

    /**
     * Epoch milliseconds from which the timer counts. While it is 0, updateCallDuration leaves the
     * time text unchanged.
     */
    long mCallStart = 0;
    private boolean mAddedListener = false;
    /**
     * Whole minutes of the last formatted duration, set as a side effect of formatTimespan.
     */
    private long mCallTotalTime = 0;

    /**
     * Added to the call in onServiceConnected and removed in onDestroy.
     */
    VideoCallListener sinchCallListener = new VideoCallListener() {
        @Override
        public void onVideoTrackAdded(com.sinch.android.rtc.calling.Call call) {
            Log.e(TAG,"Video track added");
            // Media is now flowing, so the ringback-style progress tone is stopped.
            mAudioPlayer.stopProgressTone();
            Map<String, String> headers = call.getHeaders();
            // callerId is overwritten only when headers exist. It can still become null if the
            // "user_id" key is absent, because Map.get returns null.
            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
            }
            addVideoViews();
        }

        @Override
        public void onVideoTrackPaused(com.sinch.android.rtc.calling.Call call) {

        }

        @Override
        public void onVideoTrackResumed(com.sinch.android.rtc.calling.Call call) {

        }

        @Override
        public void onCallProgressing(com.sinch.android.rtc.calling.Call call) {
            Log.e(TAG,"Call progressing");
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onCallEstablished(com.sinch.android.rtc.calling.Call call) {
            Log.e(TAG,"Call established");
            isCallEstablished = true;

            mAudioPlayer.stopProgressTone();

            // While the call is live, the hardware volume keys adjust the voice-call stream.
            // onCallEnded resets this to the default stream.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            AudioController audioController =VideoCallRecieved.this.mSinchServiceInterface.getAudioController();

            // Sound goes to the loudspeaker only when the headset receiver has not reported a
            // wired headset.
            if(isHeadphoneConnected == false){
                audioController.enableSpeaker();
            }


            // The timer restarts here, so the shown duration counts from connection rather than
            // from when the screen opened.
            mCallStart = System.currentTimeMillis();

            Map<String, String> headers = call.getHeaders();

            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
                // Views are attached here only when headers are present. Otherwise they come from
                // onVideoTrackAdded or updateUI.
                addVideoViews();
            }
            Log.e(TAG,"Call offered video: " + call.getDetails().isVideoOffered());
        }

        @Override
        public void onCallEnded(com.sinch.android.rtc.calling.Call call) {
            String cause = call.getDetails().getEndCause().name();
            Log.e(TAG,"Call ended. Reason: " + cause);
            mAudioPlayer.stopProgressTone();
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

            Map<String, String> headers = call.getHeaders();

            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
            }

            // endCall hangs up inside a try, so calling it on an already ended call only logs, and
            // then it leaves the screen.
            endCall();

        }

        @Override
        public void onShouldSendPushNotification(com.sinch.android.rtc.calling.Call call, List<PushPair> list) {

        }
    };


    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the current plug
     * state. A "state" of 0 means unplugged and 1 means plugged. The default -1 and any other
     * value change nothing.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 0:
                        isHeadphoneConnected = false;
                        VideoCallRecieved.this.mSinchServiceInterface.getAudioController().enableSpeaker();
                        break;
                    case 1:
                        isHeadphoneConnected = true;
                        VideoCallRecieved.this.mSinchServiceInterface.getAudioController().disableSpeaker();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_recieved);


        keepScreenOn();

        profileImage = findViewById(R.id.profileImage);
        advisorName = findViewById(R.id.advisorName);
        // A placeholder picture is shown first and is replaced when a "pic" extra is present.
        Picasso.get().load(R.drawable.dummy_image_potrait).into(profileImage);

        Intent intent = getIntent();
        // The name from "call_requested_name" is overridden by "first_name" when that extra
        // exists.
        advisorName.setText(intent.getStringExtra("call_requested_name"));

        mute = findViewById(R.id.mute);
        hangup = findViewById(R.id.hangup);
        rotateCamera = findViewById(R.id.rotateCamera);
        timeTxt = findViewById(R.id.timeTxt);
        localVideo = findViewById(R.id.localVideo);
        remoteVideo = findViewById(R.id.remoteVideo);

        mute.setOnClickListener(this);
        hangup.setOnClickListener(this);
        rotateCamera.setOnClickListener(this);

        // Every later call lookup uses this id. If it is missing or unknown, onServiceConnected
        // finishes the screen.
        mCallId = intent.getStringExtra("CALL_ID");

        if (intent.hasExtra("first_name")) {
            advisorName.setText(intent.getStringExtra("first_name"));
        }

        if (intent.hasExtra("pic")) {
            Picasso.get().load(intent.getStringExtra("pic")).into(profileImage);
        }

        mAudioPlayer = new AudioPlayer(this);

        // On a fresh start the timer begins now. A recreated screen gets its saved start time in
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            mCallStart = System.currentTimeMillis();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver,filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // The service may never have connected, so it is null-checked before the listener is
        // detached. This stops callbacks from reaching a destroyed screen.
        Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.removeCallListener(sinchCallListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the call is left through hangup.
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mute:
                // The button colour mirrors the toggled state, and the audio controller is
                // switched to match.
                isMute = !isMute;
                changeButtonColor(mute, isMute);
                if (isMute) {
                    mSinchServiceInterface.getAudioController().mute();
                } else {
                    mSinchServiceInterface.getAudioController().unmute();
                }
                break;
            case R.id.hangup:
                endCall();
                break;
            case R.id.rotateCamera:
                mSinchServiceInterface.getVideoController().toggleCaptureDevicePosition();
        }
    }

    /**
     * Active shows the purple circle with the dark primary text colour. Inactive shows the grey
     * circle with the divider colour.
     */
    private void changeButtonColor(TextView txt, boolean active) {
        if (active) {
            txt.setBackgroundResource(R.drawable.circle_purple);
            txt.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        } else {
            txt.setBackgroundResource(R.drawable.circle_grey);
            txt.setTextColor(ContextCompat.getColor(this,R.color.dividerColor));
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Runs once the base activity has bound the service. answer is called on every connection,
        // even when the listener is already attached.
        Call call = mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            // Guards against adding the same listener twice when the service reconnects. A
            // recreated screen adds its own listener, as the old one was removed at its destroy.
            if(!mAddedListener){
                call.addCallListener(sinchCallListener);
                mAddedListener = true;
            }
            call.answer();
        } else {
            Log.e(TAG,"Started with invalid callId, aborting.");
            finish();
        }
        updateUI();
    }

    /**
     * Worked example: 125400 ms gives 125 s, which is 2 min 5 s and displays "02:05". Minutes are
     * not capped at 59, so 3725000 ms displays "62:05".
     */
    private String formatTimespan(Long time) {
        long timeInSeconds = time / 1000;
        long minutes = timeInSeconds / 60;
        long seconds = timeInSeconds % 60;
        mCallTotalTime = minutes;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);

    }


    private void updateCallDuration() {
        if (mCallStart > 0) {
            long callDuration = System.currentTimeMillis() - mCallStart;
            timeTxt.setText(formatTimespan(callDuration));
        }
    }

    private void updateUI() {
        if (mSinchServiceInterface == null) {
            return;
        }

        Call call = mSinchServiceInterface.getCall(mCallId);
        // Views are attached only for calls that are progressing or established, not for ended or
        // initiating ones.
        if (call != null && (call.getState() == CallState.ESTABLISHED || call.getState() == CallState.PROGRESSING)) {
            addVideoViews();
        }
    }

    private void addVideoViews() {
        if (mVideoViewsAdded || mSinchServiceInterface == null) {
            return;
        }

        final VideoController vc = mSinchServiceInterface.getVideoController();
        if (vc == null) {
            return;
        }

        // The flag is set before the views are added, so a reentrant call returns early.
        mVideoViewsAdded = true;

        // The local preview sits inside the card, and tapping it switches cameras just like the
        // rotate button.
        localVideo.addView(vc.getLocalView());

        localVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vc.toggleCaptureDevicePosition();
            }
        });

        remoteVideo.addView(vc.getRemoteView());

        // ASPECT_FILL scales the video to fill its view, cropping the overflow rather than
        // letterboxing.
        vc.setResizeBehaviour(VideoScalingType.ASPECT_FILL);
    }

    /**
     * Detaching the views in onStop lets onStart's updateUI attach them again. Resetting the flag
     * is what makes that re-attachment possible.
     */
    private void removeVideoViews() {
        if (mSinchServiceInterface == null) {
            return;
        }
        VideoController vc = mSinchServiceInterface.getVideoController();
        if (vc == null) {
            return;
        }
        remoteVideo.removeView(vc.getRemoteView());
        localVideo.removeView(vc.getLocalView());
        mVideoViewsAdded = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The try keeps a failed cancel from skipping removeVideoViews.
        try {
            if (mDurationTask != null) {
                mDurationTask.cancel();
            }
            mTimer.cancel();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        removeVideoViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh Timer and task are built on each start because a cancelled Timer or TimerTask
        // cannot be scheduled again. A period of 500 ms keeps the seconds display from lagging by
        // a full second.
        mDurationTask = new DurationTask(this);
        mTimer = new Timer();
        mTimer.schedule(mDurationTask, 0, 500);
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(CALL_START_TIME, mCallStart);
        outState.putBoolean(ADDED_LISTENER, mAddedListener);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the start time that onCreate skipped setting, so the timer continues rather
        // than restarting.
        mCallStart = savedInstanceState.getLong(CALL_START_TIME);
    }

    private void endCall() {
        try {
            mAudioPlayer.stopProgressTone();
            // If getCall returns null or the service is unset, the exception is logged and the
            // screen still exits.
            mSinchServiceInterface.getCall(mCallId).hangup();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }


        // When this screen is the only one in its task, MainActivity is started with CLEAR_TASK,
        // which replaces the task. Otherwise finishing returns to the previous screen.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            VideoCallRecieved.this.startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * run executes on the Timer's background thread, so the update is posted to the UI thread,
     * where views may be touched.
     */
    class DurationTask extends TimerTask {

        AppCompatActivity activity;

        DurationTask(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }
}
