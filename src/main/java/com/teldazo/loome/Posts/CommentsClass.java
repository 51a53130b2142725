/*
 * Plain data holder for one comment document, mapped to and from Firestore by matching property
 * names.
 */
package com.teldazo.loome.Posts;

import java.util.Date;

public class CommentsClass {

    String comment_user;
    String comment_uid;
    String comment_texts;
    String comment_status;
    String comment_post;
    /**
     * Declared as Date: Firestore converts the stored timestamp to a Date when mapping, and
     * CommentsActivity orders the list by this field.
     */
    Date comment_date;

    /**
     * Firestore's object mapping needs this public no-argument constructor and then fills each
     * property through its setter, so the getter and setter names must keep the comment_ keys that
     * CommentsActivity writes.
     */
    public CommentsClass(){

    }


    /**
     * Fills all six fields at once in the order they are declared above.
     */
    public CommentsClass(String comment_user, String comment_uid, String comment_texts, String comment_status, String comment_post, Date comment_date) {
        this.comment_user = comment_user;
        this.comment_uid = comment_uid;
        this.comment_texts = comment_texts;
        this.comment_status = comment_status;
        this.comment_post = comment_post;
        this.comment_date = comment_date;
    }

    public String getComment_user() {
        return comment_user;
    }

    public void setComment_user(String comment_user) {
        this.comment_user = comment_user;
    }

    public String getComment_uid() {
        return comment_uid;
    }

    public void setComment_uid(String comment_uid) {
        this.comment_uid = comment_uid;
    }

    public String getComment_texts() {
        return comment_texts;
    }

    public void setComment_texts(String comment_texts) {
        this.comment_texts = comment_texts;
    }

    public String getComment_status() {
        return comment_status;
    }

    public void setComment_status(String comment_status) {
        this.comment_status = comment_status;
    }

    public String getComment_post() {
        return comment_post;
    }

    public void setComment_post(String comment_post) {
        this.comment_post = comment_post;
    }

    public Date getComment_date() {
        return comment_date;
    }

    public void setComment_date(Date comment_date) {
        this.comment_date = comment_date;
    }
}
