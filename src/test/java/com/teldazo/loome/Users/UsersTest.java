/*
 * Robolectric tests of the users tab of MainActivity, its filter screen and the adapter of its
 * rows. Each test writes users through the base class, then opens home with openHome, which signs
 * in, builds the activity and waits for the fragment's worker threads. Filters are saved through
 * SharedPref or the signed-in user's document and applied by reload, which flags a refresh and
 * pauses and resumes the same home. shownNames reads the attached rows and sorts them, so row
 * order is never asserted. assertOpensOnce checks that taps start a profile exactly once and that
 * later document changes start nothing.
 */
package com.teldazo.loome.Users;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.FilterActivity;
import com.teldazo.loome.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J2 browse users, J3 filter users, and the users query the saved filter builds. */
public class UsersTest extends LoomeTest {

    /**
     * Set by openHome and read by every helper, so all of them act on the same activity instance.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void paging() {
        // Runs before each test, ahead of any home screen being built.
        pagingInline();
    }

    @Test
    public void browseUsers() throws Exception {
        String ana = newUser("Ana", "Female", "25");
        newUser("Cara", "Female", "35");
        update("Cara", "user_premium", null); // a document without the premium field
        newUser("Dora", "Female", "45");
        newUser("Finn", "Male", "30");
        newUser("Ben", "Male", "35");
        // With ages limited to 20 to 40, the 45-year-old is left out, and the male users are left
        // out by gender, which leaves the two names asserted.
        SharedPref.getInstance(app).put("min_age", 20);
        SharedPref.getInstance(app).put("max_age", 40);
        openHome("Ben");

        assertEquals(Arrays.asList("Ana", "Cara"), shownNames());
        row("Ana").findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        idle();
        Intent profile = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra carries the tapped row's uid, so the profile asked for is exactly that user's.
        assertEquals(ana, profile.getStringExtra("user_profile_uid"));
    }

    @Test
    public void filterUsers() throws Exception {
        newUser("Ana", "Female", "25");
        newUser("Cara", "Female", "35");
        newUser("Dora", "Female", "45");
        // This offline user is still listed at first, because the default filter does not ask for
        // online users only.
        update("Cara", "user_status", "offline");
        newUser("Ben", "Male", "35");
        openHome("Ben");
        assertEquals(Arrays.asList("Ana", "Cara", "Dora"), shownNames());

        home.get().findViewById(R.id.search_button).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        idle();
        View range = filter.findViewById(R.id.rangeSeekbar1);
        // Drags the upper thumb from the right end to the middle of the bar.
        touch(range, MotionEvent.ACTION_DOWN, range.getWidth());
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth() / 2f);
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 2f);
        filter.findViewById(R.id.online_yes).performClick();
        // Dragging the upper thumb to half the width lowers the upper bound to 39 while the lower
        // bound stays 18, and the label shows this before Apply.
        assertEquals("Age: 18 - 39", ((TextView) filter.findViewById(R.id.age)).getText().toString());
        filter.findViewById(R.id.apply).performClick();
        assertEquals(true, filter.isFinishing());
        // 60 is only the default of the read, so this fails if Apply never wrote max_age.
        assertEquals(39, SharedPref.getInstance(app).getInt("max_age", 60));
        // The flags are stored as the strings "true" and "false", not as booleans.
        assertEquals("true", SharedPref.getInstance(app).getString("only_online"));
        assertEquals("false", SharedPref.getInstance(app).getString("only_vip"));

        // Hands the filter's result code and intent to home as a return would, and the resume then
        // lets home reload.
        shadowOf(home.get()).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        home.resume();
        idle();
        // Only the 25-year-old remains: the 35-year-old is offline and the 45-year-old is above
        // 39.
        assertEquals(Collections.singletonList("Ana"), shownNames());
    }

    @Test
    public void savedFilterBuildsTheUsersQuery() throws Exception {
        newUser("Ana", "Female", "25");
        newUser("Cara", "Female", "35");
        update("Cara", "user_state", "VIC");
        update("Cara", "user_premium", "yes");
        newUser("Dora", "Female", "65");
        update("Dora", "user_status", "offline");
        newUser("Finn", "Male", "30");
        update("Finn", "user_premium", "yes");
        newUser("Ben", "Male", "35");
        openHome("Ben");
        // No show_gender yet: the opposite gender, written back; max 60 means no upper bound.
        assertEquals(Arrays.asList("Ana", "Cara", "Dora"), shownNames());
        // show_gender is read from the stored document, so the default must have been saved there
        // and not only used for the query.
        assertEquals("Woman", doc("users/" + uid("Ben")).getString("show_gender"));

        // A location that is the user's own state, and online users only.
        update("Ben", "show_location", "NSW");
        SharedPref.getInstance(app).put("only_online", "true");
        // One name remains: the user moved to VIC fails the location, and the offline 65-year-old
        // fails online-only.
        assertEquals(Collections.singletonList("Ana"), reload());

        // Any gender, anywhere, VIP only.
        update("Ben", "show_gender", "Any");
        update("Ben", "show_location", "Anywhere");
        SharedPref.getInstance(app).put("only_online", "false");
        SharedPref.getInstance(app).put("only_vip", "true");
        // With gender and location open, VIP-only keeps the two users whose user_premium is yes,
        // one of each gender.
        assertEquals(Arrays.asList("Cara", "Finn"), reload());

        // No match: an empty list.
        SharedPref.getInstance(app).put("min_age", 50);
        SharedPref.getInstance(app).put("max_age", 55);
        // Ages 50 to 55 match none of the ages 25, 30, 35 and 65, so the list must come out empty
        // rather than keep earlier rows.
        assertEquals(Collections.<String>emptyList(), reload());
    }

    @Test
    public void aRowTappedTwiceOpensOneProfileOnce() throws Exception {
        String ana = newUser("Ana", "Female", "25");
        newUser("Ben", "Male", "35");
        openHome("Ben");
        row("Ana").findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        // Two taps on the same row, while assertOpensOnce demands exactly one start.
        row("Ana").findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        assertOpensOnce(ana);
        // Ana's document changes while the tap's snapshots are on their way
        row("Ana").findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        // This update is not awaited, so it overlaps the snapshot reads the tap started.
        ref("users/" + ana).update(Collections.singletonMap("user_about", "Moved"));
        assertOpensOnce(ana);
    }

    @Test
    public void usersAdapterRowsShowTheirOwnStateAndATapOpensOneProfile() throws Exception {
        String ana = newUser("Ana", "Female", "25");
        newUser("Cara", "Female", "35");
        update("Cara", "user_status", "offline");
        newUser("Ben", "Male", "35");
        update("Ben", "user_premium", "yes");
        openHome("Ben");
        ArrayList<UsersClass> users = new ArrayList<>(Arrays.asList(
                doc("users/" + ana).toObject(UsersClass.class), doc("users/" + uid("Cara")).toObject(UsersClass.class)));
        // A standalone RecyclerView holds the adapter, so binding is tested on a list the test
        // owns, apart from the fragment.
        RecyclerView list = new RecyclerView(home.get());
        list.setLayoutManager(new LinearLayoutManager(home.get()));
        list.setAdapter(new UsersAdapter(users, home.get()));
        layOut(list);
        // the signed-in user is premium: every row gets the tag, not only the last one made
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vipTag).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.online_status).getVisibility());
        // Ana goes offline and the list is bound again: her own row follows
        users.get(0).setUser_status("offline");
        // The same list object is rebound, so each bind must read the status of its own position.
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.online_status).getVisibility());

        list.getChildAt(0).findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        list.getChildAt(0).findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        assertOpensOnce(ana);
    }

    /**
     * Measuring and laying out at a fixed size makes the RecyclerView create and bind its rows,
     * and idle runs work they queued.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Counter that makes each written user_about value new, so every update is a change listeners
     * see.
     */
    private int changes;

    /** The taps just made open the user's profile once, and later changes to either user open nothing more. */
    private void assertOpensOnce(String uid) {
        idle();
        assertEquals(uid, shadowOf(home.get()).getNextStartedActivity().getStringExtra("user_profile_uid"));
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
        // Both fixed users are written whatever uid was passed, so a listener on either document
        // that starts a profile shows up below.
        update("Ana", "user_about", "Changed " + ++changes);
        update("Ben", "user_about", "Changed " + ++changes);
        idle();
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    private void openHome(String name) throws InterruptedException {
        signIn(name);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // UsersFragment reads the profile from a worker thread it starts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(UsersFragment.class.getName())) {
                thread.join();
            }
        }
        // A second idle runs what the joined threads posted to the main looper.
        idle();
    }

    /** Leaves the screen and comes back to it after a filter change, as FilterActivity's Apply marks it. */
    private List<String> reload() {
        // The flag is set before the pause and resume, so the resume sees it.
        SharedPref.getInstance(app).put("should_refresh_users", "true");
        home.pause().resume();
        idle();
        return shownNames();
    }

    private void update(String name, String field, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(field, value);
        await(ref("users/" + uid(name)).update(map));
    }

    private String uid(String name) {
        // Looks a user up by user_name; get(0) throws IndexOutOfBoundsException when no user has
        // that name and takes the first result when names repeat.
        return await(com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("user_name", name).get()).getDocuments().get(0).getId();
    }

    private RecyclerView list() {
        return home.get().findViewById(R.id.recyclerViewUsersView);
    }

    /**
     * Only the attached child rows are searched, and the AssertionError names the row that is
     * missing.
     */
    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewUsersItemUsersName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.textViewUsersItemUsersName)).getText().toString());
        }
        // Sorting makes the assertions compare names regardless of row order, while duplicate
        // names are kept.
        Collections.sort(names);
        return names;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the vertical middle of the view with no meta state, timed now
        // for both down and event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
