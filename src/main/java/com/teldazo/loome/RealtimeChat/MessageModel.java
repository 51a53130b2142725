package com.teldazo.loome.RealtimeChat;

/**
 * One message of Chats/{chat id}/Messages/{messageId} in the Realtime Database. The stored keys
 * are the field names; an image message keeps its download link in message.
 */
public class MessageModel {

    /**
     * Package-private: FirebaseDatabaseHelper and MessageAdapter read message and messageId
     * directly.
     */
    String message;
    String messageId;
    String senderName;
    String time;
    /**
     * "sent" until the receiver's list shows it, then "seen".
     */
    String status;
    /**
     * "text", or any other value for an image.
     */
    String type;
    /**
     * Uid of the sender.
     */
    String sid;

    /**
     * The database needs a no-argument constructor to build instances from a snapshot.
     */
    public MessageModel() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
