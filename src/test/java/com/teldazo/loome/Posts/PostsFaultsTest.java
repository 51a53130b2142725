/*
 * Robolectric tests that drive the posts tab, the new post screen and the comments screen the way
 * a user would, using Firestore posts and comments seeded by the two helpers at the end. Each test
 * creates users, signs one in and opens MainActivity on the posts tab through openPostsTab. It
 * then clicks views and checks visibility, like-count text, toasts and the intents that get
 * started. boundAgainShowsItsOwn is shared by the posts list and the comments list to check that a
 * holder bound to another row and back still shows its own item.
 */
package com.teldazo.loome.Posts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the posts tab and its comments (issue 10, items 8-10; issue 21), run as a user runs them. */
public class PostsFaultsTest extends LoomeTest {

    /**
     * Runs before every test, so each list in this class is built after pagingInline from the
     * shared base class.
     */
    @Before
    public void paging() {
        pagingInline();
    }

    /** Item 8: a post with only a YouTube link is saved. Item 10: the first post then replaces the empty placeholder. */
    @Test
    public void linkOnlyFirstPostIsSavedAndShown() {
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        ActivityController<MainActivity> main = openPostsTab();
        // The tab's root view is held in a variable and read again after the stop and restart
        // below, so the last asserts check the same view objects.
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab_posts").getView();
        // With no posts stored yet, the empty placeholder is the starting state that the final
        // asserts expect to flip.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayoutPostsEmpty).getVisibility());

        tab.findViewById(R.id.writePost).performClick();
        // The click's intent is captured from the shadow rather than followed, and then handed to
        // Robolectric to build SubmitActivity.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped before the submit screen exists, so resuming it
        // later goes through the restart lifecycle path.
        main.pause().stop();
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, next).setup().get();
        ((EditText) submit.findViewById(R.id.youtube_video_url)).setText("https://youtu.be/dQw4w9WgXcQ");
        // Only the link field is filled, with no text and no image, so saving succeeds only if a
        // link alone passes the empty-post check.
        shadowOf(submit).clickMenuItem(R.id.menuFeedsPostButton);
        idle();
        assertEquals(app.getString(R.string.post_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());

        // restart, start and resume follow the Android order for an activity coming back from
        // stopped.
        main.restart().start().resume();
        idle();
        // After the first post exists, the placeholder must be gone and the swipe-refresh list
        // must be shown in its place.
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayoutPostsEmpty).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.postsSwipeRefreshLayout).getVisibility());
    }

    /**
     * Item 9: the like count follows the user's own like and unlike. Issue 21 find 9: two quick
     * taps toggle the like once, and it then stays.
     */
    @Test
    public void likeCountFollowsOwnLike() {
        String ben = newUser("Ben", "Male", "30");
        // The author's post is dated 0 minutes back and is the only post, so it is row 0 for the
        // viewer.
        post(ben, 0);
        newUser("Ana", "Female", "25");
        signInStored("Ana");

        View tab = openPostsTab().get().getSupportFragmentManager().findFragmentByTag("tab_posts").getView();
        RecyclerView list = tab.findViewById(R.id.recyclerViewPostsView);
        View row = list.getChildAt(0);
        TextView count = row.findViewById(R.id.textViewPostsItemPostsCountLikes);
        // A count of zero shows the no_likes string by itself, not a number followed by a word.
        assertEquals(app.getString(R.string.no_likes), count.getText().toString());

        // The like text is tapped first and the like image second, so both views are checked to
        // toggle the same like.
        row.findViewById(R.id.textViewPostsItemPostsLikesText).performClick();
        idle();
        assertEquals("1 " + app.getString(R.string.one_likes), count.getText().toString());
        row.findViewById(R.id.imageViewPostsItemPostsLikesImage).performClick();
        idle();
        assertEquals(app.getString(R.string.no_likes), count.getText().toString());

        // Two taps with no idle between them, so the second tap arrives before the first write has
        // finished.
        row.findViewById(R.id.textViewPostsItemPostsLikesText).performClick();
        row.findViewById(R.id.imageViewPostsItemPostsLikesImage).performClick();
        // Runs at most 100 main-looper tasks one at a time. A like that kept flipping would keep
        // queueing work, and the loop would stop at the cap with the looper still busy.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the like keeps toggling", looper.isIdle());
        // Starting from no likes, two quick taps must end with exactly one like, not with two
        // toggles that cancel out.
        assertEquals("1 " + app.getString(R.string.one_likes), count.getText().toString());
    }

    /**
     * Issue 21, finds 7, 53 and 59: post and comment rows bound again before their reads arrive
     * show what they are bound to. Find 44: two quick taps on a comment open its author once, and
     * a later change to the viewer's document opens nothing.
     */
    @Test
    public void reboundRowsShowTheirOwnPostAndQuickTapsOpenOneProfile() {
        String ben = newUser("Ben", "Male", "30");
        String cara = newUser("Cara", "Female", "28");
        // The first author's post is 60 minutes old and the second author's is 1 minute old, so
        // the newer post is row 0 and the first author's post is row 1.
        String bens = post(ben, 60);
        post(cara, 1);
        // Comments are dated 60 and 1 minutes back, so with newest first the first author's
        // comment sits at row 1 of the comments list.
        comment(bens, ben, 60);
        comment(bens, cara, 1);
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        View tab = openPostsTab().get().getSupportFragmentManager().findFragmentByTag("tab_posts").getView();
        // User name and comment count differ between the two posts (two comments against none), so
        // a row showing the wrong post would fail here.
        boundAgainShowsItsOwn(tab.findViewById(R.id.recyclerViewPostsView),
                R.id.textViewPostsItemPostsUser, R.id.textViewPostsItemPostsCountComments);

        // Built directly with the first author's post id as post_uid, without going through the
        // tab.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(app, CommentsActivity.class).putExtra("post_uid", bens)).setup().get();
        idle();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        boundAgainShowsItsOwn(list, R.id.textCommentsUser);
        // Row 1 is the first author's older comment, which is why the started profile below must
        // carry that author's id.
        View row = list.getChildAt(1).findViewById(R.id.linearLayoutCommentsItem);
        // Two clicks before any idle stand for a quick double tap.
        row.performClick();
        row.performClick();
        idle();
        // getNextStartedActivity removes one queued intent, so the null check below proves that no
        // second profile was queued.
        assertEquals(ben, shadowOf(app).getNextStartedActivity().getStringExtra("user_profile_uid"));
        // The signed-in viewer's own user document is changed after the taps; nothing new may be
        // started by this change either.
        await(ref("users/" + ana).update(Collections.<String, Object>singletonMap("user_status", "away")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Binds the second row's holder to the first item and back before any read arrives, as fast scrolling does. */
    @SuppressWarnings("unchecked")
    private static void boundAgainShowsItsOwn(RecyclerView list, int... ids) {
        // Uses the holder of child 1, so the list must already show at least two rows.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(1));
        // Texts are captured first so that each can be compared after the rebinding.
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(holder.itemView, ids[i]);
        }
        // The raw adapter type makes these bindViewHolder calls unchecked. The holder is bound to
        // position 0 and back to 1 with no idle between, so reads started for position 0 are still
        // pending.
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        // Idling lets the pending reads from both bindings arrive. If a result for position 0 were
        // written into the holder, the texts would no longer match.
        idle();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(holder.itemView, ids[i]));
        }
    }

    /** A post as SubmitActivity saves it, dated some minutes back; returns its id. */
    private static String post(String user, long minutesAgo) {
        // Field names and values follow what SubmitActivity saves, so the posts tab reads these
        // documents as real posts.
        Map<String, Object> post = new HashMap<>();
        post.put("post_user", user);
        // minutesAgo is turned into milliseconds; for example 60 gives 3,600,000 ms, one hour
        // before now.
        post.put("post_date", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        post.put("post_team", "public");
        post.put("post_texts", "Hello");
        post.put("post_image", "image");
        post.put("post_status", "live");
        post.put("post_likes", 0);
        post.put("post_reply", 0);
        DocumentReference added = await(FirebaseFirestore.getInstance().collection("posts").add(post));
        // The generated id is known only after add returns, so a second write stores it in
        // post_uid.
        await(added.update(Collections.<String, Object>singletonMap("post_uid", added.getId())));
        return added.getId();
    }

    /** A comment as CommentsActivity saves it, dated some minutes back. */
    private static void comment(String postId, String user, long minutesAgo) {
        Map<String, Object> comment = new HashMap<>();
        comment.put("comment_user", user);
        comment.put("comment_date", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        comment.put("comment_texts", "Hi");
        comment.put("comment_post", postId);
        comment.put("comment_status", "live");
        // The comment goes into the comments subcollection of the given post, and its id is
        // written back into comment_uid the same way.
        DocumentReference added = await(ref("posts/" + postId).collection("comments").add(comment));
        await(added.update(Collections.<String, Object>singletonMap("comment_uid", added.getId())));
    }

    private ActivityController<MainActivity> openPostsTab() {
        // The tab_show extra picks the posts tab, and setup takes the activity through create,
        // start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_posts")).setup();
        // Idles once so the first reads have arrived before callers look at the list.
        idle();
        return main;
    }
}
