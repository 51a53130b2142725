/*
 * Binds one post document into a feed row and wires the row's taps to Firestore reads and writes.
 * setItem fills the text, image or cued YouTube video and relative date, then starts snapshot
 * listeners for the poster's name and picture, the current user's like, and the post's like and
 * comment counts. Taps on like, comment, share, options, avatar, name and date open screens or
 * change Firestore. PostLikes and userProfile run on taps rather than at bind time, and they share
 * the listener fields and currentUser with setItem. Most listeners remove themselves after their
 * first snapshot, so they act as one-time reads.
 */
package com.teldazo.loome.Posts;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.util.CommonUtilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

/**
 * Holds the views of one post row; because RecyclerView reuses a holder for many posts, setItem
 * replaces every listener and click handler it sets on each bind.
 */
public class PostsHolder extends RecyclerView.ViewHolder {

    /**
     * Shared Firestore entry point for every read, write and listener in this row.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    /**
     * The signed-in user is fetched once, when the holder is built; setItem, PostLikes and
     * userProfile re-read its uid but never ask FirebaseAuth again, so this stays null if nobody
     * was signed in at that moment.
     */
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * Log tag taken from the runtime class name, used by the catch block in setItem.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * Each registration refers only to the latest request of its kind: the one of the previous bind
     * or tap is removed before a new one is stored. Each is also removed from inside its own
     * callback, except the like count's, which stays live until the row is bound again.
     */
    ListenerRegistration listenerRegistrationCurrent;
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationOne;
    ListenerRegistration listenerRegistrationTwo;
    ListenerRegistration listenerRegistrationThree;
    ListenerRegistration listenerRegistrationFour;
    ListenerRegistration listenerRegistrationFive;

    /**
     * Uid of the signed-in user, used as the like document id and to decide whether the options
     * menu offers delete or report; it stays null when firebaseUser is null.
     */
    String currentUser;

    TextView textViewPostsItemPostsUser;
    RelativeTimeTextView relativeTimePostsItemPostsDate;
    TextView textViewPostsItemPostsTexts;
    ImageView imageViewPostsItemPostsThumb;
    ImageViewZoom imageViewPostsItemPostsImage;
    TextView textViewPostsItemPostsComment;
    TextView textViewPostsItemPostsLikesText;
    ImageView imageViewPostsItemPostsLikesImage;
    TextView textViewPostsItemPostsCountLikes;
    TextView textViewPostsItemPostsCountComments;
    TextView textViewPostsItemOptions;
    TextView textViewPostsItemPostsShare;
    /**
     * Player view that setItem shows only when the post has a YouTube URL with a usable video id.
     */
    YouTubePlayerView youtube_player_view;
    Button enter_full_screen;

    /**
     * Looks up each child view once so later binds only update contents, and stores the current
     * uid when a user is signed in.
     */
    public PostsHolder(View view) {
        super(view);

        // Without a signed-in user currentUser keeps its null value.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        textViewPostsItemPostsUser = view.findViewById(R.id.textViewPostsItemPostsUser);
        relativeTimePostsItemPostsDate = view.findViewById(R.id.relativeTimePostsItemPostsDate);
        textViewPostsItemPostsTexts = view.findViewById(R.id.textViewPostsItemPostsTexts);
        imageViewPostsItemPostsThumb = view.findViewById(R.id.imageViewPostsItemPostsThumb);
        imageViewPostsItemPostsImage = view.findViewById(R.id.imageViewPostsItemPostsImage);
        textViewPostsItemPostsComment = view.findViewById(R.id.textViewPostsItemPostsComment);
        textViewPostsItemPostsLikesText = view.findViewById(R.id.textViewPostsItemPostsLikesText);
        imageViewPostsItemPostsLikesImage = view.findViewById(R.id.imageViewPostsItemPostsLikesImage);
        textViewPostsItemPostsCountLikes = view.findViewById(R.id.textViewPostsItemPostsCountLikes);
        textViewPostsItemPostsCountComments = view.findViewById(R.id.textViewPostsItemPostsCountComments);
        textViewPostsItemOptions = view.findViewById(R.id.textViewPostsItemOptions);
        textViewPostsItemPostsShare = view.findViewById(R.id.textViewPostsItemPostsShare);
        youtube_player_view = view.findViewById(R.id.youtube_player_view);
        enter_full_screen = view.findViewById(R.id.enter_full_screen);

    }

    /**
     * Binds post into the row and uses postsFragment only to tie the YouTube player to the
     * fragment's lifecycle; a null post leaves the row exactly as the previous bind left it.
     */
    public void setItem(PostsClass post, PostsFragment postsFragment) {

        // Returning here also skips replacing the old listeners, so those of the earlier post keep
        // updating this row.
        if (post == null) {
            return;
        }

        // Any exception thrown while binding is logged and swallowed, so a failing step leaves the
        // remaining steps of this bind undone and the row partly filled.
        try {

            // Refreshes currentUser before the like listener below uses it as a document id.
            if (firebaseUser != null) {
                currentUser = firebaseUser.getUid();
            }

            // An empty text hides the text view entirely instead of leaving a blank gap, and a
            // reused row shows it again once text is present.
            if (!post.getPost_texts().equals("")) {
                textViewPostsItemPostsTexts.setText(post.getPost_texts());
                textViewPostsItemPostsTexts.setVisibility(View.VISIBLE);
            } else {
                textViewPostsItemPostsTexts.setVisibility(View.GONE);
            }

            // A post_image equal to the word "image" hides the zoom view; any other value is
            // handed to Picasso as the image to load.
            if (post.getPost_image().equals("image")) {
                imageViewPostsItemPostsImage.setVisibility(View.GONE);
            } else {
                Picasso.get().load(post.getPost_image()).into(imageViewPostsItemPostsImage);
                imageViewPostsItemPostsImage.setVisibility(View.VISIBLE);
            }

            // This block runs after the image block, so a post with a YouTube URL hides the image
            // view even when an image was just loaded into it.
            if(post.getYoutube_url() != null) {
                imageViewPostsItemPostsImage.setVisibility(View.GONE);
                youtube_player_view.setVisibility(View.VISIBLE);
                final String youtube_url = post.getYoutube_url();
                // CommonUtilities turns the stored URL into the video id the player needs.
                final String videoId = CommonUtilities.getInstance().getVideoId(youtube_url);
                // An empty id hides the player, so a post whose URL yields no id shows neither the
                // video nor the image.
                if(!videoId.isEmpty()){
                    youtube_player_view.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                        @Override
                        public void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                            // cueVideo loads the video at 0 seconds without starting playback; the
                            // callback runs once the player is ready.
                            youTubePlayer.cueVideo(videoId, 0);
                        }
                    });
                } else {
                    youtube_player_view.setVisibility(View.GONE);
                }
            } else {
                youtube_player_view.setVisibility(View.GONE);
            }

            // YouTubePlayerView is a lifecycle observer, so registering it lets the player react
            // to the fragment's lifecycle events.
            postsFragment.getLifecycle().addObserver(youtube_player_view);

            enter_full_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The view shows this reference time as a phrase relative to now.
            relativeTimePostsItemPostsDate.setReferenceTime(post.getPost_date().getTime());

            // Removes the poster listener left by this row's previous post, so a late snapshot of
            // the old poster cannot overwrite the new name and picture.
            if (listenerRegistrationOne != null) {
                listenerRegistrationOne.remove();
            }
            // Reads the poster's user document to show a display name and avatar next to the post.
            listenerRegistrationOne = firebaseFirestore.collection("users").document(post.getPost_user()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    // A null snapshot means an error callback, and then the name and avatar keep
                    // whatever they showed before.
                    if (documentSnapshot != null) {
                        String user_name = documentSnapshot.getString("user_name");
                        // A missing user_name shows the deleted_user string in place of a name.
                        if (user_name == null) {
                            textViewPostsItemPostsUser.setText(imageViewPostsItemPostsImage.getContext().getString(R.string.deleted_user));
                        } else {
                            // Only the first word is shown, so "Ann Marie Smith" becomes "Ann"; an
                            // empty name splits into one empty word and shows nothing.
                            String[] split = user_name.split(" ");
                            textViewPostsItemPostsUser.setText(split[0]);
                        }

                        // A missing user_image and the word "image" both fall back to the bundled
                        // profile_image drawable; any other value is loaded by Picasso.
                        String user_image = documentSnapshot.getString("user_image");

                        if(user_image != null) {
                            if (user_image.equals("image")) {
                                imageViewPostsItemPostsThumb.setImageResource(R.drawable.profile_image);
                            } else {
                                Picasso.get().load(documentSnapshot.getString("user_image")).into(imageViewPostsItemPostsThumb);
                            }
                        } else {
                            imageViewPostsItemPostsThumb.setImageResource(R.drawable.profile_image);
                        }

                        // The listener is removed once a snapshot arrives. An error callback with a
                        // null snapshot leaves it registered until the row is bound again.
                        listenerRegistrationOne.remove();
                    }
                }
            });

            // Opens CommentsActivity for this post, passing its uid under the key post_uid.
            textViewPostsItemPostsComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(itemView.getContext(), CommentsActivity.class);
                    intent.putExtra("post_uid", post.getPost_uid());
                    itemView.getContext().startActivity(intent);
                }
            });

            // Shares a fixed invitation text through the system ACTION_SEND chooser, the same text
            // for every post.
            textViewPostsItemPostsShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey check out this amazing dating app at: https://play.google.com/store/apps/details?id=com.teldazo.loome");
                    intent.setType("text/plain");
                    view.getContext().startActivity(intent);
                }
            });

            // Check if current user liked post
            Log.e("PostId", "ID:" + post.getPost_uid());

            // The previous post's like-status listener is dropped first, so the heart of a reused
            // row reflects only the current post.
            if (listenerRegistrationTwo != null) {
                listenerRegistrationTwo.remove();
            }
            // Reads posts/{post}/likes/{currentUser}; the like is stored as a document whose id is
            // the liker's uid, so its existence alone means liked.
            listenerRegistrationTwo = firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("likes").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    // After the first non-null snapshot the listener removes itself, so later like
                    // changes reach the heart only through PostLikes.
                    if (documentSnapshot != null) {
                        // A liked post gets pink text and the filled icon; an unliked one gets
                        // black text and the empty icon.
                        if (documentSnapshot.exists()) {
                            textViewPostsItemPostsLikesText.setTextColor(itemView.getResources().getColor(R.color.colorPink));
                            imageViewPostsItemPostsLikesImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.tab_feed_like_on));
                        } else {
                            textViewPostsItemPostsLikesText.setTextColor(itemView.getResources().getColor(R.color.colorBlack));
                            imageViewPostsItemPostsLikesImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.tab_feed_like_off));
                        }
                        listenerRegistrationTwo.remove();
                    }
                }
            });

            // Count Number of Likes. The count stays live, so it follows the user's own like; the
            // listener of the post this row showed before is removed first.
            if (listenerRegistrationThree != null) {
                listenerRegistrationThree.remove();
            }
            // Listens to the whole likes subcollection of the post, so every like document counts
            // once toward the number.
            listenerRegistrationThree = firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    if (queryDocumentSnapshots != null) {
                        // size() is the number of like documents; 0 shows no_likes, 1 shows "1 "
                        // plus one_likes, and 7 shows "7 " plus more_likes.
                        int i = queryDocumentSnapshots.size();
                        if (i == 0) {
                            textViewPostsItemPostsCountLikes.setText(itemView.getResources().getString(R.string.no_likes));
                        } else if (i == 1) {
                            String like_text = String.valueOf(i) + " " + itemView.getResources().getString(R.string.one_likes);
                            textViewPostsItemPostsCountLikes.setText(like_text);
                        } else {
                            String like_text = String.valueOf(i) + " " + itemView.getResources().getString(R.string.more_likes);
                            textViewPostsItemPostsCountLikes.setText(like_text);
                        }
                    }
                }
            });

            // The comment count is read once, by the same rule as likes, with the comment strings.
            // For example, 2 gives "2 " plus more_comments.
            if (listenerRegistrationFour != null) {
                listenerRegistrationFour.remove();
            }
            // Counts the documents under posts/{post}/comments.
            listenerRegistrationFour = firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("comments").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    if (queryDocumentSnapshots != null) {
                        int i = queryDocumentSnapshots.size();
                        if (i == 0) {
                            // Zero comments shows be_the_first_to_comment in place of a number.
                            textViewPostsItemPostsCountComments.setText(itemView.getResources().getString(R.string.be_the_first_to_comment));
                        } else if (i == 1) {
                            String comment_text = String.valueOf(i) + " " + itemView.getResources().getString(R.string.one_comments);
                            textViewPostsItemPostsCountComments.setText(comment_text);
                        } else {
                            String comment_text = String.valueOf(i) + " " + itemView.getResources().getString(R.string.more_comments);
                            textViewPostsItemPostsCountComments.setText(comment_text);
                        }
                        listenerRegistrationFour.remove();
                    }
                }
            });

            // Like current post

            textViewPostsItemPostsLikesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text and the icon both toggle the like through the same PostLikes call.
                    PostLikes(post);
                }
            });

            // Second tap target for the like toggle, bound to the same post.
            imageViewPostsItemPostsLikesImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostLikes(post);
                }
            });

            // The avatar, the name and the date all open the poster's profile through the same
            // userExists check.
            imageViewPostsItemPostsThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // userProfile runs only from the userExists callback of CommonUtilities, so
                    // the profile opens only when that callback fires for post_user.
                    CommonUtilities.getInstance().userExists(post.getPost_user(), new CommonUtilities.UserExistsChecker() {
                        @Override
                        public void userExists() {
                            userProfile(post);
                        }
                    });
                }
            });

            // Same profile action as the avatar, attached to the poster name.
            textViewPostsItemPostsUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.getInstance().userExists(post.getPost_user(), new CommonUtilities.UserExistsChecker() {
                        @Override
                        public void userExists() {
                            userProfile(post);
                        }
                    });
                }
            });

            // Same profile action again, attached to the relative date.
            relativeTimePostsItemPostsDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.getInstance().userExists(post.getPost_user(), new CommonUtilities.UserExistsChecker() {
                        @Override
                        public void userExists() {
                            userProfile(post);
                        }
                    });
                }
            });

            textViewPostsItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the options menu fresh on each tap from menu_post_option, anchored to
                    // the options view.
                    PopupMenu popupMenu = new PopupMenu(itemView.getContext(), textViewPostsItemOptions);
                    popupMenu.inflate(R.menu.menu_post_option);
                    // The author of the post sees delete and not report; every other user sees
                    // report and not delete.
                    if (!currentUser.equals(post.getPost_user())) {
                        popupMenu.getMenu().findItem(R.id.menuPostOptionDelete).setVisible(false);
                    } else {
                        popupMenu.getMenu().findItem(R.id.menuPostOptionReport).setVisible(false);
                    }
                    // Handles the two menu entries; any other item id falls through the switch and
                    // does nothing.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menuPostOptionDelete:
                                    // Deletes only the post document; the row itself is not
                                    // removed from the list, and the toast asks the user to
                                    // refresh.
                                    firebaseFirestore.collection("posts").document(post.getPost_uid()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Toast.makeText(itemView.getContext(), "Post deleted! Refresh now", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                // Opens ReportActivity with the post's text, image, author and uid
                                // plus report_type set to report_post.
                                case R.id.menuPostOptionReport:
                                    Intent intent = new Intent(itemView.getContext(), ReportActivity.class);
                                    intent.putExtra("post_texts", post.getPost_texts());
                                    intent.putExtra("post_image", post.getPost_image());
                                    intent.putExtra("post_user", post.getPost_user());
                                    intent.putExtra("post_uid", post.getPost_uid());
                                    intent.putExtra("report_type", "report_post");
                                    itemView.getContext().startActivity(intent);
                                    break;
                            }
                            // Returning false reports the click as not consumed by this listener.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

        } catch (Exception e) {
            // Binding errors go only to the log, at error level with the full stack trace.
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Toggles the current user's like on post: a one-time read of the like document decides
     * whether to create it or delete it, and the heart is updated only after that write succeeds.
     */
    private void PostLikes(PostsClass post) {

        // Refreshes currentUser, which is both the like document id and the stored liker uid.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        // A second tap before the first read answers replaces the pending read, so only the latest
        // tap decides the toggle.
        if (listenerRegistrationFive != null) {
            listenerRegistrationFive.remove();
        }
        // Same document path as the like-status listener in setItem:
        // posts/{post}/likes/{currentUser}.
        listenerRegistrationFive = firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("likes").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // Only a real snapshot triggers a write; an error callback changes nothing and
                // leaves this listener registered.
                if (documentSnapshot != null) {
                    // No document yet means not liked, so this tap adds the like.
                    if (!documentSnapshot.exists()) {
                        // The like document stores the liker's uid under likes_user.
                        Map<String, Object> likes = new HashMap<>();
                        likes.put("likes_user", currentUser);
                        // The key liked_user holds the time of the like, taken from the device
                        // clock by Timestamp.now().
                        likes.put("liked_user", Timestamp.now());

                        // set() writes the whole like document at
                        // posts/{post}/likes/{currentUser}, replacing any content it had.
                        firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("likes").document(currentUser).set(likes).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The heart turns pink only after the write succeeds; a failed
                                // write leaves it as it was.
                                if (task.isSuccessful()) {
                                    textViewPostsItemPostsLikesText.setTextColor(itemView.getResources().getColor(R.color.colorPink));
                                    imageViewPostsItemPostsLikesImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.tab_feed_like_on));
                                }
                            }
                        });
                    } else {
                        // An existing document means already liked, so this tap deletes it and, on
                        // success, resets the heart to black and empty.
                        firebaseFirestore.collection("posts").document(post.getPost_uid()).collection("likes").document(currentUser).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    textViewPostsItemPostsLikesText.setTextColor(itemView.getResources().getColor(R.color.colorBlack));
                                    imageViewPostsItemPostsLikesImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.tab_feed_like_off));
                                }
                            }
                        });
                    }

                    // Removal happens in the same callback right after the write is issued, which
                    // makes this listener a single read.
                    listenerRegistrationFive.remove();
                }
            }
        });
    }

    /**
     * Opens ProfileActivity for the post's author, carrying the author's stored profile fields and
     * a few fields of the current user as Intent extras.
     */
    private void userProfile(PostsClass post) {

        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        // A repeated tap replaces the pending profile read, so at most one poster read is live per
        // row.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        // First step: read the poster's user document.
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(post.getPost_user()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // Every field below is read with getString, so a missing field, or one stored as
                // another type, comes through as null.
                if (documentSnapshot != null) {

                    // Each value is captured as a final local so the nested listener below can put
                    // it into the Intent.
                    final String user_profile_uid = documentSnapshot.getString("user_uid");
                    final String user_profile_name = documentSnapshot.getString("user_name");
                    final String user_profile_gender = documentSnapshot.getString("user_gender");
                    final String user_profile_birthday = documentSnapshot.getString("user_birthday");
                    final String user_profile_birthage = documentSnapshot.getString("user_birthage");
                    final String user_profile_thumb = documentSnapshot.getString("user_thumb");
                    final String user_profile_image = documentSnapshot.getString("user_image");
                    final String user_profile_cover = documentSnapshot.getString("user_cover");
                    final String user_profile_status = documentSnapshot.getString("user_status");
                    final String user_profile_city = documentSnapshot.getString("user_city");
                    final String user_profile_state = documentSnapshot.getString("user_state");
                    final String user_profile_country = documentSnapshot.getString("user_country");
                    final String user_profile_about = documentSnapshot.getString("user_about");
                    final String user_profile_looking = documentSnapshot.getString("user_looking");
                    final String user_profile_seeking = documentSnapshot.getString("user_seeking");
                    final String user_profile_marital = documentSnapshot.getString("user_marital");
                    final String user_profile_sexual = documentSnapshot.getString("user_sexual");
                    final String user_profile_height = documentSnapshot.getString("user_height");
                    final String user_profile_weight = documentSnapshot.getString("user_weight");
                    final String user_profile_appearance = documentSnapshot.getString("user_appearance");
                    final String user_profile_feature = documentSnapshot.getString("user_feature");
                    final String user_profile_ethnicity = documentSnapshot.getString("user_ethnicity");
                    final String user_profile_bodytype = documentSnapshot.getString("user_bodytype");
                    final String user_profile_bodyart = documentSnapshot.getString("user_bodyart");
                    final String user_profile_eyecolor = documentSnapshot.getString("user_eyecolor");
                    final String user_profile_eyewear = documentSnapshot.getString("user_eyewear");
                    final String user_profile_haircolor = documentSnapshot.getString("user_haircolor");
                    final String user_profile_starsign = documentSnapshot.getString("user_starsign");
                    final String user_profile_jobtitle = documentSnapshot.getString("user_jobtitle");
                    final String user_profile_company = documentSnapshot.getString("user_company");
                    final String user_profile_income = documentSnapshot.getString("user_income");
                    final String user_profile_education = documentSnapshot.getString("user_education");
                    final String user_profile_language = documentSnapshot.getString("user_language");
                    final String user_profile_religion = documentSnapshot.getString("user_religion");
                    final String user_profile_drinking = documentSnapshot.getString("user_drinking");
                    final String user_profile_smoking = documentSnapshot.getString("user_smoking");
                    final String user_profile_living = documentSnapshot.getString("user_living");
                    final String user_profile_relocation = documentSnapshot.getString("user_relocation");
                    final String user_profile_interests = documentSnapshot.getString("user_interests");
                    final String user_profile_activities = documentSnapshot.getString("user_activities");
                    final String user_profile_movies = documentSnapshot.getString("user_movies");
                    final String user_profile_musics = documentSnapshot.getString("user_musics");
                    final String user_profile_tvshows = documentSnapshot.getString("user_tvshows");
                    final String user_profile_sports = documentSnapshot.getString("user_sports");
                    final String user_profile_books = documentSnapshot.getString("user_books");
                    // Fields from here to user_longitude hold the poster's match, sharing,
                    // blocking and allow settings and coordinates, forwarded under the keys that
                    // follow.
                    final String show_profile_match = documentSnapshot.getString("show_match");
                    final String share_profile_location = documentSnapshot.getString("share_location");
                    final String share_profile_birthage = documentSnapshot.getString("share_birthage");
                    final String block_profile_genders = documentSnapshot.getString("block_genders");
                    final String block_profile_photos = documentSnapshot.getString("block_photos");
                    final String allow_profile_verified = documentSnapshot.getString("allow_verified");
                    final String allow_profile_premium = documentSnapshot.getString("allow_premium");
                    final String allow_profile_country = documentSnapshot.getString("allow_country");
                    final String user_profile_latitude = documentSnapshot.getString("user_latitude");
                    final String user_profile_longitude = documentSnapshot.getString("user_longitude");
                    // Reads user_cover a second time, so the extras user_profile_cover and
                    // user_profile_cover_zero carry the same value.
                    final String user_profile_cover_zero = documentSnapshot.getString("user_cover");
                    final String user_profile_cover_one = documentSnapshot.getString("user_cover1");
                    final String user_profile_cover_two = documentSnapshot.getString("user_cover2");
                    final String user_profile_cover_three = documentSnapshot.getString("user_cover3");
                    final String user_profile_cover_four = documentSnapshot.getString("user_cover4");
                    final String user_profile_cover_five = documentSnapshot.getString("user_cover5");
                    final String user_profile_cover_six = documentSnapshot.getString("user_cover6");
                    final String user_profile_cover_seven = documentSnapshot.getString("user_cover7");
                    final String user_profile_cover_eight = documentSnapshot.getString("user_cover8");

                    // The current user's read is nested inside the poster's callback so that both
                    // sets of values are in scope when the Intent is built. Until the inner
                    // snapshot arrives, the outer listener stays registered. Each new poster
                    // snapshot in that time starts another inner read in place of the pending one.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    // Second step: read the current user's own document for the viewer's location,
                    // gender, image, status flags, country and match setting.
                    listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                            // When the snapshot is present, both documents have been read and the
                            // Intent can be built.
                            if (documentSnapshot != null) {
                                final String current_latitude = documentSnapshot.getString("user_latitude");
                                final String current_longitude = documentSnapshot.getString("user_longitude");
                                final String current_gender = documentSnapshot.getString("user_gender");
                                final String current_image = documentSnapshot.getString("user_image");
                                final String current_verified = documentSnapshot.getString("user_verified");
                                final String current_premium = documentSnapshot.getString("user_premium");
                                final String current_country = documentSnapshot.getString("user_country");
                                final String current_match = documentSnapshot.getString("show_match");

                                // Extras named user_current_ describe the viewer; those named
                                // user_profile_, show_, share_, block_ and allow_ come from the
                                // poster.
                                Intent intent = new Intent(itemView.getContext(), ProfileActivity.class);

                                // Each extra is a String and may be null when the field was
                                // missing in Firestore.
                                intent.putExtra("user_current_gender", current_gender);
                                intent.putExtra("user_current_image", current_image);
                                intent.putExtra("user_current_verified", current_verified);
                                intent.putExtra("user_current_premium", current_premium);
                                intent.putExtra("user_current_country", current_country);
                                intent.putExtra("user_current_match", current_match);
                                intent.putExtra("user_current_latitude", current_latitude);
                                intent.putExtra("user_current_longitude", current_longitude);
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

                                // Starts the profile screen from the row's context.
                                itemView.getContext().startActivity(intent);
                                // Both listeners are removed only after the activity starts, so
                                // neither read fires a second time.
                                listenerRegistrationProfile.remove();
                                listenerRegistrationCurrent.remove();
                            } else {
                                // A failed read of the current user's document ends the request too.
                                listenerRegistrationProfile.remove();
                                listenerRegistrationCurrent.remove();
                            }
                        }
                    });
                }
            }
        });
    }

}
