/*
 * Robolectric tests of the swipe tab in MainActivity, run against users written through the shared
 * test base. One test checks that the signed-in male user gets cards for the female users, that
 * tapping a card opens ProfileActivity for that card's user, and that a total reload picks up a
 * user added later. The other checks that repeated taps, taps on stale cards and document changes
 * during loading start a profile at most once. assertOpensOnce drains the start queue, then writes
 * to the given users to show that no leftover listener starts another screen.
 */
package com.teldazo.loome.Swipe;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: the swipe tab's cards of the users the filter selects. */
public class SwipeTest extends LoomeTest {

    @Test
    public void swipeCards() {
        String ana = newUser("Ana", "Female", "25");
        // The update is awaited, so the field is gone before any card loads; her card is still one
        // of the two expected below.
        await(ref("users/" + ana).update(Collections.singletonMap("user_premium", null))); // no premium field
        newUser("Cara", "Female", "35");
        newUser("Finn", "Male", "30");
        newUser("Ben", "Male", "35");
        signIn("Ben");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) home.findViewById(R.id.tabLayoutMain)).getTabAt(1).view.performClick();
        idle();

        RecyclerView cards = home.findViewById(R.id.recyclerViewSwipeView);
        // Of the four users, only the two female ones are counted; the other male user and the
        // signed-in user get no card.
        assertEquals(2, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(0);
        String name = ((TextView) card.findViewById(R.id.textViewUsersItemUsersName)).getText().toString();
        card.performClick();
        idle();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The uid extra is resolved back to its document, so the profile is checked to be the
        // tapped card's, whichever user is first.
        assertEquals(name, doc("users/" + profile.getStringExtra("user_profile_uid")).getString("user_name"));

        newUser("Gina", "Female", "28");
        // The fragment is reached through its static instance; after the reload the newly added
        // female user makes three cards.
        SwipeFragment.getInstance().SwipeReloadTotal();
        idle();
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    @Test
    public void aCardTappedTwiceOrWhileTheCardsReloadOpensOneProfileOnce() {
        String ana = newUser("Ana", "Female", "25");
        String ben = newUser("Ben", "Male", "35");
        signIn("Ben");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) home.findViewById(R.id.tabLayoutMain)).getTabAt(1).view.performClick();
        idle();
        RecyclerView cards = home.findViewById(R.id.recyclerViewSwipeView);
        View card = cards.getChildAt(0);
        // new cards arrived and are not laid out yet: the tap finds no card
        cards.getAdapter().notifyDataSetChanged();
        card.performClick();
        idle();
        // Nothing is queued, so a tap on a card whose position is pending starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // A manual measure and layout bind the cards again, so getChildAt(0) is a laid-out card
        // for the taps below.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        cards.getChildAt(0).performClick();
        // Two taps in a row, while assertOpensOnce demands exactly one start.
        cards.getChildAt(0).performClick();
        assertOpensOnce(home, ana, ben);
        // Ana's document changes while the tap's snapshots are on their way
        cards.getChildAt(0).performClick();
        // This update is not awaited, so it overlaps the snapshot reads the tap started.
        ref("users/" + ana).update(Collections.singletonMap("user_about", "Moved"));
        assertOpensOnce(home, ana, ben);
    }

    /**
     * Counter that makes each written user_about value differ from every earlier one, so each
     * write is a real change.
     */
    private int changes;

    /** The taps just made open one profile, and later changes to these users open nothing more. */
    private void assertOpensOnce(MainActivity home, String... users) {
        idle();
        // Exactly one ProfileActivity start is queued; the second poll must find the queue empty.
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        for (String uid : users) {
            // Each uid is written in turn and awaited; the idle after the loop lets snapshot
            // listeners react, so a listener left by a tap would queue another start.
            await(ref("users/" + uid).update(Collections.singletonMap("user_about", "Changed " + ++changes)));
        }
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
