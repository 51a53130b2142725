/*
 * Each of two new users signs in in turn, and the call service bound right after each sign-in is
 * kept as that user's phone. Each test starts a call from Ana's chat menu and opens every started
 * screen against one of the two phones, so both ends of one call run in one process. Call states
 * are read through both phones by the call id in the incoming intent, and the line the call leaves
 * is read back from the users' chats in the database. A screen's binder must be set before that
 * screen is opened, since a later bind gets whatever was set last.
 */
package com.teldazo.loome.call;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.sinch.android.rtc.calling.CallState;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.Message.MessageActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25 audio and J26 video calls between Ana and Bob in one process: each has the call service made
 * at sign-in, and a screen binds to the service of the user whose device it stands for.
 */
public class CallsTest extends ScreenTest {

    /**
     * Ids from newUser, used to build database paths; the two interfaces are the binders taken in
     * twoPhones, one per signed-in user.
     */
    private String ana, bob;
    private SinchService.SinchServiceInterface anasPhone, bobsPhone;

    /** Bob signs in on his device and Ana, who may call (premium), on hers; the incoming screens may use the microphone. */
    @Before
    public void twoPhones() {
        bob = newUser("Bob", "Male", "30");
        signIn("Bob");
        bobsPhone = boundService();
        ana = newUser("Ana", "Female", "25");
        // await holds until the write ends, so Ana's stored document already marks her premium
        // when she signs in.
        await(ref("users/" + ana).update(Collections.singletonMap("user_premium", "yes")));
        signInStored("Ana");
        anasPhone = boundService();
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The one-slot array lets the anonymous connection hand out the binder, which the caller then
     * casts to the call interface.
     */
    private SinchService.SinchServiceInterface boundService() {
        final IBinder[] binder = new IBinder[1];
        app.bindService(new Intent(app, SinchService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers onServiceConnected through the main looper; without this idle the
        // slot is still null when it is read.
        idle();
        return (SinchService.SinchServiceInterface) binder[0];
    }

    /** Ana's chat with Bob, opened as her chats list opens it. */
    private MessageActivity anasChatWithBob() {
        return open(MessageActivity.class, new Intent(app, MessageActivity.class).putExtra("user_profile_uid", bob)
                .putExtra("user_profile_name", "Bob").putExtra("user_profile_thumb", "thumb")
                .putExtra("user_profile_image", "image").putExtra("user_current_premium", "yes"), anasPhone);
    }

    /** Opens the screen the intent names on the device of the given call service. */
    private <T extends Activity> T open(Class<T> type, Intent intent, SinchService.SinchServiceInterface phone) {
        // Any later bind to SinchService in the app now gets this binder, so the screen opened
        // next talks to the given device until the mapping is replaced.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), phone);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Only the first document is read; in these tests each chat holds just the call's line, as the
     * count check after the block shows.
     */
    private String lastLine(String owner, String other) {
        DocumentSnapshot line = await(ref("users/" + owner + "/chats/" + other).collection("chats").get()).getDocuments().get(0);
        return line.getString("chat_message");
    }

    @Test
    public void audioCallRingsBobAnswersBothHangUpAndIsLogged() {
        shadowOf(anasChatWithBob()).clickMenuItem(R.id.menuUserVoiceUser);
        idle();
        // The started intents come in this order: Bob's ringing screen first, then Ana's own call
        // screen.
        AudioCallIncomingActivity ringing = open(AudioCallIncomingActivity.class, next(), bobsPhone);
        AudioCallActivity anasCall = open(AudioCallActivity.class, next(), anasPhone);
        // Her call screen opened over her chat; Bob's comes alone in the task of his incoming screen.
        shadowOf(anasCall).setIsTaskRoot(false);
        assertEquals("Ana", ((TextView) ringing.findViewById(R.id.advisorName)).getText().toString());
        // The call id travels in Bob's incoming intent; before he answers, Ana's side of that same
        // call is still progressing.
        String callId = ringing.getIntent().getStringExtra("CALL_ID");
        assertEquals(CallState.PROGRESSING, anasPhone.getCall(callId).getState());

        ringing.findViewById(R.id.accept).performClick();
        idle();
        AudioCallActivity bobsCall = open(AudioCallActivity.class, next(), bobsPhone);
        assertEquals(CallState.ESTABLISHED, anasPhone.getCall(callId).getState());
        assertEquals(CallState.ESTABLISHED, bobsPhone.getCall(callId).getState());

        // Bob hanging up ends the call on both phones, finishes Ana's screen, starts the main
        // screen and logs the same line in both users' chats.
        bobsCall.findViewById(R.id.hangup).performClick();
        idle();
        assertEquals(CallState.ENDED, anasPhone.getCall(callId).getState());
        assertEquals(CallState.ENDED, bobsPhone.getCall(callId).getState());
        assertTrue(anasCall.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Ana called Bob(Audio)", lastLine(ana, bob));
        assertEquals("Ana called Bob(Audio)", lastLine(bob, ana));

        // Once Bob blocks her, Ana's call is refused.
        await(ref("users/" + bob + "/block/" + ana).set(Collections.singletonMap("user_block", ana)));
        // The second attempt only shows the blocked toast; Ana's chat still holds the one line of
        // the first call, so nothing new is logged.
        shadowOf(anasChatWithBob()).clickMenuItem(R.id.menuUserVoiceUser);
        idle();
        assertEquals(app.getString(R.string.either_you_or_rece_is_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(1, await(ref("users/" + ana + "/chats/" + bob).collection("chats").get()).size());
    }

    @Test
    public void videoCallShowsBothVideosOnBothSidesUntilHangUp() {
        shadowOf(anasChatWithBob()).clickMenuItem(R.id.menuUserVideoUser);
        idle();
        VideoCallIncoming ringing = open(VideoCallIncoming.class, next(), bobsPhone);
        VideoCallActivity anasWaiting = open(VideoCallActivity.class, next(), anasPhone);
        String callId = ringing.getIntent().getStringExtra("CALL_ID");

        // On answer, Bob's call screen starts, Ana's waiting screen finishes, and her own call
        // screen is the next one started after his.
        ringing.findViewById(R.id.accept).performClick();
        idle();
        VideoCallRecieved bobsCall = open(VideoCallRecieved.class, next(), bobsPhone);
        assertTrue(anasWaiting.isFinishing());
        VideoCallRecieved anasCall = open(VideoCallRecieved.class, next(), anasPhone);
        shadowOf(anasCall).setIsTaskRoot(false);
        // One view in each local and each remote video container, on both screens, means both
        // videos show on both sides.
        for (VideoCallRecieved call : new VideoCallRecieved[]{anasCall, bobsCall}) {
            assertEquals(1, ((ViewGroup) call.findViewById(R.id.localVideo)).getChildCount());
            assertEquals(1, ((ViewGroup) call.findViewById(R.id.remoteVideo)).getChildCount());
        }
        assertEquals(CallState.ESTABLISHED, bobsPhone.getCall(callId).getState());

        anasCall.findViewById(R.id.hangup).performClick();
        idle();
        assertEquals(CallState.ENDED, anasPhone.getCall(callId).getState());
        assertEquals(CallState.ENDED, bobsPhone.getCall(callId).getState());
        assertTrue(anasCall.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Ana called Bob(Video)", lastLine(bob, ana));
    }
}
