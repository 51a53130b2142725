/*
 * Robolectric tests of the call screens. In setup one user is signed in while SinchService is
 * created and bound, and that binding places calls; then the other user is signed in, and the
 * screens are built for them. ring places an audio or video call with headers, drains work and
 * takes the ringing screen's intent from the app's start queue. Tests build the incoming and
 * answered screens from those intents, drive lifecycle and permission results, hang up the Call
 * and check with ended that the screen closed. The tests share the two uids, the calling interface
 * and the AudioManager whose speakerphone flag they read.
 */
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

/** Faults of the call screens (issues 11 and 22): Alice calls Bob on the Sinch stand-in. */
public class CallFaultsTest extends LoomeTest {

    /**
     * One array is granted or denied all at once on the application shadow and is also passed as a
     * request in one test.
     */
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
        // The service is created while the caller is signed in; signing in the callee afterwards
        // makes the screens built later act as the callee.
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
        // Clearing first makes the next started activity the one this call starts, not one left
        // over from an earlier ring.
        shadowOf(app).clearNextStartedActivities();
        Call call = video ? alice.callUserVideo(bobUid, headers) : alice.callUserAudio(bobUid, headers);
        idle();
        // The intent goes back through the one-element array because the method already returns
        // the call.
        screen[0] = shadowOf(app).getNextStartedActivity();
        return call;
    }

    /** A call screen ends by finishing or, as the root of its task, by opening MainActivity in its place. */
    private static boolean ended(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // && binds tighter than ||, so this is finishing, or else a queued start of MainActivity.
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
        // The result is sent for exactly the request the screen made, with its own request code
        // and permission list.
        incoming.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        // The screen stays open after the grant, as it neither answers nor ends on it.
        assertFalse(incoming.isFinishing());

        incoming.findViewById(R.id.accept).performClick();
        idle();
        Intent accepted = shadowOf(incoming).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), accepted.getComponent().getClassName());
        ActivityController<AudioCallActivity> screen = Robolectric.buildActivity(AudioCallActivity.class, accepted).setup();
        idle();

        // the speaker button turns the loudspeaker on, then off
        screen.get().findViewById(R.id.speaker).performClick();
        // The flag is read from the same AudioManager service the screen changes.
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
        // This screen is stopped while it rings, and the caller hangs up before it is ever
        // answered.
        ActivityController<VideoCallIncoming> missed = Robolectric.buildActivity(VideoCallIncoming.class, ringing[0]).setup();
        idle();
        missed.pause().stop();
        first.hangup();
        idle();
        // A stopped ringing screen must still finish when the call ends.
        assertTrue(missed.get().isFinishing());

        Call second = ring(true, ringing);
        VideoCallIncoming incoming = Robolectric.buildActivity(VideoCallIncoming.class, ringing[0]).setup().get();
        idle();
        incoming.findViewById(R.id.accept).performClick();
        idle();
        ActivityController<VideoCallRecieved> screen =
                Robolectric.buildActivity(VideoCallRecieved.class, shadowOf(incoming).getNextStartedActivity()).setup();
        idle();
        // Once a video call is answered, sound starts on the loudspeaker.
        assertTrue(audio.isSpeakerphoneOn());

        // after the screen went to the background and back, a plugged headset still takes the sound
        screen.pause().stop().start().resume();
        // A state extra of 1 reports a plugged headset in ACTION_HEADSET_PLUG, which should move
        // the sound off the loudspeaker.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertFalse(audio.isSpeakerphoneOn());

        screen.pause().stop();
        second.hangup();
        idle();
        assertTrue(ended(screen.get()));
        screen.destroy();
    }

    @Test
    public void callScreensOfAnUnknownCallCloseAndReleaseTheService() {
        // a call id the service no longer knows, as when the caller hung up before the screen connected
        Intent gone = new Intent().putExtra("CALL_ID", "gone");
        ActivityController<AudioCallIncomingActivity> audio =
                Robolectric.buildActivity(AudioCallIncomingActivity.class, new Intent(gone)).setup();
        idle();
        assertTrue(audio.get().isFinishing());
        // Hanging up on a screen that is already finishing must not throw.
        audio.get().findViewById(R.id.hangup).performClick();
        ActivityController<VideoCallIncoming> video =
                Robolectric.buildActivity(VideoCallIncoming.class, new Intent(gone).setAction("ignore")).setup();
        ActivityController<AudioCallActivity> call = Robolectric.buildActivity(AudioCallActivity.class, new Intent(gone)).setup();
        VideoCallActivity waiting = Robolectric.buildActivity(VideoCallActivity.class, new Intent(gone)).setup().get();
        idle();
        assertTrue(call.get().isFinishing());
        waiting.findViewById(R.id.hangup).performClick();
        assertTrue(waiting.isFinishing());
        audio.destroy();
        video.destroy();
        // The audio call screen goes through pause and stop before destroy, as a normal exit
        // would.
        call.pause().stop().destroy();
        // every screen bound the call service in onCreate and lets it go at its end
        assertTrue(shadowOf(app).getUnboundServiceConnections().containsAll(
                Arrays.asList(audio.get(), video.get(), call.get())));
    }

    @Test
    public void callScreensUsedBeforeTheServiceConnects() {
        Intent[] ringing = new Intent[1];
        ring(true, ringing);
        // left at once, answered by a prompt, declined and hung up before the service connected
        Robolectric.buildActivity(VideoCallRecieved.class, ringing[0]).create().start().resume().pause().stop().destroy();
        AudioCallIncomingActivity incoming =
                Robolectric.buildActivity(AudioCallIncomingActivity.class, ringing[0]).create().start().resume().get();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this answers a prompt
        // as granted.
        incoming.onRequestPermissionsResult(785, PERMISSIONS, new int[PERMISSIONS.length]);
        incoming.findViewById(R.id.hangup).performClick();
        VideoCallActivity waiting = Robolectric.buildActivity(VideoCallActivity.class, ringing[0]).create().start().resume().get();
        waiting.findViewById(R.id.hangup).performClick();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void deniedCallPermissionsAreAskedOnceMoreOnly() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        Intent[] ringing = new Intent[1];
        ring(false, ringing);
        // At most two prompts are allowed, the first one on accept and one repeat after the
        // denial.
        assertTrue(deniedPrompts(Robolectric.buildActivity(AudioCallIncomingActivity.class, ringing[0]).setup().get()) <= 2);
        ring(true, ringing);
        assertTrue(deniedPrompts(Robolectric.buildActivity(VideoCallIncoming.class, ringing[0]).setup().get()) <= 2);
    }

    /**
     * Taps accept and denies each prompt that follows, as a permanent denial does; counts them (at most 10).
     * A prompt made while another is pending is denied at once by Activity itself.
     */
    private static int deniedPrompts(Activity screen) {
        idle();
        screen.findViewById(R.id.accept).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int prompts = 0;
        // The cap of 10 stops the loop when a screen keeps asking.
        while (request != null && prompts < 10) {
            prompts++;
            int[] denied = new int[request.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            ShadowActivity.PermissionsRequest next = shadowOf(screen).getLastRequestedPermission();
            // When denying makes no new request, the shadow still returns the same object, so the
            // identity check ends the loop.
            request = next == request ? null : next;
        }
        return prompts;
    }

    @Test
    public void callScreensRecreatedDuringTheCallEndOnHangUp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Audio runs first, then video, each with a fresh ring in the same test body.
        for (boolean video : new boolean[]{false, true}) {
            Intent[] ringing = new Intent[1];
            Call call = ring(video, ringing);
            Class<? extends Activity> ringer = video ? VideoCallIncoming.class : AudioCallIncomingActivity.class;
            Class<? extends Activity> talker = video ? VideoCallRecieved.class : AudioCallActivity.class;
            Activity incoming = Robolectric.buildActivity(ringer, ringing[0]).setup().get();
            idle();
            incoming.findViewById(R.id.accept).performClick();
            idle();
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(talker, shadowOf(incoming).getNextStartedActivity()).setup();
            idle();
            // a rotation makes the screen anew during the call
            screen.recreate();
            idle();
            call.hangup();
            idle();
            assertTrue(ended(screen.get()));
        }
    }
}
