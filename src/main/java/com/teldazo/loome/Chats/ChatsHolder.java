/*
 * Fills one chats_item_main row from a MessageClass entry with the other user's name and avatar,
 * the last message, its send time and an unread badge, and sets the row's tap handler again on
 * each bind. A tap runs two nested Firestore snapshot listeners. The other user's users document
 * is read first, and inside that callback the signed-in user's document is read, so both sets of
 * fields are in hand when the Intent for MessageActivity is built. The holder keeps the two
 * registrations and the signed-in uid in fields across binds, and each listener is removed once
 * the activity has been started, so the listeners act as one-shot reads.
 */
package com.teldazo.loome.Chats;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Message.MessageActivity;
import com.teldazo.loome.Message.MessageClass;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import javax.annotation.Nullable;

/**
 * Binds one chat-list entry (MessageClass) into a chats_item_main row and, on tap, opens
 * MessageActivity with the other user's and the signed-in user's Firestore fields.
 */
public class ChatsHolder extends RecyclerView.ViewHolder {
    /**
     * One Firestore instance per holder, used by both lookups in userMessage.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    /**
     * Captured once when the holder is created, so a sign-in change after that is not seen by this
     * holder.
     */
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * Assigned only inside userMessage, and only while firebaseUser is non-null. The inner
     * listener reads it to find the signed-in user's own document.
     */
    String currentUser;
    /**
     * Kept as fields so the inner callback can remove both registrations once the activity has
     * been started.
     */
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationCurrent;

    /**
     * Row views are looked up once in the constructor and reused on every bind of this recycled
     * holder.
     */
    RelativeLayout relativeLayoutChatsItemLayout;
    TextView textViewChatsItemUserName, textViewChatsItemMessage, textViewChatsItemDate, textViewChatsItemUnread;
    CircleImageView circleImageViewChatsItemUserImage;

    /**
     * The findViewById calls run here rather than in setItem, so binding a recycled row does no
     * view lookups.
     */
    public ChatsHolder(final View itemView) {
        super(itemView);
        relativeLayoutChatsItemLayout = itemView.findViewById(R.id.relativeLayoutChatsItemLayout);
        textViewChatsItemUserName = itemView.findViewById(R.id.textViewChatsItemUserName);
        textViewChatsItemMessage = itemView.findViewById(R.id.textViewChatsItemMessage);
        textViewChatsItemDate = itemView.findViewById(R.id.textViewChatsItemDate);
        textViewChatsItemUnread = itemView.findViewById(R.id.textViewChatsItemUnread);
        circleImageViewChatsItemUserImage = itemView.findViewById(R.id.circleImageViewChatsItemUserImage);
    }

    /**
     * A null entry returns early and leaves every view as it was last bound.
     */
    public void setItem(final MessageClass chat) {
        if (chat == null) {
            return;
        }
        // user_name and user_image are the other user's, as stored with the last message. A
        // missing name shows as the deleted-user text.
        textViewChatsItemUserName.setText(CommonUtilities.getInstance().getName(chat.getUser_name(), textViewChatsItemUserName.getContext()));

        // The literal "thumb", or no image at all (an entry started with a photo), selects the
        // bundled profile_image drawable; any other value is handed to Picasso as the load path.
        if (chat.getUser_image() == null || chat.getUser_image().equals("thumb")) {
            circleImageViewChatsItemUserImage.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.get().load(chat.getUser_image()).into(circleImageViewChatsItemUserImage);
        }

        textViewChatsItemMessage.setText(chat.getUser_message());

        // Same pattern as the message bubbles: day and month without leading zeros, a two-digit
        // year and a 12-hour time. Every listed entry has user_datesent, since the list is ordered
        // on it.
        textViewChatsItemDate.setText(new SimpleDateFormat("d-M-yy h:mm a").format(chat.getUser_datesent()));

        // The count is shown only while there is something unread; "0" or no count hides it.
        if (chat.getUser_unread() == null || chat.getUser_unread().equals("0")) {
            // GONE rather than INVISIBLE, so the hidden badge takes no space in the row layout.
            textViewChatsItemUnread.setVisibility(View.GONE);
        } else {
            // Set back to VISIBLE explicitly because a recycled row may have hidden the badge on
            // an earlier bind.
            textViewChatsItemUnread.setVisibility(View.VISIBLE);
            // The count is stored as a string and shown as is: "3" shows 3. Only the exact string
            // "0" hides the badge, so a value such as "00" would still show it.
            textViewChatsItemUnread.setText(chat.getUser_unread());
        }

        // Re-set on every bind so a recycled row opens the chat it now shows, not the one it
        // showed before.
        relativeLayoutChatsItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userMessage(chat);
            }
        });
    }

    // Loads the other user's profile and the current user's data, then opens MessageActivity with both
    private void userMessage(final MessageClass chat) {
        // The uid is read at tap time from the user captured when the holder was built.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        // In the signed-in user's own list, user_receiver is always the other user. A pending
        // earlier tap's listener is removed first.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        // This is a snapshot listener rather than a one-time get. Its first event carries the
        // document's current state, and the registration is kept so that it can be removed after
        // the activity starts. If the document does not exist, this registration stays active, and
        // only a later tap on this holder removes it.
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(chat.getUser_receiver()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error, or when the other user's document is gone, nothing opens.
                if (snapshot != null && snapshot.exists()) {
                    // Each field is read as a String. A field missing from the document gives
                    // null, which is forwarded as a null extra.
                    String user_profile_uid = snapshot.getString("user_uid");
                    // Each local mirrors one field of the other user's document. Every field read
                    // this way must be stored as a string or be absent, because getString throws
                    // on any other type, and that includes the birth age, height, weight and
                    // coordinate fields.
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
                    // The other user's settings flags are read as strings, like the profile
                    // fields, and are forwarded without being interpreted here.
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
                    // Reads the same "user_cover" field as user_profile_cover, so the two extras
                    // always carry the same value.
                    String user_profile_cover_zero = snapshot.getString("user_cover");
                    // Extra cover slots user_cover1 to user_cover8. Together with user_cover read
                    // again above as slot zero, they make nine cover extras.
                    String user_profile_cover_one = snapshot.getString("user_cover1");
                    String user_profile_cover_two = snapshot.getString("user_cover2");
                    String user_profile_cover_three = snapshot.getString("user_cover3");
                    String user_profile_cover_four = snapshot.getString("user_cover4");
                    String user_profile_cover_five = snapshot.getString("user_cover5");
                    String user_profile_cover_six = snapshot.getString("user_cover6");
                    String user_profile_cover_seven = snapshot.getString("user_cover7");
                    String user_profile_cover_eight = snapshot.getString("user_cover8");
                    // If the other user's document changes before the inner listener has fired,
                    // this outer callback runs again. Removing the earlier inner registration
                    // first keeps only one signed-in-user listener alive per tap, so a single
                    // activity start results.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    // This second lookup starts only after the other user's document has arrived,
                    // and it uses the uid taken at the start of this tap.
                    listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot currentSnapshot, @Nullable FirebaseFirestoreException currentError) {
                            // As above, a null snapshot on error means no activity is started;
                            // the tap's listeners are then removed.
                            if (currentSnapshot != null) {
                                // Only these eight fields of the signed-in user are passed on,
                                // each under a user_current_ name; for example, show_match is sent
                                // as user_current_match.
                                String current_latitude = currentSnapshot.getString("user_latitude");
                                String current_longitude = currentSnapshot.getString("user_longitude");
                                String current_gender = currentSnapshot.getString("user_gender");
                                String current_image = currentSnapshot.getString("user_image");
                                String current_verified = currentSnapshot.getString("user_verified");
                                String current_premium = currentSnapshot.getString("user_premium");
                                String current_country = currentSnapshot.getString("user_country");
                                String current_match = currentSnapshot.getString("show_match");
                                // The Intent is built only here, inside the second callback, so
                                // MessageActivity is never started until both documents have been
                                // read.
                                Intent intent = new Intent(itemView.getContext(), MessageActivity.class);
                                // The same extra names as ProfileActivity's; MessageActivity
                                // reads them by name.
                                intent.putExtra("user_current_gender", current_gender);
                                intent.putExtra("user_current_image", current_image);
                                intent.putExtra("user_current_verified", current_verified);
                                intent.putExtra("user_current_premium", current_premium);
                                intent.putExtra("user_current_country", current_country);
                                intent.putExtra("user_current_match", current_match);
                                intent.putExtra("user_current_latitude", current_latitude);
                                intent.putExtra("user_current_longitude", current_longitude);
                                // The other user's profile fields follow, each under the same name
                                // as its local variable. A null local is stored as a null extra,
                                // which getStringExtra on the receiving side reads back as null.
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
                                // Settings flags are sent under names with profile inserted after
                                // the first word; for example, block_genders becomes
                                // block_profile_genders.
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
                                // Cover slots zero to eight, in order, one extra per slot.
                                intent.putExtra("user_profile_cover_zero", user_profile_cover_zero);
                                intent.putExtra("user_profile_cover_one", user_profile_cover_one);
                                intent.putExtra("user_profile_cover_two", user_profile_cover_two);
                                intent.putExtra("user_profile_cover_three", user_profile_cover_three);
                                intent.putExtra("user_profile_cover_four", user_profile_cover_four);
                                intent.putExtra("user_profile_cover_five", user_profile_cover_five);
                                intent.putExtra("user_profile_cover_six", user_profile_cover_six);
                                intent.putExtra("user_profile_cover_seven", user_profile_cover_seven);
                                intent.putExtra("user_profile_cover_eight", user_profile_cover_eight);
                                itemView.getContext().startActivity(intent);
                                // Removing both registrations stops later document changes from
                                // starting MessageActivity again for the same tap.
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
