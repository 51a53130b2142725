/*
 * Shows the incoming video call screen, which rings and shows the caller's name and picture until
 * the user accepts or declines. Accepting first checks the six listed permissions and requests
 * them if needed, then stops the ringtone and opens VideoCallRecieved with the call ID and the
 * original extras. Declining hangs up and closes the screen, or replaces the task with
 * MainActivity when this screen is the task root. When the service interface connects, a listener
 * is attached that closes the screen if the other side ends the call. An intent action of "answer"
 * or "ignore" runs the accept or decline path straight away. The listener is removed again in
 * onDestroy.
 */
package com.teldazo.loome.call;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.video.VideoCallListener;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import java.util.List;
import java.util.Map;

public class VideoCallIncoming extends BaseActivity implements View.OnClickListener {

    ImageView profileImage;
    TextView hangup, accept, advisorName;

    AudioPlayer mAudioPlayer;

    /**
     * Every one of these must be granted before acceptCall runs; both answerClicked and the
     * permission result handler check this same array.
     */
    String requiredPermissions[] = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    String TAG = getClass().getSimpleName();
    private String mCallId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_incoming);
        super.keepScreenOn();
        profileImage = findViewById(R.id.profileImage);
        hangup = findViewById(R.id.hangup);
        accept = findViewById(R.id.accept);
        advisorName = findViewById(R.id.advisorName);

        // Placeholder shown until, or unless, a "pic" extra replaces it.
        Picasso.get().load(R.drawable.dummy_image_potrait).into(profileImage);

        Intent intent = getIntent();
        if (intent.hasExtra("first_name"))
            advisorName.setText(intent.getStringExtra("first_name"));

        if (intent.hasExtra("pic"))
            Picasso.get().load(intent.getStringExtra("pic")).into(profileImage);

        hangup.setOnClickListener(this);
        accept.setOnClickListener(this);
        mAudioPlayer = new AudioPlayer(this);
        // Ringing starts before the call is looked up; the accept, decline, call-ended and
        // invalid-call paths each stop it.
        mAudioPlayer.playRingtone();
        mCallId = getIntent().getStringExtra("CALL_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing "extra_id" gives -1, and the id > 0 test means a missing or zero ID cancels
        // nothing; for example extra_id 7 cancels notification 7.
        int id = getIntent().getIntExtra("extra_id", -1);
        if (id > 0) {
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancel(id);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the accept and hang-up views are handled; clicks on any other view are ignored.
        switch (view.getId()) {
            case R.id.accept:
                answerClicked();
                break;
            case R.id.hangup:
                declineClicked();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code 786 must match the one passed to requestPermissions in answerClicked.
        if (requestCode == 786) {
            // grantResults is not read; the current permission state is checked again instead.
            if (CommonUtilities.getInstance().checkGrantResults(this, requiredPermissions))
                acceptCall();

            else {
                Toast.makeText(this, "Please allow permissions in order to make the call",
                        Toast.LENGTH_SHORT).show();
                // On denial, the prompt is shown once more, under another code, so a second denial
                // does not ask again; the call cannot be accepted until every permission is granted.
                ActivityCompat.requestPermissions(this,
                        requiredPermissions, 785);
            }
        }
    }

    /**
     * When everything is already granted the call is accepted at once; otherwise the answer
     * arrives later in onRequestPermissionsResult under request code 786.
     */
    private void answerClicked() {
        if (CommonUtilities.getInstance().checkGrantResults(this, requiredPermissions))
            acceptCall();
        else
            ActivityCompat.requestPermissions(this,
                    requiredPermissions, 786);
    }

    private void declineClicked() {
        mAudioPlayer.stopRingtone();
        // The service interface may still be null here, in which case there is nothing to hang up
        // but the screen still closes.
        Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.hangup();
        }

        // As the task root, the screen starts MainActivity with CLEAR_TASK and NEW_TASK instead of
        // only finishing, so the user lands on the main screen rather than leaving the app.
        if (this.isTaskRoot()) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivity);
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the destroyed activity is not called back; this is skipped if
        // the interface never connected or the call is gone.
        Call call = mSinchServiceInterface == null ? null : mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.removeCallListener(sinchCallListener);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Call call = mSinchServiceInterface.getCall(mCallId);

        if (call != null) {
            Map<String, String> headers = call.getHeaders();
            // The call headers are only logged.
            Log.e(TAG, headers.entrySet().toString());
            call.addCallListener(sinchCallListener);
        } else {
            Log.e(TAG, "Started with invalid callId, aborting");
            mAudioPlayer.stopRingtone();
            finish();
        }

        // An action of "answer" or "ignore" runs the same path as tapping accept or hang-up, as
        // soon as the service is connected; any other action, or none, leaves the choice to the
        // user.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("answer")) {
                answerClicked();
            } else if (getIntent().getAction().equals("ignore")) {
                declineClicked();
            }
        }
    }

    /**
     * Unlike the outgoing screen, this does not remove the listener; onDestroy does that. CALL_ID
     * is put before the original extras are copied, so a "CALL_ID" already in those extras
     * overwrites it.
     */
    private void acceptCall() {
        mAudioPlayer.stopRingtone();
        Call call = mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            Intent intent = new Intent(VideoCallIncoming.this, VideoCallRecieved.class);
            intent.putExtra("CALL_ID", mCallId);

            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            startActivity(intent);
        }
        // Closes even when the call has gone, in which case VideoCallRecieved is not started.
        finish();
    }

    /**
     * Only onCallEnded acts, so the other side hanging up stops the ringtone and closes this
     * screen.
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
        }

        @Override
        public void onCallEstablished(Call call) {

        }

        @Override
        public void onCallEnded(Call call) {
            CallEndCause cause = call.getDetails().getEndCause();
            Log.e(TAG, "Call ended, cause: " + cause.name());
            mAudioPlayer.stopRingtone();
            finish();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    };

}
