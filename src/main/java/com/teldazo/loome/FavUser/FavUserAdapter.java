/*
 * Fills a RecyclerView with favourite users: each row shows the favourite's stored id until a read
 * of that id's "users" document replaces it with name, picture and country. The id is kept as the
 * row view's tag, and a read's result is applied only while the tag still matches. A tap passes
 * through CommonUtilities.userExists for the locally stored user, whose callback calls
 * userProfile. That method chains snapshot listeners on the favourite's document and then on the
 * signed-in user's, and starts ProfileActivity with fields from both as string extras; the
 * registrations and uid sit in fields shared by all rows.
 */
package com.teldazo.loome.FavUser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Typed on the inner ViewHoder, so onCreateViewHolder and onBindViewHolder pass the cached row
 * views between them without casts.
 */
public class FavUserAdapter extends RecyclerView.Adapter<FavUserAdapter.ViewHoder> {
    /**
     * The caller's list itself, not a copy: the owning activity appends to this same object and
     * then calls notifyDataSetChanged, and getItemCount reads its size live.
     */
    private ArrayList<FavUserModel> arrayList;
    private Context context;
    private static final String TAG = "TAG";
    /**
     * Used only by getCurrentUserdata; userProfile reaches the same "users" collection through
     * firebaseFirestore instead.
     */
    CollectionReference mDatabase = FirebaseFirestore.getInstance().collection("users");
    /**
     * Assigned in onCreateViewHolder, which runs before any row can be bound or tapped, so
     * userProfile finds it set.
     */
    private FirebaseFirestore firebaseFirestore;

    /**
     * Taken from FirebaseAuth each time a holder is created, so it reflects the sign-in state at
     * the latest holder creation, not at the moment of a tap.
     */
    FirebaseUser user;
    /**
     * The locally stored user from CommonUtilities, refreshed with each new holder; the tap
     * handler reads its id at click time, not at bind time.
     */
    UserModel muser;
    /**
     * Written only in userProfile and read by the inner listener as the document id of the
     * signed-in user.
     */
    String currentUser;
    /**
     * These fields are shared by every row, so a tap removes the registrations left by an earlier
     * tap before storing its own.
     */
    ListenerRegistration listenerRegistrationProfile, listenerRegistrationCurrent;

    /**
     * Only stores the two references; Firestore, the auth user and the stored user are looked up
     * later, in onCreateViewHolder.
     */
    public FavUserAdapter(Context context, ArrayList<FavUserModel> arrayList) {

        this.arrayList = arrayList;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the row gets the right layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_list, parent, false);
        firebaseFirestore = FirebaseFirestore.getInstance();
        muser = CommonUtilities.getInstance().getUser(context);
        user = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        return new ViewHoder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoder holder, int position) {
        // A failure here, such as a null favourite id making toString throw, is logged and leaves
        // the recycled row with whatever the previous bind put in it, including its old tag and
        // click listener.
        try {
            final FavUserModel model = arrayList.get(position);
            // The raw id is the placeholder text until the profile read started below returns.
            holder.tvCompleteName.setText(model.getUser_favorite().toString());
            // Set before the read starts, so the callback compares against the latest favourite
            // bound to this view.
            holder.itemView.setTag(model.getUser_favorite());
            // A new read is issued on every bind, including rebinding the same favourite when a
            // row scrolls back into view.
            getCurrentUserdata(model.getUser_favorite(), holder);
            // Replaced on each bind; the captured final model ties the tap to the favourite of
            // this bind, not to an adapter position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is keyed on the stored user's id, not the favourite's; only the
                    // userExists callback is overridden, so the profile opens only when
                    // CommonUtilities calls it.
                    CommonUtilities.getInstance().userExists(muser.getUserId(), new CommonUtilities.UserExistsChecker() {
                        @Override
                        public void userExists() {
                            try {
                                // The callback may arrive after the tap; the model captured at
                                // bind time still decides which favourite's profile is opened.
                                userProfile(model, v);
                            } catch (Exception e) {
                                Log.e(TAG, "userExists: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder: " + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared list; while the activity's query is pending or returns nothing this
        // is 0 and no rows are drawn.
        return arrayList.size();
    }

    /**
     * One read per bind; its result is written only while the holder still shows that favourite.
     * No failure listener is attached, so on failure the row keeps showing the id. The catch
     * covers only exceptions thrown while starting the read, not ones inside onSuccess.
     */
    private void getCurrentUserdata(String user_uid, ViewHoder holder) {
        try {
            // The favourite id is used directly as the document id; the read is asynchronous, so
            // this method returns at once and onSuccess runs later on the main thread, where the
            // holder's views may be changed.
            mDatabase.document(user_uid).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // Example: a holder bound to id A is rebound to id B before A's read
                            // returns; the tag is now B, so A's callback returns here and only B's
                            // own read fills the row.
                            if (!user_uid.equals(holder.itemView.getTag())) {
                                return;
                            }
                            // String.valueOf turns a missing user_name, or a missing document,
                            // into the text "null", which then replaces the id.
                            holder.tvCompleteName.setText(String.valueOf(documentSnapshot.get("user_name")));
                            // "image" is the stored marker for no uploaded picture and, like a
                            // missing field or document, shows the bundled drawable; any other
                            // value is loaded as an image URL.
                            if (documentSnapshot.get("user_image") == null || documentSnapshot.get("user_image").equals("image")) {
                                holder.ivUserProfile.setImageResource(R.drawable.profile_image);
                            } else {
                                Picasso.get().load(String.valueOf(documentSnapshot.get("user_image"))).into(holder.ivUserProfile);
                            }

                            // The country goes into the view the layout names tvLastMessage; a
                            // missing field shows as "null", as with the name above.
                            holder.tvLastMessage.setText(String.valueOf(documentSnapshot.get("user_country")));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "getCurrentUserdata: " + e.toString());
        }
    }


    // Reads the favourite user's profile, then the signed-in user's document for the
    // "current" extras and opens ProfileActivity; both listeners are removed afterwards.
    private void userProfile(FavUserModel favourite, View view) {
        try {
            // With no signed-in user the field is left unchanged rather than cleared: it keeps the
            // uid from an earlier tap, or null before any.
            if (user != null) {
                currentUser = user.getUid();
            }

            // A snapshot listener rather than a one-shot get, so onEvent runs again whenever the
            // document changes, until the removal below. On an error the snapshot is null, the
            // listener is removed, and the tap has no visible effect.
            if (listenerRegistrationProfile != null) {
                listenerRegistrationProfile.remove();
            }
            // Snapshot events arrive later on the main thread, so by the time onEvent runs this
            // field already holds the registration that the callbacks remove.
            listenerRegistrationProfile = firebaseFirestore.collection("users").document(favourite.getUser_favorite())
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                            // A snapshot is non-null even when the document does not exist; then
                            // every getString below returns null and ProfileActivity still starts,
                            // with null profile extras.
                            if (documentSnapshot != null) {

                                // getString throws if a field holds a non-string value, such as a
                                // number; that exception is raised inside this callback, outside
                                // the try around the registration.
                                String user_profile_uid = documentSnapshot.getString("user_uid");
                                String user_profile_name = documentSnapshot.getString("user_name");
                                String user_profile_gender = documentSnapshot.getString("user_gender");
                                String user_profile_birthday = documentSnapshot.getString("user_birthday");
                                String user_profile_birthage = documentSnapshot.getString("user_birthage");
                                String user_profile_thumb = documentSnapshot.getString("user_thumb");
                                String user_profile_image = documentSnapshot.getString("user_image");
                                String user_profile_cover = documentSnapshot.getString("user_cover");
                                String user_profile_status = documentSnapshot.getString("user_status");
                                String user_profile_city = documentSnapshot.getString("user_city");
                                String user_profile_state = documentSnapshot.getString("user_state");
                                String user_profile_country = documentSnapshot.getString("user_country");
                                String user_profile_about = documentSnapshot.getString("user_about");
                                String user_profile_looking = documentSnapshot.getString("user_looking");
                                String user_profile_seeking = documentSnapshot.getString("user_seeking");
                                String user_profile_marital = documentSnapshot.getString("user_marital");
                                String user_profile_sexual = documentSnapshot.getString("user_sexual");
                                String user_profile_height = documentSnapshot.getString("user_height");
                                String user_profile_weight = documentSnapshot.getString("user_weight");
                                String user_profile_appearance = documentSnapshot.getString("user_appearance");
                                String user_profile_feature = documentSnapshot.getString("user_feature");
                                String user_profile_ethnicity = documentSnapshot.getString("user_ethnicity");
                                String user_profile_bodytype = documentSnapshot.getString("user_bodytype");
                                String user_profile_bodyart = documentSnapshot.getString("user_bodyart");
                                String user_profile_eyecolor = documentSnapshot.getString("user_eyecolor");
                                String user_profile_eyewear = documentSnapshot.getString("user_eyewear");
                                String user_profile_haircolor = documentSnapshot.getString("user_haircolor");
                                String user_profile_starsign = documentSnapshot.getString("user_starsign");
                                String user_profile_jobtitle = documentSnapshot.getString("user_jobtitle");
                                String user_profile_company = documentSnapshot.getString("user_company");
                                String user_profile_income = documentSnapshot.getString("user_income");
                                String user_profile_education = documentSnapshot.getString("user_education");
                                String user_profile_language = documentSnapshot.getString("user_language");
                                String user_profile_religion = documentSnapshot.getString("user_religion");
                                String user_profile_drinking = documentSnapshot.getString("user_drinking");
                                String user_profile_smoking = documentSnapshot.getString("user_smoking");
                                String user_profile_living = documentSnapshot.getString("user_living");
                                String user_profile_relocation = documentSnapshot.getString("user_relocation");
                                String user_profile_interests = documentSnapshot.getString("user_interests");
                                String user_profile_activities = documentSnapshot.getString("user_activities");
                                String user_profile_movies = documentSnapshot.getString("user_movies");
                                String user_profile_musics = documentSnapshot.getString("user_musics");
                                String user_profile_tvshows = documentSnapshot.getString("user_tvshows");
                                String user_profile_sports = documentSnapshot.getString("user_sports");
                                String user_profile_books = documentSnapshot.getString("user_books");
                                String show_profile_match = documentSnapshot.getString("show_match");
                                String share_profile_location = documentSnapshot.getString("share_location");
                                String share_profile_birthage = documentSnapshot.getString("share_birthage");
                                String block_profile_genders = documentSnapshot.getString("block_genders");
                                String block_profile_photos = documentSnapshot.getString("block_photos");
                                String allow_profile_verified = documentSnapshot.getString("allow_verified");
                                String allow_profile_premium = documentSnapshot.getString("allow_premium");
                                String allow_profile_country = documentSnapshot.getString("allow_country");
                                String user_profile_latitude = documentSnapshot.getString("user_latitude");
                                String user_profile_longitude = documentSnapshot.getString("user_longitude");
                                // user_cover is read a second time here, so the extras
                                // user_profile_cover and user_profile_cover_zero carry the same
                                // value; user_cover1 to user_cover8 fill the other seven.
                                String user_profile_cover_zero = documentSnapshot.getString("user_cover");
                                String user_profile_cover_one = documentSnapshot.getString("user_cover1");
                                String user_profile_cover_two = documentSnapshot.getString("user_cover2");
                                String user_profile_cover_three = documentSnapshot.getString("user_cover3");
                                String user_profile_cover_four = documentSnapshot.getString("user_cover4");
                                String user_profile_cover_five = documentSnapshot.getString("user_cover5");
                                String user_profile_cover_six = documentSnapshot.getString("user_cover6");
                                String user_profile_cover_seven = documentSnapshot.getString("user_cover7");
                                String user_profile_cover_eight = documentSnapshot.getString("user_cover8");


                                // Registered inside the outer event, so the outer snapshot's
                                // extras are captured as they were at that moment. This listener
                                // reads the signed-in user's document for the "user_current_*"
                                // extras.
                                if (listenerRegistrationCurrent != null) {
                                    listenerRegistrationCurrent.remove();
                                }
                                // currentUser is read when the outer event fires, so it holds the
                                // uid set by the most recent userProfile call rather than a copy
                                // taken at this tap.
                                listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser)
                                        .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                            @Override
                                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                                                // As with the outer listener, a missing document
                                                // still gives a non-null snapshot, so the activity
                                                // starts with null current-user extras.
                                                if (documentSnapshot != null) {
                                                    String user_current_latitude = documentSnapshot.getString("user_latitude");
                                                    String user_current_longitude = documentSnapshot.getString("user_longitude");
                                                    String user_current_gender = documentSnapshot.getString("user_gender");
                                                    String user_current_image = documentSnapshot.getString("user_image");
                                                    String user_current_verified = documentSnapshot.getString("user_verified");
                                                    String user_current_premium = documentSnapshot.getString("user_premium");
                                                    String user_current_country = documentSnapshot.getString("user_country");
                                                    String user_current_match = documentSnapshot.getString("show_match");
                                                    // Built from the tapped row's context, which comes
                                                    // from the inflater created with the adapter's
                                                    // context, so ProfileActivity starts from the screen
                                                    // hosting the list.
                                                    Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                                                    // Every extra is a String, possibly null; a reader
                                                    // finds each value only under the exact key used
                                                    // here.
                                                    intent.putExtra("user_current_gender", user_current_gender);
                                                    intent.putExtra("user_current_image", user_current_image);
                                                    intent.putExtra("user_current_verified", user_current_verified);
                                                    intent.putExtra("user_current_premium", user_current_premium);
                                                    intent.putExtra("user_current_country", user_current_country);
                                                    intent.putExtra("user_current_match", user_current_match);
                                                    intent.putExtra("user_current_latitude", user_current_latitude);
                                                    intent.putExtra("user_current_longitude", user_current_longitude);
                                                    // The user_profile_* values are the outer snapshot's
                                                    // locals captured when this inner listener was
                                                    // registered; the user_current_* ones come from this
                                                    // event.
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
                                                    // Settings fields change name here: show_match
                                                    // becomes show_profile_match, share_location becomes
                                                    // share_profile_location, block_genders becomes
                                                    // block_profile_genders, allow_country becomes
                                                    // allow_profile_country, and likewise for the rest.
                                                    intent.putExtra("show_profile_match", show_profile_match);
                                                    intent.putExtra("share_profile_birthage", share_profile_birthage);
                                                    intent.putExtra("share_profile_location", share_profile_location);
                                                    intent.putExtra("block_profile_genders", block_profile_genders);
                                                    intent.putExtra("block_profile_photos", block_profile_photos);
                                                    intent.putExtra("allow_profile_verified", allow_profile_verified);
                                                    intent.putExtra("allow_profile_premium", allow_profile_premium);
                                                    intent.putExtra("allow_profile_country", allow_profile_country);
                                                    // Coordinates are passed exactly as the strings read
                                                    // above; nothing here parses or checks them.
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
                                                    // Both registrations are removed only after the
                                                    // activity has started. Removing them here stops
                                                    // later changes to the document from starting
                                                    // ProfileActivity again or nesting another inner
                                                    // listener. An event with a null snapshot removes
                                                    // both listeners as well.
                                                    view.getContext().startActivity(intent);
                                                    listenerRegistrationProfile.remove();
                                                    listenerRegistrationCurrent.remove();
                                                } else {
                                                    listenerRegistrationProfile.remove();
                                                    listenerRegistrationCurrent.remove();
                                                }

                                            }
                                        });

                            } else {
                                listenerRegistrationProfile.remove();
                            }
                        }
                    });

        } catch (Exception e) {
            // Only exceptions thrown while registering the outer listener reach this catch; those
            // raised inside either onEvent callback are not caught here.
            Log.e(TAG, "userProfile: " + e.toString());
        }
    }

    /**
     * A public inner (non-static) class, so each holder keeps a reference to its adapter; its
     * views are looked up once here instead of on every bind.
     */
    public class ViewHoder extends RecyclerView.ViewHolder {
        private TextView tvCompleteName;
        private CircleImageView ivUserProfile;
        /**
         * In this adapter this view shows the favourite's country.
         */
        private TextView tvLastMessage;
        RelativeTimeTextView realtime;

        public ViewHoder(@NonNull View itemView) {
            super(itemView);
            // These ids come from item_chat_list; an id the layout lacks would leave its field
            // null, and the first setText on it during a bind would throw and be logged by that
            // bind's catch.
            tvCompleteName = itemView.findViewById(R.id.tvUserNameChatList);
            ivUserProfile = itemView.findViewById(R.id.ivUserChat);
            tvLastMessage = itemView.findViewById(R.id.tvLastMessage);
            realtime = itemView.findViewById(R.id.realtime);
        }
    }
}
