/*
 * Shows a list of user records as swipe cards, and on a tap loads full profile data from Firestore
 * before opening the profile screen. The adapter and every ViewHolder share one list, so the
 * position of a tapped card picks the same record that onBindViewHolder drew. A tap runs onClick
 * and then userProfile. That method listens to the tapped user's document, listens to the
 * signed-in user's document from inside that callback, and only then builds one Intent carrying
 * fields from both. The two listener registrations are adapter fields shared by all taps, so a
 * newer tap drops the listener left by an older tap that has not finished.
 */
package com.teldazo.loome.Swipe;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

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
import com.teldazo.loome.Users.UsersClass;
import com.teldazo.loome.util.CommonUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * One adapter instance owns the Firestore handle, the user captured when the adapter was created
 * and both pending listeners. All holders call back into it through the inner, non-static
 * ViewHolder.
 */
public class SwipeAdapter extends RecyclerView.Adapter<SwipeAdapter.ViewHolder> {

    /**
     * Both handles are read once, when the adapter object is created. firebaseUser keeps that
     * value, so a later sign-in or sign-out does not change it.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * Backing list passed in by the caller and kept by reference. Every index used for binding and
     * for taps is an index into this same list.
     */
    ArrayList<UsersClass> arrayUsersClasses;
    Context context;
    /**
     * Uid of the signed-in user. userProfile fills it in, and the second document lookup uses it
     * as the document id.
     */
    String currentUser;
    /**
     * Registration of the listener on the tapped profile's document. It is kept so that a later
     * tap, or the finished flow, can remove it.
     */
    ListenerRegistration listenerRegistrationProfile;
    /**
     * Registration of the listener on the signed-in user's document. It is set inside the profile
     * callback.
     */
    ListenerRegistration listenerRegistrationCurrent;

    /**
     * Stores the list and the context by reference. The same context is handed to every holder and
     * is used to launch the profile screen.
     */
    public SwipeAdapter(ArrayList<UsersClass> arrayUsersClasses, Context context) {
        this.arrayUsersClasses = arrayUsersClasses;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself. The
        // holder receives the adapter's own list and context.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_item, parent, false);
        return new ViewHolder(v, context, arrayUsersClasses);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // get throws for an index outside the list, so the caller must notify the adapter whenever
        // the list shrinks.
        UsersClass users = arrayUsersClasses.get(position);

        final String user_name = users.getUser_name();

        // The displayed name comes from CommonUtilities rather than straight from the record, and
        // the holder's context is passed along with it.
        String name = CommonUtilities.getInstance().getName(user_name, holder.context);
        holder.textViewUsersItemUserName.setText(name);
        holder.textViewUsersItemUsersCity.setText(users.getUser_city());
        // The age text is prefixed with a comma and a space, so a birthage of 27 shows as ", 27".
        holder.textViewUsersItemUsersAge.setText(", " + users.getUser_birthage());
        // When the cover field holds the literal "cover", the bundled profile_image drawable is
        // shown and nothing is loaded. Any other value goes to Picasso, which loads it into the
        // card's image view asynchronously.
        if(users.getUser_cover().equals("cover")){
            holder.imageViewUsersItemUsersImage.setImageResource(R.drawable.profile_image);
        }else{
            Picasso.get().load(users.getUser_cover()).into(holder.imageViewUsersItemUsersImage);
        }
        // Only the exact string "online" counts as online. "Online", an empty string or any other
        // status takes the offline branch, which also hides the online_status card. Each branch
        // sets all three views so that a rebound holder does not keep the previous state.
        if (users.getUser_status().equals("online")) {
            holder.circleImageViewUsersItemUsersOnline.setVisibility(View.VISIBLE);
            holder.circleImageViewUsersItemUsersOffline.setVisibility(View.GONE);
            holder.online_status.setVisibility(View.VISIBLE);
        } else {
            holder.circleImageViewUsersItemUsersOffline.setVisibility(View.VISIBLE);
            holder.circleImageViewUsersItemUsersOnline.setVisibility(View.GONE);
            holder.online_status.setVisibility(View.GONE);
        }
        // The premium check ignores case, so "yes", "Yes" and "YES" all show the vip badge; a
        // missing field hides it.
        if ("yes".equalsIgnoreCase(users.getUser_premium())) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The count is read from the live list, so it changes as soon as the caller changes the
        // list.
        return arrayUsersClasses.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. As a result,
        // onCreateViewHolder runs for each new position, and a recycled holder is only reused at
        // the same position.
        return position;
    }

    /**
     * Runs on each card tap and returns at once; the profile screen opens later from a Firestore
     * callback. For example, with a tapped uid A and a signed-in uid B, it listens on users/A.
     * When that snapshot arrives it listens on users/B, then starts ProfileActivity with fields
     * from both documents and removes both listeners.
     */
    private void userProfile(UsersClass user, Context context) {

        // currentUser is refreshed on every tap, but always from the user captured when the
        // adapter was created, so its value does not change between taps.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        // Loads the selected profile, then the current user, and opens the profile screen with both.
        // A pending earlier tap's listener is removed first.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        // The listener is real-time. Until it is removed, it fires again on every change to the
        // tapped user's document, not only once.
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(user.getUser_uid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                // When the snapshot is null, which Firestore pairs with a non-null error, the
                // callback does nothing and no screen opens.
                if (value != null) {
                    // Each field is read with getString, which gives null for a missing field, and
                    // such nulls go into the intent unchanged. user_cover is read twice, so the
                    // same value is sent under both user_profile_cover and
                    // user_profile_cover_zero.
                    String
                            user_profile_name = value.getString("user_name"),
                            user_profile_gender = value.getString("user_gender"),
                            user_profile_birthday = value.getString("user_birthday"),
                            user_profile_birthage = value.getString("user_birthage"),
                            user_profile_thumb = value.getString("user_thumb"),
                            user_profile_image = value.getString("user_image"),
                            user_profile_cover = value.getString("user_cover"),
                            user_profile_status = value.getString("user_status"),
                            user_profile_city = value.getString("user_city"),
                            user_profile_state = value.getString("user_state"),
                            user_profile_country = value.getString("user_country"),
                            user_profile_about = value.getString("user_about"),
                            user_profile_looking = value.getString("user_looking"),
                            user_profile_seeking = value.getString("user_seeking"),
                            user_profile_marital = value.getString("user_marital"),
                            user_profile_sexual = value.getString("user_sexual"),
                            user_profile_height = value.getString("user_height"),
                            user_profile_weight = value.getString("user_weight"),
                            user_profile_appearance = value.getString("user_appearance"),
                            user_profile_feature = value.getString("user_feature"),
                            user_profile_ethnicity = value.getString("user_ethnicity"),
                            user_profile_bodytype = value.getString("user_bodytype"),
                            user_profile_bodyart = value.getString("user_bodyart"),
                            user_profile_eyecolor = value.getString("user_eyecolor"),
                            user_profile_eyewear = value.getString("user_eyewear"),
                            user_profile_haircolor = value.getString("user_haircolor"),
                            user_profile_starsign = value.getString("user_starsign"),
                            user_profile_jobtitle = value.getString("user_jobtitle"),
                            user_profile_company = value.getString("user_company"),
                            user_profile_income = value.getString("user_income"),
                            user_profile_education = value.getString("user_education"),
                            user_profile_language = value.getString("user_language"),
                            user_profile_religion = value.getString("user_religion"),
                            user_profile_drinking = value.getString("user_drinking"),
                            user_profile_smoking = value.getString("user_smoking"),
                            user_profile_living = value.getString("user_living"),
                            user_profile_relocation = value.getString("user_relocation"),
                            user_profile_interests = value.getString("user_interests"),
                            user_profile_activities = value.getString("user_activities"),
                            user_profile_movies = value.getString("user_movies"),
                            user_profile_musics = value.getString("user_musics"),
                            user_profile_tvshows = value.getString("user_tvshows"),
                            user_profile_sports = value.getString("user_sports"),
                            user_profile_books = value.getString("user_books"),
                            show_profile_match = value.getString("show_match"),
                            share_profile_location = value.getString("share_location"),
                            share_profile_birthage = value.getString("share_birthage"),
                            block_profile_genders = value.getString("block_genders"),
                            block_profile_photos = value.getString("block_photos"),
                            allow_profile_verified = value.getString("allow_verified"),
                            allow_profile_premium = value.getString("allow_premium"),
                            allow_profile_country = value.getString("allow_country"),
                            user_profile_latitude = value.getString("user_latitude"),
                            user_profile_longitude = value.getString("user_longitude"),
                            user_profile_cover_zero = value.getString("user_cover"),
                            user_profile_cover_one = value.getString("user_cover1"),
                            user_profile_cover_two= value.getString("user_cover2"),
                            user_profile_cover_three= value.getString("user_cover3"),
                            user_profile_cover_four = value.getString("user_cover4"),
                            user_profile_cover_five = value.getString("user_cover5"),
                            user_profile_cover_six = value.getString("user_cover6"),
                            user_profile_cover_seven = value.getString("user_cover7"),
                            user_profile_cover_eight = value.getString("user_cover8")
                    ;

                    // The current user's document is only requested after the tapped profile's
                    // snapshot arrives, so the intent always carries both. This relies on
                    // currentUser having been set above, which happens only when a user was signed
                    // in when the adapter was built. A second profile snapshot replaces the
                    // listener the first one registered.
                    if (listenerRegistrationCurrent != null) {
                        listenerRegistrationCurrent.remove();
                    }
                    // This inner listener captures the strings above and the tapped user. Each
                    // profile snapshot therefore builds its intent from its own values.
                    listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                            // The inner parameter shadows the outer snapshot, so from here value
                            // is the signed-in user's document.
                            if (value != null) {

                                String current_latitude = value.getString("user_latitude"),
                                        current_longitude = value.getString("user_longitude"),
                                        current_gender = value.getString("user_gender"),
                                        current_image = value.getString("user_image"),
                                        current_verified = value.getString("user_verified"),
                                        current_premium = value.getString("user_premium"),
                                        current_country = value.getString("user_country"),
                                        current_match = value.getString("show_match")
                                ;

                                // Extras for the signed-in user use user_current_ keys, and extras
                                // for the tapped user use the profile keys. A key renamed here
                                // must also be renamed wherever these extras are read.
                                Intent intent = new Intent(context, ProfileActivity.class);
                                //current user
                                intent.putExtra("user_current_gender", current_gender);
                                intent.putExtra("user_current_image", current_image);
                                intent.putExtra("user_current_verified", current_verified);
                                intent.putExtra("user_current_premium", current_premium);
                                intent.putExtra("user_current_country", current_country);
                                intent.putExtra("user_current_match", current_match);
                                intent.putExtra("user_current_latitude", current_latitude);
                                intent.putExtra("user_current_longitude", current_longitude);

                                //profile user
                                intent.putExtra("user_profile_uid", user.getUser_uid());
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

                                // Started from the adapter's context, which is the one given to
                                // the constructor.
                                context.startActivity(intent);

                                // Both listeners are removed right after launch so that later
                                // changes to either document do not open the profile screen again.
                                // The next tap registers fresh listeners.
                                listenerRegistrationProfile.remove();
                                listenerRegistrationCurrent.remove();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Non-static so that onClick can reach the adapter's userProfile and its shared listener
     * fields. It keeps the adapter's list rather than its own, so adapter positions index the
     * right record.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageViewUsersItemUsersImage, vip;
        TextView textViewUsersItemUserName, textViewUsersItemUsersDistance, textViewUsersItemUsersCity, textViewUsersItemUsersAge;
        CircleImageView circleImageViewUsersItemUsersOffline, circleImageViewUsersItemUsersOnline;
        CardView online_status;
        /**
         * The empty list created here is replaced in the constructor by the adapter's list.
         */
        ArrayList<UsersClass> intentUserClass = new ArrayList<>();
        Context context;

        public ViewHolder(@NonNull View itemView, Context context, ArrayList<UsersClass> intentUserClass) {
            super(itemView);

            this.intentUserClass = intentUserClass;
            this.context = context;
            // The whole card is the click target, and the holder itself is the listener.
            itemView.setOnClickListener(this);

            textViewUsersItemUserName = itemView.findViewById(R.id.textViewUsersItemUsersName);
            textViewUsersItemUsersCity = itemView.findViewById(R.id.textViewUsersItemUsersCity);
            textViewUsersItemUsersDistance = itemView.findViewById(R.id.textViewUsersItemUsersDistance);
            textViewUsersItemUsersAge = itemView.findViewById(R.id.textViewUsersItemUsersAge);
            imageViewUsersItemUsersImage = itemView.findViewById(R.id.imageViewUsersItemUsersImage);
            circleImageViewUsersItemUsersOnline = itemView.findViewById(R.id.circleImageViewUsersItemUsersOnline);
            circleImageViewUsersItemUsersOffline = itemView.findViewById(R.id.circleImageViewUsersItemUsersOffline);
            online_status = itemView.findViewById(R.id.online_status);
            vip = itemView.findViewById(R.id.vip);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or a
            // data change has not yet been laid out. Reading index -1 would throw, so such taps
            // are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            UsersClass users = this.intentUserClass.get(position);
            // Passes the adapter's context. The holder's own context field holds that same object,
            // because onCreateViewHolder passes it in.
            userProfile(users, SwipeAdapter.this.context);
        }
    }
}
