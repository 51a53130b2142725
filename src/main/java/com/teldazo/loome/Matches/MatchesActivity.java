package com.teldazo.loome.Matches;

import android.os.Bundle;

import com.teldazo.loome.R;

/**
 * Users in users/{me}/matches, opened from the profile tab.
 */
public class MatchesActivity extends UserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUsers("matches", R.string.toolbar_title_matches, R.string.no_matches_yet);
    }
}
