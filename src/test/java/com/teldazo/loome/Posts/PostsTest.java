/*
 * Robolectric screen tests for the posts tab, the new post screen and the comment and reply
 * screens, checking both what the views show and what is stored in Firestore. Posts are seeded
 * with the post helper, and the screens are driven through ScreenTest helpers such as home, open
 * and next. delete opens a row's options popup and picks its single entry, and all reads a whole
 * collection for counts and saved fields. Each test signs a user in, clicks through a screen and
 * then reads the stored documents back.
 */
package com.teldazo.loome.Posts;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 posts tab, J20 new post, J21 comments and replies. */
public class PostsTest extends ScreenTest {

    /** A post as SubmitActivity saves it, dated some minutes back; returns its id. */
    private static String post(String user, String text, long minutesAgo) {
        // Uses the same fields SubmitActivity writes, with the text passed in so tests can tell
        // the rows apart.
        Map<String, Object> post = new HashMap<>();
        post.put("post_user", user);
        post.put("post_date", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        post.put("post_team", "public");
        post.put("post_texts", text);
        post.put("post_image", "image");
        post.put("post_status", "live");
        post.put("post_likes", 0);
        post.put("post_reply", 0);
        DocumentReference added = await(FirebaseFirestore.getInstance().collection("posts").add(post));
        // The id exists only once add has returned, so it is written into post_uid in a second
        // update.
        await(added.update(Collections.singletonMap("post_uid", added.getId())));
        return added.getId();
    }

    /** Opens a row's options and picks the one item its author is offered (Delete). */
    private void delete(View options) {
        // Clicking the options view opens a popup window whose content is a ListView of choices.
        options.performClick();
        idle();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Only the author is offered one entry, so a count of 1 also confirms that the row belongs
        // to the signed-in user.
        assertEquals(1, items.getCount());
        // Clicks position 0, the single Delete entry, then idles so the delete can complete before
        // callers check the store.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
    }

    private static List<DocumentSnapshot> all(String path) {
        // Blocks on a get of every document at that path; callers use the result for counts and
        // for the single saved document.
        return await(FirebaseFirestore.getInstance().collection(path).get()).getDocuments();
    }

    @Test
    public void postsTabListsNewestFirstLikesDeletesOwnAndOpensTheAuthor() {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        // Before any post exists, the posts tab shows its empty placeholder.
        assertEquals(View.VISIBLE, home("tab_posts").findViewById(R.id.linearLayoutPostsEmpty).getVisibility());

        // The other user's post is 60 minutes old and the viewer's is 1 minute old, so with newest
        // first "New post" is row 0 and "Old post" is row 1.
        String bobs = post(bob, "Old post", 60);
        String anas = post(ana, "New post", 1);
        // home is called again so the tab is built after both posts exist.
        View tab = home("tab_posts");
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayoutPostsEmpty).getVisibility());
        RecyclerView list = tab.findViewById(R.id.recyclerViewPostsView);
        assertEquals(2, list.getChildCount());
        assertEquals("New post", text(list.getChildAt(0), R.id.textViewPostsItemPostsTexts));
        View bobsRow = list.getChildAt(1);
        assertEquals("Old post", text(bobsRow, R.id.textViewPostsItemPostsTexts));
        assertEquals("Bob", text(bobsRow, R.id.textViewPostsItemPostsUser));

        // A like is stored at posts/{post}/likes/{viewer} with likes_user set to the viewer; a
        // second tap removes that document.
        bobsRow.findViewById(R.id.imageViewPostsItemPostsLikesImage).performClick();
        idle();
        assertEquals(ana, doc("posts/" + bobs + "/likes/" + ana).getString("likes_user"));
        bobsRow.findViewById(R.id.imageViewPostsItemPostsLikesImage).performClick();
        idle();
        assertFalse(doc("posts/" + bobs + "/likes/" + ana).exists());

        // Row 0 is the viewer's own post, the only kind of row that offers Delete.
        delete(list.getChildAt(0).findViewById(R.id.textViewPostsItemOptions));
        assertFalse(doc("posts/" + anas).exists());
        assertEquals("Post deleted! Refresh now", ShadowToast.getTextOfLatestToast());

        // Tapping the author's name must start ProfileActivity with that author's id as
        // user_profile_uid.
        bobsRow.findViewById(R.id.textViewPostsItemPostsUser).performClick();
        idle();
        Intent profile = next();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("user_profile_uid"));
    }

    @Test
    public void submitSavesTextWithLinkAndCroppedImageAndRefusesEmpty() throws Exception {
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        home("tab_posts").findViewById(R.id.writePost).performClick();
        SubmitActivity submit = open(SubmitActivity.class, next());
        // Posting with nothing filled in must show the please-share toast and store no document.
        shadowOf(submit).clickMenuItem(R.id.menuFeedsPostButton);
        idle();
        assertEquals(submit.getString(R.string.please_share_something_to_post), ShadowToast.getTextOfLatestToast());
        assertTrue(all("posts").isEmpty());

        ((EditText) submit.findViewById(R.id.editTextFeedsPostText)).setText("Watch this");
        ((EditText) submit.findViewById(R.id.youtube_video_url)).setText("https://youtu.be/dQw4w9WgXcQ");
        // Text and link together make the first saved post.
        shadowOf(submit).clickMenuItem(R.id.menuFeedsPostButton);
        idle();
        assertTrue(submit.isFinishing());
        DocumentSnapshot saved = all("posts").get(0);
        assertEquals("Watch this", saved.getString("post_texts"));
        assertEquals("https://youtu.be/dQw4w9WgXcQ", saved.getString("youtube_url"));
        assertEquals(ana, saved.getString("post_user"));
        // post_uid must equal the document id, the same two-step save the post helper imitates.
        assertEquals(saved.getId(), saved.getString("post_uid"));

        // A fresh SubmitActivity with no extras holds only the picked and cropped image.
        SubmitActivity photo = open(SubmitActivity.class, new Intent(app, SubmitActivity.class));
        pickImage(photo, photo.findViewById(R.id.imageViewFeedsPostImage));
        shadowOf(photo).clickMenuItem(R.id.menuFeedsPostButton);
        idle();
        assertEquals(2, all("posts").size());
        // The post whose id differs from the text post is the photo post; its post_image is a URI
        // whose path must be a file on disk.
        for (DocumentSnapshot post : all("posts")) {
            if (!post.getId().equals(saved.getId())) {
                assertTrue(new File(android.net.Uri.parse(post.getString("post_image")).getPath()).isFile());
            }
        }
    }

    @Test
    public void commentsAddListNewestFirstDeleteOwnAndReply() {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        String postId = post(bob, "Post", 90);
        Map<String, Object> old = new HashMap<>();
        old.put("comment_user", bob);
        // 3,600,000 ms places the seeded comment one hour back, older than anything written during
        // the test.
        old.put("comment_date", new Timestamp(new Date(System.currentTimeMillis() - 3600000)));
        old.put("comment_texts", "First!");
        old.put("comment_post", postId);
        old.put("comment_status", "live");
        // Written with set under the fixed id c1, so no comment_uid update is needed.
        await(ref("posts/" + postId + "/comments/c1").set(old));
        signInStored("Ana");
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("post_uid", postId);
        CommentsActivity comments = open(CommentsActivity.class, intent);
        // Adding with an empty field must show the please-enter toast and store nothing.
        comments.findViewById(R.id.image_button_comment_add).performClick();
        idle();
        assertEquals(comments.getString(R.string.please_enter_comment_to_continue), ShadowToast.getTextOfLatestToast());

        ((EditText) comments.findViewById(R.id.editTextFeedsReplyText)).setText("Nice");
        comments.findViewById(R.id.image_button_comment_add).performClick();
        idle();
        assertEquals(2, all("posts/" + postId + "/comments").size());

        // A new CommentsActivity is opened so that the list is built from the stored comments.
        RecyclerView list = open(CommentsActivity.class, intent).findViewById(R.id.recycler_view);
        // "Nice" was written just now and "First!" an hour back, so newest first puts "Nice" at
        // row 0.
        assertEquals("Nice", text(list.getChildAt(0), R.id.textCommentsText));
        assertEquals("First!", text(list.getChildAt(1), R.id.textCommentsText));
        // Row 0 is the viewer's own comment, so its options offer Delete.
        delete(list.getChildAt(0).findViewById(R.id.textViewCommentsItemOptions));
        assertEquals(1, all("posts/" + postId + "/comments").size());

        // The same intent, with its post_uid extra, is pointed at ReplyActivity with setClass.
        ReplyActivity reply = open(ReplyActivity.class, intent.setClass(app, ReplyActivity.class));
        ((EditText) reply.findViewById(R.id.editTextFeedsReplyText)).setText("Agreed");
        shadowOf(reply).clickMenuItem(R.id.menuPostReplyButton);
        idle();
        assertTrue(reply.isFinishing());
        // The reply is stored in the same comments collection, bringing the count back from 1 to
        // 2.
        assertEquals(2, all("posts/" + postId + "/comments").size());
    }
}
