package com.teldazo.loome.call;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.sinch.android.rtc.calling.Call;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the call screens (issue 11, items 4-7): Alice calls Bob on the Sinch stand-in. */
public class CallFaultsTest extends LoomeTest {

    private static final String[] PERMISSIONS = {Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private SinchService.SinchServiceInterface alice;
    private String aliceUid;
    private String bobUid;
    private AudioManager audio;

    @Before
    public void aliceAndBob() {
        aliceUid = newUser("Alice", "Female", "27");
        bobUid = newUser("Bob", "Male", "30");
        signIn("Alice");
        alice = (SinchService.SinchServiceInterface) Robolectric.buildService(SinchService.class).create().get()
                .onBind(new Intent(app, SinchService.class));
        signIn("Bob");
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Alice calls Bob with the headers placeCall sends; returns the call and Bob's ringing screen. */
    private Call ring(boolean video, Intent[] screen) {
        Map<String, String> headers = new HashMap<>();
        headers.put("user_id", aliceUid);
        headers.put("first_name", "Alice");
        headers.put("pic", "thumb");
        shadowOf(app).clearNextStartedActivities();
        Call call = video ? alice.callUserVideo(bobUid, headers) : alice.callUserAudio(bobUid, headers);
        idle();
        screen[0] = shadowOf(app).getNextStartedActivity();
        return call;
    }

    /** A call screen ends by finishing or, as the root of its task, by opening MainActivity in its place. */
    private static boolean ended(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return screen.isFinishing() || next != null && new ComponentName(screen, MainActivity.class).equals(next.getComponent());
    }

    @Test
    public void audioCallAnswersOnAcceptOnlyAndFollowsSpeakerAndHangUp() {
        Intent[] ringing = new Intent[1];
        Call call = ring(false, ringing);
        AudioCallIncomingActivity incoming = Robolectric.buildActivity(AudioCallIncomingActivity.class, ringing[0]).setup().get();
        idle();
        // granting the request made on opening must not answer the call
        ShadowActivity.PermissionsRequest request = shadowOf(incoming).getLastRequestedPermission();
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        incoming.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        assertFalse(incoming.isFinishing());

        incoming.findViewById(R.id.accept).performClick();
        idle();
        Intent accepted = shadowOf(incoming).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), accepted.getComponent().getClassName());
        ActivityController<AudioCallActivity> screen = Robolectric.buildActivity(AudioCallActivity.class, accepted).setup();
        idle();

        // the speaker button turns the loudspeaker on, then off
        screen.get().findViewById(R.id.speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.get().findViewById(R.id.speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // the screen goes off, then Alice hangs up: Bob's call screen ends
        screen.pause().stop();
        call.hangup();
        idle();
        assertTrue(ended(screen.get()));
    }

    @Test
    public void videoCallScreensEndOnHangUpAfterStopAndKeepTheHeadsetReceiver() {
        Intent[] ringing = new Intent[1];
        Call first = ring(true, ringing);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<VideoCallIncoming> missed = Robolectric.buildActivity(VideoCallIncoming.class, ringing[0]).setup();
        idle();
        missed.pause().stop();
        first.hangup();
        idle();
        assertTrue(missed.get().isFinishing());

        Call second = ring(true, ringing);
        VideoCallIncoming incoming = Robolectric.buildActivity(VideoCallIncoming.class, ringing[0]).setup().get();
        idle();
        incoming.findViewById(R.id.accept).performClick();
        idle();
        ActivityController<VideoCallRecieved> screen =
                Robolectric.buildActivity(VideoCallRecieved.class, shadowOf(incoming).getNextStartedActivity()).setup();
        idle();
        assertTrue(audio.isSpeakerphoneOn());

        // after the screen went to the background and back, a plugged headset still takes the sound
        screen.pause().stop().start().resume();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertFalse(audio.isSpeakerphoneOn());

        screen.pause().stop();
        second.hangup();
        idle();
        assertTrue(ended(screen.get()));
        screen.destroy();
    }
}
