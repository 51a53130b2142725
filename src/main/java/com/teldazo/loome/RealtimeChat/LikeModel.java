package com.teldazo.loome.RealtimeChat;

/**
 * One like of SocialMedia/{post id}/likes/{uid} in the Realtime Database. The stored keys are the
 * field names; uid is queried with orderByChild("uid").
 */
public class LikeModel {

    String uid;
    String user_name;

    /**
     * The database needs a no-argument constructor to build instances from a snapshot.
     */
    public LikeModel() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
