/*
 * Fills each row of a RecyclerView from a list of UsersClass records (first name, photo, city,
 * age, about text, a one-letter gender and an online dot), plus a VIP tag driven by the signed-in
 * user's own Firestore document. onCreateViewHolder caches the Firebase user, the Firestore
 * instance and the signed-in uid in adapter fields that onBindViewHolder and userProfile later
 * read, so a holder must be created before any bind or tap uses them. Tapping a row calls
 * userProfile once CommonUtilities confirms the tapped uid. userProfile reads the tapped user's
 * document, then the signed-in user's document, packs both into Intent extras and opens
 * ProfileActivity. Both snapshot listeners are removed right after the launch, so later document
 * changes do not open the profile again.
 */
package com.teldazo.loome.Users;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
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

import java.util.ArrayList;

import javax.annotation.Nullable;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    /**
     * Row data indexed by adapter position; getItemCount, onBindViewHolder and every ViewHolder
     * read this same list object.
     */
    ArrayList<UsersClass> arrayUsersClasses;
    /**
     * Holds the user_premium value from whichever row's premium check finished last; each bind's
     * callback overwrites it before reading it back.
     */
    String user_current_premium;
    Context context;

    /**
     * Set in onCreateViewHolder; userProfile reads it again to refresh currentUser before its
     * second lookup.
     */
    FirebaseUser firebaseUser;
    FirebaseFirestore firebaseFirestore;

    /**
     * Signed-in uid, used as the document id for both the VIP check and the second lookup in
     * userProfile; it keeps its previous value, or null, when no one is signed in.
     */
    String currentUser;

    /**
     * Each of these registration fields holds only the most recent registration; a new one
     * removes the previous one before it is stored.
     */
    ListenerRegistration listenerRegistrationCurrent;

    ListenerRegistration listenerRegistrationProfile;

    public static final String TAG = "TAG";


    public UsersAdapter(ArrayList<UsersClass> arrayUsersClasses, Context context) {
        // Only the reference is stored, so the adapter sees the caller's later edits to this list
        // once the caller notifies it.
        this.arrayUsersClasses = arrayUsersClasses;
        this.context = context;
    }

    @NonNull
    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item_main, parent, false);
        // Refreshed on every holder creation, so the cached uid follows whoever is signed in when
        // rows are created.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        // Every holder receives the adapter's own list and context, not copies.
        return new UsersAdapter.ViewHolder(view, context, arrayUsersClasses);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.ViewHolder holder, int position) {

        // Position comes from RecyclerView and must be within the list's current size.
        UsersClass userClass = arrayUsersClasses.get(position);

        // Keeps only the text before the first space: "Ana Maria Lopez" shows "Ana", and a name
        // without spaces shows whole. A null name would throw here.
        String first_name = userClass.getUser_name().split(" ")[0];
        holder.textViewUsersItemUserName.setText(first_name);

        // The literal value "image" selects the bundled placeholder drawable; any other value goes
        // to Picasso as the location to load. A null value would throw on equals.
        if (userClass.getUser_image().equals("image")) {
            holder.imageViewUsersItemUsersImage.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.get().load(userClass.getUser_image()).into(holder.imageViewUsersItemUsersImage);
        }

        holder.textViewUsersItemUsersCity.setText(userClass.getUser_city());

        // Distance is never shown by this adapter, whatever the record holds.
        holder.textViewUsersItemUsersDistance.setVisibility(View.GONE);

        //Share Location and BirthAge
        if (userClass.getShare_location() != null && userClass.getShare_location().equals("no")) {
            // Only an exact "no" hides the city; null, "yes" or any other value shows it, so
            // records with no share_location field still display their city.
            holder.textViewUsersItemUsersCity.setVisibility(View.GONE);
        } else {
            holder.textViewUsersItemUsersCity.setVisibility(View.VISIBLE);
            holder.textViewUsersItemUsersCity.setText(userClass.getUser_city());
        }

        // Same rule for age: an exact "no" hides it, anything else, null included, shows
        // user_birthage. Visibility is set on both branches so a holder keeps no state from an
        // earlier bind.
        if (userClass.getShare_birthage() != null && userClass.getShare_birthage().equals("no")) {
            holder.textViewUsersItemUsersAge.setVisibility(View.GONE);
        } else {
            holder.textViewUsersItemUsersAge.setVisibility(View.VISIBLE);
            holder.textViewUsersItemUsersAge.setText(userClass.getUser_birthage());
        }

        // The about text is shown as stored, with no visibility rule.
        holder.textViewUsersItemUsersAbout.setText(userClass.getUser_about());

        // Only the exact string "Male" yields "M"; "male", "Female", an empty string or any other
        // value yields "F", and null would throw.
        if (userClass.getUser_gender().equals("Male")) {
            holder.textViewUsersItemUsersGender.setText("M");
        } else {
            holder.textViewUsersItemUsersGender.setText("F");
        }

        if (userClass.getUser_image().equals("image")) {
            holder.imageViewUsersItemUsersImage.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.get().load(userClass.getUser_image()).into(holder.imageViewUsersItemUsersImage);
        }

        // Only the exact string "online" shows the online dot and the online_status view;
        // "offline" or any other value shows the offline dot and hides online_status. A null
        // status would throw.
        if (userClass.getUser_status().equals("online")) {
            holder.circleImageViewUsersItemUsersOnline.setVisibility(View.VISIBLE);
            holder.circleImageViewUsersItemUsersOffline.setVisibility(View.GONE);
            holder.online_status.setVisibility(View.VISIBLE);
        } else {
            holder.circleImageViewUsersItemUsersOffline.setVisibility(View.VISIBLE);
            holder.circleImageViewUsersItemUsersOnline.setVisibility(View.GONE);
            holder.online_status.setVisibility(View.GONE);
        }

        // Reads the signed-in user's document, not the listed user's, so every row shows or hides
        // the VIP tag the same way. A get runs on each bind, and its result arrives later and
        // updates the holder captured here.
        DocumentReference premiumChecker = firebaseFirestore.collection("users").document(currentUser);
        premiumChecker.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                user_current_premium = documentSnapshot.getString("user_premium");
                // Only "yes" shows the tag; a missing field or any other value hides it. If the
                // get fails, no listener runs and the tag keeps whatever visibility it already
                // had.
                if (user_current_premium != null && user_current_premium.equals("yes")) {
                    holder.vipTag.setVisibility(View.VISIBLE);
                } else {
                    holder.vipTag.setVisibility(View.GONE);
                }
            }
        });

        // userClass is captured for this bind, so a tap opens the record this row was bound to
        // last.
        holder.relativeLayoutUsersItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the userExists callback is overridden, and it alone leads to userProfile
                // for this record and the tapped view.
                CommonUtilities.getInstance().userExists(userClass.getUser_uid(), new CommonUtilities.UserExistsChecker() {
                    @Override
                    public void userExists() {
                        userProfile(userClass, v);
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so the caller must notify the adapter after
        // changing the list.
        return arrayUsersClasses.size();
    }

    /**
     * Looks up the row's views once, at construction, so each bind reuses the stored references
     * instead of calling findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The constructor replaces this with the adapter's own list, so the empty list created
         * here is never the one read.
         */
        ArrayList<UsersClass> intentUserClass = new ArrayList<>();

        Context context;

        RelativeLayout relativeLayoutUsersItemLayout;

        TextView textViewUsersItemUserName;
        TextView textViewUsersItemUsersCity;
        TextView textViewUsersItemUsersDistance;
        TextView textViewUsersItemUsersGender;
        TextView textViewUsersItemUsersAge;
        TextView textViewUsersItemUsersAbout;
        RoundedImageView imageViewUsersItemUsersImage;
        RoundedImageView roundedImageViewUsersItemUserImage;
        CircleImageView circleImageViewUsersItemUsersOnline;
        CircleImageView circleImageViewUsersItemUsersOffline;
        View online_status;
        ImageView vipTag;

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        String currentUser;

        ListenerRegistration listenerRegistrationCurrent;

        ListenerRegistration listenerRegistrationProfile;

        /**
         * itemView must be inflated from users_item_main for these ids to resolve.
         */
        public ViewHolder(@NonNull View itemView, Context context, ArrayList<UsersClass> intentUserClass) {
            super(itemView);
            this.intentUserClass = intentUserClass;
            this.context = context;

            itemView.setOnClickListener(this);

            relativeLayoutUsersItemLayout = itemView.findViewById(R.id.relativeLayoutUsersItemLayout);
            textViewUsersItemUserName = itemView.findViewById(R.id.textViewUsersItemUsersName);
            textViewUsersItemUsersCity = itemView.findViewById(R.id.textViewUsersItemUsersCity);
            textViewUsersItemUsersDistance = itemView.findViewById(R.id.textViewUsersItemUsersDistance);
            textViewUsersItemUsersGender = itemView.findViewById(R.id.textViewUsersItemUsersGender);
            textViewUsersItemUsersAge = itemView.findViewById(R.id.textViewUsersItemUsersAge);
            textViewUsersItemUsersAbout = itemView.findViewById(R.id.textViewUsersItemUsersAbout);
            imageViewUsersItemUsersImage = itemView.findViewById(R.id.imageViewUsersItemUsersImage);
            circleImageViewUsersItemUsersOnline = itemView.findViewById(R.id.circleImageViewUsersItemUsersOnline);
            circleImageViewUsersItemUsersOffline = itemView.findViewById(R.id.circleImageViewUsersItemUsersOffline);
            online_status = itemView.findViewById(R.id.online_status);
            vipTag = itemView.findViewById(R.id.vipTag);

        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            UsersClass uc = intentUserClass.get(position);

        }
    }

    /**
     * Ids equal positions, so an id names a slot, not a user, and changes when a record moves
     * within the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type: with five rows there are five types, and a holder made
     * for position 2 is only reused for position 2. onCreateViewHolder therefore runs at least
     * once for every position shown.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Chains two Firestore snapshot listeners. The first gathers the tapped user's profile, the
     * second the signed-in user's matching fields. Once both are read, ProfileActivity is opened
     * with them as string extras, and view supplies the context for the Intent and for
     * startActivity.
     */
    private void userProfile(UsersClass uc, View view) {
        // Refreshes the uid from the FirebaseUser that onCreateViewHolder cached.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        // Removing the earlier registration first keeps repeated taps from leaving several profile
        // listeners alive, each of which could launch the activity.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(uc.getUser_uid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                // A null snapshot, as on a listener error, launches nothing and leaves this
                // listener registered.
                if (value != null) {
                    /*
                     *
                     * USER DETAILS
                     *
                     * */
                    String user_profile_uid = value.getString("user_uid");
                    // getString yields null for a missing field and putExtra stores that null, so
                    // any of the keys below may arrive without a value.
                    String user_profile_name = value.getString("user_name");
                    String user_profile_gender = value.getString("user_gender");
                    String user_profile_birthday = value.getString("user_birthday");
                    String user_profile_birthage = value.getString("user_birthage");
                    String user_profile_thumb = value.getString("user_thumb");
                    String user_profile_image = value.getString("user_image");
                    String user_profile_cover = value.getString("user_cover");
                    String user_profile_status = value.getString("user_status");
                    String user_profile_city = value.getString("user_city");
                    String user_profile_state = value.getString("user_state");
                    String user_profile_country = value.getString("user_country");

                    /*
                     *
                     * USER DETAILS
                     *
                     * */
                    String user_profile_about = value.getString("user_about");
                    String user_profile_looking = value.getString("user_looking");
                    String user_profile_seeking = value.getString("user_seeking");
                    String user_profile_marital = value.getString("user_marital");
                    String user_profile_sexual = value.getString("user_sexual");
                    String user_profile_height = value.getString("user_height");
                    String user_profile_weight = value.getString("user_weight");
                    String user_profile_appearance = value.getString("user_appearance");
                    String user_profile_feature = value.getString("user_feature");
                    String user_profile_ethnicity = value.getString("user_ethnicity");
                    String user_profile_bodytype = value.getString("user_bodytype");
                    String user_profile_bodyart = value.getString("user_bodyart");
                    String user_profile_eyecolor = value.getString("user_eyecolor");
                    String user_profile_eyewear = value.getString("user_eyewear");
                    String user_profile_haircolor = value.getString("user_haircolor");
                    String user_profile_starsign = value.getString("user_starsign");
                    String user_profile_jobtitle = value.getString("user_jobtitle");
                    String user_profile_company = value.getString("user_company");
                    String user_profile_income = value.getString("user_income");
                    String user_profile_education = value.getString("user_education");
                    String user_profile_language = value.getString("user_language");
                    String user_profile_religion = value.getString("user_religion");
                    String user_profile_drinking = value.getString("user_drinking");
                    String user_profile_smoking = value.getString("user_smoking");
                    String user_profile_living = value.getString("user_living");
                    String user_profile_relocation = value.getString("user_relocation");
                    String user_profile_interests = value.getString("user_interests");
                    String user_profile_activities = value.getString("user_activities");
                    String user_profile_movies = value.getString("user_movies");
                    String user_profile_musics = value.getString("user_musics");
                    String user_profile_tvshows = value.getString("user_tvshows");
                    String user_profile_sports = value.getString("user_sports");
                    String user_profile_books = value.getString("user_books");

                    /*
                     *
                     * SHOW PROFILE
                     *
                     * */
                    String show_profile_match = value.getString("show_match");

                    /*
                     *
                     * SHARE PROFILE
                     *
                     * */
                    String share_profile_location = value.getString("share_location");
                    // Values here are passed on as read; the row's own share rules in
                    // onBindViewHolder are not applied to them.
                    String share_profile_birthage = value.getString("share_birthage");

                    /*
                     *
                     * BLOCK PROFILE
                     *
                     * */
                    String block_profile_genders = value.getString("block_genders");
                    String block_profile_photos = value.getString("block_photos");

                    /*
                     *
                     * ALLOW PROFILE
                     *
                     * */
                    String allow_profile_verified = value.getString("allow_verified");
                    String allow_profile_premium = value.getString("allow_premium");
                    String allow_profile_country = value.getString("allow_country");

                    /*
                     *
                     * LOCATION PROFILE
                     *
                     * */
                    String user_profile_latitude = value.getString("user_latitude");
                    String user_profile_longitude = value.getString("user_longitude");

                    /*
                     *
                     * COVERS PROFILE
                     *
                     * */
                    String user_profile_cover_zero = value.getString("user_cover");
                    // The line above reads user_cover again, so the cover_zero extra always equals
                    // user_profile_cover; slots one to eight come from user_cover1 through
                    // user_cover8.
                    String user_profile_cover_one = value.getString("user_cover1");
                    String user_profile_cover_two = value.getString("user_cover2");
                    String user_profile_cover_three = value.getString("user_cover3");
                    String user_profile_cover_four = value.getString("user_cover4");
                    String user_profile_cover_five = value.getString("user_cover5");
                    String user_profile_cover_six = value.getString("user_cover6");
                    String user_profile_cover_seven = value.getString("user_cover7");
                    String user_profile_cover_eight = value.getString("user_cover8");

                    // The second lookup starts only after the tapped user's snapshot arrives,
                    // since the Intent needs fields from both documents; it uses currentUser as
                    // refreshed at the top of this method.
                    DocumentReference userRef = firebaseFirestore.collection("users").document(currentUser);
                    // If the profile document fires again before the launch, this replaces the
                    // pending current-user listener so only one of them can start the activity.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    listenerRegistrationCurrent = userRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                            // This value is the signed-in user's snapshot and shadows the tapped
                            // user's snapshot; the tapped user's fields were already copied into
                            // locals above.
                            if (value != null) {
                                String current_latitude = value.getString("user_latitude");
                                String current_longitude = value.getString("user_longitude");
                                String current_gender = value.getString("user_gender");
                                String current_image = value.getString("user_image");
                                String current_verified = value.getString("user_verified");
                                String current_premium = value.getString("user_premium");
                                String current_country = value.getString("user_country");
                                String current_match = value.getString("show_match");

                                // The profile fields used below come from the profile snapshot
                                // whose event registered this listener.
                                Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                                intent.putExtra("user_current_gender", current_gender);
                                intent.putExtra("user_current_image", current_image);
                                intent.putExtra("user_current_verified", current_verified);
                                intent.putExtra("user_current_premium", current_premium);
                                intent.putExtra("user_current_country", current_country);
                                intent.putExtra("user_current_match", current_match);

                                // Keys prefixed user_current_ describe the signed-in user; every
                                // other key describes the tapped user.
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

                                // Starts from the tapped view's context, so the activity opens
                                // over the screen that holds this list.
                                view.getContext().startActivity(intent);

                                // Removing both registrations right after the launch makes this a
                                // one-time read: later edits to either document do not reopen
                                // ProfileActivity.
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
