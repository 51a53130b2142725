/*
 * Drives the StartIntro registration slides in a Robolectric activity, as a user would. Each test
 * opens the intro, types into the first slide, turns the birth-year wheel and presses the pager's
 * next button. When a slide refuses to move on, the test reads the text of the Snackbar it shows.
 * The register test also picks a photo by building the picker and crop activities from the intents
 * the intro starts, then presses register and checks the stored user document, the image files and
 * the start of MainActivity. The intro field is set by openIntro, which every test must call
 * before any other helper.
 */
package com.teldazo.loome.Register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.shawnlin.numberpicker.NumberPicker;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import gun0912.tedimagepicker.TedImagePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: registration through the StartIntro slides, its harmless mistakes, and the slides' policies. */
public class RegisterTest extends LoomeTest {

    /**
     * The current year, read once when the class loads. Expected ages are YEAR minus the birth
     * year, and a birth year of YEAR - 18 must be accepted.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * The activity under test, replaced by each openIntro call and read by every helper below.
     */
    private StartIntro intro;

    @Test
    public void register() throws Exception {
        openIntro();
        fillEmailSlide("Ana", "ana@example.com", R.id.radioButtonStartIntroFemale);
        next();
        setBirthYear(1980);
        next();
        pickPhoto();
        next();
        // The register button sits on the last slide, which is found by its fragment class rather
        // than by pager position.
        slide(StartIntroRegister.class).findViewById(R.id.buttonStartIntroRegister).performClick();
        idle();

        // The uid of the account the register click created names both the user document and the
        // storage folder of the images.
        String uid = FirebaseAuth.getInstance().getUid();
        DocumentSnapshot user = doc("users/" + uid);
        assertEquals("Ana", user.getString("user_name"));
        assertEquals("ana@example.com", user.getString("user_email"));
        assertEquals("Female", user.getString("user_gender"));
        // Registering as Female is expected to store "Man" as the gender looked for.
        assertEquals("Man", user.getString("user_looking"));
        // The age is stored as text, and setBirthYear leaves day and month on 1 January, so the
        // birthday string is 01-01-1980.
        assertEquals(String.valueOf(YEAR - 1980), user.getString("user_birthage"));
        assertEquals("01-01-1980", user.getString("user_birthday"));
        // The password lives in the Auth account only.
        assertFalse(user.getData().containsValue("password1"));
        // The password is kept out of the default preferences as well as the user document.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("string_password"));
        // Each of the three image kinds must be a non-empty file named kind_uid.jpg under the
        // user's folder, and the matching user_kind field holds that file's URI.
        for (String kind : new String[]{"thumb", "image", "cover"}) {
            File stored = new File(app.getFilesDir(), "storage/" + uid + "/images/user/" + kind + "_" + uid + ".jpg");
            assertTrue(stored.length() > 0);
            assertEquals(Uri.fromFile(stored).toString(), user.getString("user_" + kind));
        }
        // After registering, the intro starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void harmlessMistakes() throws Exception {
        openIntro();
        // An empty name gets the same message as an over-long one.
        fillEmailSlide("", "ana@example.com", R.id.radioButtonStartIntroFemale);
        next();
        assertEquals("Please enter your name (max 15 characters allowed)", snackbar());
        // An email without an at sign is refused.
        fillEmailSlide("Ana", "ana.example.com", R.id.radioButtonStartIntroFemale);
        next();
        assertEquals("Please enter a valid email", snackbar());
        fillEmailSlide("Ana", "ana@example.com", R.id.radioButtonStartIntroFemale);
        next();

        // Seventeen is too young: the notice shows and the pager stays on item 1, the birthday
        // slide.
        setBirthYear(YEAR - 17);
        next();
        assertEquals(app.getString(R.string.please_note_minimum), snackbar());
        assertEquals(1, pager().getCurrentItem());
        setBirthYear(1980);
        next();

        // No photo yet: the slide holds, and "Register now" on the next slide finds the photo missing.
        next();
        assertEquals(app.getString(R.string.please_upload_profile_photo_to_continue), snackbar());
        slide(StartIntroRegister.class).findViewById(R.id.buttonStartIntroRegister).performClick();
        idle();
        // Registering without a photo only shows the toast, and no Auth user is created.
        assertEquals(app.getString(R.string.please_check_required_fields), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void slidePolicies() {
        openIntro();
        // Passing 0 leaves both gender buttons unchecked, so the slide asks for a gender.
        fillEmailSlide("Ana", "ana@example.com", 0);
        next();
        assertEquals("Please select gender", snackbar());
        // "Anastasia Marina" is 16 characters, one over the 15 allowed.
        fillEmailSlide("Anastasia Marina", "ana@example.com", R.id.radioButtonStartIntroMale);
        next();
        assertEquals("Please enter your name (max 15 characters allowed)", snackbar());
        fillEmailSlide("Ana", "ana@example.com", R.id.radioButtonStartIntroMale);
        next();
        assertEquals(1, pager().getCurrentItem());

        // Eighteen on the first of January is old enough.
        setBirthYear(YEAR - 18);
        next();
        assertEquals(2, pager().getCurrentItem());
        // Leaving the birthday slide has saved the first two slides' answers to the default
        // preferences, with the age as text ("18") and without the password.
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Ana", stored.getString("string_name", null));
        assertEquals("ana@example.com", stored.getString("string_email", null));
        assertFalse(stored.contains("string_password"));
        assertEquals("Male", stored.getString("string_gender", null));
        assertEquals("18", stored.getString("string_birthage", null));
        assertEquals("01-01-" + (YEAR - 18), stored.getString("string_birthday", null));
    }

    private void openIntro() {
        // setup() runs the activity through create, start and resume, and idle() flushes the work
        // that posted to the main looper.
        intro = Robolectric.buildActivity(StartIntro.class).setup().get();
        idle();
    }

    /**
     * Returns the view of the first fragment of the given class. If the activity holds none, it
     * throws AssertionError, so the test fails naming the missing slide.
     */
    private View slide(Class<? extends Fragment> type) {
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no slide " + type.getSimpleName());
    }

    private ViewPager pager() {
        // The pager's current item is the index of the shown slide: 1 after the email slide, 2
        // after the birthday slide.
        return intro.findViewById(R.id.appintro_pager);
    }

    private void next() {
        // Idling after the click lets the slide's checks and the page change finish before the
        // caller asserts.
        intro.findViewById(R.id.appintro_next).performClick();
        idle();
    }

    /** Types into the first slide; gender 0 leaves both buttons unchecked. */
    private void fillEmailSlide(String name, String email, int gender) {
        // The password is always "password1", the value the register test later checks is stored
        // nowhere but the Auth account.
        View slide = slide(StartIntroEmail.class);
        ((EditText) slide.findViewById(R.id.editTextStartIntroName)).setText(name);
        ((EditText) slide.findViewById(R.id.editTextStartIntroEmail)).setText(email);
        ((EditText) slide.findViewById(R.id.editTextStartIntroPassword)).setText("password1");
        // 0 is not a view id here; it means no gender is chosen.
        if (gender != 0) {
            slide.findViewById(gender).performClick();
        }
    }

    /** Turns the year wheel of the birthday slide as a fling does; day and month stay on 1 January. */
    private void setBirthYear(int year) {
        // number_picker_3 is the year wheel of the birthday slide.
        NumberPicker picker = slide(StartIntroBirthday.class).findViewById(R.id.number_picker_3);
        // The sign of steps picks the scroll direction and its size the count. For example, moving
        // from 2000 to 1980 gives -20, a scroll of 20 steps downward.
        int steps = year - picker.getValue();
        picker.smoothScroll(steps > 0, Math.abs(steps));
        // Running the main looper for a second plays the scroll, and computeScroll settles the
        // final value. The assertion catches a wheel that stopped short.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        picker.computeScroll();
        assertEquals(year, picker.getValue());
    }

    /** Taps the photo, picks a picture in the device's picker, and lets the crop screen finish. */
    private void pickPhoto() throws Exception {
        // A 640x480 black JPEG in the cache directory is the picture the gallery returns.
        File picture = new File(app.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        slide(StartIntroPhoto.class).findViewById(R.id.imageViewStartIntroPhoto).performClick();
        // The picker is built from the intent the photo tap started. Its own next started intent
        // is the gallery request, which is answered with the file's URI.
        Activity picker = Robolectric.buildActivity(TedImagePickerActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the picker has a picture, the intro starts the crop screen. Building that screen
        // runs it, and its result code and intent are handed back to the intro.
        Intent crop = shadowOf(intro).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(intro).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // The "image added" toast confirms the intro accepted the cropped picture.
        assertEquals(app.getString(R.string.image_added), ShadowToast.getTextOfLatestToast());
    }

    /** The text of the Snackbar now shown; it is then left to time out, so the next one shows at once. */
    private String snackbar() {
        // Searches the whole window for the Snackbar text view. If none is shown, latestSnackbar
        // returns null and getText throws.
        String text = latestSnackbar(intro.getWindow().getDecorView(), null).getText().toString();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return text;
    }

    /**
     * Walks the view tree depth first, parent before children, passing the latest match down and
     * back. A later snackbar_text view in walk order replaces an earlier one, so the last one
     * found wins.
     */
    private static TextView latestSnackbar(View view, TextView latest) {
        if (view.getId() == R.id.snackbar_text) {
            latest = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                latest = latestSnackbar(((ViewGroup) view).getChildAt(i), latest);
            }
        }
        return latest;
    }
}
