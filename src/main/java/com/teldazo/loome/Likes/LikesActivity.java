/*
 * Reuses UserListActivity for the list itself and, after the base onCreate, only picks the
 * subcollection name, toolbar title and empty-list message.
 */
package com.teldazo.loome.Likes;

import android.os.Bundle;

import com.teldazo.loome.Matches.UserListActivity;
import com.teldazo.loome.R;

/**
 * Users in users/{me}/likes, opened from the profile tab.
 */
public class LikesActivity extends UserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUsers("likes", R.string.toolbar_title_likes, R.string.no_likes_yet);
    }
}
