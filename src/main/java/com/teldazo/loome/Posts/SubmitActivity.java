/*
 * Composes a new post from text, an optional square-cropped image and an optional YouTube link,
 * and saves it to the posts collection. Tapping the image opens a picker. UCrop crops the chosen
 * picture, and onActivityResult decodes the result into bitmapFile and sets bitmapSave. Image and
 * link exclude each other: choosing an image clears the link, and typing a link drops the image.
 * On send the link is checked first. Then either ImageSave uploads the bitmap to Storage, stores
 * its URL in post_image and calls PostSave, or PostSave runs directly, adding the post and writing
 * back its generated id.
 */
package com.teldazo.loome.Posts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.SharedPref;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SubmitActivity extends AppCompatActivity {


    EditText editTextFeedsPostText, youtube_video_url;
    ProgressDialog dialog;
    FirebaseFirestore firebaseFirestore;
    FirebaseUser firebaseUser;

    String currentUser;

    Toolbar toolbarFeedsPost;
    String post_texts;
    ImageView imageViewFeedsPostImage;
    /**
     * True only while a cropped image is waiting in bitmapFile. It decides whether sending uploads
     * an image first and whether PostSave counts an image as content.
     */
    boolean bitmapSave = false;
    /**
     * Request code checked in onActivityResult before a gallery result is passed on to UCrop.
     */
    public static final int GALLERY_IMAGE_IMAGE = 2;


    /**
     * Root of the default Storage bucket. ImageSave builds its upload path under it.
     */
    private StorageReference storageReference = FirebaseStorage.getInstance().getReference();


    Bitmap bitmapFile, bitmapThumb;


    /**
     * Saved as post_image. It holds "image" unless ImageSave has replaced it with a download URL.
     */
    String post_image = "image";

    /**
     * Every post from this screen is saved with post_team "public" and post_status "live".
     */
    String post_team = "public";

    String post_status = "live";
    StatusClass statusClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_post_activity);
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseFirestore = FirebaseFirestore.getInstance();
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        editTextFeedsPostText = findViewById(R.id.editTextFeedsPostText);
        imageViewFeedsPostImage = findViewById(R.id.imageViewFeedsPostImage);
        youtube_video_url = findViewById(R.id.youtube_video_url);
        toolbarFeedsPost = findViewById(R.id.toolbarFeedsPost);
        setSupportActionBar(toolbarFeedsPost);
        getSupportActionBar().setTitle(getString(R.string.share_post));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        statusClass = new StatusClass(getApplicationContext());


        dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.please_wait));

        dialog.setCancelable(false);

        toolbarFeedsPost.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageViewFeedsPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker returns the chosen image's Uri through this listener, not through
                // onActivityResult.
                TedImagePicker.with(SubmitActivity.this).start(new OnSelectedListener() {
                    @Override
                    public void onSelected(Uri uri) {
                        // Every crop writes to the same cache file, test.jpg, overwriting the
                        // previous one.
                        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "test.jpg"));
                        // UCrop forces a square crop and scales the result to at most 800 by 600
                        // pixels. Its result comes back in onActivityResult under
                        // UCrop.REQUEST_CROP.
                        UCrop.of(uri, destinationUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(800, 600)
                                .start(SubmitActivity.this);
                    }
                });
            }
        });

        youtube_video_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A YouTube link replaces any selected image
                if (!youtube_video_url.getText().toString().trim().isEmpty()) {
                    // Resetting the flag removes the picked image from the post, and the
                    // placeholder drawable replaces its preview. bitmapFile is no longer read
                    // unless a new crop sets the flag again.
                    if (bitmapSave) {
                        bitmapSave = false;
                        Picasso.get().load(R.drawable.profile_image).into(imageViewFeedsPostImage);
                    }
                }

            }
        });

        // A link stored under the "youtube" preference fills the field once and is then cleared,
        // so later opens start empty. The setText below also triggers the text watcher registered
        // above.
        String youtubeUrl = SharedPref.getInstance(SubmitActivity.this).getString("youtube", "");

        if (!youtubeUrl.isEmpty()){
            if (bitmapSave) {
                bitmapSave = false;
                Picasso.get().load(R.drawable.profile_image).into(imageViewFeedsPostImage);
            }
            youtube_video_url.setText(youtubeUrl);
            SharedPref.getInstance(SubmitActivity.this).put("youtube", "");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK gallery result under request code 2 is passed on to UCrop. Any other
        // result, the crop result included, first dismisses the dialog, which has no effect when
        // the dialog is not showing.
        if (requestCode == GALLERY_IMAGE_IMAGE && resultCode == RESULT_OK) {

            Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "test.jpg"));
            UCrop.of(data.getData(), destinationUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(800, 600)
                    .start(this);
        } else {
            dialog.dismiss();
        }
        // A successful crop decodes the cached file into bitmapFile for a later upload, marks the
        // image as chosen and clears the link field. bitmapSave stays set, because the watcher
        // resets it only for non-empty text.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null && resultUri.getPath() != null) {
                File file = new File(resultUri.getPath());
                bitmapFile = BitmapFactory.decodeFile(file.getPath());

                bitmapSave = true;
                youtube_video_url.setText("");
                // The crop file always has the same path, so Picasso's cached copy is dropped
                // first; otherwise an earlier image would be shown.
                Picasso.get().invalidate(file);
                Picasso.get().load(file).into(imageViewFeedsPostImage);
                Toast.makeText(this, getResources().getString(R.string.image_added), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    }

    /**
     * Compresses bitmapFile to JPEG at quality 75 and uploads the bytes under <uid>/images/post/
     * with a name built from the string form of Timestamp.now(). After the upload it fetches the
     * download URL, stores it in post_image and calls PostSave. A failure at either step shows its
     * message and closes the dialog, and nothing is written to Firestore.
     */
    private void ImageSave() {
        dialog.setMessage(getResources().getString(R.string.uploading_photo));
        dialog.show();
        // bitmapThumb refers to the same bitmap as bitmapFile, and no scaled copy is made.
        bitmapThumb = bitmapFile;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        final byte[] data = baos.toByteArray();

        final StorageReference filepath = storageReference.child(currentUser).child("images").child("post").child("post_" + Timestamp.now() + ".jpg");
        filepath.putBytes(data).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> uploadImage) {
                if (uploadImage.isSuccessful()) {
                    filepath.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> uploadImageFile) {

                            if (!uploadImageFile.isSuccessful()) {
                                Toast.makeText(SubmitActivity.this, uploadImageFile.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                return;
                            }
                            Uri downloadUrl = uploadImageFile.getResult();
                            post_image = downloadUrl.toString();
                            PostSave();

                        }

                    });
                } else {
                    Toast.makeText(SubmitActivity.this, uploadImage.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedspost, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuFeedsPostButton:

                // Only a non-empty link is checked. An empty id from getVideoId counts as invalid,
                // so a toast explains it and nothing is uploaded or saved.
                if (!youtube_video_url.getText().toString().trim().isEmpty()) {
                    if (CommonUtilities.getInstance().getVideoId(youtube_video_url.getText().toString().trim()).isEmpty()) {
                        Toast.makeText(this, "Please enter a valid YouTube url", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                }

                // With an image, ImageSave uploads first and calls PostSave itself. Without one,
                // PostSave runs at once.
                if (bitmapSave) {
                    ImageSave();
                } else {
                    PostSave();
                }


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks for content, then writes the post. It is reached from the send button, or from
     * ImageSave once post_image holds the download URL. Example: empty text, no image and a blank
     * link show the toast and write nothing, while any one of the three is enough to go on.
     */
    private void PostSave() {
        post_texts = editTextFeedsPostText.getText().toString();


        // A post needs text, an image or a YouTube link.
        if (TextUtils.isEmpty(post_texts) && !bitmapSave && youtube_video_url.getText().toString().trim().isEmpty()) {

            Toast.makeText(SubmitActivity.this, getResources().getString(R.string.please_share_something_to_post), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {

            dialog.setMessage(getResources().getString(R.string.saving_status));
            // With an image the dialog is already showing from ImageSave, so only its message
            // changes.
            if (!bitmapSave) {
                dialog.show();
            }

            Map<String, Object> postMap = new HashMap<>();
            postMap.put("post_user", currentUser);
            postMap.put("post_date", Timestamp.now());
            postMap.put("post_team", post_team);
            postMap.put("post_texts", post_texts);
            postMap.put("post_image", post_image);
            // youtube_url is written only when a link was entered, so posts without a link have no
            // such field.
            if (!youtube_video_url.getText().toString().trim().isEmpty()){
                String youTubeUrl = youtube_video_url.getText().toString().trim();
                postMap.put("youtube_url",youTubeUrl);
            }
            postMap.put("post_status", post_status);
            // Like and reply counters start at zero for a new post.
            postMap.put("post_likes", 0);
            postMap.put("post_reply", 0);

            // Two writes: add() creates the post under a generated id, then update() copies that
            // id into post_uid. The screen closes only after the second write succeeds; a failure
            // shows its message and dismisses the dialog.
            firebaseFirestore.collection("posts").add(postMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                @Override
                public void onComplete(@NonNull Task<DocumentReference> postImageTask) {
                    if (postImageTask.isSuccessful()) {

                        String postRandomUid = postImageTask.getResult().getId();

                        // Store the generated document id inside the post itself
                        Map<String, Object> postMapUId = new HashMap<>();
                        postMapUId.put("post_uid", postRandomUid);

                        firebaseFirestore.collection("posts").document(postRandomUid)
                                .update(postMapUId)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> postImageUIDTask) {

                                        if (postImageUIDTask.isSuccessful()) {
                                            Toast.makeText(SubmitActivity.this, getResources().getString(R.string.post_submitted), Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(SubmitActivity.this, postImageUIDTask.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }

                                    }
                                });

                    } else {
                        Toast.makeText(SubmitActivity.this, postImageTask.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            });


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presence follows the screen: online while it is in the foreground, offline once it
        // pauses.
        statusClass.UserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statusClass.UserStatus("offline");
    }
}
