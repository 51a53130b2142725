/*
 * Lets the user choose and crop a profile photo during the intro slides, and won't let them move
 * past this slide until a photo exists. Tapping the image opens a gallery picker, sends the chosen
 * image to a square crop written to a fixed cache file, and onActivityResult then shows the
 * cropped file and sets bitmapSave. When the slide is allowed to advance, it saves the crop output
 * URI under "string_photo" in the default shared preferences, where the registration slide reads
 * it. If that key already exists when the view is created, the saved photo is reloaded and the
 * slide already counts as done.
 */
package com.teldazo.loome.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.teldazo.loome.R;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class StartIntroPhoto extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy{

    LinearLayout linearLayoutStartIntroPhoto;
    ImageView imageViewStartIntroPhoto;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    Uri resultUri;
    Bitmap bitmapFile;
    String filePath;
    /**
     * Gate for isPolicyRespected: set either when an earlier photo URI is found in preferences or
     * after a successful crop.
     */
    boolean bitmapSave = false;
    ProgressDialog dialog;
    /**
     * Request code that onActivityResult checks to route a gallery result into the cropper.
     */
    public static final int GALLERY_IMAGE_IMAGE = 63;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_intro_photo, container, false);

        linearLayoutStartIntroPhoto = view.findViewById(R.id.linearLayoutStartIntroPhoto);
        imageViewStartIntroPhoto = view.findViewById(R.id.imageViewStartIntroPhoto);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        // The stored value is a file URI string, so its path points straight at the cropped file
        // in the cache directory.
        if (sharedPreferences.contains("string_photo")) {
            bitmapSave = true;
            String string_photo = sharedPreferences.getString("string_photo", "");
            Uri uri = Uri.parse(string_photo);
            if (uri != null) {
                final File photoFile = new File(uri.getPath());
                Picasso.get().load(photoFile).into(imageViewStartIntroPhoto);
            }
        }

        dialog = new ProgressDialog(getContext());
        dialog.setTitle(getString(R.string.please_wait));
        dialog.setCancelable(false);

        imageViewStartIntroPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TedImagePicker.with(getContext())
                        .start(new OnSelectedListener() {
                            // Every crop writes to the same "test.jpg" in the cache directory, so
                            // each new crop overwrites the last one. The 1:1 ratio forces a
                            // square, with the output limited to 800 by 600.
                            @Override
                            public void onSelected(Uri uri) {
                                // here is selected uri
                                UCrop.of(uri, Uri.fromFile(new File(FacebookSdk.getCacheDir(), "test.jpg")))
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(800, 600)
                                        .start(getContext(), StartIntroPhoto.this);
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result of any request code lands in the else branch: it dismisses the dialog
        // and shows an error toast.
        if (requestCode == GALLERY_IMAGE_IMAGE && resultCode == getActivity().RESULT_OK) {
            UCrop.of(data.getData(), Uri.fromFile(new File(FacebookSdk.getCacheDir(), "test.jpg")))
                    .withMaxResultSize(800, 600)
                    .start(getContext(), this);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            dialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }

        // UCrop.getOutput returns the destination URI given to UCrop.of, that is, the cache file.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == getActivity().RESULT_OK && data != null) {
            resultUri = UCrop.getOutput(data);
            if (resultUri != null && resultUri.getPath() != null) {
                final File file = new File(resultUri.getPath());
                filePath = file.getPath();
                bitmapFile = BitmapFactory.decodeFile(filePath);
                bitmapSave = true;
                // The output path never changes, so Picasso's cached copy is evicted first;
                // without this an earlier crop could still be shown.
                Picasso.get().invalidate(file);
                Picasso.get().load(file).into(imageViewStartIntroPhoto);
                Toast.makeText(getContext(), getString(R.string.image_added), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    }

    /**
     * Needs bitmapFile, which only a successful crop in this instance sets. Encodes a quality-100
     * JPEG as Base64 text.
     */
    public String BitmapToString() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapFile.compress(Bitmap.CompressFormat.JPEG,100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Reverses BitmapToString: Base64 text to bytes to Bitmap, returning null if decoding throws.
     */
    public Bitmap StringToBitmap(String encodeString){
        try{
            byte[] encodeByte = Base64.decode(encodeString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0 ,encodeByte.length);
        }catch(Exception e){
            e.getMessage();
            return null;
        }
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {

    }

    /**
     * The URI is saved here, not when the crop finishes. When the photo was restored from
     * preferences, resultUri is null and the stored value is left as it is; commit writes
     * synchronously before returning true.
     */
    @Override
    public boolean isPolicyRespected() {
        if (bitmapSave) {
            if (resultUri != null) {
                sharedPreferencesEditor.putString("string_photo", resultUri.toString());
                sharedPreferencesEditor.commit();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Shown when the user tries to advance without a photo; the text colour is set on the
        // snackbar's own text view.
        Snackbar snackbar = Snackbar.make(linearLayoutStartIntroPhoto, getString(R.string.please_upload_profile_photo_to_continue), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorGrey));
        snackbar.show();
    }
}
