/*
 * Lists the users whose uids are the document ids of one subcollection under the signed-in user's
 * document, two to a grid row. A subclass calls showUsers from its onCreate with the subcollection
 * name and two string resources. showUsers builds the toolbar, runs a one-document probe that
 * decides whether the empty message shows, and gives the same query to a paging adapter. The
 * adapter reduces each snapshot to its id. Each bind then makes its own read of users/{id} and
 * fills the row when that read returns.
 */
package com.teldazo.loome.Matches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.SnapshotParser;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.R;
import com.teldazo.loome.Users.UsersClass;
import com.teldazo.loome.Users.UsersHolder;

/**
 * Shared screen of MatchesActivity, VisitorsActivity and LikesActivity: the users listed in one
 * subcollection of users/{me}, in UsersHolder rows. A tap opens the user's profile.
 */
public abstract class UserListActivity extends AppCompatActivity {

    /**
     * Both fields are set when the activity is constructed. showUsers calls getUid on
     * firebaseUser, so a user must already be signed in before this screen opens.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

    Toolbar toolbarUsersList;
    RecyclerView recyclerViewUsersList;
    LinearLayout linearLayoutUsersListEmpty;
    TextView textViewUsersListEmpty;
    /**
     * Built in showUsers and tied to this activity as lifecycle owner, so it listens only while
     * the activity is started.
     */
    FirestorePagingAdapter<String, UsersHolder> mAdapter;

    /**
     * Shows users/{me}/{list}. Each document id there is the other user's uid, so each row reads
     * that user's own document.
     */
    protected void showUsers(String list, int title, int empty) {
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.users_list_activity);

        toolbarUsersList = findViewById(R.id.toolbarUsersList);
        recyclerViewUsersList = findViewById(R.id.recyclerViewUsersList);
        linearLayoutUsersListEmpty = findViewById(R.id.linearLayoutUsersListEmpty);
        textViewUsersListEmpty = findViewById(R.id.textViewUsersListEmpty);

        setSupportActionBar(toolbarUsersList);
        // getSupportActionBar returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarUsersList.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewUsersListEmpty.setText(empty);

        // For list "matches" this is users/{uid}/matches; the probe and the adapter both use this
        // query.
        Query baseQuery = firebaseFirestore.collection("users").document(firebaseUser.getUid()).collection(list);
        // The probe fetches at most one document and is separate from the adapter. The empty
        // message reflects the list only as it was when the screen opened. On failure nothing
        // changes the visibility, so it keeps the value the layout gives it.
        baseQuery.limit(1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                linearLayoutUsersListEmpty.setVisibility(queryDocumentSnapshots.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        // Six per page fills three rows of the two-column grid. With a prefetch distance of 2, the
        // next page loads once the user scrolls within two items of the end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(2)
                .setPageSize(6)
                .build();
        FirestorePagingOptions<String> options = new FirestorePagingOptions.Builder<String>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, new SnapshotParser<String>() {
                    @Override
                    public String parseSnapshot(DocumentSnapshot snapshot) {
                        // Only the id is kept, since the id is the other user's uid. The
                        // subcollection document's own fields are never read.
                        return snapshot.getId();
                    }
                })
                .build();

        mAdapter = new FirestorePagingAdapter<String, UsersHolder>(options) {
            @Override
            public UsersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new UsersHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item_main, parent, false));
            }

            @Override
            protected void onBindViewHolder(final UsersHolder holder, int position, final String model) {
                // The tag tells a late read apart from the one for the user the row now shows.
                holder.itemView.setTag(model);
                // One extra read for every bind. A holder can be rebound to another user before
                // this read returns.
                firebaseFirestore.collection("users").document(model).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Example: a holder is bound to user A and then rebound to B while A's
                        // read is still pending. The tag is now B, so A's late result is dropped
                        // and does not overwrite B.
                        if (model.equals(holder.itemView.getTag())) {
                            holder.setItem(documentSnapshot.toObject(UsersClass.class));
                        }
                    }
                });
            }
        };

        // Two columns, which matches the page size of six.
        recyclerViewUsersList.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewUsersList.setAdapter(mAdapter);
    }
}
