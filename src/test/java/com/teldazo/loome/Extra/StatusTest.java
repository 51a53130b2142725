/*
 * Shows that a screen's lifecycle drives its user's presence fields. The user starts offline with
 * an epoch timestamp, is online with a later timestamp once the screen has resumed, and is offline
 * again after pause.
 */
package com.teldazo.loome.Extra;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Posts.SubmitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: a screen marks its user online while in front and offline when it leaves. */
public class StatusTest extends LoomeTest {

    @Test
    public void presenceFollowsTheScreen() {
        String uid = newUser("Ana", "Female", "25");
        Map<String, Object> away = new HashMap<>();
        away.put("user_status", "offline");
        // Timestamp(0, 0) is the epoch, so any current time written later compares greater.
        away.put("user_online", new Timestamp(0, 0));
        await(ref("users/" + uid).update(away));

        // setup() takes the screen through create, start and resume.
        ActivityController<SubmitActivity> screen = Robolectric.buildActivity(SubmitActivity.class).setup();
        idle();
        DocumentSnapshot shown = doc("users/" + uid);
        assertEquals("online", shown.getString("user_status"));
        assertTrue(shown.getTimestamp("user_online").compareTo(new Timestamp(0, 0)) > 0);

        // Pause alone, without stop or destroy, must switch the status back.
        screen.pause();
        idle();
        assertEquals("offline", doc("users/" + uid).getString("user_status"));
    }
}
