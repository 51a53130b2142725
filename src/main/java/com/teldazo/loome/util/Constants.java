/*
 * Holds shared string keys and a few fixed values as interface fields, which are implicitly
 * public, static and final, so they can be referenced without an instance. Most strings serve as
 * keys, while RADIUS carries the value "100", and MESSAGE_ID and PERMISSION_REQUEST_CDE are
 * integer codes.
 */
package com.teldazo.loome.util;

public interface Constants {
    String SHOULD_REFRESH_USERS = "should_refresh_users";
    String FIRST_NAME = "first_name";
    String HAS_NEW_LIKE = "has_new_like";
    String HAS_NEW_VISITOR = "has_new_visitor";
    String HAS_NEW_MATCH = "has_new_match";
    String LOCATION_SAVED = "location_saved";
    String ONLY_ONLINE = "only_online";
    String MAX_AGE = "max_age";
    String ONLY_VIP = "only_vip";
    String MIN_AGE = "min_age";
    String RADIUS = "100";
    int MESSAGE_ID = 14;
    String CALL_REQUESTED_NAME = "call_requested_name";
    String CALL_DETAILS = "call_details";

    String ACTION_ANSWER = "answer";
    String ACTION_IGNORE = "ignore";
    String LAST_SEEN_POST_ID = "last_seen_post_id";

    public static int PERMISSION_REQUEST_CDE = 786;

    String USER = "user";
    String USER_ID = "user_id";
    String PIC = "pic";
    String EXTRA_ID = "id";

}
