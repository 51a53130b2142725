package com.teldazo.loome.Users;

import java.util.Date;

/**
 * Firestore model for one users/{uid} document; each getUser_x/setUser_x pair maps to the field
 * "user_x" (and getShare_x to "share_x"). Only the fields the lists read are kept.
 */
public class UsersClass {

    String user_uid;
    String user_name;
    /**
     * "image" means no photo.
     */
    String user_image;
    /**
     * "cover" means no cover photo.
     */
    String user_cover;
    String user_city;
    /**
     * Stored and queried as a numeric string, and shown with setText, so it stays a String.
     */
    String user_birthage;
    String user_about;
    String user_gender;
    String user_status;
    String user_premium;
    /**
     * Stored as Timestamps; they map onto Date properties.
     */
    Date user_online;
    Date user_joined;
    String share_location;
    String share_birthage;

    /**
     * Firestore needs a public no-argument constructor to build instances from snapshots.
     */
    public UsersClass() {
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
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

    public String getUser_cover() {
        return user_cover;
    }

    public void setUser_cover(String user_cover) {
        this.user_cover = user_cover;
    }

    public String getUser_city() {
        return user_city;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }

    public String getUser_birthage() {
        return user_birthage;
    }

    public void setUser_birthage(String user_birthage) {
        this.user_birthage = user_birthage;
    }

    public String getUser_about() {
        return user_about;
    }

    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getUser_premium() {
        return user_premium;
    }

    public void setUser_premium(String user_premium) {
        this.user_premium = user_premium;
    }

    public Date getUser_online() {
        return user_online;
    }

    public void setUser_online(Date user_online) {
        this.user_online = user_online;
    }

    public Date getUser_joined() {
        return user_joined;
    }

    public void setUser_joined(Date user_joined) {
        this.user_joined = user_joined;
    }

    public String getShare_location() {
        return share_location;
    }

    public void setShare_location(String share_location) {
        this.share_location = share_location;
    }

    public String getShare_birthage() {
        return share_birthage;
    }

    public void setShare_birthage(String share_birthage) {
        this.share_birthage = share_birthage;
    }
}
