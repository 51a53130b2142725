/*
 * Lets the signed-in user write a reply to one post and stores it as a document in that post's
 * comments subcollection. The post id arrives as the post_uid intent extra, read in onStart. The
 * send menu item builds the comment map, adds it, then writes the generated id back into the same
 * document as comment_uid. A progress dialog that cannot be cancelled covers both writes. Success
 * closes the screen, while a failure shows the error and leaves the typed text in place for
 * another try.
 */
package com.teldazo.loome.Posts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.R;

import java.util.HashMap;
import java.util.Map;

public class ReplyActivity extends AppCompatActivity {


    /**
     * Filled in onStart from the launching intent. The send action uses it for the comment path
     * and for comment_post, and onStart always runs before the menu can be used.
     */
    String post_uid;
    EditText editTextFeedsReplyText;
    FirebaseFirestore firebaseFirestore;
    FirebaseUser firebaseUser;
    /**
     * Uid of the signed-in user, written as comment_user. It stays null when no user is signed in.
     */
    String currentUser;
    FirebaseAuth firebaseAuth;
    Toolbar toolbarFeedsReply;
    ProgressDialog progressDialog;


    /**
     * Written with every reply as comment_status.
     */
    String stringStatus = "live";

    StatusClass statusClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_reply_activity);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        toolbarFeedsReply = findViewById(R.id.toolbarFeedsReply);
        setSupportActionBar(toolbarFeedsReply);
        getSupportActionBar().setTitle(getString(R.string.string_reply));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow just closes the screen, and nothing typed is kept.
        toolbarFeedsReply.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        statusClass = new StatusClass(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getResources().getString(R.string.sending_reply));
        // Cannot be cancelled, so the user cannot dismiss it while the writes run. Only a failure
        // branch or finish() removes it.
        progressDialog.setCancelable(false);
        editTextFeedsReplyText = findViewById(R.id.editTextFeedsReplyText);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_postreply, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.menuPostReplyButton:


                String commentText = editTextFeedsReplyText.getText().toString();
                // TextUtils.isEmpty rejects only an empty string. Text made of spaces alone still
                // passes and is posted.
                if (!TextUtils.isEmpty(commentText)) {
                    progressDialog.show();

                    // comment_uid is not in this map. The second write adds it once Firestore has
                    // chosen the document id.
                    Map<String, Object> commentMap = new HashMap<>();
                    commentMap.put("comment_user", currentUser);
                    commentMap.put("comment_date", Timestamp.now());
                    commentMap.put("comment_texts", commentText);
                    commentMap.put("comment_post", post_uid);
                    commentMap.put("comment_status", stringStatus);

                    // add() lets Firestore generate the comment's document id under
                    // posts/<post_uid>/comments.
                    firebaseFirestore.collection("posts").document(post_uid).collection("comments")
                            .add(commentMap)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> commentSubmit) {


                                    if (commentSubmit.isSuccessful()) {
                                        String CommentRandomUid = commentSubmit.getResult().getId();

                                        // Store the generated document id inside the comment itself
                                        Map<String, Object> commentMapUId = new HashMap<>();
                                        commentMapUId.put("comment_uid", CommentRandomUid);

                                        // update() changes only comment_uid and leaves the fields
                                        // written by add() as they are.
                                        firebaseFirestore.collection("posts").document(post_uid).collection("comments").document(CommentRandomUid)
                                                .update(commentMapUId)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> commentPost) {

                                                        // The screen closes only after the second write
                                                        // succeeds; a failure shows its message and
                                                        // dismisses the dialog.
                                                        if (commentPost.isSuccessful()) {
                                                            Toast.makeText(ReplyActivity.this, getResources().getString(R.string.comment_posted), Toast.LENGTH_SHORT).show();

                                                            finish();
                                                        } else {
                                                            Toast.makeText(ReplyActivity.this, commentPost.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                            progressDialog.dismiss();
                                                        }

                                                    }
                                                });


                                    } else {

                                        Toast.makeText(ReplyActivity.this, commentSubmit.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();

                                    }
                                }
                            });


                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_enter_comment_to_continue), Toast.LENGTH_SHORT).show();
                }


                // The event is consumed whether or not the text was valid, so the framework does
                // nothing more with the button.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so returning to the screen picks up the same extra again.
        post_uid = getIntent().getStringExtra("post_uid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presence follows the screen: online while it is in the foreground, offline once it
        // pauses.
        statusClass.UserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statusClass.UserStatus("offline");
    }

}
