/*
 * Runs the screen for a call that is in progress or being answered. Once BaseActivity connects to
 * SinchService, it answers the call named by the CALL_ID extra and attaches sinchCallListener to
 * it, at most once. A Timer started in onStart and stopped in onStop ticks every 500 ms and
 * refreshes the duration label on the UI thread from mCallStart. The mute and speaker buttons
 * toggle flags that set both their colours and the service's audio controller. Hanging up locally,
 * or the remote end ending the call, goes through endCall, which leaves the screen.
 */
package com.teldazo.loome.call;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoCallListener;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioCallActivity extends BaseActivity implements View.OnClickListener {

    TextView mute;
    TextView speaker;
    TextView hangup;
    TextView advisorName;
    TextView callDuration;
    CircleImageView profileImage;
    AudioPlayer mAudioPlayer;
    String TAG = getClass().getSimpleName();
    /**
     * Bundle keys for the values written in onSaveInstanceState.
     */
    final String CALL_START_TIME = "callStartTime";
    final String ADDED_LISTENER = "addedListener";
    private String mCallId = "";
    /**
     * Milliseconds since the epoch at which timing starts; while it is 0 the duration label is
     * left unchanged.
     */
    private long mCallStart = 0;
    /**
     * Guards onServiceConnected so that a second connection neither answers the call again nor
     * adds a second listener.
     */
    private boolean mAddedListener = false;
    private long mCallTotalTime = 0;
    private boolean isMute = false;
    private boolean isSpeakerActive = false;
    private String callRequestedName = "";

    private UpdateCallDurationTask updateCallDurationTask;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);


        mute = findViewById(R.id.mute);
        speaker = findViewById(R.id.speaker);
        hangup = findViewById(R.id.hangup);
        advisorName = findViewById(R.id.advisorName);
        profileImage = findViewById(R.id.profileImage);
        callDuration = findViewById(R.id.callDuration);


        // Placeholder image, replaced below when a pic extra is present.
        Picasso.get().load(R.drawable.dummy_user).into(profileImage);
        mAudioPlayer = new AudioPlayer(this);
        mute.setOnClickListener(this);
        speaker.setOnClickListener(this);
        hangup.setOnClickListener(this);


        Intent intent = getIntent();
        mCallId = intent.getStringExtra("CALL_ID");

        if (intent.hasExtra("first_name")) {
            advisorName.setText(intent.getStringExtra("first_name"));
        }

        if (intent.hasExtra("pic")) {
            Picasso.get().load(intent.getStringExtra("pic")).into(profileImage);
        }


        // Only a fresh start sets the start time; after recreation the value comes back through
        // onRestoreInstanceState, so the shown duration keeps counting from the first start.
        if (savedInstanceState == null) {
            mCallStart = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute:
                // Each tap flips the flag, repaints the button to match, and then tells the bound
                // service's audio controller, so the button and the audio state stay in step.
                isMute = !isMute;
                changeButtonColor(mute, isMute);
                if (isMute) {
                    mSinchServiceInterface.getAudioController().mute();
                } else {
                    mSinchServiceInterface.getAudioController().unmute();
                }
                break;
            case R.id.speaker:
                isSpeakerActive = !isSpeakerActive;
                changeButtonColor(speaker, isSpeakerActive);
                if (isSpeakerActive) {
                    mSinchServiceInterface.getAudioController().enableSpeaker();
                } else {
                    mSinchServiceInterface.getAudioController().disableSpeaker();
                }
                break;
            case R.id.hangup:
                endCall();
                break;
        }
    }

    private void endCall() {
        // Stopping the tone and hanging up share one try, so a failure here, such as a null from
        // getCall, is only logged and the screen still closes.
        try {
            mAudioPlayer.stopProgressTone();
            mSinchServiceInterface.getCall(mCallId).hangup();
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        // When this activity is alone in its task, finishing would leave nothing behind it, so
        // MainActivity is started in a cleared, new task instead.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(CALL_START_TIME, mCallStart);
        savedInstanceState.putBoolean(ADDED_LISTENER, mAddedListener);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCallStart = savedInstanceState.getLong(CALL_START_TIME);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back is disabled during a call
    }

    @Override
    protected void onStop() {
        // The task and the Timer are both cancelled here and created again in onStart, so no ticks
        // update the views while the screen is not visible.
        updateCallDurationTask.cancel();
        mTimer.cancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy unbinds the service, while the interface
        // can still be reached; a null interface or an unknown call skips the removal.
        Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.removeCallListener(sinchCallListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTimer = new Timer();
        updateCallDurationTask = new UpdateCallDurationTask(this);
        // The first tick runs immediately, then one follows every 500 ms.
        mTimer.schedule(updateCallDurationTask, 0, 500);
        updateUI();
    }

    /**
     * A TimerTask runs on the Timer's background thread, so each tick posts updateCallDuration to
     * the UI thread, where the TextView may be changed.
     */
    class UpdateCallDurationTask extends TimerTask {

        AppCompatActivity activity;

        UpdateCallDurationTask(AppCompatActivity activity) {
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

    private void updateUI() {
        // Before the service connects the interface is null, so a call from onStart returns here;
        // onServiceConnected calls this again after connecting.
        if (mSinchServiceInterface == null) {
            return; // early
        }

        getSinchServiceInterface().getCall(mCallId);
    }

    private void updateCallDuration() {
        if (mCallStart > 0) {
            long timespan = System.currentTimeMillis() - mCallStart;
            callDuration.setText(formatTimespan(timespan));
        }
    }

    /**
     * Splits the span into whole minutes and leftover seconds, both zero-padded, with minutes not
     * capped at 60. For example, 125,000 ms gives 125 s, or 2 min 5 s, shown as 02:05; 3,725,000
     * ms shows as 62:05. As a side effect, the minute count is stored in mCallTotalTime.
     */
    private String formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        mCallTotalTime = minutes;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onServiceConnected() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        // If no call matches the ID, the screen logs the problem and closes.
        if (call != null) {
            if (!mAddedListener) {
                // This screen answers the call, and only after the service connection is up;
                // AudioCallIncomingActivity.acceptCall only starts it with the CALL_ID.
                call.answer();
                call.addCallListener(sinchCallListener);
                mAddedListener = true;
            }
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }
        updateUI();
    }

    /**
     * Active shows the purple circle with colorPrimaryDark text; inactive shows the grey circle
     * with the divider colour.
     */
    private void changeButtonColor(TextView view, boolean active) {
        if (active) {
            view.setBackgroundResource(R.drawable.circle_purple);
            view.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else {
            view.setBackgroundResource(R.drawable.circle_grey);
            view.setTextColor(ContextCompat.getColor(this, R.color.dividerColor));
        }
    }

    VideoCallListener sinchCallListener = new VideoCallListener() {

        @Override
        public void onCallProgressing(Call call) {
            Log.e(TAG, "Call progressing");
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.e(TAG, "Call established");

            // Timing restarts when the call connects, so the label measures connected time rather
            // than time since this screen opened.
            isCallEstablished = true;
            mAudioPlayer.stopProgressTone();
            // While connected, the volume keys control the voice-call stream; onCallEnded restores
            // the default.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            //Start the timer
            mCallStart = System.currentTimeMillis();

            // callerId takes the user_id header only when the call carries a non-empty header map.
            Map<String, String> headers = call.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
            }


            Log.e(TAG, "Call offered video: " + call.getDetails().isVideoOffered());
        }

        @Override
        public void onCallEnded(Call call) {
            String cause = call.getDetails().getEndCause().name();
            Log.e(TAG, "Call ended. Reason: " + cause);
            mAudioPlayer.stopProgressTone();
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            Map<String, String> headers = call.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
            }
            // A call ended from either side leaves through endCall, which again stops the tone and
            // hangs up inside its try.
            endCall();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }

        @Override
        public void onVideoTrackAdded(Call call) {
            Log.e(TAG, "Video track added");
            Map<String, String> headers = call.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                callerId = headers.get("user_id");
            }
        }

        @Override
        public void onVideoTrackPaused(Call call) {
        }

        @Override
        public void onVideoTrackResumed(Call call) {
        }
    };

    /**
     * Whole seconds since mCallStart, truncated and returned as a string; 90,900 ms gives "90".
     */
    private String getTotalSecondsForCall() {
        long totalSeconds = (System.currentTimeMillis() - mCallStart) / 1000;
        Log.e(TAG, "Total seconds " + totalSeconds);
        return totalSeconds + "";
    }

    /**
     * Filled from the call's user_id header in the listener callbacks.
     */
    String callerId = "";
    String otherUserId = "";
    String requestId = "";
    /**
     * Set to true in onCallEstablished.
     */
    boolean isCallEstablished = false;
}
