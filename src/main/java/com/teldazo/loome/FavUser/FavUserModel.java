/*
 * Carries one favourites entry; the adapter shows user_favorite as placeholder text and uses it as
 * the document id in the "users" collection.
 */
package com.teldazo.loome.FavUser;

import com.google.firebase.Timestamp;

/**
 * One document from the signed-in user's "favors" subcollection. toObjects maps it by the field
 * names user_favorite, user_super and user_loved.
 */
public class FavUserModel {

    private String user_favorite;
    private String user_super;
    /**
     * A Firestore Timestamp; since the field is not public, toObjects reaches it through the
     * getter and setter below.
     */
    Timestamp user_loved;

    public FavUserModel(String user_favorite, String user_super, Timestamp user_loved) {
        this.user_favorite = user_favorite;
        this.user_super = user_super;
        this.user_loved = user_loved;
    }

    public Timestamp getUser_loved() {
        return user_loved;
    }

    public void setUser_loved(Timestamp user_loved) {
        this.user_loved = user_loved;
    }

    /**
     * Firestore's toObjects needs this public no-arg constructor to create each instance before
     * filling its fields.
     */
    public FavUserModel() {
    }


    public String getUser_favorite() {
        return user_favorite;
    }

    public void setUser_favorite(String user_favorite) {
        this.user_favorite = user_favorite;
    }

    public String getUser_super() {
        return user_super;
    }

    public void setUser_super(String user_super) {
        this.user_super = user_super;
    }
}
