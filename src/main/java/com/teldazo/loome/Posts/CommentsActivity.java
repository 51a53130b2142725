/*
 * Shows the comments under one post as a paged list, newest first, and lets the signed-in user add
 * a comment. onCreate reads the post ID from the launching intent and points mDatabase at that
 * post's comments subcollection. It then builds the list with UserRecyclerView and wires the send
 * button with UserReply; the post ID must be set before either runs, since both address the
 * subcollection by it. Sending writes the comment document, then writes its generated ID back into
 * it, and finally recreates the activity so the list reloads. Presence is reported online on
 * resume and offline on pause.
 */
package com.teldazo.loome.Posts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.R;

import java.util.HashMap;

public class CommentsActivity extends AppCompatActivity {

    EditText editTextFeedsReplyText;
    ImageView image_button_comment_add;

    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    FirebaseFirestore firebaseFirestore;
    String currentUser;
    String post_uid;

    Toolbar toolbarFeedsComment;
    ProgressDialog progressDialog;

    /**
     * Written as comment_status on every comment this screen creates.
     */
    String stringStatus = "live";

    StatusClass statusClass;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    FirestorePagingAdapter<CommentsClass, CommentsHolder> mAdapter;

    CollectionReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_comments_activity);

        // Taken from the intent extra "post_uid"; the collection path below is built from it.
        post_uid = getIntent().getStringExtra("post_uid");

        mDatabase = FirebaseFirestore.getInstance()
                .collection("posts")
                .document(post_uid)
                .collection("comments");

        editTextFeedsReplyText = findViewById(R.id.editTextFeedsReplyText);
        image_button_comment_add = findViewById(R.id.image_button_comment_add);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // currentUser stays null when no one is signed in, and whatever it holds is written as
        // comment_user on new comments.
        if(firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        toolbarFeedsComment = findViewById(R.id.toolbarFeedsComment);
        setSupportActionBar(toolbarFeedsComment);
        getSupportActionBar().setTitle(getString(R.string.string_comment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarFeedsComment.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Not cancelable, so the user cannot dismiss it while a send is running; every completion
        // branch of the send dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getResources().getString(R.string.sending_reply));
        progressDialog.setCancelable(false);


        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        statusClass = new StatusClass(getApplicationContext());

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full layout pass on item updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManage);


        // The list is built before the button is wired; both depend on post_uid and the Firestore
        // instances set above.
        UserRecyclerView();
        UserReply();

    }

    private void UserReply(){
        image_button_comment_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String stringCommentReply = editTextFeedsReplyText.getText().toString();

                // TextUtils.isEmpty treats both null and "" as empty, so only those are rejected;
                // whitespace-only text is still sent.
                if(!TextUtils.isEmpty(stringCommentReply)){

                    progressDialog.show();

                    // Keys here must match the properties of CommentsClass so the paging adapter
                    // can map the documents back; comment_date comes from the device clock via
                    // Timestamp.now() and orders the list.
                    HashMap<String, Object> commentsMap = new HashMap<>();
                    commentsMap.put("comment_user", currentUser);
                    commentsMap.put("comment_date", Timestamp.now());
                    commentsMap.put("comment_texts", stringCommentReply);
                    commentsMap.put("comment_post", post_uid);
                    commentsMap.put("comment_status",stringStatus);

                    firebaseFirestore.collection("posts")
                            .document(post_uid)
                            .collection("comments")
                            .add(commentsMap)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {

                                    if (task.isSuccessful()){

                                        // The generated ID is written into the document's own
                                        // comment_uid field as a second write, so the comment
                                        // exists briefly without that field, and it keeps lacking
                                        // it if this update fails.
                                        String getCommentID = task.getResult().getId();

                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("comment_uid", getCommentID);


                                        firebaseFirestore.collection("posts")
                                                .document(post_uid)
                                                .collection("comments")
                                                .document(getCommentID)
                                                .update(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()){
                                                            editTextFeedsReplyText.getText().clear();

                                                            Toast.makeText(CommentsActivity.this, getResources().getString(R.string.comment_posted), Toast.LENGTH_SHORT).show();

                                                            progressDialog.dismiss();

                                                            // recreate() rebuilds the activity, running onCreate
                                                            // again with a fresh paged query, so the new comment
                                                            // appears at the top of the descending list.
                                                            recreate();
                                                        } else {
                                                            Toast.makeText(CommentsActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                            progressDialog.dismiss();
                                                        }
                                                    }
                                                });

                                    }else{
                                        // On a failed add the comment_uid update is skipped and
                                        // the typed text is left in the box for another try.
                                        String error = task.getException().getMessage();
                                        Toast.makeText(CommentsActivity.this, error, Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }

                                }
                            });

                } else {

                    Toast.makeText(CommentsActivity.this, getResources().getString(R.string.please_enter_comment_to_continue), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void UserRecyclerView(){

        // Descending order on comment_date puts the newest comment first.
        Query baseQuery = mDatabase.orderBy("comment_date", Query.Direction.DESCENDING);

        // Pages hold 10 documents, and the next page is requested once the user scrolls within 5
        // items of the end; with placeholders off, only loaded items are counted.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(10)
                .build();

        // With the activity as lifecycle owner, the adapter starts and stops listening along with
        // the activity, so no manual listening calls are needed.
        FirestorePagingOptions<CommentsClass> options = new FirestorePagingOptions.Builder<CommentsClass>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, CommentsClass.class)
                .build();

        mAdapter = new FirestorePagingAdapter<CommentsClass, CommentsHolder>(options) {

            @NonNull
            @Override
            public CommentsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CommentsHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.comments_item, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull CommentsHolder holder, int position, @NonNull CommentsClass model) {

                    holder.setItem(model);
            }

            @Override
            protected void onLoadingStateChanged(@NonNull LoadingState state) {
                // The spinner tracks loading: it is on while the first page or a further page
                // loads and off once a page has loaded or no pages remain.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        mSwipeRefreshLayout.setRefreshing(true);
                        break;

                    case LOADED:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;

                    // A load error stops the spinner; a pull to refresh loads the list again.
                    case ERROR:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;

                    case FINISHED:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        };

        mRecyclerView.setAdapter(mAdapter);

        // A pull to refresh swaps in a fresh query and adapter; the spinner is turned off here,
        // but the new adapter's loading state may turn it back on until its first page arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserRecyclerView();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes "online" to StatusClass each time the screen comes to the foreground, paired with
        // "offline" in onPause.
        statusClass.UserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();

        statusClass.UserStatus("offline");
    }
}
