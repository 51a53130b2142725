package com.teldazo.loome.SocialPage;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.LikeModel;
import com.teldazo.loome.models.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the social page (issue 10, items 11-14; issue 21), run from the social tab as a user runs it. */
public class SocialFaultsTest extends LoomeTest {

    /** The time NewPostActivity stamps, long past, on the posts written here. */
    private static final String POST_TIME = "Mon, 1 Jan 2024, 10:00:00";

    /**
     * Item 11: after a refresh the first row shows its new post's text and only that post's likes.
     * Item 12: deleting one's own post keeps the others.
     */
    @Test
    public void feedRowsFollowTheirPostAfterRefreshAndDelete() {
        String ben = newUser("Ben", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        post(ben, "Ben", "youtube", "https://youtu.be/dQw4w9WgXcQ");
        signInStored("Ana");
        SocialFragment feed = openSocialTab();
        RecyclerView list = feed.getView().findViewById(R.id.blog_list_view);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvPostDescription).getVisibility());

        post(ana, "Ana", "text", "Hello");
        feed.queryPsost(); // what a pull to refresh runs
        idle();
        View first = list.getChildAt(0);
        TextView description = first.findViewById(R.id.tvPostDescription);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Hello", description.getText().toString());

        list.getChildAt(1).findViewById(R.id.ivLike).performClick();
        idle();
        assertEquals("1 Likes", ((TextView) list.getChildAt(1).findViewById(R.id.tvCountLikes)).getText().toString());
        assertEquals("0 Likes", ((TextView) first.findViewById(R.id.tvCountLikes)).getText().toString());

        first.findViewById(R.id.ivDeletePost).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivDeletePost).getVisibility());
    }

    /**
     * Item 14: comments written from the feed and from the comment list carry the time they are
     * written. Item 13: a comment arriving from another user adds one row, not the whole list again.
     * Issue 21 find 36: sending keeps the shown comments in the list until the database answers.
     */
    @Test
    public void commentsShowOnceWithTheirOwnTime() throws Exception {
        String ben = newUser("Ben", "Male", "30");
        post(ben, "Ben", "text", "Hello");
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        long start = System.currentTimeMillis() / 1000 * 1000;
        SocialFragment feed = openSocialTab();
        View row = ((RecyclerView) feed.getView().findViewById(R.id.blog_list_view)).getChildAt(0);
        ((EditText) row.findViewById(R.id.etPostComment)).setText("Nice");
        row.findViewById(R.id.ivSendComment).performClick();
        idle();

        row.findViewById(R.id.tvNoOfComments).performClick();
        Intent next = shadowOf(feed.getActivity()).getNextStartedActivity();
        AllCommentsActivity comments = Robolectric.buildActivity(AllCommentsActivity.class, next).setup().get();
        idle();
        RecyclerView list = comments.findViewById(R.id.rvAllComments);
        ((EditText) comments.findViewById(R.id.etMessage)).setText("Agreed");
        comments.findViewById(R.id.ivSendMessage).performClick();
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        idle();
        CommentModel reply = new CommentModel();
        reply.setComment("Thanks");
        reply.setCommenter_id(ben);
        reply.setCommenter_name("Ben");
        reply.setTime(POST_TIME);
        reply.setUser_id(ben);
        new FirebaseDatabaseHelper(app).addComment("null", comments.postModel.getPost_id(), reply);
        idle();

        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
        for (CommentModel comment : commentsOf(comments.postModel.getPost_id())) {
            if (!comment.getCommenter_id().equals(ben)) {
                long written = format.parse(comment.getTime()).getTime();
                assertTrue(comment.getComment(), written >= start && written <= System.currentTimeMillis());
            }
        }
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Issue 21, find 79: two quick taps on the author's picture open the profile once, and a later
     * change to the viewer's document opens nothing. Find 28: once the home screen is gone, its
     * rows no longer follow their post.
     */
    @Test
    public void quickTapsOpenOneProfileAndRowsStopWithTheScreen() {
        String ben = newUser("Ben", "Male", "30");
        post(ben, "Ben", "text", "Hello");
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_social")).setup();
        idle();
        View row = ((RecyclerView) main.get().findViewById(R.id.blog_list_view)).getChildAt(0);
        row.findViewById(R.id.blog_user_image).performClick();
        row.findViewById(R.id.blog_user_image).performClick();
        idle();
        assertEquals(ben, shadowOf(app).getNextStartedActivity().getStringExtra("user_profile_uid"));
        await(ref("users/" + ana).update(Collections.<String, Object>singletonMap("user_status", "away")));
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause().stop().destroy();
        LikeModel like = new LikeModel();
        like.setUid(ben);
        like.setUser_name("Ben");
        String postId = read("SocialMedia").getChildren().iterator().next().getKey();
        new FirebaseDatabaseHelper(app).likePost("image", like, postId, ben, app);
        idle();
        assertEquals("0 Likes", text(row, R.id.tvCountLikes));
    }

    /** The comments of a post as the database holds them. */
    private static List<CommentModel> commentsOf(String postId) {
        List<CommentModel> found = new ArrayList<>();
        for (DataSnapshot child : read("Comments/" + postId).getChildren()) {
            found.add(child.getValue(CommentModel.class));
        }
        assertEquals(3, found.size());
        return found;
    }

    /** A post as NewPostActivity sends it, from the author's own device. */
    private void post(String uid, String name, String type, String content) {
        UserModel user = new UserModel();
        user.setUserId(uid);
        user.setName(name);
        user.setPic("image");
        if (type.equals("youtube")) {
            new FirebaseDatabaseHelper(app).sendPostWithLink(type, user, POST_TIME, content, s -> { });
        } else {
            new FirebaseDatabaseHelper(app).sendPostWithText(type, user, POST_TIME, content, s -> { });
        }
        idle();
    }

    private SocialFragment openSocialTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_social")).setup().get();
        idle();
        return (SocialFragment) main.getSupportFragmentManager().findFragmentByTag("tab_social");
    }
}
