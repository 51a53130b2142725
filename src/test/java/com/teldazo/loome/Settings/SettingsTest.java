/*
 * Three Robolectric tests of the account, privacy, settings, support and report screens, all
 * backed by Firestore. Each test creates users with newUser, signs one in with signInStored,
 * builds the activity, clicks its controls and idles the looper. It then reads the resulting
 * documents back with await. The support and report tests first check that an empty message is
 * refused with a toast and writes nothing, then that a filled one is stored. The small helpers at
 * the end query the reports and support collections.
 */
package com.teldazo.loome.Settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 account, privacy and settings screens; J12 support; J14 reports. */
public class SettingsTest extends LoomeTest {

    @Test
    public void accountPrivacySettings() {
        // newUser returns the uid that names the user's document, and signInStored signs in the
        // user created under that name.
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        Activity account = Robolectric.buildActivity(AccountSettings.class).setup().get();
        idle();
        // The account screen shows the signed-in user's stored email.
        assertEquals("ana@example.com", ((EditText) account.findViewById(R.id.editTextAccountEmail)).getText().toString());
        ((EditText) account.findViewById(R.id.editTextAccountMobile)).setText("0400 111 222");
        // Save writes the typed mobile number to the user document.
        account.findViewById(R.id.buttonAccountSave).performClick();
        idle();

        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        idle();
        // Each switch click toggles one privacy value, so the checks below are the states after
        // exactly one toggle each.
        privacy.findViewById(R.id.switchPrivacyShareVisits).performClick();
        privacy.findViewById(R.id.switchPrivacyBlockStranger).performClick();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Turning push off is expected to store user_push_allowed as false.
        settings.findViewById(R.id.switchSettingsPush).performClick();
        idle();

        // The changes from all three screens land on the same user document.
        DocumentSnapshot user = doc("users/" + ana);
        assertEquals("0400 111 222", user.getString("user_mobile"));
        assertEquals("no", user.getString("share_visits"));
        assertEquals("yes", user.getString("block_stranger"));
        assertEquals(false, user.getBoolean("user_push_allowed"));
    }

    @Test
    public void support() {
        String ben = newUser("Ben", "Male", "30");
        // Ben's entry is stored before Ana signs in, so the support collection is not empty, yet
        // Ana's list is expected to show none of it.
        await(FirebaseFirestore.getInstance().collection("support")
                .add(new SupportClass(ben, "Ben", "image", "phone", "Ben's question", new Date())));
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        Activity support = Robolectric.buildActivity(SupportActivity.class, new Intent(app, SupportActivity.class)
                .putExtra("user_name", "Ana").putExtra("user_image", "image")).setup().get();
        idle();
        // Sending with an empty message only shows the toast.
        support.findViewById(R.id.buttonSupportSend).performClick();
        idle();
        assertEquals(app.getString(R.string.please_type_message_to_send), ShadowToast.getTextOfLatestToast());
        // The empty send added nothing: the collection still holds just Ben's entry.
        assertEquals(1, supportEntries().size());
        RecyclerView list = support.findViewById(R.id.recyclerViewSupport);
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) support.findViewById(R.id.editTextSupportMessage)).setText("How do I hide my age?");
        support.findViewById(R.id.buttonSupportSend).performClick();
        idle();
        // Filtering on support_user picks Ana's entry out from Ben's.
        SupportClass sent = await(FirebaseFirestore.getInstance().collection("support")
                .whereEqualTo("support_user", ana).get()).toObjects(SupportClass.class).get(0);
        assertEquals("How do I hide my age?", sent.getSupport_texts());
        assertEquals("Ana", sent.getSupport_name());
        assertEquals(1, list.getAdapter().getItemCount());
        // Once Ana has an entry, the earlier-messages label is shown.
        assertEquals(View.VISIBLE, support.findViewById(R.id.textViewSupportEarlier).getVisibility());
    }

    @Test
    public void report() {
        String ben = newUser("Ben", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        // report_type tells the screen which extras to read: user_texts for a user, post_texts for
        // a post, comment_texts for a comment. Each is shown in textViewReportTexts.
        Activity report = Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class)
                .putExtra("user_uid", ben).putExtra("user_image", "image").putExtra("user_texts", "Ben")
                .putExtra("report_type", "report_user")).setup().get();
        assertEquals("Ben", ((TextView) report.findViewById(R.id.textViewReportTexts)).getText().toString());
        // Sending without a reason shows the toast and stores no report.
        report.findViewById(R.id.buttonReportSend).performClick();
        idle();
        assertEquals(app.getString(R.string.please_enter_report_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(reports().isEmpty());
        send(report, "Fake profile");
        // Only one report exists at this point, so get(0) is the one just sent.
        DocumentSnapshot stored = reports().getDocuments().get(0);
        assertEquals("report_user", stored.getString("report_type"));
        assertEquals(ben, stored.getString("user_uid"));
        assertEquals(ana, stored.getString("report_from"));
        assertEquals("Fake profile", stored.getString("report_reason"));
        // A stored report closes the screen.
        assertTrue(report.isFinishing());

        report = Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class)
                .putExtra("post_texts", "Buy now").putExtra("post_image", "image").putExtra("post_user", ben)
                .putExtra("post_uid", "post1").putExtra("report_type", "report_post")).setup().get();
        assertEquals("Buy now", ((TextView) report.findViewById(R.id.textViewReportTexts)).getText().toString());
        send(report, "Spam");
        report = Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class)
                .putExtra("comment_texts", "Rude words").putExtra("comment_image", "image").putExtra("comment_post", "post1")
                .putExtra("comment_user", ben).putExtra("comment_uid", "comment1").putExtra("report_type", "report_comment")).setup().get();
        assertEquals("Rude words", ((TextView) report.findViewById(R.id.textViewReportTexts)).getText().toString());
        send(report, "Abuse");
        // Each report type is sent once, so reportOf's first match is that report.
        assertEquals("post1", reportOf("report_post").getString("post_uid"));
        assertEquals("comment1", reportOf("report_comment").getString("comment_uid"));
    }

    /**
     * Fills in the reason, presses send and idles, so the write has finished before the caller
     * queries.
     */
    private static void send(Activity report, String reason) {
        ((EditText) report.findViewById(R.id.editTextReportReason)).setText(reason);
        report.findViewById(R.id.buttonReportSend).performClick();
        idle();
    }

    /**
     * await blocks until the query task completes and returns its result.
     */
    private static QuerySnapshot reports() {
        return await(FirebaseFirestore.getInstance().collection("reports").get());
    }

    private static DocumentSnapshot reportOf(String type) {
        return await(FirebaseFirestore.getInstance().collection("reports").whereEqualTo("report_type", type).get()).getDocuments().get(0);
    }

    private static QuerySnapshot supportEntries() {
        return await(FirebaseFirestore.getInstance().collection("support").get());
    }
}
