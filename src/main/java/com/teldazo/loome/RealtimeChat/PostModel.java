package com.teldazo.loome.RealtimeChat;

/**
 * One social post of SocialMedia/{post_id} in the Realtime Database, also handed between screens
 * as Gson JSON. The stored keys are the field names. A post without a link or an image holds the
 * text "null" there.
 */
public class PostModel {

    String link;
    String image;
    String description;
    /**
     * "youtube", "image" or "text".
     */
    String type;
    String user_id;
    String user_name;
    String user_image;
    String time;
    String post_id;

    /**
     * The database and Gson both need a no-argument constructor to build instances.
     */
    public PostModel() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
