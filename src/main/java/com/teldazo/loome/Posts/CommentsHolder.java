/*
 * Binds one comment row of a RecyclerView. It shows the comment text and a relative timestamp,
 * then reads the commenter's document from the Firestore "users" collection to fill in a first
 * name and an avatar. Tapping the row checks through CommonUtilities that the commenter still
 * exists, then opens ProfileActivity with fields from both the commenter's and the viewer's user
 * documents. The options menu offers Report on other people's comments and Delete on the viewer's
 * own. The three ListenerRegistration fields are shared state: each is removed before it is
 * replaced and again once its data has been used, so the snapshot listeners act as one-time reads.
 */
package com.teldazo.loome.Posts;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.util.CommonUtilities;

import javax.annotation.Nullable;

/**
 * View references are looked up once in the constructor; setItem is then called on every bind and
 * replaces all data and click handlers, so nothing from an earlier comment may be relied on
 * between binds.
 */
public class CommentsHolder extends RecyclerView.ViewHolder {

    TextView textCommentsUser;
    RelativeTimeTextView textCommentsDate;
    TextView textCommentsText;
    ImageView imageCommentsImage;

    LinearLayout linearLayoutCommentsItem;
    TextView textViewCommentsItemOptions;

    /**
     * One Firestore handle serves the name/avatar read, both profile reads and the delete.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    /**
     * Registration for the commenter's name/avatar read. It is removed inside its own callback
     * after the first non-null snapshot, and again at the start of the next bind.
     */
    ListenerRegistration listenerRegistrationOne;
    /**
     * Registration for the commenter's full profile read started by a row tap in userProfile.
     */
    ListenerRegistration listenerRegistrationProfile;
    /**
     * Registration for the viewer's own user document. It is started inside the commenter-profile
     * callback, so it exists only after that read has arrived.
     */
    ListenerRegistration listenerRegistrationCurrent;

    /**
     * Captured once at construction. currentUser stays null when no one is signed in. It is
     * compared with the comment's author to choose menu items, and it is used as the document id
     * of the viewer read.
     */
    FirebaseUser firebaseUser;
    String currentUser;
    /**
     * Sent to ReportActivity as the "comment_image" extra when a comment is reported.
     */
    String comments_image;

    /**
     * Finds the row's views and reads the signed-in uid once per holder, not once per bind.
     */
    public CommentsHolder(View v) {
        super(v);

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        textCommentsUser = v.findViewById(R.id.textCommentsUser);
        textCommentsDate = v.findViewById(R.id.textCommentsDate);
        textCommentsText = v.findViewById(R.id.textCommentsText);
        imageCommentsImage = v.findViewById(R.id.imageCommentsImage);

        linearLayoutCommentsItem = v.findViewById(R.id.linearLayoutCommentsItem);
        textViewCommentsItemOptions = v.findViewById(R.id.textViewCommentsItemOptions);
    }

    /**
     * Runs on every bind of this holder. Each call replaces the click listeners and removes the
     * previous name/avatar registration, so only the latest comment's handlers stay attached.
     */
    public void setItem(CommentsClass comment) {

        // Both null and "" hide the text view with GONE, so the row takes no space for it. Any
        // other string is shown. Example: "" goes to the else branch and the text view is removed
        // from layout.
        if(comment.getComment_texts() != null) {
            if(!comment.getComment_texts().equals("")) {
                textCommentsText.setText(comment.getComment_texts());
                textCommentsText.setVisibility(View.VISIBLE);
            } else {
                textCommentsText.setVisibility(View.GONE);
            }
        } else {
            textCommentsText.setVisibility(View.GONE);
        }

        // The date is dereferenced without a null check, so every bound comment needs a date. Its
        // epoch milliseconds become the reference time that RelativeTimeTextView renders relative
        // to now.
        textCommentsDate.setReferenceTime(comment.getComment_date().getTime());

        // A recycled holder may still have a pending read for the comment it showed before.
        // Removing it stops that older callback from writing another user's name or avatar into
        // this row.
        if (listenerRegistrationOne != null) {
            listenerRegistrationOne.remove();
        }
        // Reads the commenter's document by the id stored on the comment.
        listenerRegistrationOne = firebaseFirestore.collection("users").document(comment.getComment_user()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // A failed read delivers a null snapshot. The row then keeps whatever name and
                // avatar it already had, and the registration stays until the next bind.
                if(snapshot != null) {

                    String getUserName = snapshot.getString("user_name");
                    // A document with no user_name, or a missing document, shows the deleted-user
                    // string; the image view supplies the Context for that lookup.
                    if(getUserName == null) {
                        textCommentsUser.setText(imageCommentsImage.getContext().getString(R.string.deleted_user));
                    } else {
                        // Only the first space-separated token is shown. For example, "First
                        // Middle Last" is displayed as "First".
                        String[] userName = getUserName.split(" ");
                        textCommentsUser.setText(userName[0]);
                    }

                    String userImage = snapshot.getString("user_image");
                    if(userImage != null) {
                        // The literal value "image" and a null value both show the bundled default
                        // drawable. Any other value is handed to Picasso as a load path.
                        if(userImage.equals("image")) {
                            imageCommentsImage.setImageResource(R.drawable.profile_image);
                        } else {
                            Picasso.get().load(snapshot.getString("user_image")).into(imageCommentsImage);
                        }
                    } else {
                        imageCommentsImage.setImageResource(R.drawable.profile_image);
                    }
                    // Removing after the first delivered snapshot makes this a one-time read, so
                    // later edits to the user's document do not refresh a row that is already
                    // shown.
                    listenerRegistrationOne.remove();
                }
            }
        });

        // The profile opens only if CommonUtilities calls userExists back. What happens for a
        // missing user is decided there.
        linearLayoutCommentsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.getInstance().userExists(comment.getComment_user(), new CommonUtilities.UserExistsChecker() {
                    @Override
                    public void userExists() {
                        userProfile(comment);
                    }
                });
            }
        });

        textViewCommentsItemOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on every tap, anchored to the options view, so the
                // Delete/Report visibility below is recomputed against the comment bound at that
                // moment.
                PopupMenu popupMenu = new PopupMenu(itemView.getContext(), textViewCommentsItemOptions);
                popupMenu.inflate(R.menu.menu_comment_option);
                // Exactly one of the two actions is hidden. Other people's comments lose Delete;
                // the viewer's own comments lose Report.
                if(!currentUser.equals(comment.getComment_user())) {
                    popupMenu.getMenu().findItem(R.id.menuCommentOptionDelete).setVisible(false);
                } else {
                    popupMenu.getMenu().findItem(R.id.menuCommentOptionReport).setVisible(false);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {

                            case R.id.menuCommentOptionReport:
                                // The comment's text, post, author and uid are sent together with
                                // report_type "report_comment", which tells ReportActivity what
                                // kind of item is being reported.
                                Intent reportActivity = new Intent(itemView.getContext(), ReportActivity.class);
                                reportActivity.putExtra("comment_texts", comment.getComment_texts());
                                reportActivity.putExtra("comment_image", comments_image);
                                reportActivity.putExtra("comment_post", comment.getComment_post());
                                reportActivity.putExtra("comment_user", comment.getComment_user());
                                reportActivity.putExtra("comment_uid", comment.getComment_uid());
                                reportActivity.putExtra("report_type", "report_comment");
                                itemView.getContext().startActivity(reportActivity);

                                break;

                            case R.id.menuCommentOptionDelete:
                                // Deletes the document at posts/{post}/comments/{comment uid}.
                                // Only success is handled, with a toast. The adapter's list is not
                                // changed here, which is why the message asks the user to refresh.
                                // A failed delete shows nothing.
                                firebaseFirestore.collection("posts").document(comment.getComment_post()).collection("comments").document(comment.getComment_uid()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        Toast.makeText(itemView.getContext(), "Comment deleted! Refresh now", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                        // Returns false for every item; the chosen action has already run inside
                        // the switch.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Opens the commenter's profile. It reads the commenter's user document, then the viewer's own
     * document inside that callback, and starts ProfileActivity only when both have arrived.
     */
    private void userProfile(CommentsClass cc) {

        // currentUser is refreshed from the user captured at construction before it is used as a
        // document id below.
        if(firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        // The viewer's document is read inside this callback, so the Intent is built only after
        // both documents have arrived. The reads of an earlier tap are removed first.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        // Reads the commenter's user document by the id stored on the comment.
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(cc.getComment_user()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if(snapshot != null) {

                    // Each field is read with getString. A field that is absent comes back as null
                    // and is passed on unchanged as a null extra.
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
                    // user_cover is read a second time here, so the user_profile_cover and
                    // user_profile_cover_zero extras carry the same value. With user_cover1
                    // through user_cover8 this gives nine cover slots.
                    String user_profile_cover_zero = snapshot.getString("user_cover");
                    String user_profile_cover_one = snapshot.getString("user_cover1");
                    String user_profile_cover_two = snapshot.getString("user_cover2");
                    String user_profile_cover_three = snapshot.getString("user_cover3");
                    String user_profile_cover_four = snapshot.getString("user_cover4");
                    String user_profile_cover_five = snapshot.getString("user_cover5");
                    String user_profile_cover_six = snapshot.getString("user_cover6");
                    String user_profile_cover_seven = snapshot.getString("user_cover7");
                    String user_profile_cover_eight = snapshot.getString("user_cover8");

                    // If the commenter's document fires again before cleanup, the earlier viewer
                    // read is dropped first, so only one viewer read is pending at a time.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    // Reads the viewer's document, whose id is the uid captured from FirebaseAuth.
                    listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot2, @Nullable FirebaseFirestoreException e) {
                            // If this read fails, snapshot2 is null, no screen opens and both
                            // registrations are removed.
                            if(snapshot2 != null) {

                                String user_current_latitude = snapshot2.getString("user_latitude");
                                String user_current_longitude = snapshot2.getString("user_longitude");
                                String user_current_gender = snapshot2.getString("user_gender");
                                String user_current_image = snapshot2.getString("user_image");
                                String user_current_verified = snapshot2.getString("user_verified");
                                String user_current_premium = snapshot2.getString("user_premium");
                                String user_current_country = snapshot2.getString("user_country");
                                String user_current_match = snapshot2.getString("show_match");

                                // The Intent carries two groups of extras: user_current_* taken
                                // from the viewer, and the profile fields taken from the
                                // commenter.
                                Intent profileActivity = new Intent(itemView.getContext(), ProfileActivity.class);

                                profileActivity.putExtra("user_current_gender", user_current_gender);
                                profileActivity.putExtra("user_current_image", user_current_image);
                                profileActivity.putExtra("user_current_verified", user_current_verified);
                                profileActivity.putExtra("user_current_premium", user_current_premium);
                                profileActivity.putExtra("user_current_country", user_current_country);
                                profileActivity.putExtra("user_current_match", user_current_match);
                                profileActivity.putExtra("user_current_latitude", user_current_latitude);
                                profileActivity.putExtra("user_current_longitude", user_current_longitude);

                                profileActivity.putExtra("user_profile_uid", user_profile_uid);
                                profileActivity.putExtra("user_profile_name", user_profile_name);
                                profileActivity.putExtra("user_profile_gender", user_profile_gender);
                                profileActivity.putExtra("user_profile_birthday", user_profile_birthday);
                                profileActivity.putExtra("user_profile_birthage", user_profile_birthage);
                                profileActivity.putExtra("user_profile_thumb", user_profile_thumb);
                                profileActivity.putExtra("user_profile_image", user_profile_image);
                                profileActivity.putExtra("user_profile_cover", user_profile_cover);
                                profileActivity.putExtra("user_profile_status", user_profile_status);
                                profileActivity.putExtra("user_profile_city", user_profile_city);
                                profileActivity.putExtra("user_profile_state", user_profile_state);
                                profileActivity.putExtra("user_profile_country", user_profile_country);
                                profileActivity.putExtra("user_profile_about", user_profile_about);
                                profileActivity.putExtra("user_profile_looking", user_profile_looking);
                                profileActivity.putExtra("user_profile_seeking", user_profile_seeking);
                                profileActivity.putExtra("user_profile_marital", user_profile_marital);
                                profileActivity.putExtra("user_profile_sexual", user_profile_sexual);
                                profileActivity.putExtra("user_profile_height", user_profile_height);
                                profileActivity.putExtra("user_profile_weight", user_profile_weight);
                                profileActivity.putExtra("user_profile_appearance", user_profile_appearance);
                                profileActivity.putExtra("user_profile_feature", user_profile_feature);
                                profileActivity.putExtra("user_profile_ethnicity", user_profile_ethnicity);
                                profileActivity.putExtra("user_profile_bodytype", user_profile_bodytype);
                                profileActivity.putExtra("user_profile_bodyart", user_profile_bodyart);
                                profileActivity.putExtra("user_profile_eyecolor", user_profile_eyecolor);
                                profileActivity.putExtra("user_profile_eyewear", user_profile_eyewear);
                                profileActivity.putExtra("user_profile_haircolor", user_profile_haircolor);
                                profileActivity.putExtra("user_profile_starsign", user_profile_starsign);
                                profileActivity.putExtra("user_profile_jobtitle", user_profile_jobtitle);
                                profileActivity.putExtra("user_profile_company", user_profile_company);
                                profileActivity.putExtra("user_profile_income", user_profile_income);
                                profileActivity.putExtra("user_profile_education", user_profile_education);
                                profileActivity.putExtra("user_profile_language", user_profile_language);
                                profileActivity.putExtra("user_profile_religion", user_profile_religion);
                                profileActivity.putExtra("user_profile_drinking", user_profile_drinking);
                                profileActivity.putExtra("user_profile_smoking", user_profile_smoking);
                                profileActivity.putExtra("user_profile_living", user_profile_living);
                                profileActivity.putExtra("user_profile_relocation", user_profile_relocation);
                                profileActivity.putExtra("user_profile_interests", user_profile_interests);
                                profileActivity.putExtra("user_profile_activities", user_profile_activities);
                                profileActivity.putExtra("user_profile_movies", user_profile_movies);
                                profileActivity.putExtra("user_profile_musics", user_profile_musics);
                                profileActivity.putExtra("user_profile_tvshows", user_profile_tvshows);
                                profileActivity.putExtra("user_profile_sports", user_profile_sports);
                                profileActivity.putExtra("user_profile_books", user_profile_books);
                                profileActivity.putExtra("show_profile_match", show_profile_match);
                                profileActivity.putExtra("share_profile_location", share_profile_location);
                                profileActivity.putExtra("share_profile_birthage", share_profile_birthage);
                                profileActivity.putExtra("block_profile_genders", block_profile_genders);
                                profileActivity.putExtra("block_profile_photos", block_profile_photos);
                                profileActivity.putExtra("allow_profile_verified", allow_profile_verified);
                                profileActivity.putExtra("allow_profile_premium", allow_profile_premium);
                                profileActivity.putExtra("allow_profile_country", allow_profile_country);
                                profileActivity.putExtra("user_profile_latitude", user_profile_latitude);
                                profileActivity.putExtra("user_profile_longitude", user_profile_longitude);
                                profileActivity.putExtra("user_profile_cover_zero", user_profile_cover_zero);
                                profileActivity.putExtra("user_profile_cover_one", user_profile_cover_one);
                                profileActivity.putExtra("user_profile_cover_two", user_profile_cover_two);
                                profileActivity.putExtra("user_profile_cover_three", user_profile_cover_three);
                                profileActivity.putExtra("user_profile_cover_four", user_profile_cover_four);
                                profileActivity.putExtra("user_profile_cover_five", user_profile_cover_five);
                                profileActivity.putExtra("user_profile_cover_six", user_profile_cover_six);
                                profileActivity.putExtra("user_profile_cover_seven", user_profile_cover_seven);
                                profileActivity.putExtra("user_profile_cover_eight", user_profile_cover_eight);

                                // Both registrations are removed right after the screen starts, so
                                // later changes to either document cannot open ProfileActivity
                                // again.
                                itemView.getContext().startActivity(profileActivity);
                                listenerRegistrationProfile.remove();
                                listenerRegistrationCurrent.remove();
                            } else {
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
