/*
 * Robolectric tests that open ProfileActivity from the profile tab, the social feed, the
 * all-comments screen and the favourites list, and open chat from a profile. bobPostsAndComments
 * gives a second user a Melbourne location and, signed in as him, writes a social post and a
 * comment through FirebaseDatabaseHelper; the viewer signs in afterwards. Screens are chained: a
 * click queues an intent, opened drains the queue and keeps the last intent for a class, start
 * builds that activity, and row lays out a list so its first child exists. The expected distance
 * is nonzero, so each profile is measured from the viewer's location rather than the author's own.
 */
package com.teldazo.loome.Profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teldazo.loome.FavUser.FavouriteUsersActvity;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.ChatActivity;
import com.teldazo.loome.RealtimeChat.ChatModel;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.PostModel;
import com.teldazo.loome.SocialPage.AllCommentsActivity;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Faults of issue 10, items 1-4: profiles opened from the app's own lists, chat and favourites. */
public class ProfileFaultsTest extends LoomeTest {

    /** Sydney (newUser) to Melbourne. */
    private static final String DISTANCE = "713 km away";

    /**
     * Set by bobPostsAndComments; tests that compare ids against the author must call it first.
     */
    private String bob;

    @Test
    public void ownProfileOpensFromTheProfileTab() {
        String ana = newUser("Ana", "Female", "25");
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("allow_premium", "yes");
        // allow_premium is set to "yes" on the viewer's own user document before signing in.
        await(ref("users/" + ana).update(privacy));
        signInStored("Ana");
        Activity main = start(new Intent(app, MainActivity.class).putExtra("tab_show", "tab_profile"));

        main.findViewById(R.id.imageViewProfileTabUsernameImage).performClick();
        idle();

        // The profile opened from the viewer's own image must show the viewer's own name.
        assertEquals("Ana", text(start(opened(ProfileActivity.class)), R.id.textViewProfileViewUsername));
    }

    @Test
    public void chatFromAProfileIsWithThatUser() {
        bobPostsAndComments();
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        Activity profile = bobsProfileFromTheFeed();

        profile.findViewById(R.id.linearLayoutProfileViewChat).performClick();
        idle();

        // The CID extra holds a ChatModel as JSON; its receiver must be the profile's owner, not
        // the viewer.
        ChatModel chat = new Gson().fromJson(opened(ChatActivity.class).getStringExtra("CID"), ChatModel.class);
        assertEquals(bob, chat.getReceiver());
        // The Realtime Database chat list of the profile owner gets an entry keyed by the viewer's
        // id that carries the viewer's name.
        assertEquals("Ana", read("Users/" + bob + "/ChatList/" + ana).child("name").getValue());
    }

    @Test
    public void feedAndCommentsOpenProfilesMeasuredFromTheViewer() {
        bobPostsAndComments();
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        Activity main = start(new Intent(app, MainActivity.class).putExtra("tab_show", "tab_social"));
        // Only one social post exists, so row 0 is the author's post.
        View row = row(main, R.id.blog_list_view);

        row.findViewById(R.id.blog_user_image).performClick();
        idle();
        assertEquals(DISTANCE, text(start(opened(ProfileActivity.class)), R.id.textViewProfileViewDistance));

        // Tapping the comment count opens AllCommentsActivity; its first row is the author's own
        // comment.
        row.findViewById(R.id.tvNoOfComments).performClick();
        idle();
        Activity comments = start(opened(AllCommentsActivity.class));
        row(comments, R.id.rvAllComments).findViewById(R.id.ivUserCommenter).performClick();
        idle();
        assertEquals(DISTANCE, text(start(opened(ProfileActivity.class)), R.id.textViewProfileViewDistance));
    }

    @Test
    public void favouriteIsListedAndOpensTheProfile() {
        bobPostsAndComments();
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        Activity profile = bobsProfileFromTheFeed();
        // The favourite menu item is clicked on the author's profile, and the favourites screen is
        // then built fresh to list it.
        shadowOf(profile).clickMenuItem(R.id.menuUserFavoriteUser);
        idle();

        Activity favourites = start(new Intent(app, FavouriteUsersActvity.class));
        View row = row(favourites, R.id.rvFavUsers);
        assertEquals("Bob", text(row, R.id.tvUserNameChatList));

        row.performClick();
        idle();
        assertEquals(DISTANCE, text(start(opened(ProfileActivity.class)), R.id.textViewProfileViewDistance));
    }

    /** Bob, in Melbourne, posts on the social page and comments on his post, as his app would. */
    private void bobPostsAndComments() {
        bob = newUser("Bob", "Male", "30");
        Map<String, Object> melbourne = new HashMap<>();
        // Coordinates are stored as strings on the user document.
        melbourne.put("user_latitude", "-37.8136");
        melbourne.put("user_longitude", "144.9631");
        await(ref("users/" + bob).update(melbourne));
        // Signed in as the author so that getUser returns his stored user for the helper calls.
        signInStored("Bob");
        UserModel user = CommonUtilities.getInstance().getUser(app);
        FirebaseDatabaseHelper helper = new FirebaseDatabaseHelper(app);
        // The completion callback is ignored; idle follows so the write has landed before it is
        // read back.
        helper.sendPostWithText("text", user, "Fri, 18 Dec 2026, 10:00:00", "Hello", message -> { });
        idle();
        // Takes the first child under SocialMedia, which is the only post at this point.
        PostModel post = read("SocialMedia").getChildren().iterator().next().getValue(PostModel.class);
        CommentModel comment = new CommentModel();
        comment.setComment("First");
        comment.setCommenter_id(user.getUserId());
        comment.setCommenter_name(user.getName());
        comment.setCommenter_image(user.getPic());
        // time and user_id are copied from the stored post, and addComment is keyed by that post's
        // image and id.
        comment.setTime(post.getTime());
        comment.setUser_id(post.getUser_id());
        helper.addComment(post.getImage(), post.getPost_id(), comment);
        idle();
    }

    private Activity bobsProfileFromTheFeed() {
        Activity main = start(new Intent(app, MainActivity.class).putExtra("tab_show", "tab_social"));
        row(main, R.id.blog_list_view).findViewById(R.id.blog_user_image).performClick();
        idle();
        return start(opened(ProfileActivity.class));
    }

    private static Activity start(Intent intent) {
        try {
            // The class named in the intent's component is loaded by reflection. The intent
            // therefore needs an explicit component, and asSubclass rejects any class that is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as AssertionError, so the calling tests fail
            // without declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The last screen asked for of that class. */
    private Intent opened(Class<? extends Activity> type) {
        Intent found = null;
        // Drains every queued intent and keeps the last one whose component matches. Earlier
        // intents are consumed too, so a later call sees only what was started after this one.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        // Comparing against null when nothing matched makes the failure message name the expected
        // class.
        assertEquals(type.getName(), found == null ? null : found.getComponent().getClassName());
        return found;
    }

    /** The first row of a list, laid out as the screen shows it. */
    private static View row(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // The list is measured exactly at 1080 by 1920 and laid out, so the RecyclerView attaches
        // its children before the first one is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }
}
