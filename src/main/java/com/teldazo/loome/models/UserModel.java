package com.teldazo.loome.models;

/**
 * The signed-in user as CommonUtilities keeps it: stored as Gson JSON under the SharedPref key
 * "user", so the field names name, userId and pic are the JSON keys.
 */
public class UserModel {

    private String name;
    private String userId;
    private String pic;

    /**
     * Gson and CommonUtilities.saveUser both build the object empty and then fill it.
     */
    public UserModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
