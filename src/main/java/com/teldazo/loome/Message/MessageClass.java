package com.teldazo.loome.Message;

import java.util.Date;

/**
 * Firestore model for one chat-list document users/{uid}/chats/{other uid}; each getUser_x/setUser_x
 * pair maps to the field "user_x". In a user's own list, user_sender is that user and user_receiver
 * the other one, whose name and thumb are in user_name and user_image.
 */
public class MessageClass {

    /**
     * Stored as a Timestamp; it maps onto this Date. The chat list is ordered on it.
     */
    Date user_datesent;
    String user_sender;
    String user_receiver;
    /**
     * The last message, or "Photo" for an image.
     */
    String user_message;
    /**
     * The unread count kept as a string, for example "0".
     */
    String user_unread;
    String user_name;
    /**
     * "thumb" means no photo. Entries started with a photo have neither user_name nor user_image.
     */
    String user_image;
    String chat_image;

    /**
     * Firestore needs a public no-argument constructor to build instances from snapshots.
     */
    public MessageClass() {
    }

    public Date getUser_datesent() {
        return user_datesent;
    }

    public void setUser_datesent(Date user_datesent) {
        this.user_datesent = user_datesent;
    }

    public String getUser_sender() {
        return user_sender;
    }

    public void setUser_sender(String user_sender) {
        this.user_sender = user_sender;
    }

    public String getUser_receiver() {
        return user_receiver;
    }

    public void setUser_receiver(String user_receiver) {
        this.user_receiver = user_receiver;
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public String getUser_unread() {
        return user_unread;
    }

    public void setUser_unread(String user_unread) {
        this.user_unread = user_unread;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getChat_image() {
        return chat_image;
    }

    public void setChat_image(String chat_image) {
        this.chat_image = chat_image;
    }
}
