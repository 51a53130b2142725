/*
 * Covers the chats tab and the Firestore chat screen. Chat-list entries are written as the send
 * writes them, with their dates set some minutes back so their order is known. Tests open chats
 * from the tab, send and block and delete in a chat, and check that a destroyed home screen no
 * longer rebuilds its list. One test drives each privacy rule of the chat box through intent
 * extras and Firestore documents, and reads back the screen's hide flag.
 */
package com.teldazo.loome.Message;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.ScreenTest;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 chats tab, J17 Firestore chat, and the chat box's privacy rules. */
public class MessageTest extends ScreenTest {

    /** A chat-list entry as MessageActivity's send writes it, dated some minutes back. */
    private void chatEntry(String me, String other, String name, String text, long minutesAgo) {
        Map<String, Object> entry = new HashMap<>();
        // Minutes become milliseconds, so 60 minutes ago is now minus 3,600,000 ms.
        entry.put("user_datesent", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        entry.put("user_sender", me);
        entry.put("user_receiver", other);
        entry.put("user_message", text);
        // The entry starts with nothing unread.
        entry.put("user_unread", "0");
        entry.put("user_name", name);
        entry.put("user_image", "thumb");
        // The entry lives at users/{me}/chats/{other}, so it shows in my list, not in the other
        // user's.
        await(ref("users/" + me + "/chats/" + other).set(entry));
    }

    /** Taps the first row of the chats tab and returns the chat screen it opens. */
    private MessageActivity openFirstChat() {
        RecyclerView list = home("tab_chats").findViewById(R.id.recyclerViewChatsView);
        list.getChildAt(0).performClick();
        idle();
        return open(MessageActivity.class, next());
    }

    private static int messages(String path) {
        // Counts the messages in the chats subcollection under a chat entry.
        return await(ref(path).collection("chats").get()).size();
    }

    @Test
    public void chatsTabListsNewestFirstAndOpensThatChat() {
        String bob = newUser("Bob", "Male", "30");
        String carl = newUser("Carl", "Male", "31");
        String ana = newUser("Ana", "Female", "25");
        // Bob's entry is 60 minutes old and Carl's 1 minute, so Carl must be listed first.
        chatEntry(ana, bob, "Bob", "Old news", 60);
        chatEntry(ana, carl, "Carl", "Fresh news", 1);
        // Signing in again after the last newUser also binds the call service for Ana.
        signIn("Ana");
        View tab = home("tab_chats");
        RecyclerView list = tab.findViewById(R.id.recyclerViewChatsView);
        assertEquals(2, list.getChildCount());
        assertEquals("Carl", text(list.getChildAt(0), R.id.textViewChatsItemUserName));
        assertEquals("Fresh news", text(list.getChildAt(0), R.id.textViewChatsItemMessage));
        assertEquals("Bob", text(list.getChildAt(1), R.id.textViewChatsItemUserName));
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayoutChatsEmpty).getVisibility());

        // Two taps must queue a single chat start.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        idle();
        Intent intent = next();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(carl, intent.getStringExtra("user_profile_uid"));
        // a double tap opens the chat once, and a later change to Carl opens nothing more
        await(ref("users/" + carl).update(Collections.singletonMap("user_about", "Moved")));
        // No second start was queued, neither by the double tap nor by the change to Carl.
        assertNull(next());

        // Dora has no chat entries, so her tab shows the empty view.
        newUser("Dora", "Female", "22");
        signIn("Dora");
        assertEquals(View.VISIBLE, home("tab_chats").findViewById(R.id.linearLayoutChatsEmpty).getVisibility());
    }

    @Test
    public void closedHomeNoLongerRebuildsTheChatsList() {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        chatEntry(ana, bob, "Bob", "Hi", 5);
        signIn("Ana");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_chats")).setup();
        idle();
        RecyclerView list = main.get().findViewById(R.id.recyclerViewChatsView);
        RecyclerView.Adapter<?> shown = list.getAdapter();

        // After destroy, a new entry is written; the list must keep the adapter it had when the
        // screen closed.
        main.pause().stop().destroy();
        chatEntry(ana, bob, "Bob", "Are you there?", 0);
        idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void chatSendsToBothSidesThenBlocksAndDeletes() {
        String ana = newUser("Ana", "Female", "25");
        String bob = newUser("Bob", "Male", "30");
        // Bob wrote first, as his client's send does.
        MessageActivity.sendMessage("Hi Ana", null, FirebaseFirestore.getInstance(), bob, ana, "Ana", "thumb", "Bob", "thumb", false);
        idle();
        signIn("Ana");
        MessageActivity chat = openFirstChat();
        // The toolbar shows the other user's name from the chat entry that was opened.
        assertEquals("Bob", chat.toolbarTextViewUserName.getText().toString());

        chat.editTextMessageText.setText("Hello Bob");
        chat.buttonMessageSend.performClick();
        idle();
        // One send writes the message into both users' copies, so each now holds 2.
        assertEquals(2, messages("users/" + ana + "/chats/" + bob));
        assertEquals(2, messages("users/" + bob + "/chats/" + ana));
        assertEquals("Hello Bob", doc("users/" + ana + "/chats/" + bob).getString("user_message"));
        assertEquals("Hello Bob", doc("users/" + bob + "/chats/" + ana).getString("user_message"));
        // Ana's message raises Bob's unread to "1" and names Ana on Bob's entry.
        assertEquals("1", doc("users/" + bob + "/chats/" + ana).getString("user_unread"));
        assertEquals("Ana", doc("users/" + bob + "/chats/" + ana).getString("user_name"));
        // In Bob's own copy, the message he sent is marked seen.
        assertEquals("yes", await(ref("users/" + bob + "/chats/" + ana).collection("chats")
                .whereEqualTo("chat_sender", bob).get()).getDocuments().get(0).getString("chat_seenchat"));

        // A second tap with no new text shows the type-a-message toast and stores nothing.
        chat.buttonMessageSend.performClick();
        idle();
        assertEquals(chat.getString(R.string.please_type_message_to_send), ShadowToast.getTextOfLatestToast());
        assertEquals(2, messages("users/" + ana + "/chats/" + bob));

        shadowOf(chat).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        // Blocking writes a document keyed by Bob under Ana's block collection and hides the chat
        // box.
        assertEquals(bob, doc("users/" + ana + "/block/" + bob).getString("user_block"));
        assertEquals(View.GONE, chat.relativeLayoutMessageChat.getVisibility());
        // While blocked, the video call is refused with a toast and no activity is queued.
        shadowOf(chat).clickMenuItem(R.id.menuUserVideoUser);
        idle();
        assertEquals(chat.getString(R.string.either_you_or_rece_is_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Deleting removes Ana's entry and all her messages, leaves Bob's two untouched, and sends
        // her back to MainActivity on the chats tab.
        shadowOf(chat).clickMenuItem(R.id.menuUserDeleteChat);
        idle();
        assertFalse(doc("users/" + ana + "/chats/" + bob).exists());
        assertEquals(0, messages("users/" + ana + "/chats/" + bob));
        assertEquals(2, messages("users/" + bob + "/chats/" + ana));
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("tab_chats", home.getStringExtra("tab_show"));
    }

    /** Opens Ana's chat with Bob with the given extras (pairs of key and value) on top of his uid and name. */
    private MessageActivity chatWithBob(String bob, String... extras) {
        Intent intent = new Intent(app, MessageActivity.class).putExtra("user_profile_uid", bob)
                .putExtra("user_profile_name", "Bob").putExtra("user_profile_thumb", "thumb");
        // Extras come in key/value pairs; an odd count makes extras[i + 1] run past the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(MessageActivity.class, intent);
    }

    private String hidden(String bob, String... extras) {
        // The screen's hide flag reads "yes" or "no".
        return chatWithBob(bob, extras).editTextChatHide;
    }

    @Test
    public void chatBoxFollowsTheOtherUsersPrivacyAndBlocks() {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        MessageActivity open = chatWithBob(bob);
        // With no rule extras and no blocks, the box is shown and the flag is "no".
        assertEquals("no", open.editTextChatHide);
        assertEquals(View.VISIBLE, open.relativeLayoutMessageChat.getVisibility());

        // show_profile_match hides the box until Ana's matches collection holds Bob; once the
        // match document is written the flag turns "no".
        assertEquals("yes", hidden(bob, "show_profile_match", "yes"));
        await(ref("users/" + ana + "/matches/" + bob).set(Collections.singletonMap("user_match", bob)));
        assertEquals("no", hidden(bob, "show_profile_match", "yes"));
        // block_profile_genders hides only when the two genders are equal: Female and Female gives
        // "yes", Male and Female gives "no".
        assertEquals("yes", hidden(bob, "block_profile_genders", "yes", "user_profile_gender", "Female", "user_current_gender", "Female"));
        assertEquals("no", hidden(bob, "block_profile_genders", "yes", "user_profile_gender", "Male", "user_current_gender", "Female"));
        // Each allow/block extra with Ana's matching current value sets the flag; country hides
        // when the two countries differ and allows when they match.
        assertEquals("yes", hidden(bob, "block_profile_photos", "yes", "user_current_image", "image"));
        assertEquals("yes", hidden(bob, "allow_profile_verified", "yes", "user_current_verified", "no"));
        assertEquals("yes", hidden(bob, "allow_profile_premium", "yes", "user_current_premium", "no"));
        assertEquals("yes", hidden(bob, "allow_profile_country", "yes", "user_profile_country", "Australia", "user_current_country", "Chile"));
        assertEquals("no", hidden(bob, "allow_profile_country", "yes", "user_profile_country", "Chile", "user_current_country", "Chile"));

        // Bob takes no strangers: only someone he has chatted with may write.
        await(ref("users/" + bob).update(Collections.singletonMap("block_stranger", "yes")));
        assertEquals("yes", hidden(bob));
        // Bob's own chat entry for Ana means they have chatted, so block_stranger no longer hides
        // the box.
        chatEntry(bob, ana, "Ana", "Hi", 1);
        assertEquals("no", hidden(bob));

        // Bob blocking Ana shows the blocked-by-user toast and fills blockMessage.
        await(ref("users/" + bob + "/block/" + ana).set(Collections.singletonMap("user_block", ana)));
        MessageActivity blockedByBob = chatWithBob(bob);
        assertTrue(ShadowToast.showedToast(blockedByBob.getString(R.string.you_have_been_blocked_by_the_user)));
        assertFalse(blockedByBob.blockMessage.isEmpty());

        await(ref("users/" + bob + "/block/" + ana).delete());
        // Bob's block is removed first, so only Ana's block of Bob applies; it shows the unblock
        // toast and hides the box.
        await(ref("users/" + ana + "/block/" + bob).set(Collections.singletonMap("user_block", bob)));
        MessageActivity blockedByAna = chatWithBob(bob);
        assertTrue(ShadowToast.showedToast(blockedByAna.getString(R.string.please_unblock_user_to_send_message)));
        assertEquals(View.GONE, blockedByAna.relativeLayoutMessageChat.getVisibility());
    }
}
