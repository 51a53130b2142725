/*
 * Plain data holder for one post: its date, the ids of the post, user and team, the text, image
 * and status strings, like and reply counts, and a YouTube URL. It has a no-argument constructor
 * and a getter and setter for each field.
 */
package com.teldazo.loome.Posts;

import java.util.Date;

/**
 * Carries no logic of its own; every accessor reads or writes one field directly.
 */
public class PostsClass {

    Date post_date;
    String post_uid;
    String post_user;
    String post_team;
    String post_texts;
    String post_image;
    String post_status;
    /**
     * The like and reply counts are primitive longs, so they default to 0 rather than null when
     * not set.
     */
    long post_likes;
    long post_reply;
    String youtube_url;

    /**
     * Leaves every reference field null and both counts at 0 until setters fill them.
     */
    public PostsClass() {

    }

    /**
     * Assigns all ten fields in the order of its parameters.
     */
    public PostsClass(Date post_date, String post_uid, String post_user, String post_team, String post_texts, String post_image,
                      String post_status, long post_likes, long post_reply, String youtube_url) {
        this.post_date = post_date;
        this.post_uid = post_uid;
        this.post_user = post_user;
        this.post_team = post_team;
        this.post_texts = post_texts;
        this.post_image = post_image;
        this.post_status = post_status;
        this.post_likes = post_likes;
        this.post_reply = post_reply;
        this.youtube_url = youtube_url;
    }

    /**
     * Sets the post's YouTube URL; the shown code does not validate it.
     */
    public void setYoutube_url(String youtube_url) {
        this.youtube_url = youtube_url;
    }

    public String getYoutube_url() {
        return youtube_url;
    }

    public Date getPost_date() {
        return post_date;
    }

    public void setPost_date(Date post_date) {
        this.post_date = post_date;
    }

    public String getPost_uid() {
        return post_uid;
    }

    public void setPost_uid(String post_uid) {
        this.post_uid = post_uid;
    }

    public String getPost_user() {
        return post_user;
    }

    public void setPost_user(String post_user) {
        this.post_user = post_user;
    }

    public String getPost_team() {
        return post_team;
    }

    public void setPost_team(String post_team) {
        this.post_team = post_team;
    }

    public String getPost_texts() {
        return post_texts;
    }

    public void setPost_texts(String post_texts) {
        this.post_texts = post_texts;
    }

    public String getPost_image() {
        return post_image;
    }

    public void setPost_image(String post_image) {
        this.post_image = post_image;
    }

    public String getPost_status() {
        return post_status;
    }

    public void setPost_status(String post_status) {
        this.post_status = post_status;
    }

    public long getPost_likes() {
        return post_likes;
    }

    public void setPost_likes(long post_likes) {
        this.post_likes = post_likes;
    }

    public long getPost_reply() {
        return post_reply;
    }

    public void setPost_reply(long post_reply) {
        this.post_reply = post_reply;
    }
}
