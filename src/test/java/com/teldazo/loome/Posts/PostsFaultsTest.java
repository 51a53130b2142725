package com.teldazo.loome.Posts;

import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the posts tab (issue 10, items 8-10), run from the tab as a user runs it. */
public class PostsFaultsTest extends LoomeTest {

    /** Item 8: a post with only a YouTube link is saved. Item 10: the first post then replaces the empty placeholder. */
    @Test
    public void linkOnlyFirstPostIsSavedAndShown() {
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        ActivityController<MainActivity> main = openPostsTab();
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab_posts").getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayoutPostsEmpty).getVisibility());

        tab.findViewById(R.id.writePost).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, next).setup().get();
        ((EditText) submit.findViewById(R.id.youtube_video_url)).setText("https://youtu.be/dQw4w9WgXcQ");
        shadowOf(submit).clickMenuItem(R.id.menuFeedsPostButton);
        idle();
        assertEquals(app.getString(R.string.post_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());

        main.restart().start().resume();
        idle();
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayoutPostsEmpty).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.postsSwipeRefreshLayout).getVisibility());
    }

    /** Item 9: the like count follows the user's own like and unlike. */
    @Test
    public void likeCountFollowsOwnLike() {
        String ben = newUser("Ben", "Male", "30");
        Map<String, Object> post = new HashMap<>();
        post.put("post_user", ben);
        post.put("post_date", Timestamp.now());
        post.put("post_team", "public");
        post.put("post_texts", "Hello");
        post.put("post_image", "image");
        post.put("post_status", "live");
        post.put("post_likes", 0);
        post.put("post_reply", 0);
        DocumentReference added = await(FirebaseFirestore.getInstance().collection("posts").add(post));
        await(added.update(Collections.<String, Object>singletonMap("post_uid", added.getId())));
        newUser("Ana", "Female", "25");
        signInStored("Ana");

        View tab = openPostsTab().get().getSupportFragmentManager().findFragmentByTag("tab_posts").getView();
        RecyclerView list = tab.findViewById(R.id.recyclerViewPostsView);
        View row = list.getChildAt(0);
        TextView count = row.findViewById(R.id.textViewPostsItemPostsCountLikes);
        assertEquals(app.getString(R.string.no_likes), count.getText().toString());

        row.findViewById(R.id.textViewPostsItemPostsLikesText).performClick();
        idle();
        assertEquals("1 " + app.getString(R.string.one_likes), count.getText().toString());
        row.findViewById(R.id.imageViewPostsItemPostsLikesImage).performClick();
        idle();
        assertEquals(app.getString(R.string.no_likes), count.getText().toString());
    }

    private ActivityController<MainActivity> openPostsTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_posts")).setup();
        idle();
        return main;
    }
}
