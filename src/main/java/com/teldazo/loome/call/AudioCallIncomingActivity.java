/*
 * Shows a ringing incoming call. It plays the ringtone, shows the caller's name and picture from
 * the intent extras, and asks for the needed permissions up front. Once BaseActivity connects to
 * SinchService, it looks up the call by CALL_ID, listens for it ending, and acts on an "answer" or
 * "ignore" intent action. Accepting, once permissions pass, hands the same extras and CALL_ID to
 * VideoCallActivity or AudioCallActivity, depending on whether video was offered, and closes this
 * screen; declining hangs the call up.
 */
package com.teldazo.loome.call;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoCallListener;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class AudioCallIncomingActivity extends BaseActivity implements View.OnClickListener {

    AudioPlayer mAudioPlayer;
    TextView hangup, accept;
    CircleImageView profileImage;
    TextView subMessage, advisorName;
    String mCallId = "";
    String TAG = getClass().getSimpleName();
    /**
     * Six permissions checked as one group. Request code 785 is used for the up-front ask and for
     * repeat asks; 786 is used for the ask made while answering.
     */
    private String[] requiredPermissions = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags let the ringing screen show over the lock screen, wake the display and stay
        // lit.
        super.keepScreenOn();
        setContentView(R.layout.activity_audio_call_incoming);

        // Asking up front means answering usually need not wait; a result for code 785 only
        // triggers the base class's service retry, not an accept.
        if (!CommonUtilities.getInstance().checkGrantResults(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 785);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        hangup = findViewById(R.id.hangup);
        accept = findViewById(R.id.accept);
        profileImage = findViewById(R.id.profileImage);
        subMessage = findViewById(R.id.subMessage);
        advisorName = findViewById(R.id.advisorName);

        Picasso.get().load(R.drawable.dummy_user).into(profileImage);

        mAudioPlayer = new AudioPlayer(this);
        mAudioPlayer.playRingtone();
        Intent intent = getIntent();
        mCallId = intent.getStringExtra("CALL_ID");


        hangup.setOnClickListener(this);
        accept.setOnClickListener(this);


        if (intent.hasExtra("first_name")) {
            advisorName.setText(intent.getStringExtra("first_name"));
        }

        if (intent.hasExtra("pic")) {
            Picasso.get().load(intent.getStringExtra("pic")).into(profileImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive extra_id names a notification to remove once this screen is in front; the
        // default of -1, and 0, skip the removal.
        int id = getIntent().getIntExtra("extra_id", -1);
        if (id > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Call call = getSinchServiceInterface().getCall(mCallId);
        // The call may already be gone by the time the service connects; in that case the ringtone
        // stops and the screen closes.
        if (call == null) {
            mAudioPlayer.stopRingtone();
            finish();
            return;
        }
        if (call.getHeaders() != null) {
            Map<String, String> headers = call.getHeaders();
            Log.e(TAG, headers.entrySet().toString());
        }

        // The listener lets a hang-up from the caller close this screen.
        call.addCallListener(sinchCallListener);

        // An intent action of answer or ignore makes the screen act without a tap, and only here,
        // after the service is up, because both paths need the call.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("answer")) {
                answerClicked();
            } else if (getIntent().getAction().equals("ignore")) {
                declineClicked();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept:
                answerClicked();
                break;
            case R.id.hangup:
                declineClicked();
                break;

        }
    }

    private void answerClicked() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        // The accept goes ahead only when every permission is granted; otherwise code 786 asks
        // again, and onRequestPermissionsResult accepts if the user grants them.
        if (CommonUtilities.getInstance().checkGrantResults(this, requiredPermissions)) {
            acceptCall();
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 786);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs BaseActivity's retry of the service start for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int REQUEST_CODE = 786;
        // Only code 786, asked while answering, continues the accept. A refusal shows a toast and
        // asks again under 785, whose result only reaches the base retry, so the user has to tap
        // accept again.
        if (requestCode == REQUEST_CODE) {
            if (CommonUtilities.getInstance().checkGrantResults(this, requiredPermissions)) {
                acceptCall();
            } else {
                Toast.makeText(this, "In order to run smoothly " + getString(R.string.app_name) + " need some permissions.", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, requiredPermissions, 785);

            }
        }
    }

    VideoCallListener sinchCallListener = new VideoCallListener() {
        @Override
        public void onCallProgressing(Call call) {

        }

        @Override
        public void onCallEstablished(Call call) {

        }

        // If the caller ends the call before it is answered, the ringing screen stops and closes.
        @Override
        public void onCallEnded(Call call) {
            String cause = call.getDetails().getEndCause().name();
            Log.e(TAG, "Call ended, cause: " + cause);
            mAudioPlayer.stopRingtone();
            finish();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {

        }

        @Override
        public void onVideoTrackAdded(Call call) {
        }

        @Override
        public void onVideoTrackPaused(Call call) {
        }

        @Override
        public void onVideoTrackResumed(Call call) {

        }
    };

    private void declineClicked() {
        mAudioPlayer.stopRingtone();
        // The interface or the call can be null here, for example when hangup is tapped before the
        // service connects; the screen still closes.
        Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.hangup();
        }


        // When this activity is alone in its task, MainActivity replaces it in a cleared, new task
        // so the user is not left with nothing behind.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void acceptCall() {
        mAudioPlayer.stopRingtone();
        Call call = getSinchServiceInterface().getCall(mCallId);
        Intent intent;
        if (call != null) {
            // A video offer picks VideoCallActivity, otherwise AudioCallActivity;
            // AudioCallActivity answers the call in its own onServiceConnected.
            if (call.getDetails().isVideoOffered()) {
                intent = new Intent(this, VideoCallActivity.class);
            } else {
                intent = new Intent(this, AudioCallActivity.class);
            }
            // All incoming extras, such as first_name and pic, are passed on so the call screen
            // shows the same caller; CALL_ID is then set explicitly.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            intent.putExtra("CALL_ID", mCallId);
            startActivity(intent);
        }
        // The screen closes even when the call is gone, so the ringing screen does not stay up.
        finish();
    }
}
