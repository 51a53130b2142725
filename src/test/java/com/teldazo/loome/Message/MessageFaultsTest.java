package com.teldazo.loome.Message;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.Chats.ChatsHolder;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the Firestore chat (issue 11, items 1-2). */
public class MessageFaultsTest extends LoomeTest {


    /** The other user's client sends a text, as CommonUtilities does through the static API. */
    private static void send(String from, String fromName, String to, String toName, String text) {
        MessageActivity.sendMessage(text, null, FirebaseFirestore.getInstance(), from, to, toName, "thumb", fromName, "thumb", false);
        idle();
    }

    /** Signs me in and opens the chat with the other user from my chat list row, as ChatsHolder opens it. */
    private MessageActivity open(String me, String other) {
        String uid = signInStored(me);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(new ContextThemeWrapper(list, R.style.AppTheme)).inflate(R.layout.chats_item_main, null);
        new ChatsHolder(row).setItem(doc("users/" + uid + "/chats/" + other).toObject(MessageClass.class));
        row.findViewById(R.id.relativeLayoutChatsItemLayout).performClick();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void privacyRuleKeepsTheChatBoxHidden() {
        String alice = newUser("Alice", "Female", "27");
        String carol = newUser("Carol", "Female", "29");
        await(ref("users/" + carol).update(Collections.<String, Object>singletonMap("block_genders", "yes")));
        send(carol, "Carol", alice, "Alice", "Hi Alice");

        // Carol blocks her own gender: the block checks (no block either way) and the menu's must keep Alice's box hidden
        MessageActivity activity = open("Alice", carol);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutMessageChat).getVisibility());
    }

    @Test
    public void messagesArrivingWhileTheChatIsOpenAreSeen() {
        String alice = newUser("Alice", "Female", "27");
        String bob = newUser("Bob", "Male", "30");
        send(bob, "Bob", alice, "Alice", "Hi Alice");
        open("Alice", bob);

        send(bob, "Bob", alice, "Alice", "Are you there?");
        QuerySnapshot bobsCopy = await(ref("users/" + bob + "/chats/" + alice).collection("chats").get());
        assertEquals(2, bobsCopy.size());
        for (DocumentSnapshot message : bobsCopy) {
            assertEquals("yes", message.getString("chat_seenchat"));
        }
    }
}
