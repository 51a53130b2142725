/*
 * Wraps Firebase Realtime Database and Firebase Storage for a chat and social-post feature,
 * writing and deleting posts, comments, likes and chat messages, and reading them back through the
 * callback interfaces declared here. The constructor fixes the database roots (Users, Chats,
 * SocialMedia, Comments) and two storage folders, and every method builds child paths from these
 * shared references and uses the stored Context for toasts. Methods that carry a file call
 * uploadFile first and write the record only once the download URL is known. Message sends then
 * copy the last message and a date into both participants' ChatList entries under Users, which
 * queryChats later reads. Reads either take one snapshot (posts, likes) or stay attached as live
 * listeners (messages, comments, chats) and hand over a freshly built list on each change.
 */
package com.teldazo.loome.RealtimeChat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.teldazo.loome.models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabaseHelper {
    private static final String TAG = "TAG";
    /**
     * Users root; each user node holds a ChatList keyed by the other participant's id, with
     * lastMessage and date kept up to date by the send methods.
     */
    private DatabaseReference tableUser;
    /**
     * Chats root; each chat id has a Messages child whose entries are keyed by push ids that are
     * also stored inside each message as messageId.
     */
    private DatabaseReference tableChats;
    /**
     * Storage folder that sendImageMessage uploads chat images into, one file per message id.
     */
    private StorageReference folderProfilePics;
    private DatabaseReference tablePosts;
    /**
     * Comments root, laid out as post id, then comment id, then the comment; it sits apart from
     * the post node, so removing a post does not touch it.
     */
    private DatabaseReference tableComments;
    /**
     * Storage folder for post images, with file names built in sendPost.
     */
    private StorageReference folderPosts;
    /**
     * Used by the toasts raised in completion callbacks, including likeThePost, whose toasts use
     * this field rather than its Context argument.
     */
    private Context context;

    /**
     * All references come from the default database and storage instances, and are built once here
     * so that every method shares the same roots.
     */
    public FirebaseDatabaseHelper(Context context) {
        tableUser = FirebaseDatabase.getInstance().getReference().child("Users");
        this.context = context;
        tableChats = FirebaseDatabase.getInstance().getReference("Chats");
        folderProfilePics = FirebaseStorage.getInstance().getReference().child("profile_image");
        tablePosts =FirebaseDatabase.getInstance().getReference().child("SocialMedia");
        folderPosts= FirebaseStorage.getInstance().getReference().child("spare_part_images/");
        tableComments= FirebaseDatabase.getInstance().getReference().child("Comments");
    }



    /**
     * The listener gets the download URL once both the upload and the download-URL lookup
     * succeed, or null when either fails.
     */
    public void uploadFile(Uri fileUri, StorageReference mPath, OnUploadFileCompleteListener listener) {
        // The download URL is requested only after the upload succeeds, so in each of the three
        // outcomes (both succeed, URL lookup fails, upload fails) the listener is called exactly
        // once.
        mPath.putFile(fileUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    Log.e(TAG, "onUploadFileComplete: Now uploadiong file");
                    mPath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            listener.onUploadFileComplete(uri.toString());
                        }
                    }).addOnFailureListener(e -> listener.onUploadFileComplete(null));
                } else {
                    listener.onUploadFileComplete(null);
                }
            }
        });
    }



    /**
     * The post id comes from push() on the posts root and is saved inside the post as post_id,
     * which is the path deleteBlogPostById later removes; the text "null", not a missing field,
     * marks the absent image.
     */
    public void sendPostWithLink(String type, UserModel user, String time, String link, OnPostCompleteListener listener) {
        PostModel mPostModel = new PostModel();
        mPostModel.setLink(link);
        mPostModel.setImage("null");
        mPostModel.setDescription("");
        mPostModel.setType(type);
        mPostModel.setUser_id(user.getUserId());
        mPostModel.setUser_name(user.getName());
        mPostModel.setUser_image(user.getPic());
        mPostModel.setTime(time);
        // push().getKey() creates a unique, time-ordered key on the device without a round trip,
        // so the id is known before the write starts.
        String mPostId = tablePosts.push().getKey();
        mPostModel.setPost_id(mPostId);
        // The listener gets a status text rather than a flag: a fixed success text, or an error
        // text followed by the exception.
        tablePosts.child(mPostId).setValue(mPostModel).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    listener.onPostCompleted("post send successfully");
                }else {
                    listener.onPostCompleted("error in sending post :"+task.getException());
                }
            }
        });

    }

    /**
     * Same flow as sendPostWithLink, but the text goes into description and both link and image
     * hold the text "null".
     */
    public void sendPostWithText(String type, UserModel user, String time, String text, OnPostCompleteListener listener){
        PostModel mPostModel = new PostModel();
        mPostModel.setLink("null");
        mPostModel.setImage("null");
        mPostModel.setDescription(text);
        mPostModel.setType(type);
        mPostModel.setUser_id(user.getUserId());
        mPostModel.setUser_name(user.getName());
        mPostModel.setUser_image(user.getPic());
        mPostModel.setTime(time);
        String mPostId = tablePosts.push().getKey();
        mPostModel.setPost_id(mPostId);
        tablePosts.child(mPostId).setValue(mPostModel).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    listener.onPostCompleted("post send successfully");
                }else {
                    listener.onPostCompleted("error in sending post :"+task.getException());
                }
            }
        });
    }



    /**
     * The storage name is the current time in milliseconds followed by the user id, for example
     * 1234 and "abc" give "1234abc". The post is written only after the upload yields its URL, so
     * nothing is stored if the upload fails, and the listener gets an error text.
     */
    public void sendPost(String type, UserModel user, String time, String desc, Uri fileUri, OnPostCompleteListener listener) {
        StorageReference mPath = folderPosts.child(System.currentTimeMillis() + user.getUserId());

        uploadFile(fileUri, mPath, new OnUploadFileCompleteListener() {
            @Override
            public void onUploadFileComplete(String downloadLink) {
                if (downloadLink == null) {
                    listener.onPostCompleted("error in sending post :the image was not uploaded");
                    return;
                }

                // Unlike the two other senders, this one never calls setLink, so link keeps
                // whatever default PostModel gives it.
                PostModel mPostModel = new PostModel();
                mPostModel.setImage(downloadLink);
                mPostModel.setDescription(desc);
                mPostModel.setType(type);
                mPostModel.setUser_id(user.getUserId());
                mPostModel.setUser_name(user.getName());
                mPostModel.setUser_image(user.getPic());
                mPostModel.setTime(time);
                String mPostId = tablePosts.push().getKey();
                mPostModel.setPost_id(mPostId);
                tablePosts.child(mPostId).setValue(mPostModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            listener.onPostCompleted("post send successfully");
                        }else {
                            listener.onPostCompleted("error in sending post :"+task.getException());
                        }
                    }
                });

            }
        });

    }

    public interface OnSaveUserCompleteListener {
        void onSaveUserComplete(boolean b);
    }

    public interface OnUploadFileCompleteListener {
        void onUploadFileComplete(String downloadLink);
    }

    /**
     * Called with null when the read is cancelled, otherwise with the filtered ChatList entries in
     * the order queryChats builds.
     */
    public interface OnQueryChatsDataCompleteListener {
        void onChattDataLoaded(ArrayList<ChatModel> chats);
    }

    /**
     * Called with null when the read is cancelled, so callers must tell null apart from an empty
     * list.
     */
    public interface OnQueryMessagesDataCompleteListener {
        void onMessagesDataLoaded(ArrayList<MessageModel> messagemodel);
    }

    /**
     * Receives "success", an upload error text, or the exception text of a failed message write.
     */
    public interface onImageMessageCompleteListener {
        void onImageMessageCompleted(String s);
    }

    /**
     * Called with null when the read is cancelled, otherwise with every post in post_id order.
     */
    public interface OnQueryPostsCompleteListener {
        void onPostCompleted(ArrayList<PostModel> postFromDb);
    }

    public interface OnPostCompleteListener{
        void onPostCompleted(String s);
    }

    public interface OnQueryAllCommentsCompleteListener {
        void onAllCommentCompleted(ArrayList<CommentModel> commentmodel);
    }


    /**
     * Removes only the current user's ChatList entry for this receiver; the messages under Chats
     * and the other user's entry stay. The try block only covers exceptions thrown while building
     * the path or starting the call, while a failed removal arrives in onComplete and is shown as
     * a toast.
     */
    public void deleteChatById(ChatModel chat,String currentUserId){
        try {
            tableUser.child(currentUserId).child("ChatList")
                    .child(chat.getReceiver()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()){
                        Toast.makeText(context, "Chat Item Is Deleted", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, "Error:"+task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex){
            Log.e(TAG, "deleteChatById: "+ex.toString() );
        }
    }

    /**
     * Deletes Comments/postId/commentId, so the comment must carry the id addComment gave it; a
     * failed delete shows nothing.
     */
    public void deleteCommentByPostId(String currentPostId,CommentModel commentModel){
        try {
            tableComments.child(currentPostId).child(commentModel.getId()).removeValue()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Toast.makeText(context, "Comment Deleted", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }catch (Exception ex){
            Log.e(TAG, "deleteCommentByPostId: "+ex.toString() );
        }
    }

    /**
     * Removing the post node also drops its likes child, since likes live under the post, but its
     * comments under the Comments root are not removed.
     */
    public void deleteBlogPostById(PostModel model){
        try {
            tablePosts.child(model.getPost_id()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()){
                        Toast.makeText(context, "Post Deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex){
            Log.e(TAG, "deleteBlogPostById: "+ex.toString() );
        }
    }


    /**
     * Removes the whole chat node, all messages included; the ChatList entries under Users keep
     * their lastMessage and date.
     */
    public void clearChat(String chatId){
        try {
            tableChats.child(chatId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()){
                        Toast.makeText(context, "Chat Data Cleared",Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e(TAG, "onComplete: Chat Clear"+task.getException() );
                    }
                }
            });
        }catch (Exception ex){
            Log.e(TAG, "clearChat: "+ex.toString() );
        }

    }

    /**
     * The passed model is changed to "seen" and then written over the whole message node, so the
     * message must already have its messageId, and every field is replaced by the model's current
     * values.
     */
    public void updateStatus(final MessageModel messageModel, final String chatId) {
        try {

            messageModel.setStatus("seen");
            tableChats.child(chatId).child("Messages").child(messageModel.messageId).setValue(messageModel)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Log.e(TAG, "onComplete: Status is changed " );
                            }else{
                                Log.e(TAG, "onComplete: Not Canges"+task.getException() );
                            }
                        }
                    });
        }catch (Exception ex){
            Log.e(TAG, "updateStatus: "+ex.toString() );
        }

    }



    /**
     * This is a live listener and is not removed here; it is returned so the caller can remove it.
     * Every change delivers the whole message list again, each time in a list of its own.
     */
    public ValueEventListener queryMessages(String conversationId, final OnQueryMessagesDataCompleteListener listener) {
        return tableChats.child(conversationId).child("Messages")
                .addValueEventListener(new ValueEventListener() {
                    // The list belongs to the anonymous listener and is swapped for a new one
                    // after each delivery, rather than cleared, so a list already given to the
                    // caller is never emptied or refilled later.
                    ArrayList<MessageModel> arrayList = new ArrayList<>();

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Log.e(TAG, "onDataChange: MESSAGES" + dataSnapshot);

                        // Children come in key order, and push keys sort by creation time, so
                        // messages are delivered oldest first.
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            MessageModel value;
                            Log.e(TAG, "onDataChange: messages key ");

                            value = data.getValue(MessageModel.class);
                            arrayList.add(value);
                        }
                        listener.onMessagesDataLoaded(arrayList);
                        arrayList = new ArrayList<>();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Cancellation delivers null instead of an empty list.
                        listener.onMessagesDataLoaded(null);
                    }
                });
    }

    /**
     * Unlike queryMessages this returns nothing, so the listener stays attached to the post's
     * comments and calls back with the full list on every change.
     */
    public void getAllComments(String selectedPostId, final OnQueryAllCommentsCompleteListener listener) {
        tableComments.child(selectedPostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: Comments "+dataSnapshot );
                ArrayList<CommentModel> arrayList = new ArrayList<>();
                arrayList.clear();
                // Comment ids are push keys, so this loop yields comments oldest first.
                for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                    arrayList.add(snapshot.getValue(CommentModel.class));
                }
                listener.onAllCommentCompleted(arrayList);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation delivers null instead of an empty list.
                listener.onAllCommentCompleted(null);
            }
        });
    }


    public void addComment(
            String currentUserId,
            String postKey,
            CommentModel commentModel){

        // The key is drawn from the Comments root but the comment is stored under postKey, giving
        // Comments/postKey/commentId; setting it on the model first lets the stored comment carry
        // its own id, which deleteCommentByPostId needs.
        String commentId = tableComments.push().getKey();
        commentModel.setId(commentId);

        tableComments.child(postKey)
                .child(commentId)
                .setValue(commentModel).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    commentModel.getUser_id().equals(commentModel.getCommenter_id());
                    Log.e(TAG, "onComplete: Comment Added" );
                }else{
                    Log.e(TAG, "onComplete:Comment "+task.getException() );
                    // A failed write is both logged and shown as a toast built from the exception
                    // text.
                    Toast.makeText(context, ""+task.getException(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the post's likes once; with no likes at all the like is added straight away, otherwise
     * each stored like is checked for the same uid. For example, with likes from u1 and u2 and a
     * like from u2, isLiked turns true and removeLike runs; with a like from u3 the post is liked.
     */
    public void likePost(final String pic, final LikeModel like, final String key, final String senderId, final Context c) {

        tablePosts.child(key).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                Log.e("TAG", "onDataChange: All Data Of Likes..."+dataSnapshot );
                if (dataSnapshot.getValue() == null) {
                    Log.e("TAG", "onDataChange: Work");
                    likeThePost(key,like,senderId,c,pic);
                }else{
                    boolean isLiked=false;
                    Log.e("TAG", "onDataChange: No Work");

                    for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                        LikeModel model = snapshot.getValue(LikeModel.class);
                        // A child that does not map to a LikeModel or has no uid is logged and
                        // skipped, so one bad entry does not stop the scan.
                        try{
                            if(model.getUid().equals(like.getUid())){
                                isLiked=true;
                            }
                        }catch(Exception ex){
                            Log.e(TAG, "onDataChange:EXCEPTION "+ex.toString() );
                        }
                    }

                    // an existing like by this user toggles it off
                    if (isLiked){
                        removeLike(key,like,c);
                    }else {
                        likeThePost(key,like,senderId,c,pic);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TAG", "onCancelled: "+databaseError.getMessage() );
                Toast.makeText(c, ""+databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Finds likes by their uid field rather than by key and removes every match; since likeThePost
     * keys each like by uid, normally one node matches.
     */
    private void removeLike(String key, final LikeModel like, final Context c) {
        Query likesQuery = tablePosts.child(key)
                .child("likes").orderByChild("uid").equalTo(like.getUid());

        // Each removal is started without a completion listener, so a failed delete is not
        // reported.
        likesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("TAG", "onDataChange: RL "+dataSnapshot );
                for (DataSnapshot likeSnapshot: dataSnapshot.getChildren()) {
                    Log.e("TAG", "onDataChange:DL "+likeSnapshot.getRef() );
                    likeSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TAG", "onCancelled", databaseError.toException());
            }
        });
    }



    /**
     * The like is stored under its own uid, so liking twice overwrites the same node instead of
     * adding a second one.
     */
    private void likeThePost(String key, final LikeModel like, final String sender_id, final Context c,final String pic) {

        tablePosts.child(key).child("likes").child(like.getUid()).setValue(like)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (!like.getUid().equals(sender_id)) {
                                Log.e(TAG, "onComplete: Same thing"+like.getUid()+"=="+sender_id );
                            }
                            Toast.makeText(context, "Post Liked", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, ""+task.getException(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * The message id is taken from push() and set on the model before the write, so the stored
     * message carries its own key for updateStatus. Only a successful write goes on to update
     * ChatList, and a failed write is not reported.
     */
    public void sendMessage(final MessageModel messageModel, final String chatId, final ChatModel chat) {

        final String mMessageId = tableChats.child(chatId).child("Messages").push().getKey();
        messageModel.setMessageId(mMessageId);
        tableChats.child(chatId).child("Messages").child(mMessageId).setValue(messageModel)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void o) {

                        // The zero-padded year-to-second pattern makes text order match time
                        // order, which is what lets queryChats sort entries by date; the time
                        // comes from the device clock and default time zone.
                        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                                .format(Calendar.getInstance().getTime());
                        Map map = new HashMap();
                        Log.e(TAG, "onSuccess: key vlues " + mMessageId);
                        map.put("lastMessage", messageModel.message);
                        map.put("date", time);
                        // updateChildren touches only lastMessage and date, leaving the rest of
                        // each ChatList entry as it is. The receiver's entry is updated only after
                        // the sender's call completes, whether or not it succeeded.
                        tableUser.child(chat.sender).child("ChatList").child(chat.receiver).updateChildren(map)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        tableUser.child(chat.receiver).child("ChatList").child(chat.sender).updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        Log.e(TAG, "onComplete: Both Are Updated");
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    public void sendImageMessage(final MessageModel messageModel, Uri uri, final String chatId, final ChatModel chat,
                                 final onImageMessageCompleteListener listener) {




        try {
            // The upload is named by the messageId the model carries when this is called, before a
            // new id is assigned further down.
            uploadFile(uri, folderProfilePics.child(messageModel.messageId), new OnUploadFileCompleteListener() {
                @Override
                public void onUploadFileComplete(String downloadLink) {
                    if (downloadLink == null) {
                        listener.onImageMessageCompleted("the image was not uploaded");
                        return;
                    }

                    // The stored message text becomes the image's download URL, while ChatList
                    // gets the fixed text "Image" as its lastMessage.
                    messageModel.setMessage(downloadLink);


                    //Message content update

                    final String mMessageId = tableChats.child(chatId).child("Messages").push().getKey();
                    // A fresh push key replaces the model's id, so the stored message id differs
                    // from the name the image was uploaded under.
                    messageModel.setMessageId(mMessageId);

                    tableChats.child(chatId).child("Messages").child(messageModel.messageId).setValue(messageModel)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                                                .format(Calendar.getInstance().getTime());
                                        Map map = new HashMap();
                                        Log.e(TAG, "onSuccess: key vlues " + mMessageId);
                                        map.put("lastMessage", "Image");
                                        map.put("date", time);
                                        tableUser.child(chat.sender).child("ChatList").child(chat.receiver).updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> chatTask) {
                                                        tableUser.child(chat.receiver).child("ChatList").child(chat.sender).updateChildren(map)
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> bothTask) {
                                                                        Log.e(TAG, "onComplete: Both Are Updated");
                                                                        // Success is reported only after both ChatList
                                                                        // updates complete. If the upload or the URL lookup
                                                                        // fails, the listener gets an error text instead.
                                                                        listener.onImageMessageCompleted("success");
                                                                    }
                                                                });
                                                    }
                                                });
                                    }else{
                                        // A failed message write reports the exception text, and
                                        // ChatList is left untouched.
                                        listener.onImageMessageCompleted(task.getException().toString());
                                    }
                                }
                            });


                }

            });
        }catch(Exception ex){
            Log.e(TAG, "sendImageMessage: EXC: "+ex.toString() );
        }
    }


    public void queryPosts(final OnQueryPostsCompleteListener listener) {
        // One read, not a live listener; post_id equals the push key, so ordering by it returns
        // posts in creation order, oldest first.
        tablePosts.orderByChild("post_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: posts snapshot"+dataSnapshot );
                ArrayList<PostModel> arrayOfPosts = new ArrayList<>();
                PostModel postModel;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    postModel = postSnapshot.getValue(PostModel.class);

                    arrayOfPosts.add(postModel);
                }
                listener.onPostCompleted(arrayOfPosts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation delivers null instead of an empty list.
                listener.onPostCompleted(null);
            }
        });
    }



    public void queryChats(final String userId, final OnQueryChatsDataCompleteListener listener) {
        // Live listener on the user's ChatList, sorted by the date text the send methods write,
        // ascending. With dates A before B before C, the loop builds [A, B, C] and the reverse
        // below hands over [C, B, A].
        tableUser.child(userId).child("ChatList").orderByChild("date")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Log.e(TAG, "onDataChange: Chats All Data is here"+dataSnapshot );
                        ArrayList<ChatModel> arrayList = new ArrayList<>();
                        ChatModel value;

                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            value = data.getValue(ChatModel.class);
                            // Entries whose lastMessage is the empty text are left out of the
                            // list.
                            if(value.getLastMessage().equals("")){
                                Log.e(TAG, "onDataChange: skipping"+value.getName() );
                            }else {
                                arrayList.add(value);
                            }
                        }
                        // newest chats first
                        Collections.reverse(arrayList);
                        listener.onChattDataLoaded(arrayList);
                        tableChats.removeEventListener(this);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Cancellation delivers null instead of an empty list.
                        listener.onChattDataLoaded(null);
                    }
                });
    }
}
