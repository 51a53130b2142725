/*
 * Tests the social tab, the new-post screen and the all-comments screen on top of the ScreenTest
 * helpers. Seed posts and comments are written straight through FirebaseDatabaseHelper, as a
 * user's device sends them, and always before Ana signs in. The screens are opened with open or
 * home. Results are read back from the Realtime Database paths SocialMedia and Comments. posts()
 * returns posts in the database's child order, which the tests treat as send order, while the feed
 * is expected to list the newest first.
 */
package com.teldazo.loome.SocialPage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.PostModel;
import com.teldazo.loome.ScreenTest;
import com.teldazo.loome.models.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22 social tab, J23 new social post, J24 all comments of a social post. */
public class SocialTest extends ScreenTest {

    /** Bob's text post, as his new-post screen sends it. */
    private void bobPosts(String bob, String text) {
        // The author has the fixed picture "image", and every post gets the same past time string.
        UserModel user = new UserModel();
        user.setUserId(bob);
        user.setName("Bob");
        user.setPic("image");
        // The completion callback is ignored; idle() lets the write finish before the next step.
        new FirebaseDatabaseHelper(app).sendPostWithText("text", user, "Mon, 1 Jan 2024, 10:00:00", text, s -> { });
        idle();
    }

    /** The posts of the social page in the order they were sent. */
    private static List<PostModel> posts() {
        List<PostModel> posts = new ArrayList<>();
        // The children come in the database's order for SocialMedia, which the tests read as the
        // order sent.
        for (DataSnapshot post : read("SocialMedia").getChildren()) {
            posts.add(post.getValue(PostModel.class));
        }
        return posts;
    }

    /**
     * Counts the direct children at a path. A path holding nothing yields 0.
     */
    private static int count(String path) {
        int count = 0;
        for (DataSnapshot ignored : read(path).getChildren()) {
            count++;
        }
        return count;
    }

    @Test
    public void socialTabListsNewestFirstLikesCommentsAndOpensTheComments() {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        bobPosts(bob, "First post");
        bobPosts(bob, "Second post");
        // Index 1 is Bob's second post, which the feed should show at the top.
        String second = posts().get(1).getPost_id();
        signInStored("Ana");
        RecyclerView list = home("tab_social").findViewById(R.id.blog_list_view);
        // The newest post comes first, so row 0 holds "Second post".
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Second post", text(row, R.id.tvPostDescription));
        assertEquals("First post", text(list.getChildAt(1), R.id.tvPostDescription));

        row.findViewById(R.id.ivLike).performClick();
        idle();
        // A like is stored under the post's likes at the liker's uid, and the row's count reads "1
        // Likes".
        assertTrue(read("SocialMedia/" + second + "/likes/" + ana).exists());
        assertEquals("1 Likes", text(row, R.id.tvCountLikes));

        ((EditText) row.findViewById(R.id.etPostComment)).setText("Nice one");
        row.findViewById(R.id.ivSendComment).performClick();
        idle();
        // The post has only this one comment, so the first child is it.
        DataSnapshot comment = read("Comments/" + second).getChildren().iterator().next();
        assertEquals("Nice one", comment.getValue(CommentModel.class).getComment());
        assertEquals("1 Comments", text(row, R.id.tvNoOfComments));

        // Tapping the comment count starts AllCommentsActivity, with the post passed as JSON in
        // the CLData extra.
        row.findViewById(R.id.tvNoOfComments).performClick();
        idle();
        Intent comments = next();
        assertEquals(AllCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(second, new Gson().fromJson(comments.getStringExtra("CLData"), PostModel.class).getPost_id());
    }

    @Test
    public void newPostSavesTextImageAndLinkAndRefusesEmpty() throws Exception {
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        // The new-post button starts NewPostActivity, and next() returns its intent for open to
        // build.
        home("tab_social").findViewById(R.id.fbNewPost).performClick();
        NewPostActivity text = open(NewPostActivity.class, next());
        // An empty description shows the toast and writes nothing to SocialMedia.
        text.findViewById(R.id.btnUploadNewPost).performClick();
        idle();
        assertEquals("Please write Description plz", ShadowToast.getTextOfLatestToast());
        assertFalse(read("SocialMedia").exists());
        ((EditText) text.findViewById(R.id.etPostDescription)).setText("Hello all");
        text.findViewById(R.id.btnUploadNewPost).performClick();
        idle();
        // A successful text post closes the screen.
        assertTrue(text.isFinishing());

        NewPostActivity image = open(NewPostActivity.class, new Intent(app, NewPostActivity.class));
        // Choosing the image type before picking makes the screen upload the cropped picture.
        image.findViewById(R.id.rbImage).performClick();
        pickImage(image, image.findViewById(R.id.btnSelectImage));
        image.findViewById(R.id.btnUploadNewPost).performClick();
        idle();

        NewPostActivity link = open(NewPostActivity.class, new Intent(app, NewPostActivity.class));
        // The YouTube type sends the typed link instead of a picture.
        link.findViewById(R.id.rbYouTube).performClick();
        ((EditText) link.findViewById(R.id.etLink)).setText("https://youtu.be/dQw4w9WgXcQ");
        link.findViewById(R.id.btnUploadNewPost).performClick();
        idle();

        // the cropped picture is gone before the upload: the error shows and the screen stays
        NewPostActivity gone = open(NewPostActivity.class, new Intent(app, NewPostActivity.class));
        gone.findViewById(R.id.rbImage).performClick();
        pickImage(gone, gone.findViewById(R.id.btnSelectImage));
        new File(app.getCacheDir(), "test.jpg").delete();
        gone.findViewById(R.id.btnUploadNewPost).performClick();
        idle();
        // The failed upload leaves the screen open with an error toast and adds no fourth post.
        assertFalse(gone.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error in sending post"));

        List<PostModel> posts = posts();
        // The three stored posts are, in order, the text, the image and the link post.
        assertEquals(3, posts.size());
        assertEquals("Hello all", posts.get(0).getDescription());
        assertEquals(ana, posts.get(0).getUser_id());
        assertEquals("image", posts.get(1).getType());
        // The image field holds a URI pointing at a file that exists on the device.
        assertTrue(new File(Uri.parse(posts.get(1).getImage()).getPath()).isFile());
        assertEquals("https://youtu.be/dQw4w9WgXcQ", posts.get(2).getLink());
    }

    @Test
    public void allCommentsListsAddsAndDeletesOwn() {
        String bob = newUser("Bob", "Male", "30");
        newUser("Ana", "Female", "25");
        bobPosts(bob, "Post");
        // Bob's only post; his comment is written straight to its comment list before Ana opens
        // the screen.
        PostModel post = posts().get(0);
        CommentModel bobs = new CommentModel();
        bobs.setComment("Bob's comment");
        bobs.setCommenter_id(bob);
        bobs.setUser_id(bob);
        new FirebaseDatabaseHelper(app).addComment(bob, post.getPost_id(), bobs);
        signInStored("Ana");
        AllCommentsActivity screen = open(AllCommentsActivity.class,
                new Intent(app, AllCommentsActivity.class).putExtra("CLData", new Gson().toJson(post)));
        RecyclerView list = screen.findViewById(R.id.rvAllComments);
        // The screen lists the one stored comment on opening.
        assertEquals(1, list.getChildCount());
        assertEquals("Bob's comment", text(list.getChildAt(0), R.id.tvMessage));

        // Sending with no text adds no comment.
        screen.findViewById(R.id.ivSendMessage).performClick();
        idle();
        assertEquals(1, count("Comments/" + post.getPost_id()));
        ((EditText) screen.findViewById(R.id.etMessage)).setText("Mine");
        screen.findViewById(R.id.ivSendMessage).performClick();
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Mine", text(list.getChildAt(1), R.id.tvMessage));
        // The delete icon is hidden on Bob's comment and offered on Ana's own.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivDeleteComment).getVisibility());

        list.getChildAt(1).findViewById(R.id.ivDeleteComment).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        // Confirming removes the row from the adapter right away, before idle() lets the database
        // delete finish.
        assertEquals(1, list.getAdapter().getItemCount());
        idle();
        // After the delete, the database keeps only Bob's comment.
        assertEquals(1, count("Comments/" + post.getPost_id()));
        assertEquals("Bob's comment", read("Comments/" + post.getPost_id()).getChildren().iterator().next()
                .getValue(CommentModel.class).getComment());
    }
}
