/*
 * Reuses UserListActivity's list screen, pointed at the visits collection with the visitors title
 * and empty-list text.
 */
package com.teldazo.loome.Visitors;

import android.os.Bundle;

import com.teldazo.loome.Matches.UserListActivity;
import com.teldazo.loome.R;

/**
 * Users in users/{me}/visits, opened from the profile tab.
 */
public class VisitorsActivity extends UserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUsers("visits", R.string.toolbar_title_visitors, R.string.no_visitors_yet);
    }
}
