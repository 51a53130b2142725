/*
 * Binds one user record to a row of an admin user list and gives that row a bottom sheet of
 * moderation actions. setItem fills the row from a UsersClass and installs a click handler. Each
 * tap builds a new sheet, reads the user's document from the Firestore users collection once to
 * show name, email, uid and premium value, and wires the sheet's actions. Three actions write
 * straight to that document after an AlertDialog confirm: setting user_blocked, resetting the
 * picture fields to placeholder values, or replacing user_name with a RandomName result. The
 * profile action passes through CommonUtilities.userExists into userProfile, which chains two
 * snapshot listeners and starts ProfileActivity with fields of both the row user and the signed-in
 * account as extras. The two ListenerRegistration fields and currentUser hold the state that
 * outlives a single tap.
 */
package com.teldazo.loome.Admin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.teldazo.loome.Users.UsersClass;
import com.teldazo.loome.util.CommonUtilities;

import java.util.HashMap;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * One holder serves one list row and is reused as the list scrolls, so the views hold whichever
 * user was bound last. The click handler captures the user passed to setItem, so it always acts on
 * that bind's user.
 */
public class AdminUsersHolder extends RecyclerView.ViewHolder{

    /**
     * Both clients are taken once, when the holder is built. firebaseUser is the account signed in
     * at that moment and is never reassigned; userProfile reads its uid to open that account's own
     * document.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * View references are looked up once in the constructor and rewritten by each setItem call.
     */
    RelativeLayout relativeLayoutAdminUsers;
    TextView textViewAdminUsersName;
    TextView textViewAdminUsersBirthage;
    TextView textViewAdminUsersGender;
    RoundedImageView imageViewAdminUsersImage;
    RelativeTimeTextView textViewAdminUsersJoined;

    /**
     * These are kept on the holder rather than inside the click handler so that a later tap on the
     * same row can remove a listener an earlier tap left running. Current watches the signed-in
     * account's document and Profile watches the row user's document.
     */
    ListenerRegistration listenerRegistrationCurrent;
    ListenerRegistration listenerRegistrationProfile;

    /**
     * The uid of the signed-in account is filled by userProfile just before it serves as a
     * document id. Because firebaseUser is fixed at construction, the field stays null for the
     * holder's whole life if no one was signed in then.
     */
    String currentUser;


    /**
     * Each child view is found once here, so setItem can rebind without searching the layout
     * again. If an id is missing from the row layout, its field is null.
     */
    public AdminUsersHolder(@NonNull View itemView) {
        super(itemView);

        relativeLayoutAdminUsers = itemView.findViewById(R.id.relativeLayoutAdminUsers);
        textViewAdminUsersName = itemView.findViewById(R.id.textViewAdminUsersName);
        textViewAdminUsersBirthage = itemView.findViewById(R.id.textViewAdminUsersBirthage);
        textViewAdminUsersGender = itemView.findViewById(R.id.textViewAdminUsersGender);
        imageViewAdminUsersImage = itemView.findViewById(R.id.imageViewAdminUsersImage);
        textViewAdminUsersJoined = itemView.findViewById(R.id.textViewAdminUsersJoined);
    }

    /**
     * online picks which timestamp the relative-time view counts from: last online or join date. A
     * null user returns before any view is touched, so a recycled row keeps the previous user's
     * values.
     */
    public void setItem(final UsersClass user, boolean online) {
        if (user == null) {
            return;
        }

        // The display name passes through CommonUtilities with the view's context, not straight
        // from the user.
        textViewAdminUsersName.setText(CommonUtilities.getInstance().getName(user.getUser_name(), textViewAdminUsersName.getContext()));
        // The birth-age string is shown exactly as stored, with no formatting or calculation.
        textViewAdminUsersBirthage.setText(user.getUser_birthage());

        // The comparison is exact and case-sensitive. Only the string "Male" gives "M"; every
        // other value, including "male", gives "F".
        if (user.getUser_gender().equals("Male")) {
            textViewAdminUsersGender.setText("M");
        } else {
            textViewAdminUsersGender.setText("F");
        }


        // The literal "image" is the placeholder for a user without a photo. The delete-image
        // action below writes this same value into user_image, so after that action and a refresh
        // the row shows the bundled profile_image drawable. Any other value goes to Picasso, which
        // loads it asynchronously into the view.
        if (user.getUser_image().equals("image")) {
            imageViewAdminUsersImage.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.get().load(user.getUser_image()).into(imageViewAdminUsersImage);
        }

        // When online is true, the view counts from the last-online time; when false, it counts
        // from the join time. The view displays the time elapsed between that reference and now,
        // taking the reference from the value's getTime().
        if (online) {
            textViewAdminUsersJoined.setReferenceTime(user.getUser_online().getTime());
        }else {
            textViewAdminUsersJoined.setReferenceTime(user.getUser_joined().getTime());
        }

        // The listener is replaced on every bind, so a tap always targets the user bound last.
        // Each tap creates a fresh BottomSheetDialog, and nothing from an earlier sheet is reused.
        relativeLayoutAdminUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet is shown before its views are looked up. The lookups still succeed
                // because setContentView has already inflated the admin_option_users layout into
                // the dialog.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(itemView.getContext());
                bottomSheetDialog.setContentView(R.layout.admin_option_users);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.show();

                // These views are final because the asynchronous Firestore callbacks below write
                // into them after onClick has already returned.
                final TextView dialogShopWhoPostedName = bottomSheetDialog.findViewById(R.id.dialogShopWhoPostedName);
                final TextView dialogShopWhoPostedEmail = bottomSheetDialog.findViewById(R.id.dialogShopWhoPostedEmail);

                LinearLayout linearDialogWhoPosted = bottomSheetDialog.findViewById(R.id.linearDialogWhoPosted);
                LinearLayout linearDialogDeleteContent = bottomSheetDialog.findViewById(R.id.linearDialogDeleteContent);
                LinearLayout linearDialogDeleteImage = bottomSheetDialog.findViewById(R.id.linearDialogDeleteImage);
                LinearLayout linearDialogDeleteName = bottomSheetDialog.findViewById(R.id.linearDialogDeleteName);

                LinearLayout linearUid = bottomSheetDialog.findViewById(R.id.linearUid);
                final TextView tvUid = bottomSheetDialog.findViewById(R.id.tv_uid);;
                final TextView tvPremium = bottomSheetDialog.findViewById(R.id.tv_premium);

                // This is a one-time read of the row user's document, separate from the UsersClass
                // already bound, so the sheet shows the currently stored values rather than the
                // list's copy. The result arrives later; until then the sheet shows the text its
                // layout defines.
                firebaseFirestore.collection("users").document(user.getUser_uid())
                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // exists() is false when the uid has no document. In that case the name
                        // and email views get the removed-or-deleted string, while tvUid and
                        // tvPremium keep their layout text.
                        if (documentSnapshot.exists()) {

                            String user_name = documentSnapshot.getString("user_name");
                            String user_email = documentSnapshot.getString("user_email");
                            // tvUid is filled from the document's own user_uid field, not from
                            // user.getUser_uid(). The copy action below copies whatever this view
                            // holds.
                            String user_uid = documentSnapshot.getString("user_uid");
                            String user_premium = documentSnapshot.getString("user_premium");

                            dialogShopWhoPostedName.setText(user_name);
                            dialogShopWhoPostedEmail.setText(user_email);
                            tvUid.setText(user_uid);
                            tvPremium.setText(user_premium);
                        }
                        else {
                            dialogShopWhoPostedName.setText(itemView.getResources().getString(R.string.user_remoed_or_deleted));
                            dialogShopWhoPostedEmail.setText(itemView.getResources().getString(R.string.user_remoed_or_deleted));
                            dialogShopWhoPostedEmail.setText(itemView.getResources().getString(R.string.user_remoed_or_deleted));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed read puts the error string in the name and email views and
                        // shows a short toast. The action rows still work because they take the
                        // uid from the bound user, not from this read.
                        dialogShopWhoPostedName.setText(itemView.getResources().getString(R.string.error));
                        dialogShopWhoPostedEmail.setText(itemView.getResources().getString(R.string.error));
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });

                // The full profile opens only through CommonUtilities.userExists. The callback
                // passed here calls userProfile with the row user's uid, so nothing opens unless
                // that helper invokes it.
                linearDialogWhoPosted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.getInstance().userExists(user.getUser_uid(), new CommonUtilities.UserExistsChecker() {
                            @Override
                            public void userExists() {
                                userProfile(user.getUser_uid());

                            }
                        });
                    }
                });

                // This row blocks the user: after the confirm button it sets user_blocked to the
                // string "yes" on the user's document. update() fails when the document does not
                // exist, and that failure surfaces through the toast below.
                linearDialogDeleteContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(itemView.getContext())
                                .setTitle(itemView.getResources().getString(R.string.block_user_admin))
                                .setMessage(itemView.getResources().getString(R.string.this_will_permanently_block_user))
                                .setPositiveButton(itemView.getResources().getString(R.string.block_admin), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // update() with a map changes only the listed keys; every
                                        // other field of the user document keeps its value.
                                        final HashMap<String, Object> userMap = new HashMap<>();
                                        userMap.put("user_blocked", "yes");

                                        firebaseFirestore.collection("users").document(user.getUser_uid())
                                                .update(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The row itself is not changed. The list still
                                                // shows what it loaded before the write, which is
                                                // why the toast asks for a refresh.
                                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.user_blocked_successfully_refresh), Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // The exception's own message becomes the toast
                                                // text.
                                                Toast.makeText(itemView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });

                // This resets all three picture fields at once to their placeholder strings
                // "thumb", "image" and "cover". As a result, setItem's "image" check shows the
                // bundled drawable for this user once the list reloads. Only the document fields
                // change here; the files the old values pointed at are not touched.
                linearDialogDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(itemView.getContext())
                                .setTitle(itemView.getResources().getString(R.string.delete_user_image))
                                .setMessage(itemView.getResources().getString(R.string.this_will_permanently_delete_image))
                                .setPositiveButton(itemView.getResources().getString(R.string.delete_admin), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        final HashMap<String, Object> userMap = new HashMap<>();
                                        userMap.put("user_thumb", "thumb");
                                        userMap.put("user_image", "image");
                                        userMap.put("user_cover", "cover");

                                        firebaseFirestore.collection("users").document(user.getUser_uid())
                                                .update(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.user_image_successfully_refresh), Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(itemView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });

                // This replaces user_name with an eight-letter RandomName() result. The name is
                // drawn only when the confirm button is pressed, so each confirmation writes a
                // different name, and cancelling draws none.
                linearDialogDeleteName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(itemView.getContext())
                                .setTitle(itemView.getResources().getString(R.string.delete_user_name))
                                .setMessage(itemView.getResources().getString(R.string.this_will_permanently_delete_name))
                                .setPositiveButton(itemView.getResources().getString(R.string.delete_admin), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        final HashMap<String, Object> userMap = new HashMap<>();
                                        userMap.put("user_name", RandomName());

                                        firebaseFirestore.collection("users").document(user.getUser_uid())
                                                .update(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.user_image_successfully_refresh), Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(itemView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });

                // This copies the uid shown in the sheet, trimmed, to the system clipboard as
                // plain text labelled "Copied Text". Because tvUid is filled by the asynchronous
                // read above, a tap before that read finishes, or after it fails, copies the
                // layout's own text instead.
                linearUid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", tvUid.getText().toString().trim());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(itemView.getContext(), "Text Copied", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });
    }

    /**
     * Builds an eight-character string from the 52 ASCII letters. nextFloat() lies in [0, 1), so
     * its product with the length lies in [0, 52), and the cast truncates it to an index from 0 to
     * 51. For example, 0.5 gives 26.0, index 26, which is 'a'; 0.99 gives 51.48, index 51, which
     * is 'z'. Letters may repeat, and a new Random is created on every call.
     */
    protected String RandomName() {
        StringBuilder str = new StringBuilder();
        String name = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        Random rand = new Random();

        // Each pass appends exactly one character, so the loop runs eight times.
        while (str.length() < 8) {
            int index = (int) (rand.nextFloat() * name.length());
            str.append(name.charAt(index));
        }

        return str.toString();
    }

    /**
     * Chains two snapshot listeners. The first watches the row user's document, and each event
     * reporting an existing document starts a second listener on the signed-in account's document.
     * That second listener builds the Intent and starts ProfileActivity. Both registrations live
     * in fields so that either can be removed later, including from a later tap.
     */
    private void userProfile(String user_uid) {

        // currentUser is assigned only when someone is signed in; the second listener below uses
        // it as the document id.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        // The document id comes from the row's user, not from the admin. The snapshot may be null
        // when an error is delivered, and then nothing happens. A registration left by an earlier
        // tap is removed first.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        listenerRegistrationProfile =  firebaseFirestore.collection("users").document(user_uid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {

                if (documentSnapshot != null)
                {
                    if (documentSnapshot.exists())
                    {

                        // Every value is read with getString, so a field absent from the document
                        // comes back as null and is passed on as a null extra.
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
                        // The settings fields are read from the row user and sent under keys with
                        // "profile" inserted. For example, show_match becomes show_profile_match
                        // and allow_country becomes allow_profile_country.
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

                        // user_cover is read twice: once above as user_profile_cover, and again
                        // here as the first of nine cover slots. These slots, user_cover and
                        // user_cover1 through user_cover8, are sent under the extras ending _zero
                        // through _eight.
                        final String user_profile_cover_zero = documentSnapshot.getString("user_cover");
                        final String user_profile_cover_one = documentSnapshot.getString("user_cover1");
                        final String user_profile_cover_two = documentSnapshot.getString("user_cover2");
                        final String user_profile_cover_three = documentSnapshot.getString("user_cover3");
                        final String user_profile_cover_four = documentSnapshot.getString("user_cover4");
                        final String user_profile_cover_five = documentSnapshot.getString("user_cover5");
                        final String user_profile_cover_six = documentSnapshot.getString("user_cover6");
                        final String user_profile_cover_seven = documentSnapshot.getString("user_cover7");
                        final String user_profile_cover_eight = documentSnapshot.getString("user_cover8");

                        // Each new event on the profile document removes the account listener that
                        // the previous event started before adding another, so at most one account
                        // listener is live at a time.
                        if (listenerRegistrationCurrent != null) {
                            listenerRegistrationCurrent.remove();
                        }
                        // A snapshot listener can fire repeatedly. Here the first non-null event
                        // for the account document launches the activity, because both
                        // registrations are removed right after startActivity.
                        listenerRegistrationCurrent =  firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {

                                // Unlike the outer listener, this branch does not check exists().
                                // If the account document is missing, the activity still starts,
                                // with null values for every user_current extra.
                                if (documentSnapshot != null)
                                {
                                    String user_current_latitude = documentSnapshot.getString("user_latitude");
                                    String user_current_longitude = documentSnapshot.getString("user_longitude");
                                    String user_current_gender = documentSnapshot.getString("user_gender");
                                    String user_current_image = documentSnapshot.getString("user_image");
                                    String user_current_verified = documentSnapshot.getString("user_verified");
                                    String user_current_premium = documentSnapshot.getString("user_premium");
                                    String user_current_country = documentSnapshot.getString("user_country");
                                    String user_current_match = documentSnapshot.getString("show_match");

                                    // The extras fall into two groups: the user_current keys
                                    // describe the signed-in account, and the profile, settings
                                    // and cover keys describe the row user. The receiving activity
                                    // has to use these exact key strings to find the values.
                                    Intent i = new Intent(itemView.getContext(), ProfileActivity.class);
                                    i.putExtra("user_current_gender", user_current_gender);
                                    i.putExtra("user_current_image", user_current_image);
                                    i.putExtra("user_current_verified", user_current_verified);
                                    i.putExtra("user_current_premium", user_current_premium);
                                    i.putExtra("user_current_country", user_current_country);
                                    i.putExtra("user_current_match", user_current_match);
                                    i.putExtra("user_current_latitude", user_current_latitude);
                                    i.putExtra("user_current_longitude", user_current_longitude);

                                    i.putExtra("user_profile_uid", user_profile_uid);
                                    i.putExtra("user_profile_name", user_profile_name);
                                    i.putExtra("user_profile_gender", user_profile_gender);
                                    i.putExtra("user_profile_birthday", user_profile_birthday);
                                    i.putExtra("user_profile_birthage", user_profile_birthage);
                                    i.putExtra("user_profile_thumb", user_profile_thumb);
                                    i.putExtra("user_profile_image", user_profile_image);
                                    i.putExtra("user_profile_cover", user_profile_cover);
                                    i.putExtra("user_profile_status", user_profile_status);
                                    i.putExtra("user_profile_city", user_profile_city);
                                    i.putExtra("user_profile_state", user_profile_state);
                                    i.putExtra("user_profile_country", user_profile_country);
                                    i.putExtra("user_profile_about", user_profile_about);
                                    i.putExtra("user_profile_looking", user_profile_looking);
                                    i.putExtra("user_profile_seeking", user_profile_seeking);
                                    i.putExtra("user_profile_marital", user_profile_marital);
                                    i.putExtra("user_profile_sexual", user_profile_sexual);
                                    i.putExtra("user_profile_height", user_profile_height);
                                    i.putExtra("user_profile_weight", user_profile_weight);
                                    i.putExtra("user_profile_appearance", user_profile_appearance);
                                    i.putExtra("user_profile_feature", user_profile_feature);
                                    i.putExtra("user_profile_ethnicity", user_profile_ethnicity);
                                    i.putExtra("user_profile_bodytype", user_profile_bodytype);
                                    i.putExtra("user_profile_bodyart", user_profile_bodyart);
                                    i.putExtra("user_profile_eyecolor", user_profile_eyecolor);
                                    i.putExtra("user_profile_eyewear", user_profile_eyewear);
                                    i.putExtra("user_profile_haircolor", user_profile_haircolor);
                                    i.putExtra("user_profile_starsign", user_profile_starsign);
                                    i.putExtra("user_profile_jobtitle", user_profile_jobtitle);
                                    i.putExtra("user_profile_company", user_profile_company);
                                    i.putExtra("user_profile_income", user_profile_income);
                                    i.putExtra("user_profile_education", user_profile_education);
                                    i.putExtra("user_profile_language", user_profile_language);
                                    i.putExtra("user_profile_religion", user_profile_religion);
                                    i.putExtra("user_profile_drinking", user_profile_drinking);
                                    i.putExtra("user_profile_smoking", user_profile_smoking);
                                    i.putExtra("user_profile_living", user_profile_living);
                                    i.putExtra("user_profile_relocation", user_profile_relocation);
                                    i.putExtra("user_profile_interests", user_profile_interests);
                                    i.putExtra("user_profile_activities", user_profile_activities);
                                    i.putExtra("user_profile_movies", user_profile_movies);
                                    i.putExtra("user_profile_musics", user_profile_musics);
                                    i.putExtra("user_profile_tvshows", user_profile_tvshows);
                                    i.putExtra("user_profile_sports", user_profile_sports);
                                    i.putExtra("user_profile_books", user_profile_books);
                                    i.putExtra("show_profile_match", show_profile_match);
                                    i.putExtra("share_profile_location", share_profile_location);
                                    i.putExtra("share_profile_birthage", share_profile_birthage);
                                    i.putExtra("block_profile_genders", block_profile_genders);
                                    i.putExtra("block_profile_photos", block_profile_photos);
                                    i.putExtra("allow_profile_verified", allow_profile_verified);
                                    i.putExtra("allow_profile_premium", allow_profile_premium);
                                    i.putExtra("allow_profile_country", allow_profile_country);
                                    i.putExtra("user_profile_latitude", user_profile_latitude);
                                    i.putExtra("user_profile_longitude", user_profile_longitude);

                                    i.putExtra("user_profile_cover_zero", user_profile_cover_zero);
                                    i.putExtra("user_profile_cover_one", user_profile_cover_one);
                                    i.putExtra("user_profile_cover_two", user_profile_cover_two);
                                    i.putExtra("user_profile_cover_three", user_profile_cover_three);
                                    i.putExtra("user_profile_cover_four", user_profile_cover_four);
                                    i.putExtra("user_profile_cover_five", user_profile_cover_five);
                                    i.putExtra("user_profile_cover_six", user_profile_cover_six);
                                    i.putExtra("user_profile_cover_seven", user_profile_cover_seven);
                                    i.putExtra("user_profile_cover_eight", user_profile_cover_eight);

                                    // The extras hold both documents as they were at this moment;
                                    // later changes to either document do not reach the started
                                    // activity through this Intent.
                                    itemView.getContext().startActivity(i);

                                    // Both listeners are removed after the launch, so a later
                                    // change to either document does not start ProfileActivity
                                    // again. Without this, every write to either document would
                                    // open another profile screen.
                                    listenerRegistrationProfile.remove();
                                    listenerRegistrationCurrent.remove();
                                }
                            }
                        });
                    }
                    else{

                        // When the row user's document no longer exists, a toast reports it and
                        // the profile listener is removed. This event starts no account listener,
                        // so there is nothing else to remove on this path.
                        Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.user_profile_is_removed_or_deleted), Toast.LENGTH_SHORT).show();
                        listenerRegistrationProfile.remove();
                    }

                }
            }
        });
    }
}
