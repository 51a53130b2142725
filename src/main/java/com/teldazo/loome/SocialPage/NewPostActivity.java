/*
 * Lets the user compose a post of one of three kinds: text, image or YouTube link. Radio buttons
 * set `selected` and show only the matching input. For images, TedImagePicker picks a file and
 * UCrop crops it, then onActivityResult shows the preview and keeps its Uri. The upload button
 * checks the input for the current kind and hands it to the matching FirebaseDatabaseHelper send
 * method, with this activity as listener. onPostCompleted closes the dialog and finishes only on
 * the helper's success text. A link stored under "youtube" in SharedPref pre-fills the link field
 * once.
 */
package com.teldazo.loome.SocialPage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.models.UserModel;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.SharedPref;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewPostActivity extends AppCompatActivity implements FirebaseDatabaseHelper.OnPostCompleteListener {

    private ProgressBar pbNewPost;
    private EditText etdescPost, etLink;
    private Button btnUploadNewPost, btnSelectImage;

    /**
     * Holds "text", "image" or "youtube". Any value other than "image" or "text" takes the link
     * branch of the upload handler.
     */
    private String selected = "text";
    private FirebaseDatabaseHelper firebaseDatabaseHelper;
    private Bitmap compressedImageFile;
    private StorageReference storageReference;
    private FirebaseAuth firebaseAuth;

    private String user_id, desc, link;
    /**
     * Stays null until a crop succeeds; the image branch refuses to upload while it is null.
     */
    private Uri newPostImgUri = null;
    private ImageView ivNewpost;
    private Toolbar toolbar;

    private ProgressDialog progressDialog;
    private Uri download_uri;
    private StorageReference image_path;
    private static final int IMAGE_REQUEST_CODE = 232;
    private static final String TAG = "TAG";
    private RadioButton rbText, rbImage, rbYouTube;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        // Any exception during setup is only logged, so the screen can stay open with some
        // listeners never attached.
        try {
            userModel = CommonUtilities.getInstance().getUser(getApplicationContext());
            firebaseDatabaseHelper = new FirebaseDatabaseHelper(this);
            btnSelectImage = findViewById(R.id.btnSelectImage);
            etLink = findViewById(R.id.etLink);
            rbText = findViewById(R.id.rbText);
            rbImage = findViewById(R.id.rbImage);
            rbYouTube = findViewById(R.id.rbYouTube);
            ivNewpost = findViewById(R.id.ivNewPost);
            pbNewPost = findViewById(R.id.pbNewPost);
            etdescPost = findViewById(R.id.etPostDescription);
            btnUploadNewPost = findViewById(R.id.btnUploadNewPost);
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading Your File");
            progressDialog.setMessage("Please Wait While We Setup Your Information");
            progressDialog.setCancelable(false);
            storageReference = FirebaseStorage.getInstance().getReference();
            toolbar = findViewById(R.id.tbNewPost);

            String youtubeLink = SharedPref.getInstance(this).getString("youtube", "");


            // The stored link is cleared right after it is copied into the field, so it pre-fills
            // only the next opening of this screen.
            if (!youtubeLink.isEmpty()) {
                etLink.setText(youtubeLink);
                SharedPref.getInstance(this).put("youtube", "");
            }

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Add New Post");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            btnSelectImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.e(TAG, "onClick: You Clik the Image");
                    // Picking an image does not set it directly: the chosen Uri goes straight into
                    // UCrop, and the result comes back through onActivityResult.
                    TedImagePicker.with(NewPostActivity.this).start(new OnSelectedListener() {
                        @Override
                        public void onSelected(Uri uri) {
                            // Every crop writes to the same "test.jpg" in the cache directory, so
                            // each new crop overwrites the last one. The crop is locked to a 1:1
                            // ratio and the output is capped at 800 by 600.
                            UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "test.jpg")))
                                    .withAspectRatio(1, 1)
                                    .withMaxResultSize(800, 600)
                                    .start(NewPostActivity.this);
                        }
                    });

                }
            });

            btnUploadNewPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    desc = etdescPost.getText().toString();
                    link = etLink.getText().toString();

                    // The time is formatted with the device's default locale and time zone, as
                    // weekday, day, month name, year and 24-hour time with seconds.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterUpdate = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    String time = formatterUpdate.format(calendar.getTime());

                    // Each branch checks only the input its kind needs. An image post may have an
                    // empty description, and a text post ignores any link that was typed.
                    if (selected.equals("image")) {
                        if (newPostImgUri == null) {
                            Toast.makeText(NewPostActivity.this, "Please Select an  image and the post", Toast.LENGTH_SHORT).show();
                        } else {
                            // The progress bar and the non-cancelable dialog appear only after
                            // validation passes, so the user is blocked until onPostCompleted
                            // dismisses the dialog.
                            pbNewPost.setVisibility(View.VISIBLE);
                            progressDialog.show();
                            Log.e(TAG, "onClick: Upload With Image");
                            firebaseDatabaseHelper.sendPost(selected, userModel, time, etdescPost.getText().toString().trim(), newPostImgUri, NewPostActivity.this);
                        }

                    } else if (selected.equals("text")) {
                        if (TextUtils.isEmpty(desc)) {
                            etdescPost.setError("Please Must Fill");
                            Toast.makeText(NewPostActivity.this, "Please write Description plz", Toast.LENGTH_SHORT).show();
                        } else {
                            pbNewPost.setVisibility(View.VISIBLE);
                            progressDialog.show();
                            Log.e(TAG, "onClick: Upload With Text");

                            firebaseDatabaseHelper.sendPostWithText(selected, userModel, time, etdescPost.getText().toString().trim(), NewPostActivity.this);
                        }

                    } else {
                        if (TextUtils.isEmpty(link)) {
                            etLink.setError("Please Must Fill");
                            Toast.makeText(NewPostActivity.this, "Please Include Link", Toast.LENGTH_SHORT).show();
                        } else {

                            // An empty id means the link is rejected before any progress UI is
                            // shown. On success, the trimmed full link is sent, not the extracted
                            // id.
                            String youtubeVideo = CommonUtilities.getInstance().getVideoId(link);
                            if (youtubeVideo.isEmpty()) {
                                Toast.makeText(NewPostActivity.this, "Please enter a valid YouTube url", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            pbNewPost.setVisibility(View.VISIBLE);
                            progressDialog.show();
                            Log.e(TAG, "onClick: Upload With Link");
                            firebaseDatabaseHelper.sendPostWithLink(selected, userModel, time, etLink.getText().toString().trim(), NewPostActivity.this);
                        }
                    }
                }
            });

            // Switching kind only hides the other inputs; text already typed in hidden fields is
            // kept and ignored for the new kind.
            rbYouTube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLink.setVisibility(View.VISIBLE);
                    selected = "youtube";
                    btnSelectImage.setVisibility(View.GONE);
                }
            });

            rbText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLink.setVisibility(View.GONE);
                    selected = "text";
                    btnSelectImage.setVisibility(View.GONE);

                }
            });

            rbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = "image";
                    etLink.setVisibility(View.GONE);
                    btnSelectImage.setVisibility(View.VISIBLE);
                }
            });


        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.toString());
        }
    }

    @Override
    public void onPostCompleted(String newPost) {
        // The dialog is dismissed for both outcomes. Success is recognised only by the exact
        // helper text compared below; any other string counts as an error.
        progressDialog.dismiss();
        // A failed upload or write keeps the screen open with the helper's error text.
        if (!newPost.equals("post send successfully")) {
            Toast.makeText(this, newPost, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Post Uploaded", Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed crop falls through and leaves any earlier image Uri and preview in
        // place.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null && resultUri.getPath() != null) {
                File file = new File(resultUri.getPath());

                // The crop always reuses the same file path, so Picasso's cached copy is dropped
                // first; otherwise the preview would keep showing the previous crop.
                Picasso.get().invalidate(file);
                Picasso.get().load(file).into(ivNewpost);
                newPostImgUri = resultUri;
            }
        }
    }

}
