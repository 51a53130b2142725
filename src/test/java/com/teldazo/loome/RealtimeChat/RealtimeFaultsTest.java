package com.teldazo.loome.RealtimeChat;

import android.content.Intent;


import com.google.gson.Gson;
import com.teldazo.loome.LoomeTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Faults of the realtime chat (issue 11, item 3). */
public class RealtimeFaultsTest extends LoomeTest {

    private static ChatModel chat(String sender, String receiver, String receiverName) {
        ChatModel chat = new ChatModel();
        chat.setId("1700000000000" + sender);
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
        new FirebaseDatabaseHelper(app).sendMessage(message, aliceChat.getId(), aliceChat);
        idle();

        // Bob opens the chat from his chat list entry
        signIn("Bob");
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("CID", new Gson().toJson(bobChat))).setup();
        idle();

        assertEquals("seen", read("Chats/" + aliceChat.getId() + "/Messages/" + message.getMessageId())
                .child("status").getValue());
    }
}
