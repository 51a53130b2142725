/*
 * Covers edge cases of the Firestore chat. Each test makes users, delivers messages through
 * MessageActivity's static send, and opens the chat by clicking a chat-list row the way
 * ChatsHolder handles it. The tests check that privacy rules and blocks keep the chat box hidden,
 * that messages arriving while the chat is open are marked seen, and that unread counts hold up
 * under quick sends. They also check that a paused chat stops updating its list, and that a double
 * tap on the name opens one profile.
 */
package com.teldazo.loome.Message;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.Chats.ChatsHolder;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the Firestore chat (issue 11, items 1-2; issue 20). */
public class MessageFaultsTest extends LoomeTest {


    /** The other user's client sends a text, as CommonUtilities does through the static API. */
    private static void send(String from, String fromName, String to, String toName, String text) {
        // At this call site the sender's uid comes before the receiver's. The name right after the
        // receiver's uid is the receiver's, and the one after the first thumb is the sender's.
        MessageActivity.sendMessage(text, null, FirebaseFirestore.getInstance(), from, to, toName, "thumb", fromName, "thumb", false);
        idle();
    }

    /** Signs me in and opens the chat with the other user from my chat list row, as ChatsHolder opens it. */
    private ActivityController<MessageActivity> open(String me, String other) {
        // The other user must already have a chat entry under my chats, made by an earlier send;
        // for a missing document toObject returns null.
        String uid = signInStored(me);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is inflated with the app theme, without a parent, and hosted by a plain
        // Activity.
        View row = LayoutInflater.from(new ContextThemeWrapper(list, R.style.AppTheme)).inflate(R.layout.chats_item_main, null);
        new ChatsHolder(row).setItem(doc("users/" + uid + "/chats/" + other).toObject(MessageClass.class));
        row.findViewById(R.id.relativeLayoutChatsItemLayout).performClick();
        idle();
        // The row's click only queues an intent; MessageActivity is built from it and given time
        // to load.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MessageActivity> activity = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        idle();
        return activity;
    }

    @Test
    public void privacyRuleKeepsTheChatBoxHidden() {
        String alice = newUser("Alice", "Female", "27");
        String carol = newUser("Carol", "Female", "29");
        // Carol's block_genders is set before Alice opens the chat, so the chat box starts with
        // that rule in force.
        await(ref("users/" + carol).update(Collections.<String, Object>singletonMap("block_genders", "yes")));
        send(carol, "Carol", alice, "Alice", "Hi Alice");

        // Carol blocks her own gender: the block checks (no block either way) and the menu's must keep Alice's box hidden
        MessageActivity activity = open("Alice", carol).get();
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutMessageChat).getVisibility());
    }

    @Test
    public void messagesArrivingWhileTheChatIsOpenAreSeen() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(bob, "Bob", alice, "Alice", "Hi Alice");
        open("Alice", bob);

        send(bob, "Bob", alice, "Alice", "Are you there?");
        // Bob's copy holds both messages. The second was sent while Alice had the chat open, and
        // both must read "yes".
        QuerySnapshot bobsCopy = await(ref("users/" + bob + "/chats/" + alice).collection("chats").get());
        assertEquals(2, bobsCopy.size());
        for (DocumentSnapshot message : bobsCopy) {
            assertEquals("yes", message.getString("chat_seenchat"));
        }
    }

    @Test
    public void blockByTheOtherUserKeepsTheChatBoxHiddenWithTheMenu() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(bob, "Bob", alice, "Alice", "Hi Alice");
        // A document keyed by Alice under Bob's block collection is Bob blocking Alice.
        await(ref("users/" + bob + "/block/" + alice).set(Collections.singletonMap("user_block", alice)));

        MessageActivity activity = open("Alice", bob).get();
        // Alice wrote nothing and blocked no one, yet the box must stay hidden.
        assertEquals(View.GONE, activity.relativeLayoutMessageChat.getVisibility());
    }

    @Test
    public void unreadCountsTheFirstMessageAndQuickSends() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(alice, "Alice", bob, "Bob", "Hi Bob");
        // A first message to someone with no chat entry sets their unread count to "1".
        assertEquals("1", doc("users/" + bob + "/chats/" + alice).getString("user_unread"));

        // Bob taps send again before his first message is through
        MessageActivity chat = open("Bob", alice).get();
        // There is no idle() between the two sends, so the second starts before the first's writes
        // finish. The count must still reach 2.
        for (String text : new String[]{"Hi Alice", "How are you?"}) {
            chat.editTextMessageText.setText(text);
            chat.buttonMessageSend.performClick();
        }
        idle();
        assertEquals("2", doc("users/" + alice + "/chats/" + bob).getString("user_unread"));

        // two quick sends before either chat-list entry exists, then one after the sender deleted his entry
        String carol = newUser("Carol", "Female", "29");
        // The same two quick sends, now with no chat entry on either side.
        for (String text : new String[]{"Hi Carol", "Hello?"}) {
            MessageActivity.sendMessage(text, null, FirebaseFirestore.getInstance(), bob, carol, "Carol", "thumb", "Bob", "thumb", false);
        }
        idle();
        assertEquals("2", doc("users/" + carol + "/chats/" + bob).getString("user_unread"));
        // With only the sender's entry gone, Carol's count goes on from 2 to 3 instead of
        // restarting at 1.
        await(ref("users/" + bob + "/chats/" + carol).delete());
        send(bob, "Bob", carol, "Carol", "Still there?");
        assertEquals("3", doc("users/" + carol + "/chats/" + bob).getString("user_unread"));
    }

    @Test
    public void pausedChatStopsFollowingTheMessagesUntilItResumes() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(bob, "Bob", alice, "Alice", "Hi Alice");
        // The chat is paused right after it opens; the count it shows then is the baseline.
        ActivityController<MessageActivity> chat = open("Alice", bob).pause();
        RecyclerView list = chat.get().recyclerViewMessageView;
        int shown = list.getAdapter().getItemCount();

        send(bob, "Bob", alice, "Alice", "Are you there?");
        // While paused, the new message must not reach the list.
        assertEquals(shown, list.getAdapter().getItemCount());
        chat.resume();
        idle();
        // After resume the list catches up to both messages.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void profileOpensOnceForADoubleTapOnTheName() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(bob, "Bob", alice, "Alice", "Hi Alice");
        MessageActivity chat = open("Alice", bob).get();

        chat.toolbarTextViewUserName.performClick();
        chat.toolbarTextViewUserName.performClick();
        idle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only one start request was queued for the two taps.
        assertNull(shadowOf(app).getNextStartedActivity());
        // a later change to either user's document opens nothing more
        await(ref("users/" + alice).update(Collections.<String, Object>singletonMap("user_status", "away")));
        await(ref("users/" + bob).update(Collections.<String, Object>singletonMap("user_status", "away")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
