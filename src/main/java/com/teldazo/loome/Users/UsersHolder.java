/*
 * Binds one user record into a list row and, when the row is tapped, reads that user's stored
 * profile and the signed-in user's own record from Firestore, then opens ProfileActivity with both
 * as intent extras. setItem fills the row's text, photo, status and VIP badge from a UsersClass
 * value and installs the tap handler. userProfile chains two snapshot listeners, the second
 * registered inside the first's callback, so the intent is built only after both documents have
 * arrived. The two ListenerRegistration fields are shared by every tap on the same holder: each
 * new registration first removes the one before it, and both are removed once the activity is
 * started.
 */
package com.teldazo.loome.Users;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import javax.annotation.Nullable;

/**
 * RecyclerView reuses one instance for many rows in turn, so each visibility toggle in setItem is
 * set on both branches; otherwise a recycled row would keep the previous user's badge or hidden
 * field.
 */
public class UsersHolder extends RecyclerView.ViewHolder {
    /**
     * Both values are fetched once, when the holder is constructed. firebaseUser therefore
     * reflects who was signed in at that moment, not at the time of a later tap.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * Uid of the signed-in user, filled in by userProfile and used as the document id for the
     * second lookup; it stays null if no user was signed in when the holder was built.
     */
    String currentUser;
    /**
     * Handles for the two live listeners started by a tap. They are kept as fields so that a later
     * tap, or the finished lookup, can remove them.
     */
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationCurrent;

    RelativeLayout relativeLayoutUsersItemLayout;
    TextView textViewUsersItemUserName, textViewUsersItemUsersCity, textViewUsersItemUsersDistance, textViewUsersItemUsersGender, textViewUsersItemUsersAge, textViewUsersItemUsersAbout;
    RoundedImageView imageViewUsersItemUsersImage, roundedImageViewUsersItemUserImage;
    CircleImageView circleImageViewUsersItemUsersOnline, circleImageViewUsersItemUsersOffline;
    private View online_status;
    TextView online, away;
    ImageView vip;

    /**
     * Looks up each child view once so that setItem can reuse the references on every bind. Each
     * id must exist in the row layout passed in, since findViewById returns null for an id it
     * cannot find.
     */
    public UsersHolder(final View itemView) {
        super(itemView);
        relativeLayoutUsersItemLayout = itemView.findViewById (R.id.relativeLayoutUsersItemLayout);
        textViewUsersItemUserName = itemView.findViewById (R.id.textViewUsersItemUsersName);
        textViewUsersItemUsersCity = itemView.findViewById (R.id.textViewUsersItemUsersCity);
        textViewUsersItemUsersDistance = itemView.findViewById (R.id.textViewUsersItemUsersDistance);
        textViewUsersItemUsersGender = itemView.findViewById (R.id.textViewUsersItemUsersGender);
        textViewUsersItemUsersAge = itemView.findViewById (R.id.textViewUsersItemUsersAge);
        textViewUsersItemUsersAbout = itemView.findViewById (R.id.textViewUsersItemUsersAbout);
        imageViewUsersItemUsersImage = itemView.findViewById (R.id.imageViewUsersItemUsersImage);
        circleImageViewUsersItemUsersOnline = itemView.findViewById (R.id.circleImageViewUsersItemUsersOnline);
        circleImageViewUsersItemUsersOffline = itemView.findViewById (R.id.circleImageViewUsersItemUsersOffline);
        online_status = itemView.findViewById(R.id.online_status);
        online = itemView.findViewById(R.id.online);
        away = itemView.findViewById(R.id.away);
        vip = itemView.findViewById(R.id.vip);
    }
    /**
     * A null user returns early and leaves every view as it was last bound.
     */
    public void setItem(final UsersClass user) {
        if (user == null) {
            return;
        }
        textViewUsersItemUserName.setText(CommonUtilities.getInstance().getName(user.getUser_name(), textViewUsersItemUserName.getContext()));

        textViewUsersItemUsersCity.setText(user.getUser_city());

        // Distance is always hidden in this list, whatever the user contains.
        textViewUsersItemUsersDistance.setVisibility(View.GONE);
        // Only the exact lowercase string "no" hides the city; null, "No" or any other value shows
        // it. For example, share_location "no" gives GONE, while a missing field takes the else
        // branch.
        if (user.getShare_location() != null && user.getShare_location().equals("no")) {
            textViewUsersItemUsersCity.setVisibility(View.GONE);

        } else {
            textViewUsersItemUsersCity.setVisibility(View.VISIBLE);
            textViewUsersItemUsersCity.setText(user.getUser_city());
        }
        // The same rule applies to age: only "no" hides it. The age text is written only on the
        // visible branch, so a hidden row keeps whatever text it last held.
        if (user.getShare_birthage() != null && user.getShare_birthage().equals("no")) {
            textViewUsersItemUsersAge.setVisibility(View.GONE);
        } else {
            textViewUsersItemUsersAge.setVisibility(View.VISIBLE);
            textViewUsersItemUsersAge.setText(user.getUser_birthage());
        }
        textViewUsersItemUsersAbout.setText(user.getUser_about());
        // Any gender other than exactly "Male" shows F, including "male" with a lowercase m,
        // because equals is case-sensitive.
        if (user.getUser_gender().equals("Male")) {
            textViewUsersItemUsersGender.setText("M");
        } else {
            textViewUsersItemUsersGender.setText("F");
        }

        // The literal value "image" selects the bundled placeholder drawable. Any other value is
        // handed to Picasso as the source to load into the row's image view.
        if (user.getUser_image().equals("image")) {
            imageViewUsersItemUsersImage.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.get().load(user.getUser_image()).into(imageViewUsersItemUsersImage);
        }

        // Status is compared ignoring case, so "Online" and "ONLINE" both take the first branch.
        // Any status other than online or away hides both badges.
        String status = user.getUser_status();
        if (status.equalsIgnoreCase("online")) {
            online.setVisibility(View.VISIBLE);
            away.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("away")) {
            online.setVisibility(View.GONE);
            away.setVisibility(View.VISIBLE);
            // The away badge is shown first, then hidden again if the last-online time is too old.
            // Because the test is strictly greater than 5, a difference of 5 keeps the badge and 6
            // hides it.
            Date userOnline = user.getUser_online();
            Date currentTime = new Date();
            long difference = CommonUtilities.minutesDiff(userOnline, currentTime);
            // Hide the away badge once the user has been inactive for more than five minutes
            if (difference > 5) {
                away.setVisibility(View.GONE);
            }
        } else {
            online.setVisibility(View.GONE);
            away.setVisibility(View.GONE);
        }

        // Only "yes", in any case, shows the VIP badge; a missing field hides it.
        if ("yes".equalsIgnoreCase(user.getUser_premium())) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }

        // The click listener is replaced on every bind and captures the user passed to that bind.
        // A tap on a recycled row therefore always opens the user most recently bound to it.
        relativeLayoutUsersItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userProfile(user);
            }
        });
    }

    // Loads the selected user's profile and the current user's data, then opens ProfileActivity with both
    private void userProfile(final UsersClass uc) {
        // currentUser is refreshed on each tap from the firebaseUser captured at construction. If
        // that was null, currentUser keeps its earlier value.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        // A snapshot listener, not a one-time read, so it fires once with the current document and
        // again on every later change until it is removed. A pending earlier tap's one is removed.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        // The document id comes from the tapped row's UsersClass. The profile is re-read from the
        // users collection rather than taken from the values shown in the row.
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(uc.getUser_uid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // A null snapshot, as on an error, ends the callback here: no current-user
                // listener is registered and no activity starts. A snapshot of a document that
                // does not exist is non-null, so all of its fields read as null and are passed on
                // as null extras.
                if (snapshot != null) {
                    // getString yields null for a missing field but throws for a field stored with
                    // a non-string type, so every field read here must hold a string or be absent.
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
                    // user_cover is read a second time here, so the cover and cover_zero extras
                    // always carry the same value. The numbered fields user_cover1 to user_cover8
                    // follow.
                    String user_profile_cover_zero = snapshot.getString("user_cover");
                    String user_profile_cover_one = snapshot.getString("user_cover1");
                    String user_profile_cover_two = snapshot.getString("user_cover2");
                    String user_profile_cover_three = snapshot.getString("user_cover3");
                    String user_profile_cover_four = snapshot.getString("user_cover4");
                    String user_profile_cover_five = snapshot.getString("user_cover5");
                    String user_profile_cover_six = snapshot.getString("user_cover6");
                    String user_profile_cover_seven = snapshot.getString("user_cover7");
                    String user_profile_cover_eight = snapshot.getString("user_cover8");
                    // Registered only after the profile snapshot arrives, so the profile values
                    // are in scope when the intent is built. The anonymous class captures them,
                    // which is why they are effectively final locals. A second profile snapshot
                    // replaces the listener the first one registered.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    // The document id is the uid stored in currentUser when this tap began. That
                    // field is read when this inner listener is registered, after the profile
                    // snapshot has arrived.
                    listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot currentSnapshot, @Nullable FirebaseFirestoreException currentError) {
                            // As above, a null snapshot on error means no activity is started;
                            // the tap's listeners are then removed.
                            if (currentSnapshot != null) {
                                // Only these eight fields of the signed-in user are forwarded,
                                // each under a key starting with user_current_.
                                String current_latitude = currentSnapshot.getString("user_latitude");
                                String current_longitude = currentSnapshot.getString("user_longitude");
                                String current_gender = currentSnapshot.getString("user_gender");
                                String current_image = currentSnapshot.getString("user_image");
                                String current_verified = currentSnapshot.getString("user_verified");
                                String current_premium = currentSnapshot.getString("user_premium");
                                String current_country = currentSnapshot.getString("user_country");
                                String current_match = currentSnapshot.getString("show_match");
                                // Extras fall into two groups by key prefix: user_current_ for the
                                // signed-in user and user_profile_ for the tapped user.
                                // ProfileActivity must read them under exactly these names. The
                                // covers are renamed, so the field user_cover3 goes out as
                                // user_profile_cover_three.
                                Intent intent = new Intent(itemView.getContext(), ProfileActivity.class);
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
                                // The match, sharing, block and allow settings keep their own key
                                // forms with profile inserted. For example, the field show_match
                                // becomes show_profile_match and allow_premium becomes
                                // allow_profile_premium.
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
                                // The activity is started from the row view's own context.
                                itemView.getContext().startActivity(intent);
                                // Removing both listeners right after starting the activity stops
                                // later edits to either document from firing these callbacks again
                                // and opening a second ProfileActivity.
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
