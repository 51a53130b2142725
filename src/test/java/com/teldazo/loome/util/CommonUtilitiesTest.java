/*
 * Pins the CommonUtilities helpers other code rests on: minute differences, YouTube id parsing,
 * name display, email and permission checks, and the ads and premium callbacks. The last test
 * depends on the free-usage setting, the signed-in user and her stored document, and records which
 * callbacks fire and in what order.
 */
package com.teldazo.loome.util;

import android.Manifest;

import com.teldazo.loome.LoomeTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of CommonUtilities the jobs rest on. */
public class CommonUtilitiesTest extends LoomeTest {

    private final CommonUtilities utilities = CommonUtilities.getInstance();

    @Test
    public void minutesDiffCountsMinuteBoundaries() {
        // A whole multiple of MINUTE_MILLIS, so minute sits on a minute boundary and the cases
        // below count boundaries crossed rather than time elapsed.
        long minute = 28333333L * CommonUtilities.MINUTE_MILLIS;
        // 59 s and 60 s are one second apart across a boundary, giving 1; 0 and 59 s share a
        // minute, giving 0; reversed dates go negative and a null date gives 0.
        assertEquals(1, CommonUtilities.minutesDiff(new Date(minute + 59000), new Date(minute + 60000)));
        assertEquals(0, CommonUtilities.minutesDiff(new Date(minute), new Date(minute + 59000)));
        assertEquals(-2, CommonUtilities.minutesDiff(new Date(minute + 120000), new Date(minute)));
        assertEquals(0, CommonUtilities.minutesDiff(null, new Date(minute)));
    }

    @Test
    public void getVideoIdFindsTheIdInYouTubeLinks() {
        assertEquals("dQw4w9WgXcQ", utilities.getVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", utilities.getVideoId("https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=42"));
        assertEquals("dQw4w9WgXcQ", utilities.getVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", utilities.getVideoId("https://www.youtube.com/embed/dQw4w9WgXcQ"));
        // Text with no link, and a link whose id is cut short, both give an empty string rather
        // than null.
        assertEquals("", utilities.getVideoId("just some words"));
        assertEquals("", utilities.getVideoId("https://youtu.be/dQw4"));
    }

    @Test
    public void getNameKeepsTheFirstWordCapitalised() {
        // Only the first word is kept, first letter upper and the rest lower; null or empty text
        // gives "Deleted User" even without a context, and a leading space leaves the text as
        // given.
        assertEquals("Anna", utilities.getName("aNNa maria", app));
        assertEquals("Deleted User", utilities.getName(null, app));
        assertEquals("Deleted User", utilities.getName("", null));
        assertEquals(" anna", utilities.getName(" anna", app));
    }

    @Test
    public void isValidEmailAndCheckGrantResults() {
        assertTrue(utilities.isValidEmail("ana@example.com"));
        assertFalse(utilities.isValidEmail("ana.example.com"));
        assertFalse(utilities.isValidEmail(""));
        assertFalse(utilities.isValidEmail(null));

        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // An empty permission list counts as granted; with two asked for, one granted is not
        // enough.
        assertTrue(utilities.checkGrantResults(app, new String[0]));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(utilities.checkGrantResults(app, permissions));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(utilities.checkGrantResults(app, permissions));
    }

    @Test
    public void adsAndPremiumInPaidMode() {
        assertEquals("no", new PreferencesManager(app).getFreeAppUsageStatus());
        // Nobody stored: no answer at all.
        assertEquals(Collections.emptyList(), adsAndPremium());

        String uid = newUser("Ana", "Female", "25");
        signInStored("Ana");
        assertEquals(Arrays.asList("ads", "premium false"), adsAndPremium());

        // Made premium by her own document, in any case of "yes".
        await(ref("users/" + uid).update(Collections.<String, Object>singletonMap("user_premium", "YES")));
        assertEquals(Collections.singletonList("premium true"), adsAndPremium());
    }

    /**
     * An idle follows each check so its result lands before the next check starts, keeping answers
     * in call order.
     */
    private List<String> adsAndPremium() {
        List<String> answers = new ArrayList<>();
        utilities.shouldRunAds(app, () -> answers.add("ads"));
        idle();
        utilities.checkUserPremium(app, isPremium -> answers.add("premium " + isPremium));
        idle();
        return answers;
    }
}
