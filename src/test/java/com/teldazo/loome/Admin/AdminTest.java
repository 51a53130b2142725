/*
 * Drives the admin flow against Firestore. Ben gets his own photo URLs and Ana is made an Admin,
 * then signed in, so she is the current user. Her profile tab's admin button queues AdminActivity,
 * which the test builds from that intent and lays out so its rows exist. Ben's row opens an action
 * sheet, where the profile action and three confirmed edits are checked. The edits are then read
 * back from Ben's users document.
 */
package com.teldazo.loome.Admin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the admin list opened from an admin's profile tab, and its row actions. */
public class AdminTest extends LoomeTest {

    @Test
    public void adminActions() {
        // AdminActivity's list is paged, so pages must load inline and land on the main looper for
        // this test's idle() calls to deliver them.
        pagingInline();
        String ben = newUser("Ben", "Male", "30");
        // Ben's thumb and cover differ from the "thumb" and "cover" that newUser writes, so the
        // later assertions show the delete-image action put those values back.
        Map<String, Object> photos = new HashMap<>();
        photos.put("user_thumb", "file:///ben/thumb.jpg");
        photos.put("user_cover", "file:///ben/cover.jpg");
        await(ref("users/" + ben).update(photos));
        String ana = newUser("Ana", "Female", "25");
        // user_power "Admin" is what the assertion below expects to make the profile tab show its
        // admin section.
        await(ref("users/" + ana).update(Collections.<String, Object>singletonMap("user_power", "Admin")));
        // newUser leaves each new account signed in, so Ana is signed in here, after both users
        // exist, to make her the current user; the stored sign-in also saves her as the app's
        // user.
        signInStored("Ana");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_profile")).setup().get();
        idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab_profile").getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayoutProfileTabAdmin).getVisibility());
        tab.findViewById(R.id.buttonProfileTabAdmin).performClick();
        // The click only queues a start request; the activity is built by hand from the queued
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(), intent.getComponent().getClassName());

        RecyclerView list = Robolectric.buildActivity(AdminActivity.class, intent).setup().get().findViewById(R.id.recyclerViewAdminUsers);
        idle();
        // Robolectric runs no layout pass on its own; measuring and laying out at 1080x1920 makes
        // the RecyclerView bind its rows so getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The row order is not asserted, so the row whose name reads "Ben" is picked out of the
        // two.
        if (!((TextView) row.findViewById(R.id.textViewAdminUsersName)).getText().toString().equals("Ben")) {
            row = list.getChildAt(1);
        }
        row.findViewById(R.id.relativeLayoutAdminUsers).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("ben@example.com", ((TextView) sheet.findViewById(R.id.dialogShopWhoPostedEmail)).getText().toString());
        // Two quick taps on the profile action open Ben's profile once, and the edits below open nothing more.
        sheet.findViewById(R.id.linearDialogWhoPosted).performClick();
        sheet.findViewById(R.id.linearDialogWhoPosted).performClick();
        idle();
        assertEquals(ben, shadowOf(app).getNextStartedActivity().getStringExtra("user_profile_uid"));

        // confirm idles after each edit, so the checks below read the stored results.
        confirm(sheet, R.id.linearDialogDeleteContent);
        confirm(sheet, R.id.linearDialogDeleteImage);
        confirm(sheet, R.id.linearDialogDeleteName);
        // Null shows that none of the three confirmed edits queued an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        DocumentSnapshot user = doc("users/" + ben);
        assertEquals("yes", user.getString("user_blocked"));
        assertEquals("thumb", user.getString("user_thumb"));
        assertEquals("cover", user.getString("user_cover"));
        assertTrue(user.getString("user_name").matches("[A-Za-z]{8}"));
    }

    /**
     * Taps a sheet action, then the positive button of the AlertDialog it raised, found as the
     * latest dialog, and idles so the write finishes before the next action.
     */
    private static void confirm(Dialog sheet, int action) {
        sheet.findViewById(action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
