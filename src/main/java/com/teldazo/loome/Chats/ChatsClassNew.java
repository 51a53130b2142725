package com.teldazo.loome.Chats;

import java.util.Date;

/**
 * Firestore model for one message document of users/{uid}/chats/{other uid}/chats; each
 * getChat_x/setChat_x pair maps to the field "chat_x".
 */
public class ChatsClassNew {

    /**
     * Stored as a Timestamp; it maps onto this Date.
     */
    Date chat_datesent;
    String chat_sender;
    String chat_message;
    /**
     * "no" until the receiver opens the chat, then "yes".
     */
    String chat_seenchat;
    /**
     * Only image messages have it: the photo's download URL.
     */
    String chat_image;

    /**
     * Firestore needs a public no-argument constructor to build instances from snapshots.
     */
    public ChatsClassNew() {
    }

    public Date getChat_datesent() {
        return chat_datesent;
    }

    public void setChat_datesent(Date chat_datesent) {
        this.chat_datesent = chat_datesent;
    }

    public String getChat_sender() {
        return chat_sender;
    }

    public void setChat_sender(String chat_sender) {
        this.chat_sender = chat_sender;
    }

    public String getChat_message() {
        return chat_message;
    }

    public void setChat_message(String chat_message) {
        this.chat_message = chat_message;
    }

    public String getChat_seenchat() {
        return chat_seenchat;
    }

    public void setChat_seenchat(String chat_seenchat) {
        this.chat_seenchat = chat_seenchat;
    }

    public String getChat_image() {
        return chat_image;
    }

    public void setChat_image(String chat_image) {
        this.chat_image = chat_image;
    }
}
