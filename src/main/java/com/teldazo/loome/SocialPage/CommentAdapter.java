/*
 * Renders each CommentModel as a row with name, time, text and avatar, and shows a delete icon
 * only on the signed-in user's own comments. onCreateViewHolder loads the current user, the auth
 * user, the database helper and Firestore into fields that later binding and click handlers read.
 * Binding therefore depends on a holder having been created first. Deleting goes through a
 * confirmation dialog and FirebaseDatabaseHelper. An avatar tap chains two Firestore snapshot
 * listeners before it builds the ProfileActivity intent. addAll appends a batch with a ranged
 * insert notification, and getLastItemId reads the last entry's id.
 */
package com.teldazo.loome.SocialPage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.CommentModel;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Binds the comments of one post to item_comment rows. It holds the activity's list by reference,
 * and deleting a comment removes it from that shared list. Tapping an avatar reads the
 * commenter's document in the Firestore "users" collection and opens ProfileActivity with that
 * document's fields as string extras.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.viewHolder> {
    /**
     * The constructor replaces this with the caller's list, so rows and deletions work on the
     * activity's list object itself.
     */
    ArrayList<CommentModel> messageModelArrayList = new ArrayList<>();
    Context context;
    private PreferencesManager prefs;
    FirebaseDatabaseHelper firebaseDatabaseHelper;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to decide whether the delete icon
     * shows. RecyclerView creates a holder before binding it, so this is set before the first
     * bind.
     */
    private UserModel currentUser;
    /**
     * The auth user captured when a holder is created; its uid selects the viewer's users document
     * in userProfile.
     */
    FirebaseUser firebaseUser;
    public static final String TAG = "TAG";
    /**
     * Registration on the commenter's document, kept so a later tap or the inner callback can
     * remove it.
     */
    ListenerRegistration listenerRegistrationProfile;
    /**
     * Registration on the signed-in user's document; replaced each time the outer listener fires.
     */
    ListenerRegistration listenerRegistrationCurrent;
    FirebaseFirestore firebaseFirestore;

    /**
     * Id of the post whose comments are listed; passed to deleteCommentByPostId together with the
     * comment to delete.
     */
    String post_id;


    /**
     * Stores only the three arguments; the other fields stay null until onCreateViewHolder runs.
     */
    public CommentAdapter(String post_id, ArrayList<CommentModel> messageModelArrayList, Context context) {
        this.messageModelArrayList = messageModelArrayList;
        this.context = context;
        this.post_id = post_id;

    }

    // Appends the given comments after the existing ones
    public void addAll(ArrayList<CommentModel> newlist) {

        // store the position where the data should start
        int DATASET_START_POS = messageModelArrayList.size();

        // add new data
        messageModelArrayList.addAll(newlist);

        // notify from which position data should start and how length is the data
        notifyItemRangeInserted(DATASET_START_POS, newlist.size());
    }

    // Returns the id of the last comment in the list
    public String getLastItemId() {
        // Needs a non-empty list: with size 0 it asks for index -1, which ArrayList rejects with
        // an IndexOutOfBoundsException. With three comments it returns the id at index 2.
        return messageModelArrayList.get(messageModelArrayList.size() -1).getId();
    }



    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The helpers are rebuilt on every holder creation and overwrite the shared fields. Each
        // later bind and tap uses whatever the most recent creation stored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        prefs = new PreferencesManager(context);
        currentUser = CommonUtilities.getInstance().getUser(context);
        firebaseDatabaseHelper = new FirebaseDatabaseHelper(context);
        // Read at holder creation, so a sign-in change afterwards is seen only when another holder
        // is created.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // Both click listeners below capture this model, so a tap acts on the comment the row
        // showed when it was last bound.
        CommentModel commentModel = messageModelArrayList.get(position);
        holder.tvSenderName.setText(commentModel.getCommenter_name());
        holder.tvDate.setText(commentModel.getTime());
        holder.tvMessage.setText(commentModel.getComment());

        // Equality is called on the signed-in id, so a comment with a null commenter id simply
        // hides the icon.
        if (currentUser.getUserId().equals(commentModel.getCommenter_id())){
            holder.ivDeleteComment.setVisibility(View.VISIBLE);
        }else{
            // Both branches set visibility because holders are recycled. Without this, a row
            // reused from one of the user's own comments would keep showing the icon.
            holder.ivDeleteComment.setVisibility(View.GONE);
        }

        // Loads the image string stored in the comment when it was sent, so a later picture change
        // by the commenter does not reach older comments.
        Glide.with(context).load(commentModel.getCommenter_image()).into(holder.ivUserCommenter);

        // A fresh listener replaces the previous one on every bind, which keeps the tap tied to
        // the currently bound comment.
        holder.ivUserCommenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The check uses the signed-in user's id, not the commenter's; userProfile runs
                // only from the userExists callback.
                CommonUtilities.getInstance().userExists(
                        currentUser.getUserId(),
                        new CommonUtilities.UserExistsChecker() {
                            @Override
                            public void userExists() {
                                userProfile(commentModel, v);

                            }
                        }
                );
            }
        });

        // The icon opens a confirmation dialog. Nothing is deleted until Confirm is pressed, and
        // Cancel only closes the dialog.
        holder.ivDeleteComment.setOnClickListener(view -> new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText("Are You Sure...!")
                .setContentText("You Want To Delete")
                .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is dismissed before the delete is attempted, so it closes
                        // even if the helper throws.
                        sweetAlertDialog.dismissWithAnimation();
                        try {
                            // The order is: request the delete, then remove this comment from the
                            // shared list and redraw. If the helper throws, the removal is skipped,
                            // the list stays as it was, and the error is only logged.
                            firebaseDatabaseHelper.deleteCommentByPostId(post_id, commentModel);
                            // remove(Object) drops the first entry equal to commentModel. Because
                            // that object was taken from this list at bind time, the tapped
                            // comment is found even if rows have shifted since.
                            messageModelArrayList.remove(commentModel);
                            // Rebinds every row, so the rows after the removed one move up a
                            // place. The activity's arrayList has lost the entry as well, since it
                            // is the same object.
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
                }).show());
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it reflects removals made here and refills made by the
        // activity.
        return messageModelArrayList.size();
    }


    /**
     * Listens to the commenter's users document, then registers a second listener on the signed-in
     * user's document from inside the first callback. ProfileActivity starts only when the second
     * listener delivers a snapshot, and both listeners are removed after that or when that read
     * fails. The listeners of an earlier tap are removed before new ones are stored. The try
     * covers only registering the first listener, not the callbacks.
     */
    private void userProfile(final CommentModel comment, final View view) {
        try {
            // The document path is the users collection plus the commenter id stored in the
            // comment.
            DocumentReference docRef = firebaseFirestore.collection("users").document(comment.getCommenter_id());
            if (listenerRegistrationProfile != null) {
                listenerRegistrationProfile.remove();
            }
            // A snapshot listener fires once with the current data and again after every change
            // until removed. This callback can therefore run several times before the inner
            // listener delivers, and each run registers the inner listener again.
            listenerRegistrationProfile = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    // A failed read arrives as a null snapshot with a non-null exception; that
                    // case is skipped and the listener stays registered. A document that does not
                    // exist still arrives as a non-null snapshot whose getString calls all return
                    // null, so the profile opens with null extras.
                    if (documentSnapshot != null) {
                        // getString returns null for an absent field and throws if the field holds
                        // a non-string value such as a number. That exception is raised inside
                        // this callback.
                        String user_profile_uid      = documentSnapshot.getString("user_uid");
                        String user_profile_name     = documentSnapshot.getString("user_name");
                        String user_profile_gender   = documentSnapshot.getString("user_gender");
                        String user_profile_birthday = documentSnapshot.getString("user_birthday");
                        String user_profile_birthage = documentSnapshot.getString("user_birthage");
                        String user_profile_thumb    = documentSnapshot.getString("user_thumb");
                        String user_profile_image    = documentSnapshot.getString("user_image");
                        // user_cover is read here and again as user_profile_cover_zero below, so
                        // both extras carry the same value.
                        String user_profile_cover    = documentSnapshot.getString("user_cover");
                        String user_profile_status   = documentSnapshot.getString("user_status");
                        String user_profile_city     = documentSnapshot.getString("user_city");
                        String user_profile_state    = documentSnapshot.getString("user_state");
                        String user_profile_country  = documentSnapshot.getString("user_country");
                        String user_profile_about    = documentSnapshot.getString("user_about");
                        String user_profile_looking  = documentSnapshot.getString("user_looking");
                        String user_profile_seeking  = documentSnapshot.getString("user_seeking");
                        String user_profile_marital  = documentSnapshot.getString("user_marital");
                        String user_profile_sexual   = documentSnapshot.getString("user_sexual");
                        String user_profile_height   = documentSnapshot.getString("user_height");
                        String user_profile_weight   = documentSnapshot.getString("user_weight");
                        String user_profile_appearance = documentSnapshot.getString("user_appearance");
                        String user_profile_feature  = documentSnapshot.getString("user_feature");
                        String user_profile_ethnicity= documentSnapshot.getString("user_ethnicity");
                        String user_profile_bodytype = documentSnapshot.getString("user_bodytype");
                        String user_profile_bodyart  = documentSnapshot.getString("user_bodyart");
                        String user_profile_eyecolor = documentSnapshot.getString("user_eyecolor");
                        String user_profile_eyewear  = documentSnapshot.getString("user_eyewear");
                        String user_profile_haircolor= documentSnapshot.getString("user_haircolor");
                        String user_profile_starsign = documentSnapshot.getString("user_starsign");
                        String user_profile_jobtitle = documentSnapshot.getString("user_jobtitle");
                        String user_profile_company  = documentSnapshot.getString("user_company");
                        String user_profile_income   = documentSnapshot.getString("user_income");
                        String user_profile_education= documentSnapshot.getString("user_education");
                        String user_profile_language = documentSnapshot.getString("user_language");
                        String user_profile_religion = documentSnapshot.getString("user_religion");
                        String user_profile_drinking = documentSnapshot.getString("user_drinking");
                        String user_profile_smoking  = documentSnapshot.getString("user_smoking");
                        String user_profile_living   = documentSnapshot.getString("user_living");
                        String user_profile_relocation = documentSnapshot.getString("user_relocation");
                        String user_profile_interests  = documentSnapshot.getString("user_interests");
                        String user_profile_activities = documentSnapshot.getString("user_activities");
                        String user_profile_movies     = documentSnapshot.getString("user_movies");
                        String user_profile_musics     = documentSnapshot.getString("user_musics");
                        String user_profile_tvshows    = documentSnapshot.getString("user_tvshows");
                        String user_profile_sports     = documentSnapshot.getString("user_sports");
                        String user_profile_books      = documentSnapshot.getString("user_books");
                        String show_profile_match      = documentSnapshot.getString("show_match");
                        String share_profile_location  = documentSnapshot.getString("share_location");
                        String share_profile_birthage  = documentSnapshot.getString("share_birthage");
                        String block_profile_genders   = documentSnapshot.getString("block_genders");
                        String block_profile_photos    = documentSnapshot.getString("block_photos");
                        String allow_profile_verified = documentSnapshot.getString("allow_verified");
                        String allow_profile_premium  = documentSnapshot.getString("allow_premium");
                        String allow_profile_country  = documentSnapshot.getString("allow_country");
                        // Coordinates are read with getString, so they have to be stored as
                        // strings in the document.
                        String user_profile_latitude  = documentSnapshot.getString("user_latitude");
                        String user_profile_longitude = documentSnapshot.getString("user_longitude");
                        // The nine cover slots map the fields user_cover and user_cover1 through
                        // user_cover8 to the extras cover_zero through cover_eight.
                        String user_profile_cover_zero  = documentSnapshot.getString("user_cover");
                        String user_profile_cover_one   = documentSnapshot.getString("user_cover1");
                        String user_profile_cover_two   = documentSnapshot.getString("user_cover2");
                        String user_profile_cover_three = documentSnapshot.getString("user_cover3");
                        String user_profile_cover_four  = documentSnapshot.getString("user_cover4");
                        String user_profile_cover_five  = documentSnapshot.getString("user_cover5");
                        String user_profile_cover_six   = documentSnapshot.getString("user_cover6");
                        String user_profile_cover_seven = documentSnapshot.getString("user_cover7");
                        String user_profile_cover_eight = documentSnapshot.getString("user_cover8");

                        // The user_current_* values below come from the signed-in user's document.
                        DocumentReference documentReference = firebaseFirestore.collection("users").document(firebaseUser.getUid());
                        // Removing the earlier registration keeps one viewer listener when the
                        // outer callback fires again or a new tap arrives.
                        if (listenerRegistrationCurrent != null) {
                            listenerRegistrationCurrent.remove();
                        }
                        // The commenter values above are captured by this inner callback, so the
                        // intent carries the data from the outer snapshot that registered it.
                        listenerRegistrationCurrent = documentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                                if (documentSnapshot != null) {
                                    String user_current_latitude    = documentSnapshot.getString("user_latitude");
                                    String user_current_longitude   = documentSnapshot.getString("user_longitude");
                                    String user_current_gender      = documentSnapshot.getString("user_gender");
                                    String user_current_image       = documentSnapshot.getString("user_image");
                                    // The verified and premium flags are read as strings, like the
                                    // other viewer fields.
                                    String user_current_verified    = documentSnapshot.getString("user_verified");
                                    String user_current_premium     = documentSnapshot.getString("user_premium");
                                    String user_current_country     = documentSnapshot.getString("user_country");
                                    String user_current_match       = documentSnapshot.getString("show_match");

                                    // The tapped avatar's context starts the activity, not the
                                    // adapter's stored context.
                                    Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                                    // The user_current_* extras describe the signed-in viewer; the
                                    // extras from here down describe the commenter.
                                    intent.putExtra("user_current_gender"    , user_current_gender);
                                    intent.putExtra("user_current_image"     , user_current_image);
                                    intent.putExtra("user_current_verified"  , user_current_verified);
                                    intent.putExtra("user_current_premium"   , user_current_premium);
                                    intent.putExtra("user_current_country"   , user_current_country);
                                    intent.putExtra("user_current_match"     , user_current_match);
                                    intent.putExtra("user_current_latitude"  , user_current_latitude);
                                    intent.putExtra("user_current_longitude" , user_current_longitude);

                                    // Each value is sent under a fixed key string, and
                                    // ProfileActivity has to look it up by that same string.
                                    intent.putExtra("user_profile_uid"       , user_profile_uid);
                                    intent.putExtra("user_profile_name"      , user_profile_name);
                                    intent.putExtra("user_profile_gender"    , user_profile_gender);
                                    intent.putExtra("user_profile_birthday"  , user_profile_birthday);
                                    intent.putExtra("user_profile_birthage"  , user_profile_birthage);
                                    intent.putExtra("user_profile_thumb"     , user_profile_thumb);
                                    intent.putExtra("user_profile_image"     , user_profile_image);
                                    intent.putExtra("user_profile_cover"     , user_profile_cover);
                                    intent.putExtra("user_profile_status"    , user_profile_status);
                                    intent.putExtra("user_profile_city"      , user_profile_city);
                                    intent.putExtra("user_profile_state"     , user_profile_state);
                                    intent.putExtra("user_profile_country"   , user_profile_country);
                                    intent.putExtra("user_profile_about"     , user_profile_about);
                                    intent.putExtra("user_profile_looking"   , user_profile_looking);
                                    intent.putExtra("user_profile_seeking"   , user_profile_seeking);
                                    intent.putExtra("user_profile_marital"   , user_profile_marital);
                                    intent.putExtra("user_profile_sexual"    , user_profile_sexual);
                                    intent.putExtra("user_profile_height"    , user_profile_height);
                                    intent.putExtra("user_profile_weight"    , user_profile_weight);
                                    intent.putExtra("user_profile_appearance", user_profile_appearance);
                                    intent.putExtra("user_profile_feature"   , user_profile_feature);
                                    intent.putExtra("user_profile_ethnicity" , user_profile_ethnicity);
                                    intent.putExtra("user_profile_bodytype"  , user_profile_bodytype);
                                    intent.putExtra("user_profile_bodyart"   , user_profile_bodyart);
                                    intent.putExtra("user_profile_eyecolor"  , user_profile_eyecolor);
                                    intent.putExtra("user_profile_eyewear"   , user_profile_eyewear);
                                    intent.putExtra("user_profile_haircolor" , user_profile_haircolor);
                                    intent.putExtra("user_profile_starsign"  , user_profile_starsign);
                                    intent.putExtra("user_profile_jobtitle"  , user_profile_jobtitle);
                                    intent.putExtra("user_profile_company"   , user_profile_company);
                                    intent.putExtra("user_profile_income"    , user_profile_income);
                                    intent.putExtra("user_profile_education" , user_profile_education);
                                    intent.putExtra("user_profile_language"  , user_profile_language);
                                    intent.putExtra("user_profile_religion"  , user_profile_religion);
                                    intent.putExtra("user_profile_drinking"  , user_profile_drinking);
                                    intent.putExtra("user_profile_smoking"   , user_profile_smoking);
                                    intent.putExtra("user_profile_living"    , user_profile_living);
                                    intent.putExtra("user_profile_relocation", user_profile_relocation);
                                    intent.putExtra("user_profile_interests" , user_profile_interests);
                                    intent.putExtra("user_profile_activities", user_profile_activities);
                                    intent.putExtra("user_profile_movies"    , user_profile_movies);
                                    intent.putExtra("user_profile_musics"    , user_profile_musics);
                                    intent.putExtra("user_profile_tvshows"   , user_profile_tvshows);
                                    intent.putExtra("user_profile_sports"    , user_profile_sports);
                                    intent.putExtra("user_profile_books"     , user_profile_books);
                                    // Several keys differ from the document field names. For
                                    // example, show_match is sent as show_profile_match,
                                    // block_genders as block_profile_genders, and allow_premium as
                                    // allow_profile_premium.
                                    intent.putExtra("show_profile_match"     , show_profile_match);
                                    intent.putExtra("share_profile_location" , share_profile_location);
                                    intent.putExtra("share_profile_birthage" , share_profile_birthage);
                                    intent.putExtra("block_profile_genders"  , block_profile_genders);
                                    intent.putExtra("block_profile_photos"   , block_profile_photos);
                                    intent.putExtra("allow_profile_verified" , allow_profile_verified);
                                    intent.putExtra("allow_profile_premium"  , allow_profile_premium);
                                    intent.putExtra("allow_profile_country"  , allow_profile_country);
                                    intent.putExtra("user_profile_latitude"  , user_profile_latitude);
                                    intent.putExtra("user_profile_longitude" , user_profile_longitude);

                                    intent.putExtra("user_profile_cover_zero"   , user_profile_cover_zero);
                                    intent.putExtra("user_profile_cover_one"    , user_profile_cover_one);
                                    intent.putExtra("user_profile_cover_two"    , user_profile_cover_two);
                                    intent.putExtra("user_profile_cover_three"  , user_profile_cover_three);
                                    intent.putExtra("user_profile_cover_four"   , user_profile_cover_four);
                                    intent.putExtra("user_profile_cover_five"   , user_profile_cover_five);
                                    intent.putExtra("user_profile_cover_six"    , user_profile_cover_six);
                                    intent.putExtra("user_profile_cover_seven"  , user_profile_cover_seven);
                                    intent.putExtra("user_profile_cover_eight"  , user_profile_cover_eight);

                                    view.getContext().startActivity(intent);

                                    // Both listeners are removed once the intent is sent. Left
                                    // active, each later change to either document would start
                                    // another ProfileActivity.
                                    listenerRegistrationProfile.remove();
                                    listenerRegistrationCurrent.remove();
                                } else {
                                    // A failed viewer read also removes the outer listener, so
                                    // that tap ends without opening a profile.
                                    listenerRegistrationProfile.remove();
                                    listenerRegistrationCurrent.remove();
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG, "userProfile: "+e.toString() );
        }

    }

    /**
     * Looks up the five views of item_comment once per holder, so each bind only sets their values
     * and listeners.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivUserCommenter;
        private TextView tvMessage, tvDate, tvSenderName;
        private ImageView ivDeleteComment;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserCommenter = itemView.findViewById(R.id.ivUserCommenter);
            ivDeleteComment   = itemView.findViewById(R.id.ivDeleteComment);
            tvMessage    = itemView.findViewById(R.id.tvMessage);
            tvDate       = itemView.findViewById(R.id.tvDate);
            tvSenderName = itemView.findViewById(R.id.tvSenderName);

        }
    }
}
