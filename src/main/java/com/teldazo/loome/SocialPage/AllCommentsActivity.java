/*
 * Shows all comments of one post, decoded from JSON in the "CLData" intent extra, and lets the
 * signed-in user add one. onCreate wires the views and a CommentAdapter that shares arrayList.
 * onStart, which Android runs after onCreate, clears that list and asks FirebaseDatabaseHelper for
 * the post's comments. onAllCommentCompleted refills the list and scrolls to its end. Sending
 * builds a CommentModel from the current user and the post and passes it to addComment.
 */
package com.teldazo.loome.SocialPage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.PostModel;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the query callback, so onStart passes this to getAllComments and results arrive in
 * onAllCommentCompleted.
 */
public class AllCommentsActivity extends AppCompatActivity implements FirebaseDatabaseHelper.OnQueryAllCommentsCompleteListener {
    private static final String TAG = "TAG";
    private TextView tvChatName;
    private RecyclerView rvChatActivity;
    private CommentAdapter commentAdapter;
    private EditText etMessage;
    private CommentModel chatModel;
    /**
     * The same object is handed to CommentAdapter, which also removes deleted comments from it.
     */
    private ArrayList<CommentModel> arrayList = new ArrayList<>();
    private ImageView ivBack;
    private PreferencesManager prefs;
    private UserModel currentUser;
    private FirebaseDatabaseHelper firebaseDatabaseHelper;
    private ImageView ivSendMessage;
    /**
     * Set in onCreate; gives the post id for loading and adding comments, and the image and owner
     * id used when sending.
     */
    PostModel postModel;
    TextView tvNoComments;

    final int ITEM_LOAD_COUNT = 5;

    int last_visible_item, total_item=0;

    String last_node="", last_key="";
    boolean isLoading=false, isMaxData=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comments);
        // Any exception during setup is logged at the catch below, and the remaining wiring steps
        // are skipped.
        try {

            String js = getIntent().getStringExtra("CLData");
            postModel = new Gson().fromJson(js, PostModel.class);

            tvNoComments = findViewById(R.id.animNoComments);
            ivBack = findViewById(R.id.ivBack);
            tvChatName = findViewById(R.id.tvChatName);
            etMessage = findViewById(R.id.etMessage);
            ivSendMessage = findViewById(R.id.ivSendMessage);

            prefs = new PreferencesManager(this);
            currentUser = CommonUtilities.getInstance().getUser(this);

            firebaseDatabaseHelper = new FirebaseDatabaseHelper(this);
            rvChatActivity = findViewById(R.id.rvAllComments);
            rvChatActivity.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvChatActivity.setLayoutManager(linearLayoutManager);

            // The adapter keeps this list object, so every clear or addAll on arrayList changes
            // its rows once a notify call follows.
            commentAdapter = new CommentAdapter(postModel.getPost_id(), arrayList, this);
            rvChatActivity.setAdapter(commentAdapter);
            arrayList.clear();

            ivSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only an empty field is rejected; text of spaces alone passes and becomes an
                    // empty comment after the trim below.
                    if (TextUtils.isEmpty(etMessage.getText())) {
                        etMessage.setError("please enter your message");
                        etMessage.requestFocus();
                    } else {
                        CommentModel commentModel = new CommentModel();
                        commentModel.setComment(etMessage.getText().toString().trim());
                        commentModel.setCommenter_id(currentUser.getUserId());
                        commentModel.setCommenter_name(currentUser.getName());
                        // Time is stored as display text in the default locale and time zone:
                        // weekday, day, short month, four-digit year and 24-hour time. The adapter
                        // shows it as it is.
                        commentModel.setTime(new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss").format(Calendar.getInstance().getTime()));
                        commentModel.setCommenter_image(currentUser.getPic());
                        // user_id holds the post owner's id, while commenter_id above holds the
                        // sender's.
                        commentModel.setUser_id(postModel.getUser_id());

                        firebaseDatabaseHelper.addComment(postModel.getImage(), postModel.getPost_id(), commentModel);

                        // The shown comments stay until onAllCommentCompleted replaces them with the
                        // list that includes the new one.
                        etMessage.setText("");
                    }
                }
            });

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the list is emptied and reloaded each time, for
        // example after coming back from ProfileActivity.
        arrayList.clear();
        firebaseDatabaseHelper.getAllComments(postModel.getPost_id(), this);
        // Notifying right after the clear keeps the adapter's row count equal to the emptied list.
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllCommentCompleted(ArrayList<CommentModel> messages) {
        try{
            // A null result leaves arrayList untouched and only shows the no-comments view and a
            // toast.
            if (messages==null){
                tvNoComments.setVisibility(View.VISIBLE);
                Toast.makeText(this, "No Comments...", Toast.LENGTH_SHORT).show();
            }else {
                arrayList.clear();
                arrayList.addAll(messages);
                commentAdapter.notifyDataSetChanged();
                // Scrolls to the last entry; with five comments this is position 4.
                rvChatActivity.scrollToPosition(arrayList.size() - 1);
                // addAll already copied the references into arrayList, so clearing the delivered
                // list leaves the rows in place.
                messages.clear();
                // An empty but non-null list also takes this branch, so the no-comments view is
                // hidden then too.
                tvNoComments.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e(TAG, "onAllCommentCompleted: EXC"+e.toString());
        }
    }
}
