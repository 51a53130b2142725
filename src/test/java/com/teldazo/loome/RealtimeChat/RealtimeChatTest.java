/*
 * Tests of ChatActivity and FirebaseDatabaseHelper against the realtime database: the send button
 * for text and images, the chat list entries of both users, and the helper's listing order and
 * status updates. chat() builds the ChatModel the screen receives as JSON in its CID extra, and
 * messages() reads a chat's Messages children back as MessageModel objects for the asserts.
 */
package com.teldazo.loome.RealtimeChat;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.teldazo.loome.R;
import com.teldazo.loome.ScreenTest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18 realtime chat, and FirebaseDatabaseHelper's ordering and status updates. */
public class RealtimeChatTest extends ScreenTest {

    /**
     * Children are read in the snapshot's order, which the asserts rely on: index 0 is the first
     * message sent, index 1 the second.
     */
    private static List<MessageModel> messages(String chatId) {
        List<MessageModel> messages = new ArrayList<>();
        for (DataSnapshot message : read("Chats/" + chatId + "/Messages").getChildren()) {
            messages.add(message.getValue(MessageModel.class));
        }
        return messages;
    }

    /** A conversation as the profile's chat button makes it, seen from the sender's side. */
    private static ChatModel chat(String id, String sender, String receiver, String name, String date, String lastMessage) {
        // Every field the chat list and the screen read is set; the image is a fixed placeholder
        // string.
        ChatModel chat = new ChatModel();
        chat.setId(id);
        chat.setSender(sender);
        chat.setReceiver(receiver);
        chat.setName(name);
        chat.setImage("image");
        chat.setDate(date);
        chat.setLastMessage(lastMessage);
        return chat;
    }

    @Test
    public void chatSendsTextAndImageAndOpensThePhoto() throws Exception {
        String bob = newUser("Bob", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        // Sending photos is a premium feature.
        await(ref("users/" + ana).update(Collections.singletonMap("user_premium", "yes")));
        signInStored("Ana");
        // The chat id is the current time in milliseconds followed by Ana's uid, giving a fresh
        // Chats node per run.
        String chatId = System.currentTimeMillis() + ana;
        ChatActivity screen = open(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("CID", new Gson().toJson(chat(chatId, ana, bob, "Bob", "", ""))));

        // Sending with an empty field must write nothing to the chat.
        screen.findViewById(R.id.ivSendMessage).performClick();
        idle();
        assertTrue(messages(chatId).isEmpty());

        ((EditText) screen.findViewById(R.id.etMessage)).setText("Hello Bob");
        screen.findViewById(R.id.ivSendMessage).performClick();
        idle();
        MessageModel text = messages(chatId).get(0);
        assertEquals("Hello Bob", text.getMessage());
        assertEquals("sent", text.getStatus());
        assertEquals(ana, text.getSid());
        // Each text updates lastMessage in both users' ChatList entries, each keyed by the other
        // user's uid.
        assertEquals("Hello Bob", read("Users/" + ana + "/ChatList/" + bob + "/lastMessage").getValue());
        assertEquals("Hello Bob", read("Users/" + bob + "/ChatList/" + ana + "/lastMessage").getValue());

        // The ivEmoji button picks an image; the stored message is of type image, its text is a
        // file Uri whose path exists, and Bob's entry shows "Image" instead of a link.
        pickImage(screen, screen.findViewById(R.id.ivEmoji));
        MessageModel image = messages(chatId).get(1);
        assertEquals("image", image.getType());
        assertTrue(new File(Uri.parse(image.getMessage()).getPath()).isFile());
        assertEquals("Image", read("Users/" + bob + "/ChatList/" + ana + "/lastMessage").getValue());

        RecyclerView list = screen.findViewById(R.id.rvChatActivity);
        // Both messages are on screen; tapping the image row's ivSender opens PhotoViewActivity
        // with the stored link in ImageLink.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.ivSender).performClick();
        idle();
        Intent photo = next();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(image.getMessage(), photo.getStringExtra("ImageLink"));
    }

    @Test
    public void helperListsChatsNewestFirstAndMessagesInOrderAndMarksSeen() {
        String ana = newUser("Ana", "Female", "25");
        FirebaseDatabaseHelper helper = new FirebaseDatabaseHelper(app);
        // Dora's chat has no message yet, so it is not listed.
        for (String[] entry : new String[][]{{"bob", "Bob", "2024-01-05-10-00-00", "Old"},
                {"carl", "Carl", "2024-02-05-10-00-00", "Newer"}, {"dora", "Dora", "2024-03-05-10-00-00", ""}}) {
            FirebaseDatabase.getInstance().getReference("Users/" + ana + "/ChatList/" + entry[0])
                    .setValue(chat("c-" + entry[0], ana, entry[0], entry[1], entry[2], entry[3]));
        }
        final List<String> names = new ArrayList<>();
        // The callback clears and refills names on every delivery, so names always holds the
        // latest list the helper sent.
        helper.queryChats(ana, chats -> {
            names.clear();
            for (ChatModel chat : chats) {
                names.add(chat.getName());
            }
        });
        idle();
        // Listing is newest date first, so Carl comes before Bob, and Dora, whose lastMessage is
        // empty, is left out.
        assertEquals(Arrays.asList("Carl", "Bob"), names);

        // A message to Bob moves his chat to the top of Ana's list and updates his entry too.
        ChatModel toBob = chat("c-bob", ana, "bob", "Bob", "", "");
        // idle after each send keeps the two messages stored in sending order.
        for (String words : new String[]{"First", "Second"}) {
            MessageModel message = new MessageModel();
            message.setMessage(words);
            message.setSid(ana);
            message.setStatus("sent");
            message.setType("text");
            helper.sendMessage(message, "c-bob", toBob);
            idle();
        }
        // The sends give Bob's entry a newer date than Carl's, so the order flips to Bob, Carl.
        assertEquals(Arrays.asList("Bob", "Carl"), names);
        assertEquals("Second", read("Users/bob/ChatList/" + ana + "/lastMessage").getValue());

        final List<String> texts = new ArrayList<>();
        helper.queryMessages("c-bob", messages -> {
            texts.clear();
            for (MessageModel message : messages) {
                texts.add(message.getMessage());
            }
        });
        idle();
        assertEquals(Arrays.asList("First", "Second"), texts);

        MessageModel first = messages("c-bob").get(0);
        // updateStatus marks only the given message seen: its text stays and the second message
        // keeps "sent".
        helper.updateStatus(first, "c-bob");
        idle();
        assertEquals("seen", messages("c-bob").get(0).getStatus());
        assertEquals("First", messages("c-bob").get(0).getMessage());
        assertEquals("sent", messages("c-bob").get(1).getStatus());
    }
}
