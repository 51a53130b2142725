/*
 * Robolectric tests check ChatActivity and FirebaseDatabaseHelper on edge cases: a received
 * message is marked seen when the chat opens, a double tap on the header opens one profile, a
 * destroyed screen stops following updates, block state hides input and refuses calls, helper
 * lists stay as delivered, and failed uploads still answer. chat() builds a conversation from the
 * sender's side with an id of a fixed timestamp followed by the sender's uid, so the other side's
 * model must copy that id for both users to address one Chats node. open() signs Alice in and
 * builds the screen with her model as JSON in the CID extra.
 */
package com.teldazo.loome.RealtimeChat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.models.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the realtime chat (issue 11, item 3; issue 20). */
public class RealtimeFaultsTest extends LoomeTest {

    private static ChatModel chat(String sender, String receiver, String receiverName) {
        ChatModel chat = new ChatModel();
        chat.setId("1700000000000" + sender);
        // The id depends on the sender, so chat(alice, bob) and chat(bob, alice) differ unless one
        // copies the other.
        chat.setName(receiverName);
        chat.setImage("thumb");
        chat.setSender(sender);
        chat.setReceiver(receiver);
        chat.setDate("Tue, 14 Nov 2023, 22:13");
        chat.setLastMessage("");
        return chat;
    }

    @Test
    public void receivedMessageIsMarkedSeenWhenTheChatOpens() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        ChatModel aliceChat = chat(alice, bob, "Bob");
        ChatModel bobChat = chat(bob, alice, "Alice");
        // Bob's model takes Alice's id so both sides read the same Chats node.
        bobChat.setId(aliceChat.getId());

        // Alice's client sends a text as ChatActivity builds it
        signIn("Alice");
        MessageModel message = new MessageModel();
        message.setMessage("Hello Bob");
        message.setSenderName("Alice");
        message.setTime("Tue, 14 Nov 2023, 22:14");
        message.setStatus("sent");
        message.setType("text");
        message.setSid(alice);
        // No message id is set here; the assert below finds the stored message through
        // message.getMessageId() after this send.
        new FirebaseDatabaseHelper(app).sendMessage(message, aliceChat.getId(), aliceChat);
        idle();

        // Bob opens the chat from his chat list entry
        signIn("Bob");
        // Building the screen as Bob, the receiver, with his side's model must turn the message's
        // status into "seen".
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("CID", new Gson().toJson(bobChat))).setup();
        idle();

        assertEquals("seen", read("Chats/" + aliceChat.getId() + "/Messages/" + message.getMessageId())
                .child("status").getValue());
    }

    private static MessageModel text(String sid, String words) {
        MessageModel message = new MessageModel();
        message.setMessage(words);
        message.setSid(sid);
        message.setStatus("sent");
        message.setType("text");
        return message;
    }

    /** Signs Alice in and opens her chat with Bob as her chat list entry opens it. */
    private ActivityController<ChatActivity> open(String alice, String bob) {
        signIn("Alice");
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("CID", new Gson().toJson(chat(alice, bob, "Bob")))).setup();
        idle();
        return screen;
    }

    @Test
    public void profileOpensOnceForADoubleTapOnTheHeader() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        View header = open(alice, bob).get().findViewById(R.id.goToProfile);

        header.performClick();
        header.performClick();
        idle();
        // The two taps start ProfileActivity exactly once; the assertNull right after proves no
        // second start.
        assertEquals(ProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // a later change to either user's document opens nothing more
        await(ref("users/" + alice).update(Collections.<String, Object>singletonMap("user_status", "away")));
        await(ref("users/" + bob).update(Collections.<String, Object>singletonMap("user_status", "away")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closedChatNoLongerFollowsTheOtherUserOrTheMessages() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        ActivityController<ChatActivity> screen = open(alice, bob);
        TextView status = screen.get().findViewById(R.id.toolbarTextViewUserStatus);
        RecyclerView list = screen.get().findViewById(R.id.rvChatActivity);
        // The status text starts at "online" before the screen is closed.
        assertEquals("online", status.getText().toString());

        // After destroy, neither Bob's status change nor his new message may reach the old views:
        // the text keeps "online" and the adapter stays empty.
        screen.pause().stop().destroy();
        await(ref("users/" + bob).update(Collections.<String, Object>singletonMap("user_status", "offline")));
        ChatModel bobsChat = chat(bob, alice, "Alice");
        bobsChat.setId(chat(alice, bob, "Bob").getId());
        new FirebaseDatabaseHelper(app).sendMessage(text(bob, "Hi Alice"), bobsChat.getId(), bobsChat);
        idle();
        assertEquals("online", status.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void unblockKeepsTheInputHiddenWhileTheOtherUserBlocks() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        // Bob blocks Alice before she opens the chat, so after Alice blocks and unblocks him the
        // input row must stay GONE because Bob's block still stands.
        await(ref("users/" + bob + "/block/" + alice).set(Collections.singletonMap("user_block", alice)));
        ChatActivity screen = open(alice, bob).get();

        shadowOf(screen).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        shadowOf(screen).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.rlChatItem).getVisibility());
    }

    @Test
    public void videoCallToAUserIBlockedIsRefused() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        ChatActivity screen = open(alice, bob).get();

        // Once Alice blocks Bob, the video call item only shows the blocked toast and starts no
        // activity.
        shadowOf(screen).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        shadowOf(screen).clickMenuItem(R.id.menuUserVideoUser);
        assertEquals(screen.getString(R.string.either_you_or_rece_is_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helperListsStayAsDeliveredAndFailedUploadsAreReported() {
        String alice = newUser("Alice", "Female", "27");
        FirebaseDatabaseHelper helper = new FirebaseDatabaseHelper(app);
        ChatModel chat = chat(alice, "bob", "Bob");
        UserModel user = new UserModel();
        user.setUserId(alice);
        user.setName("Alice");
        user.setPic("thumb");
        CommentModel comment = new CommentModel();
        comment.setComment("Nice");
        comment.setUser_id(alice);
        comment.setCommenter_id(alice);
        // One message, one post and one comment are written first so each query below has exactly
        // one item.
        helper.sendMessage(text(alice, "Hi Bob"), chat.getId(), chat);
        helper.sendPostWithText("text", user, "Tue, 14 Nov 2023, 22:14:00", "Hello", result -> { });
        helper.addComment(alice, "post1", comment);
        idle();

        // listeners that keep the delivered lists, as an adapter would
        List<List<?>> kept = new ArrayList<>();
        helper.queryMessages(chat.getId(), kept::add);
        helper.queryChats(alice, kept::add);
        helper.getAllComments("post1", kept::add);
        helper.queryPosts(kept::add);
        idle();
        assertEquals(4, kept.size());
        for (List<?> list : kept) {
            assertEquals(1, list.size());
        }

        // an upload that fails still answers the image message and the post
        List<String> results = new ArrayList<>();
        // The file is never created in the cache directory, so both uploads fail.
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"));
        MessageModel image = text(alice, "");
        image.setMessageId("1700000000000Alice");
        helper.sendImageMessage(image, missing, chat.getId(), chat, results::add);
        helper.sendPost("image", user, "Tue, 14 Nov 2023, 22:15:00", "", missing, results::add);
        idle();
        // Both callbacks must answer: the image message with anything but "success", the post with
        // text starting "error in sending post".
        assertEquals(2, results.size());
        assertNotEquals("success", results.get(0));
        assertTrue(results.get(1).startsWith("error in sending post"));
    }
}
