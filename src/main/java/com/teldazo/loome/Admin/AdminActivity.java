/*
 * Shows every user document in a paged list, ordered by user_joined with the newest first, and
 * binds each one to an AdminUsersHolder row. The swipe-refresh spinner follows the adapter's
 * loading state, and pulling it reloads the list from the first page. The paging options carry
 * this activity as lifecycle owner, so the adapter listens only while the activity is started.
 */
package com.teldazo.loome.Admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teldazo.loome.R;
import com.teldazo.loome.Users.UsersClass;

/**
 * Admin user list: every user, newest first, in AdminUsersHolder rows whose sheet holds the admin
 * actions. Opened only from the admin row of the profile tab.
 */
public class AdminActivity extends AppCompatActivity {

    Toolbar toolbarAdmin;
    SwipeRefreshLayout swipeRefreshLayoutAdmin;
    RecyclerView recyclerViewAdminUsers;
    /**
     * Kept as a field so the refresh listener set at the end of onCreate can reach the same
     * adapter that backs the list.
     */
    FirestorePagingAdapter<UsersClass, AdminUsersHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_activity);

        toolbarAdmin = findViewById(R.id.toolbarAdmin);
        swipeRefreshLayoutAdmin = findViewById(R.id.swipeRefreshLayoutAdmin);
        recyclerViewAdminUsers = findViewById(R.id.recyclerViewAdminUsers);

        // The toolbar becomes the action bar so its title and up arrow can be set, and the up
        // arrow only closes this screen.
        setSupportActionBar(toolbarAdmin);
        getSupportActionBar().setTitle(R.string.toolbar_title_admin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarAdmin.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ordered by join date, which each row shows as its relative time.
        Query baseQuery = FirebaseFirestore.getInstance().collection("users").orderBy("user_joined", Query.Direction.DESCENDING);
        // Pages hold 10 documents, and the next page is asked for when the user scrolls within 2
        // rows of the loaded end. For example, with rows 0 to 9 loaded, reaching about row 8
        // starts page two. With placeholders off, the list grows only by rows that have actually
        // loaded.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(2)
                .setPageSize(10)
                .build();
        // With a lifecycle owner set, FirebaseUI starts and stops the adapter along with the
        // activity, so no startListening or stopListening calls are needed here.
        FirestorePagingOptions<UsersClass> options = new FirestorePagingOptions.Builder<UsersClass>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, UsersClass.class)
                .build();

        mAdapter = new FirestorePagingAdapter<UsersClass, AdminUsersHolder>(options) {
            @Override
            public AdminUsersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The row is inflated with attachToRoot false because RecyclerView attaches it to
                // the parent itself.
                return new AdminUsersHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_users_item, parent, false));
            }

            @Override
            protected void onBindViewHolder(AdminUsersHolder holder, int position, UsersClass model) {
                holder.setItem(model, false);
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                // The spinner stays on while either the first page or a later page is loading. It
                // goes off once a page has arrived, the last page has been reached, or a load has
                // failed.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        swipeRefreshLayoutAdmin.setRefreshing(true);
                        break;
                    // After an error a pull to refresh loads the list again.
                    case LOADED:
                    case FINISHED:
                    case ERROR:
                        swipeRefreshLayoutAdmin.setRefreshing(false);
                        break;
                }
            }
        };

        recyclerViewAdminUsers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdminUsers.setAdapter(mAdapter);
        // The admin actions ask for a refresh to show their changes.
        swipeRefreshLayoutAdmin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops the pages already loaded and queries again from the first page, so changes
                // to a user document appear in the list.
                mAdapter.refresh();
            }
        });
    }
}
