/*
 * Shows the outgoing video call screen for the call named by the "CALL_ID" extra, with a
 * placeholder picture or the passed-in picture and name. After the base activity's service
 * interface connects, the code looks the call up and attaches a listener. The listener plays a
 * progress tone while the call rings, stops it when the call is established or ends, and on
 * establishment hands off to VideoCallRecieved. The hang-up button ends the call if it can be
 * found, then closes the screen.
 */
package com.teldazo.loome.call;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.video.VideoCallListener;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.R;

import java.util.List;

public class VideoCallActivity extends BaseActivity {

    String TAG = getClass().getSimpleName();
    ImageView profileImage;
    TextView advisorName,hangup;
    AudioPlayer mAudioPlayer;

    /**
     * Set from the "CALL_ID" extra in onCreate, so it is null if that extra is absent. The click
     * handler, the service callback and callAccepted all look the call up by it.
     */
    private String mCallId = "";
    /**
     * Keeps the listener from being added twice if onServiceConnected runs more than once for this
     * activity.
     */
    private boolean mAddedListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        keepScreenOn();

        profileImage = findViewById(R.id.profileImage);
        advisorName = findViewById(R.id.advisorName);
        hangup = findViewById(R.id.hangup);

        // The placeholder is loaded first so the view has an image when there is no "pic" extra; a
        // later load into the same view replaces it.
        Picasso.get().load(R.drawable.dummy_user).into(profileImage);
        Intent intent = getIntent();

        if (intent.hasExtra("pic"))
            Picasso.get().load(intent.getStringExtra("pic")).into(profileImage);

        if (intent.hasExtra("first_name"))
            advisorName.setText(intent.getStringExtra("first_name"));

        mCallId = intent.getStringExtra("CALL_ID");
        mAudioPlayer = new AudioPlayer(this);

        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service interface may still be null when the button is tapped, so a missing
                // interface is treated like a missing call and the screen still closes.
                Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.e(TAG, "Call Id " + mCallId);
        Call call = mSinchServiceInterface.getCall(mCallId);
        // An unknown call ID closes the screen at once, since no call events would ever reach it.
        if (call != null) {
            if (!mAddedListener) {
                call.addCallListener(sinchCallListener);
                mAddedListener = true;
            }
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }
    }

    /**
     * Only the progressing, established and ended events are acted on; the video-track and push
     * callbacks are left empty.
     */
    VideoCallListener sinchCallListener = new VideoCallListener() {

        @Override
        public void onVideoTrackAdded(Call call) {

        }

        @Override
        public void onVideoTrackPaused(Call call) {

        }

        @Override
        public void onVideoTrackResumed(Call call) {

        }


        @Override
        public void onCallProgressing(Call call) {
            Log.e(TAG, "Call progressing");
            mAudioPlayer.playProgressTone();

        }

        @Override
        public void onCallEstablished(Call call) {
            Log.e(TAG, "Call established");
            mAudioPlayer.stopProgressTone();

            callAccepted();
        }

        @Override
        public void onCallEnded(Call call) {
            CallEndCause cause = call.getDetails().getEndCause();
            Log.e(TAG, "Call ended, cause: " + cause.name());
            // The tone is stopped whatever the end cause, so it does not keep playing after the
            // screen closes.
            mAudioPlayer.stopProgressTone();

            finish();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    };

    /**
     * Detaches the listener so this closing screen gets no more call events, then starts
     * VideoCallRecieved. CALL_ID is put before the original extras are copied, so a "CALL_ID" in
     * the original intent overwrites it, with the same value it was read from.
     */
    private void callAccepted() {
        mAudioPlayer.stopProgressTone();
        Call call = mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.removeCallListener(sinchCallListener);
            Intent callAccepted = new Intent(VideoCallActivity.this, VideoCallRecieved.class);
            callAccepted.putExtra("CALL_ID", mCallId);
            if (getIntent().getExtras() != null)
                callAccepted.putExtras(getIntent().getExtras());
            startActivity(callAccepted);
        }
        // The screen closes even when the call can no longer be found, in which case no hand-off
        // happens.
        finish();
    }
}
