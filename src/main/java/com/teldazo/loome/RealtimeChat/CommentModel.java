package com.teldazo.loome.RealtimeChat;

/**
 * One comment of Comments/{post id}/{id} in the Realtime Database. The stored keys are the field
 * names; user_id is the post author's uid and commenter_id the uid of whoever wrote the comment.
 */
public class CommentModel {

    String id;
    String comment;
    String commenter_id;
    String commenter_name;
    String commenter_image;
    String time;
    String user_id;

    /**
     * The database needs a no-argument constructor to build instances from a snapshot.
     */
    public CommentModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommenter_id() {
        return commenter_id;
    }

    public void setCommenter_id(String commenter_id) {
        this.commenter_id = commenter_id;
    }

    public String getCommenter_name() {
        return commenter_name;
    }

    public void setCommenter_name(String commenter_name) {
        this.commenter_name = commenter_name;
    }

    public String getCommenter_image() {
        return commenter_image;
    }

    public void setCommenter_image(String commenter_image) {
        this.commenter_image = commenter_image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
