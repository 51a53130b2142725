/*
 * Final intro slide that turns the collected answers into an account, a profile document and
 * uploaded photos. ProfileCreate reads the values earlier slides saved in the default shared
 * preferences, plus the password held by the hosting StartIntro activity. It rejects any value
 * still equal to the "no" sentinel, creates a Firebase Auth user, and writes a "users" document
 * keyed by the new UID with many fixed defaults. A strictly sequential chain follows: PhotoUpload
 * decodes the cropped photo, then ThumbUpload, ImageUpload and CoverUpload each scale it, upload a
 * JPEG to Firebase Storage, fetch its download URL and store it in the document. Each step starts
 * the next only on success. Any failure shows a toast, dismisses the progress dialog and ends the
 * chain, while ProfileComplete opens MainActivity and clears all preferences.
 */
package com.teldazo.loome.Register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StartIntroRegister extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy{

    LinearLayout linearLayoutStartIntroRegister;
    Button buttonStartIntroRegister;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    StartIntroEmail startIntroEmail;
    StartIntroPassword startIntroPassword;
    StartIntroName startIntroName;
    StartIntroGender startIntroGender;
    StartIntroBirthday startIntroBirthday;
    StartIntroPhoto startIntroPhoto;

    /**
     * Shown when account creation starts; each failure branch and ProfileComplete dismiss it, and
     * its message is updated as the chain moves on.
     */
    ProgressDialog progressDialog;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private FirebaseFirestore firebaseFirestore;
    private StorageReference storageReference;

    /**
     * Scaled copies made by the three upload steps, kept in fields between their compress and
     * upload.
     */
    Bitmap bitmapThumb;
    Bitmap bitmapImage;
    Bitmap bitmapCover;

    public static final int GALLERY_IMAGE_IMAGE = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_intro_register, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();

        linearLayoutStartIntroRegister = view.findViewById(R.id.linearLayoutStartIntroRegister);
        buttonStartIntroRegister = view.findViewById(R.id.buttonStartIntroRegister);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getResources().getString(R.string.creating_profile));
        progressDialog.setCancelable(false);

        startIntroEmail = new StartIntroEmail();
        startIntroPassword = new StartIntroPassword();
        startIntroName = new StartIntroName();
        startIntroGender = new StartIntroGender();
        startIntroBirthday = new StartIntroBirthday();
        startIntroPhoto = new StartIntroPhoto();

        buttonStartIntroRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileCreate();
            }
        });

        return view;
    }

    private void ProfileCreate() {

        // Missing keys come back as string_no ("no"), so the validation below can spot them; the
        // password comes from the activity field instead and is checked for null.
        string_email = sharedPreferences.getString("string_email", string_no);
        string_password = ((StartIntro) getActivity()).stringPassword;
        string_name = sharedPreferences.getString("string_name", string_no);
        string_gender = sharedPreferences.getString("string_gender", string_no);
        string_birthage = sharedPreferences.getString("string_birthage", string_no);
        string_birthday = sharedPreferences.getString("string_birthday", string_no);
        string_photo = sharedPreferences.getString("string_photo", string_no);

        // Derived before validation: a gender of exactly "Male" gives "Woman", and any other
        // value, including the "no" sentinel, gives "Man".
        if (string_gender.equals("Male")) {
            string_looking = "Woman";
        } else {
            string_looking = "Man";
        }

        // A field counts as missing when its stored value equals "no", even if the user really
        // entered that text. Nothing is sent until every field passes.
        if (string_email.equals(string_no)
                || string_password == null
                || string_name.equals(string_no)
                || string_gender.equals(string_no)
                || string_birthage.equals(string_no)
                || string_birthday.equals(string_no)
                || string_photo.equals(string_no)) {

            Toast.makeText(getContext(), getResources().getString(R.string.please_check_required_fields), Toast.LENGTH_SHORT).show();

        } else {

            // From here on, every exit path must dismiss this dialog, because it cannot be
            // cancelled by the user.
            progressDialog.show();

            firebaseAuth.createUserWithEmailAndPassword(string_email, string_password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {

                        // After a successful createUserWithEmailAndPassword the new user is signed
                        // in, so getCurrentUser returns that account and its UID becomes the
                        // document key and Storage folder.
                        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        currentUser = firebaseUser.getUid();

                        Map<String, Object> user = new HashMap<>();
                        user.put("user_uid", currentUser);
                        user.put("user_email", string_email);
                        user.put("user_name", string_name);
                        user.put("user_gender", string_gender);
                        user.put("user_birthday", string_birthday);
                        user.put("user_birthage", string_birthage);
                        user.put("user_city", string_city);
                        user.put("user_state", string_state);
                        user.put("user_country", string_country);
                        user.put("user_location", string_location);
                        // These three start as the placeholders "thumb", "image" and "cover"; the
                        // upload chain later overwrites them with download URLs.
                        user.put("user_thumb", string_thumb);
                        user.put("user_image", string_image);
                        user.put("user_cover", string_cover);
                        user.put("user_status", string_status);
                        user.put("user_looking", string_looking);
                        user.put("user_about", string_about);
                        user.put("user_latitude", string_latitude);
                        user.put("user_longitude", string_longitude);
                        // Both timestamps are taken on the device when the map is built, so online
                        // and joined begin with nearly equal values.
                        user.put("user_online", Timestamp.now());
                        user.put("user_joined", Timestamp.now());
                        user.put("user_mobile", user_mobile);
                        user.put("show_profile", show_profile);
                        user.put("show_status", show_status);
                        user.put("show_marital", show_marital);
                        user.put("show_sexual", show_sexual);
                        user.put("show_seeking", show_seeking);
                        user.put("show_location", show_location);
                        user.put("share_location", share_location);
                        user.put("share_birthage", share_birthage);
                        user.put("share_visits", share_visits);
                        user.put("user_verified", user_verified);
                        user.put("user_premium", user_premium);
                        user.put("alert_match", alert_match);
                        user.put("alert_chats", alert_chats);
                        user.put("alert_likes", alert_likes);
                        user.put("alert_super", alert_super);
                        user.put("alert_visits", alert_visits);
                        user.put("alert_follows", alert_follows);
                        user.put("user_locked", user_locked);
                        user.put("user_remind", user_remind);
                        user.put("user_facebook", user_facebook);
                        user.put("user_google", user_google);

                        CommonUtilities.getInstance().printMap(user);

                        // set writes the whole document under the UID, replacing any document
                        // already at that key.
                        firebaseFirestore.collection("users")
                                .document(currentUser)
                                .set(user)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            // PhotoUpload only starts asynchronous work, so the
                                            // message changes right away while the uploads run.
                                            PhotoUpload(currentUser);
                                            progressDialog.setMessage(getResources().getString(R.string.setting_details));

                                        } else {

                                            Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();

                                        }
                                    }
                                });
                    } else {

                        Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                }
            });
        }
    }

    /**
     * string_photo is the file URI string StartIntroPhoto saved, so getPath gives the local
     * cropped file. The full decoded bitmap is passed down the whole chain, so each size is scaled
     * from the original rather than from the previous smaller copy.
     */
    private void PhotoUpload(final String currentUser) {

        final Uri uri = Uri.parse(string_photo);
        String FilePath = uri.getPath();
        final File file = new File(FilePath);
        FilePath = file.getPath();

        Bitmap bitmap = BitmapFactory.decodeFile(FilePath);

        ThumbUpload(currentUser, bitmap);

    }

    private void ThumbUpload(final String currentUser, final Bitmap bitmap) {

        // Scales to exactly 100 by 100 whatever the source's aspect ratio, with filtering on.
        // Example: a 600 by 600 crop is shrunk by a factor of 6, then compressed as JPEG at
        // quality 75.
        bitmapThumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        byte[] thumb_byte = outputStream.toByteArray();
        // Storage path is {uid}/images/user/thumb_{uid}.jpg. The name is fixed per user, so
        // uploading again replaces the file.
        final StorageReference storageThumb = storageReference.child(currentUser).child("images").child("user").child("thumb_" + currentUser + ".jpg");
        UploadTask uploadTask = storageThumb.putBytes(thumb_byte);

        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                if (task.isSuccessful()) {
                    // The download URL can only be asked for after the upload has succeeded; a
                    // failure here stops the chain before the document is touched.
                    storageThumb.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                return;
                            }
                            Uri uri_thumb = task.getResult();
                            // Kept in stringThumb, separate from the string_thumb placeholder that
                            // went into the first document write.
                            stringThumb = uri_thumb.toString();
                            Map<String, Object> map = new HashMap<>();
                            map.put("user_thumb", stringThumb);

                            // update changes only user_thumb and keeps the other fields written by
                            // ProfileCreate.
                            firebaseFirestore.collection("users")
                                    .document(currentUser)
                                    .update(map)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (task.isSuccessful()) {
                                                // The next stage gets the original bitmap, not
                                                // bitmapThumb.
                                                ImageUpload(currentUser, bitmap);
                                            } else {
                                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                            }

                                        }
                                    });

                        }
                    });
                } else {
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

            }
        });

    }

    private void ImageUpload(final String currentUser, final Bitmap bitmap) {

        // Same pattern as ThumbUpload at 300 by 300: a 600 by 600 source is halved. The file is
        // image_{uid}.jpg and the field is user_image.
        bitmapImage = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        byte[] image_byte = outputStream.toByteArray();
        final StorageReference storageImage = storageReference.child(currentUser).child("images").child("user").child("image_" + currentUser + ".jpg");
        UploadTask uploadTask = storageImage.putBytes(image_byte);

        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                if (task.isSuccessful()) {
                    storageImage.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                return;
                            }
                            Uri uri_image = task.getResult();
                            stringImage = uri_image.toString();
                            Map<String, Object> map = new HashMap<>();
                            map.put("user_image", stringImage);

                            firebaseFirestore.collection("users")
                                    .document(currentUser)
                                    .update(map)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (task.isSuccessful()) {

                                                // As before, the message changes while the cover
                                                // upload runs in the background.
                                                CoverUpload(currentUser, bitmap);
                                                progressDialog.setMessage(getResources().getString(R.string.almost_done));

                                            } else {
                                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                            }

                                        }
                                    });

                        }
                    });
                } else {
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

            }
        });

    }

    private void CoverUpload(final String currentUser, final Bitmap bitmap) {

        // Last size, 400 by 400, stored as cover_{uid}.jpg and recorded in user_cover. Only its
        // success leads to ProfileComplete.
        bitmapCover = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapCover.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        byte[] cover_byte = outputStream.toByteArray();
        final StorageReference storageCover = storageReference.child(currentUser).child("images").child("user").child("cover_" + currentUser + ".jpg");
        UploadTask uploadTask = storageCover.putBytes(cover_byte);

        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                if (task.isSuccessful()) {
                    storageCover.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                return;
                            }
                            Uri uri_cover = task.getResult();
                            stringCover = uri_cover.toString();
                            Map<String, Object> map = new HashMap<>();
                            map.put("user_cover", stringCover);

                            firebaseFirestore.collection("users")
                                    .document(currentUser)
                                    .update(map)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (task.isSuccessful()) {

                                                // Reached only when the auth account, the document
                                                // and all three images have succeeded in order.
                                                ProfileComplete();

                                            } else {
                                                Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                            }

                                        }
                                    });

                        }
                    });
                } else {
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                }
        });
    }

    /**
     * Runs after every upload and document update has succeeded. It starts MainActivity, finishes
     * the hosting activity and then dismisses the dialog.
     */
    private void ProfileComplete() {
        Toast.makeText(getContext(), getResources().getString(R.string.profile_created_successfully), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
        progressDialog.dismiss();

        // clear removes every key in the default shared preferences, not only the registration
        // ones, including "string_photo". commit applies the change synchronously.
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.commit();
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    @Override
    public boolean isPolicyRespected() {
        // Always true, so this slide never blocks moving on; the account is created only by the
        // register button.
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Asks the user to press the register button, with the snackbar text tinted grey like the
        // photo slide's message.
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroRegister, getString(R.string.click_on_register_now), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }

    // profile details

    String string_email, string_password, string_name, string_gender, string_birthday, string_birthage;
    /**
     * Fixed defaults written into every new profile; they are not taken from user input.
     */
    String string_city = "Sydney", string_state = "Australia", string_country = "Australia", string_location = "Australia. Sydney";
    String string_latitude = "-33.865143", string_longitude = "151.209900";
    String string_about = "Hi! Everybody I am newbie here.";
    String string_status = "offline", user_mobile = "+000000000000";
    String show_profile = "yes", show_status = "yes", show_marital = "any", show_sexual = "any", show_seeking = "any", show_location = "Anywhere", share_location = "yes", share_birthage = "yes", share_visits = "yes";
    String user_verified = "no", user_premium = "no";
    String alert_match = "yes", alert_chats = "yes", alert_likes = "yes", alert_super = "yes", alert_visits = "yes", alert_follows = "yes";
    String user_locked = "yes", user_remind = "no", user_facebook = "no", user_google = "no";
    /**
     * string_looking is set from gender in ProfileCreate, and string_photo is read from
     * preferences there as well.
     */
    String string_looking, string_photo, string_thumb = "thumb", string_image = "image", string_cover = "cover";
    /**
     * Sentinel used both as the preferences default and as the "missing" marker in validation.
     */
    String string_no = "no";
    /**
     * Download URLs filled in one by one as each upload stage finishes.
     */
    String stringThumb, stringImage, stringCover;
    /**
     * UID of the account just created, set in the auth callback and used as the document ID and
     * Storage folder.
     */
    String currentUser;
}
