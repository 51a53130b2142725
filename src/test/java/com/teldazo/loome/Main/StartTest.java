/*
 * Starts the launcher activity twice. Signed out, it must forward to StartIntro and finish. Signed
 * in with tab_show "tab_chats", it must save the user, mark the user online and show the chats tab
 * in place of the users tab.
 */
package com.teldazo.loome.Main;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.R;
import com.teldazo.loome.Register.StartIntro;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J0: the launcher, signed out and signed in. */
public class StartTest extends LoomeTest {

    @Test
    public void start() {
        // This is the same intent the launcher sends, so MainActivity is started as the user would
        // start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        assertEquals(StartIntro.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());

        String uid = newUser("Ana", "Female", "25");
        // Setting the status offline first means the "online" asserted below must come from
        // MainActivity.
        await(ref("users/" + uid).update(Collections.<String, Object>singletonMap("user_status", "offline")));
        // signIn does not save the user, so the saved user checked below must have been stored by
        // MainActivity itself.
        signIn("Ana");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(launch).putExtra("tab_show", "tab_chats")).setup().get();
        idle();

        UserModel saved = CommonUtilities.getInstance().getUser(app);
        assertEquals(uid, saved.getUserId());
        assertEquals("Ana", saved.getName());
        assertEquals("online", doc("users/" + uid).getString("user_status"));
        // tab_chats is expected at tab index 2.
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tabLayoutMain)).getSelectedTabPosition());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab_chats").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("tab_users").isVisible());
    }
}
