/*
 * Turns a list of PostModel objects into the rows of a social feed. Each row shows the poster's
 * name and avatar, the time, the description, and an optional image or YouTube player, plus live
 * like and comment counts. It also offers actions to like, comment, delete one's own post, open
 * all comments and open the poster's profile. onCreateViewHolder sets the shared adapter fields
 * that onBindViewHolder and every click handler read, so a bind always follows at least one
 * create. Each ViewHolder owns its Realtime Database listeners, which are swapped on each bind and
 * removed when the row is recycled. The profile action chains two Firestore listeners held on the
 * adapter and ends by starting ProfileActivity.
 */
package com.teldazo.loome.SocialPage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.LikeModel;
import com.teldazo.loome.RealtimeChat.PostModel;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.annotation.Nullable;

/**
 * Adapter whose rows read and write Firebase directly. Its view type equals the position, so every
 * row position has its own holder type and its own holders.
 */
public class BlogRecyclerAdapter extends RecyclerView.Adapter<BlogRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy made here. A confirmed delete removes the post from
     * this same object, so the caller sees the removal too.
     */
    private ArrayList<PostModel> blog_list;

    /**
     * Read again on every onCreateViewHolder. userProfile uses it to set currentUser, and it may
     * be null when nobody is signed in.
     */
    FirebaseUser firebaseUser;
    /**
     * Adapter-wide Firestore registrations for the profile flow, so only one profile lookup is
     * pending at a time. A later tap replaces the earlier one.
     */
    ListenerRegistration listenerRegistrationProfile, listenerRegistrationCurrent;
    FirebaseFirestore firebaseFirestore;
    /**
     * Set only inside userProfile, and only when firebaseUser is non-null. Otherwise it keeps its
     * previous value, which starts as null.
     */
    String currentUser;

    /**
     * Model of the signed-in user, taken from CommonUtilities in each onCreateViewHolder. It
     * supplies the uid for likes, the author fields for comments, and the id that decides whether
     * the delete button shows.
     */
    UserModel userModel;

    /**
     * Taken from the RecyclerView's parent in onCreateViewHolder. Glide loads, toasts, dialogs and
     * the comments intent all use it.
     */
    private Context context;

    private PreferencesManager prefs;

    /**
     * Does the writes for likes, comments and deletes. The counts on screen change only through
     * the listeners in getLikes and getNoOfCommnets, not from these calls.
     */
    private FirebaseDatabaseHelper firebaseDatabaseHelper;

    private String TAG = "TAG";

    /**
     * Stores the given list reference; items are read from it by position in onBindViewHolder and
     * getItemCount.
     */
    public BlogRecyclerAdapter(ArrayList<PostModel> blog_list) {
        this.blog_list = blog_list;
    }

    /**
     * Because each position is its own view type, a holder can only be reused for the same
     * position, so this runs at least once for each distinct position shown.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item_post, parent, false);
        context = parent.getContext();

        // These shared fields are rebuilt on every create, so every holder's handlers use
        // whichever instances were made last.
        firebaseDatabaseHelper = new FirebaseDatabaseHelper(context);
        prefs = new PreferencesManager(context);

        userModel = CommonUtilities.getInstance().getUser(context);


        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        return new ViewHolder(view);
    }

    /**
     * Runs again each time a row is refreshed. setOnClickListener replaces the earlier listener on
     * each view, so a handler never fires for a post this row no longer shows.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the click handlers and lambdas below can capture the post shown in this bind.
        final PostModel postModel = blog_list.get(position);

        holder.username.setText(postModel.getUser_name());

        // Both branches load into the avatar view. A post without an image therefore replaces any
        // avatar left by an earlier post with the default drawable.
        if (postModel.getUser_image() != null) {
            Glide.with(context).load(postModel.getUser_image()).into(holder.user_image);

        } else {
            Glide.with(context).load(R.drawable.profile_image).into(holder.user_image);

        }

        // getType() must be non-null here. "youtube" and "image" are the two types handled, and
        // any other value shows neither media view.
        if (postModel.getType().equals("youtube")) {

            holder.youtube_player_view.setVisibility(View.VISIBLE);

            // A youtube post hides the description. The other types show it again, because after a
            // refresh this position's holder may have shown a youtube post before.
            holder.descView.setVisibility(View.GONE);

            String videoId = CommonUtilities.getInstance().getVideoId(postModel.getLink());

            // An empty id hides the player again. Otherwise the video is cued once the player is
            // ready, which loads it at 0 seconds without starting playback.
            if (videoId.isEmpty()) {
                holder.youtube_player_view.setVisibility(View.GONE);
            } else {
                holder.youtube_player_view.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                    @Override
                    public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                        youTubePlayer.cueVideo(videoId, 0);
                    }
                });
            }


        } else {
            holder.youtube_player_view.setVisibility(View.GONE);
            holder.descView.setVisibility(View.VISIBLE);
        }

        // Checked apart from the youtube branch. Because a type equals at most one of the two
        // strings, at most one media view is visible per row.
        if (postModel.getType().equals("image")) {
            holder.ivBlogPost.setVisibility(View.VISIBLE);

            Glide.with(context).load(postModel.getImage()).into(holder.ivBlogPost);

        } else {
            holder.ivBlogPost.setVisibility(View.GONE);

        }

        // The description text is set for every type, even when the youtube branch has hidden its
        // view.
        holder.date.setText(postModel.getTime());
        holder.descView.setText(postModel.getDescription());

        // Both calls replace whatever Firebase listeners this holder had for its previous post
        // before adding new ones.
        getLikes(postModel.getPost_id(), holder);

        getNoOfCommnets(postModel.getPost_id(), holder);

        // Builds the like from the signed-in user, then passes the post's image, id and owner id
        // to the helper. The icon and count are not touched here; they change only when getLikes'
        // listener reports new data.
        holder.blogLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LikeModel likeModel = new LikeModel();
                likeModel.setUid(userModel.getUserId());
                likeModel.setUser_name(userModel.getName());

                firebaseDatabaseHelper.likePost(postModel.getImage(), likeModel, postModel.getPost_id(), postModel.getUser_id(), context);

            }
        });

        // The existence check runs on the signed-in user's id, not the poster's. Only its
        // userExists callback goes on to userProfile with this post and the tapped view.
        holder.user_image.setOnClickListener(v -> {


            CommonUtilities.getInstance().userExists(userModel.getUserId(), new CommonUtilities.UserExistsChecker() {
                @Override
                public void userExists() {
                    userProfile(postModel, v);

                }
            });


        });

        // The delete button is shown only when the signed-in user's id equals the post owner's id.
        // The else branch hides it again on a row that may have shown an owned post before.
        if(userModel.getUserId().equals(postModel.getUser_id())){
            holder.ivDeletePost.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivDeletePost.setVisibility(View.GONE);

        }

        holder.ivDeletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm handler deletes the post and the cancel handler only closes the
                // dialog. Nothing happens until the dialog is shown below.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("Are You Sure...!")
                        .setContentText("You Want To Delete")
                        .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog closes first, so it is gone whether or not the delete
                                // below throws.
                                sweetAlertDialog.dismissWithAnimation();

                                // After the delete call only this post leaves the shared list.
                                // If deleteBlogPostById throws, the exception is logged and the
                                // list is left untouched.
                                try {
                                    firebaseDatabaseHelper.deleteBlogPostById(postModel);

                                    // remove(Object) drops the first list element equal to this
                                    // post. notifyDataSetChanged then rebinds every row. For
                                    // example, with three posts where the middle one is deleted,
                                    // the third post moves to position 1, and row 1 rebinds with
                                    // it and swaps its listeners.
                                    blog_list.remove(postModel);

                                    notifyDataSetChanged();

                                } catch (Exception e) {

                                    Log.e(TAG, "onClick: Logout" + e.toString());
                                }

                            }
                        })
                        .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                            }
                        });

                sweetAlertDialog.show();

            }
        });

        holder.ivSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text shows an error on the field and sends nothing. Text of only spaces
                // passes this check and is sent as an empty string after trim().
                if (TextUtils.isEmpty(holder.etPostComment.getText())) {

                    holder.etPostComment.setError("please enter your message");
                    holder.etPostComment.requestFocus();

                } else {

                    CommentModel commentModel = new CommentModel();
                    commentModel.setComment(holder.etPostComment.getText().toString().trim());
                    commentModel.setCommenter_id(userModel.getUserId());
                    commentModel.setCommenter_image(userModel.getPic());
                    commentModel.setCommenter_name(userModel.getName());
                    // The comment carries the time it is written, in the format of posts, and the
                    // post owner's id, not the commenter's own id. The commenter's id is set
                    // separately.
                    commentModel.setTime(new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss").format(Calendar.getInstance().getTime()));
                    commentModel.setUser_id(postModel.getUser_id());

                    // The new count is not set here. It appears when getNoOfCommnets' listener on
                    // Comments/<postId> sees the change.
                    firebaseDatabaseHelper.addComment(postModel.getImage(), postModel.getPost_id(), commentModel);

                    // The field is cleared only after addComment returns, so a throwing call
                    // leaves the typed text in place.
                    holder.etPostComment.setText("");

                }


            }
        });

        // AllCommentsActivity receives the whole post as a JSON string under the extra "CLData".
        holder.tvNoOfComments.setOnClickListener(v -> {

            Intent intent = new Intent(context,AllCommentsActivity.class);
            intent.putExtra("CLData",new Gson().toJson(postModel));
            context.startActivity(intent);

        });


    }

    /**
     * Shows the comment count for one post, read from Comments/<postId>. The listener stays
     * registered and runs again on every change under that node, each time rewriting this holder's
     * count text, until the holder is bound to another post or recycled and the listener is
     * removed.
     */
    private void getNoOfCommnets(String postId, ViewHolder holder) {


        // Comments/<postId>; an empty postId or one with characters Firebase rejects would throw
        // here, before any listener is touched.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Comments").child(postId);

        // Ref and listener are always set as a pair, so a non-null listener means commentsRef is
        // the node it was added to.
        if (holder.commentsListener != null) {
            holder.commentsRef.removeEventListener(holder.commentsListener);
        }
        holder.commentsRef = ref;
        holder.commentsListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Log.e(TAG, "onDataChange: there is like list for single item " + snapshot);

                // Every child is turned into a CommentModel only to count them. For example, 0
                // children gives "No Comments", 3 gives "3 Comments" and 1 gives "1 Comments".
                ArrayList<CommentModel> list = new ArrayList<>();

                try {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        CommentModel commentModel = dataSnapshot.getValue(CommentModel.class);

                        list.add(commentModel);

                    }

                    if (list.size() == 0) {

                        holder.tvNoOfComments.setText("No Comments");

                    } else {

                        holder.tvNoOfComments.setText(list.size() + " Comments");

                    }


                } catch (Exception ex) {

                    // An exception while reading children leaves the previous count text on the
                    // row.
                    Log.e(TAG, "onDataChange: EXC " + ex.toString());

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // A cancelled read shows the error as a toast and logs it. After onCancelled this
                // listener gets no further events for this post.
                Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onCancelled: " + error);

            }
        });


    }


    /**
     * Shows the like count and the like icon for one post, read from SocialMedia/<postId>/likes.
     * On each change it counts the children and checks whether any child's uid equals the
     * signed-in user's id. For example, two likes with one of them by this user give "2 Likes" and
     * the accent icon, while no likes give "0 Likes" and the gray icon. Like getNoOfCommnets, the
     * listener stays on this holder until it is rebound or recycled.
     */
    private void getLikes(String postId, ViewHolder holder) {


        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("SocialMedia").child(postId).child("likes");

        // Without this removal, the previous post's listener would keep writing its count and icon
        // into this reused row.
        if (holder.likesListener != null) {
            holder.likesRef.removeEventListener(holder.likesListener);
        }
        holder.likesRef = ref;
        holder.likesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Log.e(TAG, "onDataChange: there is like list for single item " + snapshot);

                ArrayList<LikeModel> list = new ArrayList<>();

                boolean liked = false;

                try {

                    // Any child without a uid, or one that does not map to LikeModel, throws here.
                    // The catch then leaves both the count text and the icon as they were, since
                    // both are set only after the loop.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        LikeModel likeModel = dataSnapshot.getValue(LikeModel.class);

                        if (likeModel.getUid().equals(userModel.getUserId())) {

                            liked = true;
                        }

                        list.add(likeModel);

                    }

                    holder.blogLikeCount.setText(list.size() + " Likes");

                    if (liked) {
                        Glide.with(context).load(R.drawable.action_like_accent).into(holder.blogLikeBtn);

                    } else {
                        Glide.with(context).load(R.drawable.like_gray).into(holder.blogLikeBtn);
                    }


                } catch (Exception ex) {

                    Log.e(TAG, "onDataChange: EXC " + ex.toString());

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onCancelled: " + error);

            }
        });


    }

    /**
     * The count is read from the shared list on each call, so it reflects removals made by the
     * delete handler.
     */
    @Override
    public int getItemCount() {
        return blog_list.size();
    }

    /**
     * A recycled row stops following its post; binding it again registers its listeners anew.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // The ref and listener fields are not cleared here. They stay on the holder until the next
        // getLikes or getNoOfCommnets call replaces them.
        if (holder.likesListener != null) {
            holder.likesRef.removeEventListener(holder.likesListener);
        }
        if (holder.commentsListener != null) {
            holder.commentsRef.removeEventListener(holder.commentsListener);
        }
    }

    /**
     * Caches the views of one blog_item_post row. It also carries the Firebase node and listener
     * for the likes and comments of the post it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        YouTubePlayerView youtube_player_view;
        private View mView;
        private TextView descView, blogLikeCount, date, username, tvNoOfComments, tvSeeAllComments;
        private EditText etPostComment;
        private ImageView ivBlogPost, blogLikeBtn, ivDeletePost;
        private CircleImageView user_image;
        private ImageView ivSendComment;
        /**
         * Each ref is the node its matching listener below was added to; both are null until the
         * first bind.
         */
        private DatabaseReference likesRef, commentsRef;
        private ValueEventListener likesListener, commentsListener;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            // All lookups use ids from blog_item_post, so a changed layout must keep these ids or
            // the views come back null.
            ivDeletePost = mView.findViewById(R.id.ivDeletePost);
            youtube_player_view = mView.findViewById(R.id.youtube_player_view);
            tvNoOfComments = mView.findViewById(R.id.tvNoOfComments);
            tvSeeAllComments = mView.findViewById(R.id.tvSeeAllComments);


            descView = mView.findViewById(R.id.tvPostDescription);
            date = mView.findViewById(R.id.tvDate);
            ivSendComment = mView.findViewById(R.id.ivSendComment);
            username = mView.findViewById(R.id.tvBlogUsername);
            blogLikeCount = mView.findViewById(R.id.tvCountLikes);
            ivBlogPost = mView.findViewById(R.id.ivBlogPost);
            blogLikeBtn = mView.findViewById(R.id.ivLike);
            user_image = mView.findViewById(R.id.blog_user_image);
            etPostComment = mView.findViewById(R.id.etPostComment);
        }
    }

    /**
     * Each position reports its own view type, so RecyclerView never hands a holder bound for one
     * row to another row. After a refresh a position's holder can show another post, so
     * onBindViewHolder replaces the Firebase listeners the holder had for the post before.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The id is the row position, not anything about the post, so after a delete the same id names
     * a different post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Looks up the poster's Firestore document, then the signed-in user's document, and copies
     * fields from both into extras for ProfileActivity. Control passes from the first listener's
     * callback to the second registration, and from the second callback to startActivity. All
     * lookups from earlier taps share the two adapter fields.
     */
    final void userProfile(PostModel postModel, View v) {
        try {
            // With no signed-in user, currentUser keeps whatever value it had, which is null
            // before any earlier successful tap.
            if (firebaseUser != null) {
                currentUser = firebaseUser.getUid();
            }
            // This listener's handle is an adapter field, not a row field, so the registration of
            // an earlier call is removed before the new one is stored. The outer listener does
            // nothing until a non-null snapshot arrives, and its error argument is ignored.
            if (listenerRegistrationProfile != null) {
                listenerRegistrationProfile.remove();
            }
            // First listener: users/<poster id>. Its callback can fire again while the profile
            // document changes, and each firing re-registers the second listener.
            listenerRegistrationProfile = firebaseFirestore.collection("users")
                    .document(postModel.getUser_id())
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                            if (snapshot != null) {

                                // Every extra is read with getString, so a field that is missing
                                // from the document becomes a null extra.
                                String user_profile_uid = snapshot.getString("user_uid");
                                String user_profile_name = snapshot.getString("user_name");
                                String user_profile_gender = snapshot.getString("user_gender");
                                String user_profile_birthday = snapshot.getString("user_birthday");
                                String user_profile_birthage = snapshot.getString("user_birthage");
                                String user_profile_thumb = snapshot.getString("user_thumb");
                                String user_profile_image = snapshot.getString("user_image");
                                String user_profile_cover = snapshot.getString("user_cover");
                                String user_profile_status = snapshot.getString("user_status");
                                String user_profile_city = snapshot.getString("user_city");
                                String user_profile_state = snapshot.getString("user_state");

                                String user_profile_country = snapshot.getString("user_country");
                                String user_profile_about = snapshot.getString("user_about");
                                String user_profile_looking = snapshot.getString("user_looking");
                                String user_profile_seeking = snapshot.getString("user_seeking");
                                String user_profile_marital = snapshot.getString("user_marital");
                                String user_profile_sexual = snapshot.getString("user_sexual");
                                String user_profile_height = snapshot.getString("user_height");
                                String user_profile_weight = snapshot.getString("user_weight");
                                String user_profile_appearance = snapshot.getString("user_appearance");
                                String user_profile_feature = snapshot.getString("user_feature");

                                String user_profile_ethnicity = snapshot.getString("user_ethnicity");
                                String user_profile_bodytype = snapshot.getString("user_bodytype");
                                String user_profile_bodyart = snapshot.getString("user_bodyart");
                                String user_profile_eyecolor = snapshot.getString("user_eyecolor");
                                String user_profile_eyewear = snapshot.getString("user_eyewear");
                                String user_profile_haircolor = snapshot.getString("user_haircolor");
                                String user_profile_starsign = snapshot.getString("user_starsign");
                                String user_profile_jobtitle = snapshot.getString("user_jobtitle");
                                String user_profile_company = snapshot.getString("user_company");
                                String user_profile_income = snapshot.getString("user_income");

                                String user_profile_education = snapshot.getString("user_education");
                                String user_profile_language = snapshot.getString("user_language");
                                String user_profile_religion = snapshot.getString("user_religion");
                                String user_profile_drinking = snapshot.getString("user_drinking");
                                String user_profile_smoking = snapshot.getString("user_smoking");
                                String user_profile_living = snapshot.getString("user_living");
                                String user_profile_relocation = snapshot.getString("user_relocation");
                                String user_profile_interests = snapshot.getString("user_interests");
                                String user_profile_activities = snapshot.getString("user_activities");
                                String user_profile_movies = snapshot.getString("user_movies");

                                String user_profile_musics = snapshot.getString("user_musics");
                                String user_profile_tvshows = snapshot.getString("user_tvshows");
                                String user_profile_sports = snapshot.getString("user_sports");
                                String user_profile_books = snapshot.getString("user_books");
                                String show_profile_match = snapshot.getString("show_match");
                                String share_profile_location = snapshot.getString("share_location");
                                String share_profile_birthage = snapshot.getString("share_birthage");
                                String block_profile_genders = snapshot.getString("block_genders");
                                String block_profile_photos = snapshot.getString("block_photos");
                                String allow_profile_verified = snapshot.getString("allow_verified");


                                String allow_profile_premium = snapshot.getString("allow_premium");
                                String allow_profile_country = snapshot.getString("allow_country");
                                String user_profile_latitude = snapshot.getString("user_latitude");
                                String user_profile_longitude = snapshot.getString("user_longitude");
                                // Reads user_cover again, so user_profile_cover and
                                // user_profile_cover_zero always carry the same value.
                                String user_profile_cover_zero = snapshot.getString("user_cover");
                                String user_profile_cover_one = snapshot.getString("user_cover1");
                                String user_profile_cover_two = snapshot.getString("user_cover2");
                                String user_profile_cover_three = snapshot.getString("user_cover3");
                                String user_profile_cover_four = snapshot.getString("user_cover4");
                                String user_profile_cover_five = snapshot.getString("user_cover5");

                                String user_profile_cover_six = snapshot.getString("user_cover6");
                                String user_profile_cover_seven = snapshot.getString("user_cover7");
                                String user_profile_cover_eight = snapshot.getString("user_cover8");

                                // This second listener is registered only after the first snapshot
                                // has been read. It reads the signed-in user's document for the
                                // user_current_* extras. A repeated first snapshot replaces the
                                // pending second listener.
                                if (listenerRegistrationCurrent != null) {
                                    listenerRegistrationCurrent.remove();
                                }
                                // Second listener: users/<currentUser>, the document of the
                                // signed-in user as found at tap time.
                                listenerRegistrationCurrent = firebaseFirestore.collection("users")
                                        .document(currentUser)
                                        .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                            @Override
                                            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                                                if (snapshot != null) {

                                                    String user_current_latitude = snapshot.getString("user_latitude");
                                                    String user_current_longitude = snapshot.getString("user_longitude");
                                                    String user_current_gender = snapshot.getString("user_gender");
                                                    String user_current_image = snapshot.getString("user_image");
                                                    String user_current_verified = snapshot.getString("user_verified");
                                                    String user_current_premium = snapshot.getString("user_premium");
                                                    String user_current_country = snapshot.getString("user_country");
                                                    String user_current_match = snapshot.getString("show_match");

                                                    // Built from the tapped view's context. The profile
                                                    // values come from the outer snapshot captured in
                                                    // this callback's scope.
                                                    Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                                                    intent.putExtra("user_current_gender", user_current_gender);
                                                    intent.putExtra("user_current_image", user_current_image);
                                                    intent.putExtra("user_current_verified", user_current_verified);
                                                    intent.putExtra("user_current_premium", user_current_premium);
                                                    intent.putExtra("user_current_country", user_current_country);
                                                    intent.putExtra("user_current_match", user_current_match);
                                                    intent.putExtra("user_current_latitude", user_current_latitude);
                                                    intent.putExtra("user_current_longitude", user_current_longitude);
                                                    intent.putExtra("user_profile_uid", user_profile_uid);
                                                    intent.putExtra("user_profile_name", user_profile_name);
                                                    intent.putExtra("user_profile_gender", user_profile_gender);
                                                    intent.putExtra("user_profile_birthday", user_profile_birthday);

                                                    intent.putExtra("user_profile_birthage", user_profile_birthage);
                                                    intent.putExtra("user_profile_thumb", user_profile_thumb);
                                                    intent.putExtra("user_profile_image", user_profile_image);
                                                    intent.putExtra("user_profile_cover", user_profile_cover);
                                                    intent.putExtra("user_profile_status", user_profile_status);
                                                    intent.putExtra("user_profile_city", user_profile_city);
                                                    intent.putExtra("user_profile_state", user_profile_state);

                                                    intent.putExtra("user_profile_country", user_profile_country);
                                                    intent.putExtra("user_profile_about", user_profile_about);
                                                    intent.putExtra("user_profile_looking", user_profile_looking);
                                                    intent.putExtra("user_profile_seeking", user_profile_seeking);
                                                    intent.putExtra("user_profile_marital", user_profile_marital);
                                                    intent.putExtra("user_profile_sexual", user_profile_sexual);
                                                    intent.putExtra("user_profile_height", user_profile_height);
                                                    intent.putExtra("user_profile_weight", user_profile_weight);

                                                    intent.putExtra("user_profile_appearance", user_profile_appearance);
                                                    intent.putExtra("user_profile_feature", user_profile_feature);
                                                    intent.putExtra("user_profile_ethnicity", user_profile_ethnicity);
                                                    intent.putExtra("user_profile_bodytype", user_profile_bodytype);
                                                    intent.putExtra("user_profile_bodyart", user_profile_bodyart);
                                                    intent.putExtra("user_profile_eyecolor", user_profile_eyecolor);
                                                    intent.putExtra("user_profile_eyewear", user_profile_eyewear);
                                                    intent.putExtra("user_profile_haircolor", user_profile_haircolor);

                                                    intent.putExtra("user_profile_starsign", user_profile_starsign);
                                                    intent.putExtra("user_profile_jobtitle", user_profile_jobtitle);
                                                    intent.putExtra("user_profile_company", user_profile_company);
                                                    intent.putExtra("user_profile_income", user_profile_income);
                                                    intent.putExtra("user_profile_education", user_profile_education);
                                                    intent.putExtra("user_profile_language", user_profile_language);
                                                    intent.putExtra("user_profile_religion", user_profile_religion);
                                                    intent.putExtra("user_profile_drinking", user_profile_drinking);

                                                    intent.putExtra("user_profile_smoking", user_profile_smoking);
                                                    intent.putExtra("user_profile_living", user_profile_living);
                                                    intent.putExtra("user_profile_relocation", user_profile_relocation);
                                                    intent.putExtra("user_profile_interests", user_profile_interests);
                                                    intent.putExtra("user_profile_activities", user_profile_activities);
                                                    intent.putExtra("user_profile_movies", user_profile_movies);
                                                    intent.putExtra("user_profile_musics", user_profile_musics);
                                                    intent.putExtra("user_profile_tvshows", user_profile_tvshows);

                                                    intent.putExtra("user_profile_sports", user_profile_sports);
                                                    intent.putExtra("user_profile_books", user_profile_books);
                                                    intent.putExtra("show_profile_match", show_profile_match);
                                                    intent.putExtra("share_profile_location", share_profile_location);
                                                    intent.putExtra("share_profile_birthage", share_profile_birthage);
                                                    intent.putExtra("block_profile_genders", block_profile_genders);
                                                    intent.putExtra("block_profile_photos", block_profile_photos);
                                                    intent.putExtra("allow_profile_verified", allow_profile_verified);

                                                    intent.putExtra("allow_profile_premium", allow_profile_premium);
                                                    intent.putExtra("allow_profile_country", allow_profile_country);
                                                    intent.putExtra("user_profile_latitude", user_profile_latitude);
                                                    intent.putExtra("user_profile_longitude", user_profile_longitude);
                                                    intent.putExtra("user_profile_cover_zero", user_profile_cover_zero);
                                                    intent.putExtra("user_profile_cover_one", user_profile_cover_one);
                                                    intent.putExtra("user_profile_cover_two", user_profile_cover_two);
                                                    intent.putExtra("user_profile_cover_three", user_profile_cover_three);

                                                    intent.putExtra("user_profile_cover_four", user_profile_cover_four);
                                                    intent.putExtra("user_profile_cover_five", user_profile_cover_five);
                                                    intent.putExtra("user_profile_cover_six", user_profile_cover_six);
                                                    intent.putExtra("user_profile_cover_seven", user_profile_cover_seven);
                                                    intent.putExtra("user_profile_cover_eight", user_profile_cover_eight);

                                                    // The intent is started before either listener is
                                                    // removed. Both registrations are removed after
                                                    // the inner listener's first non-null snapshot,
                                                    // or when its read fails.
                                                    v.getContext().startActivity(intent);
                                                    listenerRegistrationProfile.remove();
                                                    listenerRegistrationCurrent.remove();
                                                } else {
                                                    // Without a snapshot, nothing is started and both
                                                    // registrations end here, so a later tap starts
                                                    // fresh.
                                                    listenerRegistrationProfile.remove();
                                                    listenerRegistrationCurrent.remove();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } catch (Exception e) {
            // The catch covers only the code run during this call. The listener callbacks run
            // later on their own and are outside it.
            Log.e(TAG, "userProfile: " + e.toString());
        }
    }

}
