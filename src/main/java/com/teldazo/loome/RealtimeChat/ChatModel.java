package com.teldazo.loome.RealtimeChat;

/**
 * One conversation entry of Users/{uid}/ChatList/{other uid} in the Realtime Database, also passed
 * to ChatActivity as Gson JSON in the "CID" extra. The stored keys are the field names: id, name,
 * image, receiver, sender, date and lastMessage.
 */
public class ChatModel {

    String id;
    String name;
    String image;
    /**
     * Package-private: FirebaseDatabaseHelper reads sender and receiver directly to find both
     * users' ChatList entries.
     */
    String receiver;
    String sender;
    String date;
    String lastMessage;

    /**
     * The database and Gson both need a no-argument constructor to build instances.
     */
    public ChatModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
