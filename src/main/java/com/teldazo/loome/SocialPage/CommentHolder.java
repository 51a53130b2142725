/*
 * Binds one comment row of a RecyclerView. The constructor looks up the row's four views once and
 * records the signed-in user's id when there is one. Each later setItem call copies a
 * CommentModel's sender name, time and text into the text views and has Glide load the commenter's
 * image into the round avatar.
 */
package com.teldazo.loome.SocialPage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentHolder extends RecyclerView.ViewHolder {

    private TextView tvSenderName, tvMessage, tvDate;
    private CircleImageView ivUserCommenter;
    String comments_image;
    Context context;
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationCurrent;
    ListenerRegistration listenerRegistrationOne;
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser;
    String currentUser;


    public CommentHolder(@NonNull View commentView) {
        super(commentView);
        context = commentView.getContext();
        // currentUser stays null when nobody is signed in, because the uid is read only inside the
        // null check.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        ivUserCommenter = commentView.findViewById(R.id.ivUserCommenter);
        tvMessage = commentView.findViewById(R.id.tvMessage);
        tvDate = commentView.findViewById(R.id.tvDate);
        tvSenderName = commentView.findViewById(R.id.tvSenderName);


    }


    /**
     * Holders are reused, so a null item leaves the row showing whatever the previous binding put
     * into it.
     */
    public void setItem(CommentModel item) {
        if (item == null) {
            return;
        }
        tvSenderName.setText(item.getCommenter_name());
        tvDate.setText(item.getTime());
        tvMessage.setText(item.getComment());
        // The image is passed to Glide as-is, whether it is a URL or some other source Glide
        // accepts.
        Glide.with(context)
                .load(item.getCommenter_image())
                .into(ivUserCommenter);

    }


}
