/*
 * Runs the chat screen between the signed-in user and one other user, with all data kept in
 * Firestore. Each message is written twice, once under users/{me}/chats/{them}/chats and once
 * under users/{them}/chats/{me}/chats, and each side also has a summary document
 * users/{uid}/chats/{other} holding the last message and an unread count. onCreate wires the views
 * and click handlers, onStart loads the other user from the launching intent and builds the list
 * adapter, and onResume attaches the snapshot listeners that onPause removes. Whether the input
 * box shows is decided in ChatBoxDisplay from editTextChatHide and blockMessage, which several
 * asynchronous checks set. Photos are picked, cropped, scaled, uploaded to Firebase Storage and
 * then sent like text messages that carry "Photo" and the download URL.
 */
package com.teldazo.loome.Message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.teldazo.loome.Billing.BillingActivity;
import com.teldazo.loome.Chats.ChatsClassNew;
import com.teldazo.loome.Chats.ChatsClassOld;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.call.BaseActivity;
import com.teldazo.loome.util.CommonUtilities;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

public class MessageActivity
    extends BaseActivity
{

    /**
     * Both requests are built only inside the shouldRunAdd callback in adPremium: adRequest for
     * the banner in the layout, adRequestInterstitial for the interstitial. Until that callback
     * runs they stay null.
     */
    AdRequest                           adRequest,                      adRequestInterstitial;
    /**
     * Created and loaded only when ads should run; its listener reacts only to a finished load.
     */
    InterstitialAd                      interstitialAd;

    /**
     * Both are read once, when the activity object is constructed, so a user must already be
     * signed in by then; onCreate calls firebaseUser.getUid() without a null check on
     * firebaseUser. onResume and MenuClickUnmatchUser read the uid again from the auth instance.
     */
    FirebaseAuth                        firebaseAuth =                  FirebaseAuth.getInstance();
    FirebaseUser                        firebaseUser =                  firebaseAuth.getCurrentUser();

    ArrayList<ChatsClassOld>            listChatsClassOlds;

    /**
     * Each registration belongs to one method: Profile and Current to userProfile, which removes
     * them itself after one use; Ten and Eleven to StartBlockChatCheck; Status to UserStatusCheck;
     * Unread to SeenMessage. MessageFirebaseListenerRemove removes the last four in onPause, and
     * onResume attaches them again.
     */
    ListenerRegistration                listenerRegistrationCurrent,    listenerRegistrationEleven,
            listenerRegistrationProfile,    listenerRegistrationStatus,     listenerRegistrationTen, listenerRegistrationUnread;

    /**
     * Built with the application context in onCreate; onResume writes "online" through it and
     * onPause writes "offline".
     */
    StatusClass                         statusClass;

    /**
     * Request code that onActivityResult checks to send a gallery result on to cropping; the image
     * button in onCreate goes straight to UCrop, so its result arrives under UCrop.REQUEST_CROP
     * instead.
     */
    public static final int             GALLERY_IMAGE_IMAGE =           39;

    /**
     * bitmapFile holds the decoded crop output, bitmapThumb the scaled copy that ThumbUpload
     * compresses and uploads.
     */
    Bitmap                              bitmapFile,                     bitmapThumb;

    boolean                             bitmapSave =                    false,
            hideChat;

    /**
     * Bounding box for ThumbUpload: the image is scaled by one factor so that it fits inside 300
     * by 300 while keeping its aspect ratio.
     */
    float                               floatBitmapHeightMax =          300,
            floatBitmapWidthMax =           300;

    /**
     * editTextChatHide starts as "no" and is switched to "yes" by any of the other user's chat
     * rules in UserProfileGet or UserChats; nothing in this class sets it back to "no", so once
     * hidden by a rule the input box stays hidden for this activity instance.
     * billing_premium_features comes from a string resource, and when it is "yes" calls need
     * premium. user_current_premium is set both by the async checkUserPremium callback and by the
     * intent extra in UserProfileGet, so whichever of the two runs last decides its value.
     */
    String                              allow_profile_country,          allow_profile_premium,
            allow_profile_verified,     billing_premium_features,    block_profile_genders,
            block_profile_photos,       editTextChatHide =              "no",
            share_profile_birthage,     share_profile_location,         show_profile_match,
            stringUnread,               stringUnreadz,                  stringThumb,
            user_current_country,       user_current_gender,            user_current_image,
            user_current_latitude,      user_current_longitude,         user_current_name,
            user_current_match,         user_current_premium,           user_current_thumb,
            user_current_uid,           user_current_verified;

    /**
     * The user_profile_* fields are filled from intent extras in UserProfileGet at each onStart.
     * userProfile declares locals with the same names, so its Firestore values never overwrite
     * these fields.
     */
    String                              user_profile_about,             user_profile_activities,
            user_profile_appearance,    user_profile_birthage,          user_profile_birthday,
            user_profile_bodyart,       user_profile_bodytype,          user_profile_books,
            user_profile_city,          user_profile_company,           user_profile_country,
            user_profile_cover_zero,    user_profile_cover_one,         user_profile_cover_two,
            user_profile_cover_three,   user_profile_cover_four,        user_profile_cover_five,
            user_profile_cover_six,     user_profile_cover_seven,       user_profile_cover_eight;

    String                              user_profile_cover,             user_profile_drinking,
            user_profile_education,     user_profile_ethnicity,         user_profile_eyecolor,
            user_profile_eyewear,       user_profile_feature,           user_profile_gender,
            user_profile_haircolor,     user_profile_height,            user_profile_image,
            user_profile_income,        user_profile_interests,         user_profile_jobtitle,
            user_profile_language,      user_profile_latitude,          user_profile_living,
            user_profile_longitude,     user_profile_looking,           user_profile_marital,
            user_profile_movies,        user_profile_musics,            user_profile_name;

    String                              user_profile_religion,          user_profile_relocation,
            user_profile_seeking,       user_profile_sexual,            user_profile_smoking,
            user_profile_sports,        user_profile_starsign,          user_profile_state,
            user_profile_status,        user_profile_thumb,             user_profile_tvshows,
            user_profile_uid,           user_profile_weight;

    /**
     * The toolbar becomes the action bar in onCreate, so the options menu inflated in
     * onCreateOptionsMenu shows in it.
     */
    Toolbar                             toolbarToolbar;

    EditText                            editTextMessageText;

    ImageButton                         buttonMessageImage,             buttonMessageSend;

    LinearLayoutManager                 linearLayoutManager;

    /**
     * Non-cancelable progress dialog: MenuClickDeleteChat shows it, ThumbUpload only changes its
     * message, and sendImage or a cancelled activity result dismisses it.
     */
    ProgressDialog                      dialog;

    RecyclerView                        recyclerViewMessageView;

    /**
     * Container of the input box and buttons; hiding it is how every block and chat rule stops the
     * user from sending.
     */
    RelativeLayout                      relativeLayoutMessageChat;

    RoundedImageView                    toolbarImageViewUserImage;

    TextView                            toolbarTextViewUserName, toolbarTextViewUserStatus;

    FirebaseFirestore                   firebaseFirestore =                 FirebaseFirestore.getInstance();

    private AdView                      adViewMessage;

    /**
     * Bounds of the random draw in onCreate, both inclusive, so intAdInterstitialTossResult is 1,
     * 2 or 3.
     */
    private int                         intAdInterstitialTossMin =          1,
            intAdInterstitialTossMax =          3,
            intAdInterstitialTossResult;

    /**
     * messageFirestore is whichever adapter readMessage built last and is stopped in onPause;
     * messageFirestoreStart keeps the adapter built in onStart and is stopped in onStop. onResume
     * builds a new adapter, so after the first resume the two fields point to different adapters.
     */
    private MessageFirestore            messageFirestore,               messageFirestoreStart;

    /**
     * Assigned in onCreateOptionsMenu; the MenuAutoCheck and MenuClick callbacks read items from
     * it when their Firestore results arrive.
     */
    private Menu                        menuMessage;

    private Random                      randomAdInterstitialToss;

    /**
     * Root of the default Firebase Storage bucket; ThumbUpload builds each upload path below it.
     */
    private StorageReference            storageReference =                  FirebaseStorage.getInstance().getReference();

    /**
     * intBitmapWidthSize and intBitmapHeightSize record the size of the last scaled thumbnail;
     * intBitmapQuality is the JPEG quality (0 to 100) used when compressing it.
     */
    int                                 intUnread,                          intBitmapWidthSize,
            intBitmapHeightSize,        intBitmapQuality =          50;

    /**
     * Empty means neither user has blocked the other as far as the last check found; non-empty
     * hides the input box through ChatBoxDisplay and makes the voice and video menu items show a
     * toast instead of calling.
     */
    String                              blockMessage = "";

    // Adds the message to both users' chat threads, then updates their chat list entries
    public static void sendMessage(String chatMessage, MessageActivity activity,
        FirebaseFirestore firebaseFirestore, String user_current_uid, String user_profile_uid, String user_profile_name,
        String user_profile_thumb, String user_current_name, String user_current_thumb, boolean sendNotification)
    {

        // Only the exact empty string is rejected; text made of spaces passes and is sent as is.
        if (!chatMessage.equals("")) {
            // The sender's copy starts with chat_seenchat "no" and with chat_dateseen equal to the
            // send time; SeenMessageMark later sets it to "yes" and stamps a new chat_dateseen
            // when the receiver opens the chat.
            final HashMap<String, Object>
                hashMapCurrent = new HashMap<>();

            hashMapCurrent.put("chat_datesent", Timestamp.now());

            hashMapCurrent.put("chat_dateseen", Timestamp.now());

            hashMapCurrent.put("chat_sender", user_current_uid);

            hashMapCurrent.put("chat_receiver", user_profile_uid);

            hashMapCurrent.put("chat_message", chatMessage);

            hashMapCurrent.put("chat_seenchat", "no");

            hashMapCurrent.put("delete_sender", "delete");

            hashMapCurrent.put("delete_receiver", "delete");

            final HashMap<String, Object>
                hashMapProfile = new HashMap<>();

            hashMapProfile.put("chat_datesent", Timestamp.now());

            hashMapProfile.put("chat_dateseen", Timestamp.now());

            hashMapProfile.put("chat_sender", user_current_uid);

            hashMapProfile.put("chat_receiver", user_profile_uid);

            hashMapProfile.put("chat_message", chatMessage);

            hashMapProfile.put("chat_seenchat", "no");

            hashMapProfile.put("delete_sender", "delete");

            hashMapProfile.put("delete_receiver", "delete");

            // Strict order: the sender's copy is added first, the receiver's copy only if that
            // succeeded, and syncMessage runs only when both adds succeeded. A failure at any step
            // silently stops the chain, with no toast.
            firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                .document(user_profile_uid).collection("chats").add(hashMapCurrent)

                .addOnCompleteListener(new OnCompleteListener<DocumentReference>()
                {

                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task)
                    {
                        if (task.isSuccessful()) {

                            // activity may be null, and then the message is still written and
                            // synced but nothing on screen changes: no scroll, no toast and no
                            // clearing of the text box.
                            if (activity != null) {
                                // Scrolls one position past the last visible row so the list
                                // follows the newly added message.
                                activity.linearLayoutManager.scrollToPosition(
                                    activity.linearLayoutManager.findLastVisibleItemPosition() + 1);
                            }

                            // The receiver's copy gets the same field map, so both documents hold
                            // identical fields, but add gives each its own generated ID, so the
                            // two copies cannot be matched by ID.
                            firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

                                .document(user_current_uid).collection("chats").add(hashMapCurrent)

                                .addOnCompleteListener(new OnCompleteListener<DocumentReference>()
                                {

                                    @Override
                                    public void onComplete(@NonNull Task<DocumentReference> task)
                                    {
                                        if (task.isSuccessful()) {
                                            // Runs only after both copies exist, so the unread
                                            // count that syncMessage computes already includes
                                            // this message.
                                            syncMessage(chatMessage, firebaseFirestore, activity,
                                                user_current_uid, user_profile_uid, user_profile_name, user_profile_thumb,
                                                user_current_name,
                                                user_current_thumb,
                                                sendNotification);
                                        }
                                    }
                                });
                        }
                    }
                });

        }
        else {

            // Reached only for the empty string; nothing is written to Firestore.
            if (activity != null) {
                Toast
                    .makeText(activity, activity.getString(R.string.please_type_message_to_send), Toast.LENGTH_SHORT)
                    .show();
            }

        }

        // Runs at once, before any of the asynchronous writes finish, and also for empty input, so
        // the box is cleared even when a send later fails.
        if (activity != null) {
            activity.editTextMessageText.setText("");
        }
    }

    /**
     * Keeps both chat-list summary documents up to date after a message is stored, sends the push
     * notification and recounts the receiver's unread messages. The summary write and the count
     * run as separate asynchronous chains with no fixed order between them. In each summary,
     * user_sender is the owner of that chat list and user_receiver is the other user, while
     * user_name and user_image describe the other user.
     */
    private static void syncMessage(String chatMessage, FirebaseFirestore firestore,
        MessageActivity activity,
        String user_current_uid, String user_profile_uid, String user_profile_name, String user_profile_thumb,
        String user_current_name,
        String user_current_thumb, boolean sendNotification)
    {
        // Sender's summary: user_name and user_image are the receiver's, because this entry shows
        // the other user in the sender's list, and user_unread is reset to "0" because the sender
        // has just read the thread.
        final HashMap<String, Object>
            hashMapCurrentUser = new HashMap<>();

        hashMapCurrentUser.put("user_datesent", Timestamp.now());

        hashMapCurrentUser.put("user_sender", user_current_uid);

        hashMapCurrentUser.put("user_receiver", user_profile_uid);

        hashMapCurrentUser.put("user_message", chatMessage);

        hashMapCurrentUser.put("user_unread", "0");

        hashMapCurrentUser.put("user_name", user_profile_name);

        hashMapCurrentUser.put("user_image", user_profile_thumb);

        // Receiver's summary, with the sender and receiver roles swapped and the sender's name and
        // thumbnail. It has no user_unread key, so updating it leaves the count from the query
        // below untouched.
        final HashMap<String, Object>
            hashMapProfileUser = new HashMap<>();

        hashMapProfileUser.put("user_datesent", Timestamp.now());

        hashMapProfileUser.put("user_sender", user_profile_uid);

        hashMapProfileUser.put("user_receiver", user_current_uid);

        hashMapProfileUser.put("user_message", chatMessage);

        hashMapProfileUser.put("user_name", user_current_name);

        hashMapProfileUser.put("user_image", user_current_thumb);

        // Same fields as hashMapProfileUser, but written with a merge set, which creates the
        // receiver's summary when it is missing, where an update would fail.
        final HashMap<String, Object>
            hashMapProfileUserSet = new HashMap<>();

        hashMapProfileUserSet.put("user_datesent", Timestamp.now());

        hashMapProfileUserSet.put("user_sender", user_profile_uid);

        hashMapProfileUserSet.put("user_receiver", user_current_uid);

        hashMapProfileUserSet.put("user_message", chatMessage);

        hashMapProfileUserSet.put("user_name", user_current_name);

        hashMapProfileUserSet.put("user_image", user_current_thumb);

        // Whether the sender already has a summary decides between update and set on the sender's
        // side.
        firestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // If the existence check fails, neither summary is written; the notification
                    // and the unread recount below still run, since they sit outside this
                    // callback.
                    if (!task.isSuccessful()) return;
                    // Existing conversation: the sender's summary is updated first, then the
                    // receiver's, and the receiver's step falls back to a merge set when its
                    // update fails, for example after MenuClickDeleteChat removed that summary on
                    // the receiver's side.
                    if (task.getResult().exists()) {
                        firestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).update(hashMapCurrentUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        firestore.collection("users").document(user_profile_uid).collection("chats")

                                            .document(user_current_uid).update(hashMapProfileUser)

                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                            {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task)
                                                {
                                                    // The update failed, so the same fields are merged
                                                    // in, which creates the document if needed and keeps
                                                    // any other fields it already has.
                                                    if (!task.isSuccessful()) {
                                                        firestore
                                                            .collection("users")
                                                            .document(user_profile_uid)
                                                            .collection("chats")
                                                            .document(user_current_uid)
                                                            .set(hashMapProfileUserSet, SetOptions.merge());
                                                    }
                                                }
                                            });
                                    }
                                }
                            });

                    }
                    else {
                        // No summary on the sender's side yet: a plain set creates it. The
                        // receiver's side is then merged, so a summary the receiver already has
                        // keeps fields such as user_unread.
                        firestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).set(hashMapCurrentUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        firestore.collection("users").document(user_profile_uid).collection("chats")

                                            .document(user_current_uid).set(hashMapProfileUserSet, SetOptions.merge());
                                    }
                                }
                            });
                    }
                }
            });

        // The button handler in onCreate passes true; the sender's summary map, with both uids,
        // the text and the receiver's name and thumbnail, goes to CommonUtilities for delivery.
        if (sendNotification) {
            CommonUtilities.getInstance().sendMessageNotification(hashMapCurrentUser);
        }

        // the receiver's unread count: this sender's messages in the receiver's copy not seen yet; merged, so it
        // also starts a new entry, and the entry's own writes above leave it as it is
        firestore.collection("users").document(user_profile_uid).collection("chats")

            .document(user_current_uid).collection("chats").whereEqualTo("chat_sender", user_current_uid)

            .whereEqualTo("chat_seenchat", "no").get()

            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task)
                {
                    if (task.isSuccessful()) {

                        final HashMap<String, Object>
                            hashMapUnread = new HashMap<>();

                        // The count is stored as a string. Example: the receiver has not yet
                        // opened two earlier messages, and this new one makes a third, so the
                        // query returns three documents and "3" is written.
                        hashMapUnread.put("user_unread", String.valueOf(task.getResult().size()));

                        firestore.collection("users").document(user_profile_uid).collection("chats")

                            .document(user_current_uid).set(hashMapUnread, SetOptions.merge());

                    }
                }
            });
    }

    /**
     * Order matters: the layout must be set before any findViewById, the toolbar must become the
     * action bar before getSupportActionBar is used, and linearLayoutManager must exist before
     * sendMessage scrolls it. adPremium runs last because its ad callback looks up a view from the
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_activity);

        // The uid is taken here so that the click handlers have it; onStart and onResume take it
        // again.
        if (firebaseUser.getUid() != null) {
            user_current_uid = firebaseUser.getUid();
        }

        // Name and picture come from the user that CommonUtilities keeps; the listener in
        // userProfile later overwrites both fields with the values stored in Firestore.
        user_current_name =     CommonUtilities.getInstance().getUser(this).getName();
        user_current_thumb =    CommonUtilities.getInstance().getUser(this).getPic();

        toolbarTextViewUserName =       findViewById(R.id.toolbarTextViewUserName);
        toolbarTextViewUserStatus =     findViewById(R.id.toolbarTextViewUserStatus);
        toolbarImageViewUserImage =     findViewById(R.id.toolbarImageViewUserImage);

        editTextMessageText =           findViewById(R.id.editTextMessageText);
        buttonMessageSend =             findViewById(R.id.buttonMessageSend);
        buttonMessageImage =            findViewById(R.id.buttonMessageImage);

        listChatsClassOlds =            new ArrayList<>();

        relativeLayoutMessageChat =     findViewById(R.id.relativeLayoutMessageChat);

        toolbarToolbar =                findViewById(R.id.toolbarToolbar);

        setSupportActionBar(toolbarToolbar);

        // The title stays empty because the other user's first name goes into
        // toolbarTextViewUserName instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow closes this screen rather than navigating up to a parent activity.
        toolbarToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        dialog =                        new ProgressDialog(this);
        dialog.setTitle(getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);

        statusClass =    new  StatusClass(getApplicationContext());

        // recyclerview stack from end
        recyclerViewMessageView =       findViewById(R.id.recyclerViewMessageView);
        // Set to false because the list grows and shrinks as messages arrive or are deleted.
        recyclerViewMessageView.setHasFixedSize(false);
        linearLayoutManager =           new LinearLayoutManager(this);
        // With stackFromEnd the rows fill from the bottom, so the newest message, which the
        // ascending query in readMessage puts last, sits just above the input box.
        linearLayoutManager.setStackFromEnd(true);
        recyclerViewMessageView.setLayoutManager(linearLayoutManager);

        billing_premium_features =      getResources().getString(R.string.billing_premium_features);

        // ads
        randomAdInterstitialToss =      new Random();

        // Uniform draw from 1 to 3: (3 - 1) + 1 = 3, nextInt(3) gives 0, 1 or 2, and adding 1
        // shifts that range to 1 through 3.
        intAdInterstitialTossResult =   randomAdInterstitialToss.nextInt((intAdInterstitialTossMax - intAdInterstitialTossMin) + 1)
            + intAdInterstitialTossMin;

        // taking images

        buttonMessageImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sending photos needs premium. A null value, which happens when neither the
                // intent extra nor the checkUserPremium callback has set it, counts as not premium
                // and opens BillingActivity.
                if (user_current_premium != null && user_current_premium.equals("yes")) {

                    // The picker returns one image URI; UCrop crops it to a 1:1 ratio, caps the
                    // result at 800 by 600, and writes it to the fixed cache file test.jpg, which
                    // each crop overwrites. Its result comes back to onActivityResult under
                    // UCrop.REQUEST_CROP.
                    TedImagePicker
                        .with(MessageActivity.this)

                        .start(new OnSelectedListener()
                        {
                            @Override
                            public void onSelected(Uri uri)
                            {
                                UCrop
                                    .of(uri, Uri.fromFile(new File(getCacheDir(), "test.jpg")))
                                    .withAspectRatio(1, 1)
                                    .withMaxResultSize(800, 600)
                                    .start(MessageActivity.this);
                            }
                        });

                }
                else {
                    Intent intent = new Intent(MessageActivity.this, BillingActivity.class);
                    startActivity(intent);
                }

            }
        });

        // The text is read at the moment of the click and sent with notification on; sendMessage
        // itself clears the box and rejects empty input.
        buttonMessageSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String chatMessage = editTextMessageText.getText().toString();
                MessageActivity.sendMessage(chatMessage, MessageActivity.this, firebaseFirestore,
                    user_current_uid, user_profile_uid, user_profile_name, user_profile_thumb,
                    user_current_name, user_current_thumb,
                    true);
            }
        });

        // user profile
        toolbarTextViewUserName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                userProfile();
            }
        });

        toolbarTextViewUserStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                userProfile();
            }
        });

        toolbarImageViewUserImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                userProfile();
            }
        });

        // ads

        adPremium();
    }

    private void adPremium()
    {
        // Asynchronous: the callback stores "yes" or "no" whenever it arrives, which may be before
        // or after UserProfileGet sets the same field from the intent.
        CommonUtilities.getInstance().checkUserPremium(this, isPremium -> user_current_premium = isPremium ? "yes" : "no");

        // Everything inside shouldRunAdd runs only when CommonUtilities decides ads should show;
        // otherwise the banner view is never looked up or loaded.
        CommonUtilities.getInstance().shouldRunAds(this, new CommonUtilities.ShouldRunAddsListener() {
            @Override
            public void shouldRunAdd() {
                // Ad Setting lines are here
                adViewMessage =     findViewById(R.id.adViewMessage);
                // The banner request registers one test device, while the interstitial request
                // below is built with no extra settings.
                adRequest =         new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();

                adViewMessage.loadAd(adRequest);

                interstitialAd = new InterstitialAd(MessageActivity.this);

                interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));

                adRequestInterstitial =         new AdRequest.Builder()
                    .build();

                interstitialAd.loadAd(adRequestInterstitial);

                // The listener is attached after loadAd is called, so it only sees a load that
                // finishes after this line.
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        if (interstitialAd.isLoaded()) {
                            switch (intAdInterstitialTossResult) {
                                case 1:
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens ProfileActivity with fresh data for both users. It listens to the other user's
     * document, and on its first snapshot listens to the current user's document; when that
     * snapshot arrives it builds the intent, starts the activity and removes both listeners, so in
     * effect each tap reads both documents once.
     */
    private void userProfile()
    {
        // Removing an earlier registration first keeps repeated taps from leaving several
        // listeners that could each start a ProfileActivity.
        if (listenerRegistrationProfile != null) {
            listenerRegistrationProfile.remove();
        }
        listenerRegistrationProfile = firebaseFirestore.collection("users").document(user_profile_uid)

            .addSnapshotListener(new EventListener<DocumentSnapshot>()
            {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                {
                    // A null snapshot, which is what an error delivers, does nothing, so a failed
                    // read opens no screen and shows no message.
                    if (value != null) {
                        // These locals hide the fields of the same names, so only this intent gets
                        // the Firestore values; the fields filled by UserProfileGet stay as they
                        // were.
                        String user_profile_name =      value.getString("user_name"),
                                user_profile_gender =       value.getString("user_gender"),
                                user_profile_birthday =     value.getString("user_birthday"),
                                user_profile_birthage =     value.getString("user_birthage"),
                                user_profile_thumb =        value.getString("user_thumb"),
                                user_profile_image =        value.getString("user_image"),
                                user_profile_cover =        value.getString("user_cover"),

                                user_profile_status =       value.getString("user_status"),
                                user_profile_city =         value.getString("user_city"),
                                user_profile_state =        value.getString("user_state"),
                                user_profile_country =      value.getString("user_country"),
                                user_profile_about =        value.getString("user_about"),
                                user_profile_looking =      value.getString("user_looking"),
                                user_profile_seeking =      value.getString("user_seeking"),
                                user_profile_marital =      value.getString("user_marital"),
                                user_profile_sexual =       value.getString("user_sexual"),
                                user_profile_height =       value.getString("user_height"),
                                user_profile_weight =       value.getString("user_weight"),
                                user_profile_appearance =   value.getString("user_appearance"),
                                user_profile_feature =      value.getString("user_feature"),
                                user_profile_ethnicity =    value.getString("user_ethnicity"),
                                user_profile_bodytype =     value.getString("user_bodytype"),
                                user_profile_bodyart =      value.getString("user_bodyart"),
                                user_profile_eyecolor =     value.getString("user_eyecolor"),
                                user_profile_eyewear =      value.getString("user_eyewear"),
                                user_profile_haircolor =    value.getString("user_haircolor"),
                                user_profile_starsign =     value.getString("user_starsign"),
                                user_profile_jobtitle =     value.getString("user_jobtitle"),
                                user_profile_company =      value.getString("user_company"),
                                user_profile_income =       value.getString("user_income"),
                                user_profile_education =    value.getString("user_education"),
                                user_profile_language =     value.getString("user_language"),
                                user_profile_religion =     value.getString("user_religion"),
                                user_profile_drinking =     value.getString("user_drinking"),
                                user_profile_smoking =      value.getString("user_smoking"),
                                user_profile_living =       value.getString("user_living"),
                                user_profile_relocation =   value.getString("user_relocation"),
                                user_profile_interests =    value.getString("user_interests"),
                                user_profile_activities =   value.getString("user_activities"),
                                user_profile_movies =       value.getString("user_movies"),
                                user_profile_musics =       value.getString("user_musics"),
                                user_profile_tvshows =      value.getString("user_tvshows"),
                                user_profile_sports =       value.getString("user_sports"),
                                user_profile_books =        value.getString("user_books"),

                                show_profile_match =        value.getString("show_match"),
                                share_profile_location =    value.getString("share_location"),
                                share_profile_birthage =    value.getString("share_birthage"),
                                block_profile_genders =     value.getString("block_genders"),
                                block_profile_photos =      value.getString("block_photos"),
                                allow_profile_verified =    value.getString("allow_verified"),
                                allow_profile_premium =     value.getString("allow_premium"),
                                allow_profile_country =     value.getString("allow_country"),
                                user_profile_latitude =     value.getString("user_latitude"),
                                user_profile_longitude =    value.getString("user_longitude"),
                                user_profile_cover_zero =   value.getString("user_cover"),
                                user_profile_cover_one =    value.getString("user_cover1"),
                                user_profile_cover_two =    value.getString("user_cover2"),
                                user_profile_cover_three =  value.getString("user_cover3"),
                                user_profile_cover_four =   value.getString("user_cover4"),
                                user_profile_cover_five =   value.getString("user_cover5"),
                                user_profile_cover_six =    value.getString("user_cover6"),
                                user_profile_cover_seven =  value.getString("user_cover7"),
                                user_profile_cover_eight =  value.getString("user_cover8");

                        // Only the current user's listener created by an earlier snapshot is
                        // replaced, so a new profile snapshot never leaves two of them running.
                        if (listenerRegistrationCurrent != null) {
                            listenerRegistrationCurrent.remove();
                        }
                        listenerRegistrationCurrent = firebaseFirestore.collection("users").document(user_current_uid)

                            .addSnapshotListener(new EventListener<DocumentSnapshot>()
                            {
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                                {
                                    if (value != null) {
                                        // Also locals, except that user_current_name and
                                        // user_current_thumb just below are fields, so later sends
                                        // use the refreshed name and thumbnail in the chat
                                        // summaries.
                                        String user_current_latitude =  value.getString("user_latitude"),
                                                user_current_longitude =    value.getString("user_longitude"),
                                                user_current_gender =       value.getString("user_gender"),
                                                user_current_image =        value.getString("user_image"),
                                                user_current_verified =     value.getString("user_verified"),
                                                user_current_premium =      value.getString("user_premium"),
                                                user_current_country =      value.getString("user_country"),
                                                user_current_match =        value.getString("show_match");

                                        user_current_name =         value.getString("user_name");
                                        user_current_thumb =        value.getString("user_thumb");

                                        // The extras use the same keys that UserProfileGet reads,
                                        // so ProfileActivity receives the same set of values this
                                        // screen was launched with, but freshly read.
                                        Intent intent = new Intent(MessageActivity.this, ProfileActivity.class);

                                        intent.putExtra("user_current_gender",          user_current_gender);
                                        intent.putExtra("user_current_image",           user_current_image);
                                        intent.putExtra("user_current_verified",        user_current_verified);
                                        intent.putExtra("user_current_premium",         user_current_premium);
                                        intent.putExtra("user_current_country",         user_current_country);
                                        intent.putExtra("user_current_match",           user_current_match);
                                        intent.putExtra("user_current_latitude",        user_current_latitude);
                                        intent.putExtra("user_current_longitude",       user_current_longitude);

                                        intent.putExtra("user_profile_uid",             user_profile_uid);
                                        intent.putExtra("user_profile_name",            user_profile_name);
                                        intent.putExtra("user_profile_gender",          user_profile_gender);
                                        intent.putExtra("user_profile_birthday",        user_profile_birthday);
                                        intent.putExtra("user_profile_birthage",        user_profile_birthage);
                                        intent.putExtra("user_profile_thumb",           user_profile_thumb);
                                        intent.putExtra("user_profile_image",           user_profile_image);
                                        intent.putExtra("user_profile_cover",           user_profile_cover);
                                        intent.putExtra("user_profile_status",          user_profile_status);
                                        intent.putExtra("user_profile_city",            user_profile_city);
                                        intent.putExtra("user_profile_state",           user_profile_state);
                                        intent.putExtra("user_profile_country",         user_profile_country);
                                        intent.putExtra("user_profile_about",           user_profile_about);
                                        intent.putExtra("user_profile_looking",         user_profile_looking);
                                        intent.putExtra("user_profile_seeking",         user_profile_seeking);
                                        intent.putExtra("user_profile_marital",         user_profile_marital);
                                        intent.putExtra("user_profile_sexual",          user_profile_sexual);
                                        intent.putExtra("user_profile_height",          user_profile_height);
                                        intent.putExtra("user_profile_weight",          user_profile_weight);
                                        intent.putExtra("user_profile_appearance",      user_profile_appearance);
                                        intent.putExtra("user_profile_feature",         user_profile_feature);
                                        intent.putExtra("user_profile_ethnicity",       user_profile_ethnicity);
                                        intent.putExtra("user_profile_bodytype",        user_profile_bodytype);
                                        intent.putExtra("user_profile_bodyart",         user_profile_bodyart);
                                        intent.putExtra("user_profile_eyecolor",        user_profile_eyecolor);
                                        intent.putExtra("user_profile_eyewear",         user_profile_eyewear);
                                        intent.putExtra("user_profile_haircolor",       user_profile_haircolor);
                                        intent.putExtra("user_profile_starsign",        user_profile_starsign);
                                        intent.putExtra("user_profile_jobtitle",        user_profile_jobtitle);
                                        intent.putExtra("user_profile_company",         user_profile_company);
                                        intent.putExtra("user_profile_income",          user_profile_income);
                                        intent.putExtra("user_profile_education",       user_profile_education);
                                        intent.putExtra("user_profile_language",        user_profile_language);
                                        intent.putExtra("user_profile_religion",        user_profile_religion);
                                        intent.putExtra("user_profile_drinking",        user_profile_drinking);
                                        intent.putExtra("user_profile_smoking",         user_profile_smoking);
                                        intent.putExtra("user_profile_living",          user_profile_living);
                                        intent.putExtra("user_profile_relocation",      user_profile_relocation);
                                        intent.putExtra("user_profile_interests",       user_profile_interests);
                                        intent.putExtra("user_profile_activities",      user_profile_activities);
                                        intent.putExtra("user_profile_movies",          user_profile_movies);
                                        intent.putExtra("user_profile_musics",          user_profile_musics);
                                        intent.putExtra("user_profile_tvshows",         user_profile_tvshows);
                                        intent.putExtra("user_profile_sports",          user_profile_sports);
                                        intent.putExtra("user_profile_books",           user_profile_books);
                                        intent.putExtra("show_profile_match",           show_profile_match);
                                        intent.putExtra("share_profile_location",       share_profile_location);
                                        intent.putExtra("share_profile_birthage",       share_profile_birthage);
                                        intent.putExtra("block_profile_genders",        block_profile_genders);
                                        intent.putExtra("block_profile_photos",         block_profile_photos);
                                        intent.putExtra("allow_profile_verified",       allow_profile_verified);
                                        intent.putExtra("allow_profile_premium",        allow_profile_premium);
                                        intent.putExtra("allow_profile_country",        allow_profile_country);
                                        intent.putExtra("user_profile_latitude",        user_profile_latitude);
                                        intent.putExtra("user_profile_longitude",       user_profile_longitude);
                                        intent.putExtra("user_profile_cover_zero",      user_profile_cover_zero);
                                        intent.putExtra("user_profile_cover_one",       user_profile_cover_one);
                                        intent.putExtra("user_profile_cover_two",       user_profile_cover_two);
                                        intent.putExtra("user_profile_cover_three",     user_profile_cover_three);
                                        intent.putExtra("user_profile_cover_four",      user_profile_cover_four);
                                        intent.putExtra("user_profile_cover_five",      user_profile_cover_five);
                                        intent.putExtra("user_profile_cover_six",       user_profile_cover_six);
                                        intent.putExtra("user_profile_cover_seven",     user_profile_cover_seven);
                                        intent.putExtra("user_profile_cover_eight",     user_profile_cover_eight);

                                        // ProfileActivity is started before the listeners are
                                        // removed; the removal only has to stop later snapshots
                                        // from opening more copies of it.
                                        startActivity(intent);

                                        // Without these two removals every later change to either
                                        // user's document would start ProfileActivity again.
                                        listenerRegistrationProfile.remove();
                                        listenerRegistrationCurrent.remove();
                                    }
                                }
                            });
                    }
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuPass)
    {

        // The menu must be saved in menuMessage before the three checks below, because their
        // callbacks find items through that field.
        getMenuInflater().inflate(R.menu.menu_profile, menuPass);
        menuMessage = menuPass;

        // The favorite icon always starts grey; MenuAutoCheckFavorite changes only the item title,
        // not the icon.
        menuMessage.findItem(R.id.menuUserFavoriteUser)

            .setIcon(R.drawable.menu_favorite_grey);

        // SRC_IN keeps the icon's shape from its alpha and paints it entirely in colorSlate.
        menuMessage.findItem(R.id.menuUserVoiceUser).getIcon().setColorFilter(
            ContextCompat.getColor(MessageActivity.this, R.color.colorSlate),
            PorterDuff.Mode.SRC_IN);

        menuMessage.findItem(R.id.menuUserVideoUser).getIcon().setColorFilter(
            ContextCompat.getColor(MessageActivity.this, R.color.colorSlate),
            PorterDuff.Mode.SRC_IN);

        // The three checks run asynchronously and change titles or visibility whenever their reads
        // return, after this method has already returned true.
        MenuAutoCheckBlock();

        MenuAutoCheckFavorite();

        MenuAutoCheckUnmatch();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each menu item of this screen is handled here and returns true; any other item, such as
        // a system item, falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.menuUserBlockUser:
                MenuClickBlockUser();
                return true;

            case R.id.menuUserDeleteChat:
                MenuClickDeleteChat();
                return true;

            case R.id.menuUserReportUser:
                MenuClickReportUser();
                return true;

            case R.id.menuUserUnmatchUser:
                MenuClickUnmatchUser();
                return true;

            case R.id.menuUserFavoriteUser:
                MenuClickFavoriteUser();
                return true;

            case R.id.menuUserVoiceUser:
                MenuClickVoiceUser();
                return true;

            case R.id.menuUserVideoUser:
                MenuClickVideoUser();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The checks run again each time the menu is prepared, so titles follow block, favorite
        // and match changes made on other screens.
        MenuAutoCheckBlock();

        MenuAutoCheckFavorite();

        MenuAutoCheckUnmatch();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Toggles the block that the current user places on the other user. A document at
     * users/{me}/block/{them} means blocked: if it exists it is deleted, otherwise it is created
     * holding the other user's uid. After either write, MenuAutoCheckBlock reads it again to
     * update the menu title and the input box; the live listener from StartBlockChatCheck reacts
     * to the same document.
     */
    private void MenuClickBlockUser()
    {
        // checking if already block exist

        firebaseFirestore.collection("users").document(user_current_uid).collection("block")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // A failed read does nothing, with no toast and no change to the menu.
                    if (!task.isSuccessful()) return;
                    if (task.getResult().exists()) {
                        // unblock code here

                        firebaseFirestore.collection("users").document(user_current_uid).collection("block")

                            .document(user_profile_uid).delete()

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        Toast
                                            .makeText(MessageActivity.this,
                                                getResources().getString(R.string.you_have_unblocked_this_user),
                                                Toast.LENGTH_SHORT)
                                            .show();

                                        // Unblocking does not show the input box directly;
                                        // MenuAutoCheckBlock calls ChatBoxDisplay, which still
                                        // keeps it hidden if a chat rule or a block in the other
                                        // direction applies.
                                        MenuAutoCheckBlock();
                                    }
                                }
                            });
                    }
                    else {
                        // block code here

                        Map<String, Object>
                            BlockUser = new HashMap<>();
                        BlockUser.put("user_block", user_profile_uid);

                        firebaseFirestore.collection("users").document(user_current_uid).collection("block")

                            .document(user_profile_uid).set(BlockUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        Toast
                                            .makeText(MessageActivity.this,
                                                getResources().getString(R.string.you_have_blocked_this_user),
                                                Toast.LENGTH_SHORT)
                                            .show();

                                        MenuAutoCheckBlock();
                                    }
                                }
                            });
                    }
                }
            });
    }

    /**
     * Reads users/{me}/block/{them} once. If the document exists the menu item reads "unblock" and
     * the input box is hidden; otherwise it reads "block" and ChatBoxDisplay decides. It only
     * looks at blocks the current user placed; blocks placed by the other user come from
     * StartBlockChatCheck.
     */
    private void MenuAutoCheckBlock()
    {
        // check for block users

        firebaseFirestore.collection("users").document(user_current_uid).collection("block")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // task.getResult throws when the read failed, and menuMessage is null if the
                    // menu has not been created yet; either exception is caught and only logged
                    // under the tag "error", so the menu and the box keep their state.
                    try {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot.exists()) {

                            menuMessage.findItem(R.id.menuUserBlockUser)
                                .setTitle(getResources().getString(R.string.unblock_user));

                            relativeLayoutMessageChat.setVisibility(View.GONE);

                        }
                        else {

                            menuMessage.findItem(R.id.menuUserBlockUser)
                                .setTitle(getResources().getString(R.string.block_user));

                            ChatBoxDisplay();

                        }
                    }
                    catch (Exception e) {
                        Log.e("error", "" + e.getMessage());
                    }
                }
            });

    }

    /**
     * Attaches two live listeners, one for each direction of blocking: me blocking them and them
     * blocking me. When either document appears, the box is hidden and blockMessage is set. When
     * either disappears, the other direction is read once, and blockMessage is cleared and
     * ChatBoxDisplay called only if that read finds no block either, so the box reappears only
     * when neither user blocks the other. Called on each onResume; onPause removes both
     * registrations.
     */
    private void StartBlockChatCheck()
    {
        listenerRegistrationTen = firebaseFirestore.collection("users").document(user_current_uid).collection("block")

            .document(user_profile_uid)

            .addSnapshotListener(new EventListener<DocumentSnapshot>()
            {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                {

                    // Null arrives on a listener error; the block state is then left as it was.
                    if (value != null) {
                        if (value.exists()) {

                            Toast
                                .makeText(MessageActivity.this,
                                    getResources().getString(R.string.please_unblock_user_to_send_message),
                                    Toast.LENGTH_SHORT)
                                .show();

                            relativeLayoutMessageChat.setVisibility(View.GONE);

                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);

                        }
                        else {

                            // One-shot read of the opposite direction; addOnSuccessListener means
                            // a failed read changes nothing.
                            firebaseFirestore.collection("users").document(user_profile_uid).collection("block")

                                .document(user_current_uid).get()

                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>()
                                {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot)
                                    {
                                        if (documentSnapshot.exists()) {
                                            Toast
                                                .makeText(MessageActivity.this,
                                                    getResources()
                                                        .getString(R.string.you_have_been_blocked_by_the_user),
                                                    Toast.LENGTH_SHORT)
                                                .show();

                                            relativeLayoutMessageChat.setVisibility(View.GONE);

                                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                        }
                                        else {
                                            blockMessage = "";
                                            ChatBoxDisplay();
                                        }
                                    }
                                });

                        }
                    }

                }
            });

        // Same logic as the listener above with the two uids swapped; the toast here tells the
        // current user that the other user has blocked them.
        listenerRegistrationEleven = firebaseFirestore.collection("users").document(user_profile_uid).collection("block")

            .document(user_current_uid)

            .addSnapshotListener(new EventListener<DocumentSnapshot>()
            {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                {
                    if (value != null) {
                        if (value.exists()) {

                            Toast
                                .makeText(MessageActivity.this,
                                    getResources().getString(R.string.you_have_been_blocked_by_the_user),
                                    Toast.LENGTH_SHORT)
                                .show();

                            // Set only by this listener.
                            hideChat = true;

                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);

                            relativeLayoutMessageChat.setVisibility(View.GONE);
                        }
                        else {
                            // Reads whether the current user also blocks the other user; as in the
                            // first listener, a failed read changes nothing.
                            firebaseFirestore.collection("users").document(user_current_uid).collection("block")

                                .document(user_profile_uid).get()

                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>()
                                {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot)
                                    {
                                        if (documentSnapshot.exists()) {
                                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                            relativeLayoutMessageChat.setVisibility(View.GONE);
                                        }
                                        else {
                                            blockMessage = "";
                                            ChatBoxDisplay();
                                        }
                                    }
                                });
                        }
                    }
                }
            });
    }

    /**
     * The one place that can show the box again: it is hidden while any chat rule has set
     * editTextChatHide to "yes" or a block has set blockMessage, and shown only when
     * editTextChatHide is "no" and blockMessage is empty. The block handlers also hide the box
     * directly, but showing it always goes through here.
     */
    private void ChatBoxDisplay()
    {
        if (editTextChatHide.equals("yes") || !blockMessage.isEmpty()) {
            relativeLayoutMessageChat.setVisibility(View.GONE);
        }
        else {
            relativeLayoutMessageChat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes only the current user's side of the conversation: each message document in
     * users/{me}/chats/{them}/chats, then the summary document. The other user's copies and
     * summary stay untouched.
     */
    private void MenuClickDeleteChat()
    {
        dialog.setMessage(getResources().getString(R.string.deleting_chat));
        dialog.show();

        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid).collection("chats").get()

            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task)
                {
                    if (task.isSuccessful()) {
                        // The message deletes are started one by one and not awaited, so the
                        // summary delete below may finish before some of them.
                        for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {

                            firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                                .document(user_profile_uid).collection("chats")

                                .document(queryDocumentSnapshot.getId()).delete();

                        }

                        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).delete()

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    // The screen moves on only once the summary is gone; tab_show
                                    // tells MainActivity which tab to open, and CLEAR_TOP returns
                                    // to an existing MainActivity instance and removes the
                                    // activities above it, this one included.
                                    if (task.isSuccessful()) {

                                        Intent intent = new Intent(MessageActivity.this, MainActivity.class);
                                        intent.putExtra("tab_show",         "tab_chats");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            });
                    }
                }
            });
    }

    /**
     * Toggles users/{me}/favors/{them}: creates it when missing and deletes it when present, then
     * changes the menu title to match. The map, with the other user's uid and the click time, is
     * built before the read but used only on the create path.
     */
    private void MenuClickFavoriteUser()
    {
        Map<String, Object>
            mapFavoriteUser = new HashMap<>();
        mapFavoriteUser.put("user_favorite", user_profile_uid);
        mapFavoriteUser.put("user_favorited", Timestamp.now());

        firebaseFirestore.collection("users").document(user_current_uid).collection("favors")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // A failed existence read stops here, with no toast and no title change.
                    if (!task.isSuccessful()) return;
                    if (!task.getResult().exists()) {

                        firebaseFirestore.collection("users").document(user_current_uid).collection("favors")

                            .document(user_profile_uid).set(mapFavoriteUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        Toast
                                            .makeText(MessageActivity.this,
                                                getResources().getString(R.string.user_added_in_favorite), Toast.LENGTH_SHORT)
                                            .show();

                                        menuMessage.findItem(R.id.menuUserFavoriteUser)
                                            .setTitle(getResources().getString(R.string.remove_from_favorite));
                                    }
                                }
                            });

                    }
                    else {
                        firebaseFirestore.collection("users").document(user_current_uid).collection("favors")

                            .document(user_profile_uid).delete()

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        Toast
                                            .makeText(MessageActivity.this,
                                                getResources().getString(R.string.user_removed_from_favorite), Toast.LENGTH_SHORT)
                                            .show();

                                        menuMessage.findItem(R.id.menuUserFavoriteUser)
                                            .setTitle(getResources().getString(R.string.favorite_user_menu));
                                    }
                                }
                            });
                    }
                }
            });
    }

    /**
     * Only switches the title to "remove" when the favorite exists; when it is missing the title
     * keeps whatever it already shows, which after inflation is the default favorite title.
     */
    private void MenuAutoCheckFavorite()
    {
        firebaseFirestore.collection("users").document(user_current_uid).collection("favors")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // Both a failed read and a null result leave the title unchanged.
                    if (task.isSuccessful() && task.getResult() != null) {
                        if (task.getResult().exists()) {

                            menuMessage.findItem(R.id.menuUserFavoriteUser)
                                .setTitle(getResources().getString(R.string.remove_from_favorite));
                        }
                    }
                }
            });
    }

    /**
     * Shows the unmatch item only when users/{me}/matches/{them} exists; a failed read leaves its
     * visibility as it was.
     */
    private void MenuAutoCheckUnmatch()
    {
        firebaseFirestore.collection("users").document(user_current_uid).collection("matches")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    if (!task.isSuccessful()) return;
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        menuMessage.findItem(R.id.menuUserUnmatchUser)
                            .setVisible(true);
                    }
                    else {

                        menuMessage.findItem(R.id.menuUserUnmatchUser)
                            .setVisible(false);
                    }
                }
            });
    }

    /**
     * Starts a voice call (false) with three gates. Any block stops it with a toast; if
     * billing_premium_features is "yes", only a premium user calls and anyone else gets
     * BillingActivity; with the flag set to anything else anyone may call. Example: flag "yes" and
     * user_current_premium still null opens BillingActivity.
     */
    private void MenuClickVoiceUser()
    {
        if (!blockMessage.isEmpty()) {
            Toast.makeText(this, R.string.either_you_or_rece_is_blocked, Toast.LENGTH_SHORT).show();
            return;
        }

        if (billing_premium_features.equals("yes")) {

            if (user_current_premium != null && user_current_premium.equals("yes")) {
                CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name, user_profile_image, false, this);
            }
            else {
                startActivity(new Intent(this, BillingActivity.class));
            }

        }
        else {
            CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name, user_profile_image, false, this);
        }
    }

    /**
     * Same gates as MenuClickVoiceUser; the only difference in the call is true for video.
     */
    private void MenuClickVideoUser()
    {
        if (!blockMessage.isEmpty()) {
            Toast.makeText(this, "Either you or the recipient is blocked", Toast.LENGTH_SHORT).show();
            return;
        }

        if (billing_premium_features.equals("yes")) {

            if (user_current_premium != null && user_current_premium.equals("yes")) {

                CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name, user_profile_image, true, this);

            }
            else {
                startActivity(new Intent(this, BillingActivity.class));
            }

        }
        else {
            CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name, user_profile_image, true, this);
        }
    }

    /**
     * Removes the match from both sides through five deletes in sequence: my matches entry and my
     * loves entry for them, then their matches, loves and likes entries for me. Each delete starts
     * only after the one before succeeds, so a failure leaves the later documents in place, and
     * the toast appears only when all five have succeeded.
     */
    private void MenuClickUnmatchUser()
    {
        // The uid is read again from the auth instance, so the deletes use the user who is signed
        // in at the moment of the click.
        firebaseUser =          FirebaseAuth.getInstance().getCurrentUser();
        user_current_uid =      firebaseUser.getUid();

        firebaseFirestore.collection("users").document(user_current_uid).collection("matches")

            .document(user_profile_uid).delete()

            .addOnCompleteListener(new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(@NonNull Task<Void> task)
                {
                    if (task.isSuccessful()) {

                        firebaseFirestore.collection("users").document(user_current_uid).collection("loves")

                            .document(user_profile_uid).delete()

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {

                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("matches")

                                            .document(user_current_uid).delete()

                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                            {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task)
                                                {
                                                    if (task.isSuccessful()) {

                                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("loves")

                                                            .document(user_current_uid).delete()

                                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                                            {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task)
                                                                {
                                                                    if (task.isSuccessful()) {

                                                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("likes")

                                                                            .document(user_current_uid).delete()

                                                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                                                            {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task)
                                                                                {
                                                                                    if (task.isSuccessful()) {
                                                                                        Toast
                                                                                            .makeText(MessageActivity.this,
                                                                                                getResources()
                                                                                                    .getString(R.string.user_removed_from_your_matches),
                                                                                                Toast.LENGTH_SHORT)
                                                                                            .show();
                                                                                    }
                                                                                }
                                                                            });
                                                                    }
                                                                }
                                                            });
                                                    }
                                                }
                                            });
                                    }
                                }
                            });
                    }
                }
            });
    }

    /**
     * Hands ReportActivity the other user's uid, image and name; the name travels under the key
     * user_texts, and report_type marks this as a user report.
     */
    private void MenuClickReportUser()
    {
        Intent intent = new Intent(MessageActivity.this, ReportActivity.class);
        intent.putExtra("user_uid",         user_profile_uid);
        intent.putExtra("user_image",       user_profile_image);
        intent.putExtra("user_texts",       user_profile_name);
        intent.putExtra("report_type",      "report_user");
        startActivity(intent);
    }

    /**
     * Checks whether the other user already has a chat-list entry for the current user, meaning a
     * conversation exists on their side, and passes "yes" or "no" to UserChats. A failed read does
     * nothing, and UserChats never runs.
     */
    private void BlockChats()
    {
        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

            .document(user_current_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    if (!task.isSuccessful()) return;
                    if (task.getResult().exists()) {
                        UserChats("yes");
                    }
                    else {
                        UserChats("no");
                    }
                }
            });
    }

    /**
     * Applies the other user's block_stranger setting: when it is "yes" and no conversation exists
     * yet ("no"), the input box is hidden for good. Example: block_stranger "yes" with an existing
     * entry ("yes") leaves the box alone. A missing field or a failed read changes nothing.
     */
    private void UserChats(final String stringChats)
    {
        firebaseFirestore.collection("users").document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    if (task.isSuccessful()) {

                        String block_stranger = task.getResult().getString("block_stranger");

                        if (block_stranger != null) {
                            if (block_stranger.equals("yes") && stringChats.equals("no")) {
                                editTextChatHide = "yes";
                                ChatBoxDisplay();
                            }
                        }

                    }
                }
            });
    }

    /**
     * Loads both users from the launching intent into fields, applies the other user's chat rules,
     * and fills the toolbar. It runs on every onStart. Each rule hides the box permanently by
     * setting editTextChatHide to "yes": a match is required and none exists, same gender is
     * blocked, my image field equals the literal "image" while photoless users are blocked,
     * verified or premium is required and mine is "no", or the same country is required and ours
     * differ.
     */
    private void UserProfileGet()
    {
        user_current_gender =           getIntent().getStringExtra("user_current_gender");
        user_current_image =            getIntent().getStringExtra("user_current_image");
        user_current_verified =         getIntent().getStringExtra("user_current_verified");
        user_current_premium =          getIntent().getStringExtra("user_current_premium");
        user_current_country =          getIntent().getStringExtra("user_current_country");
        user_current_match =            getIntent().getStringExtra("user_current_match");
        user_current_latitude =         getIntent().getStringExtra("user_current_latitude");
        user_current_longitude =        getIntent().getStringExtra("user_current_longitude");

        user_profile_uid =              getIntent().getStringExtra("user_profile_uid");
        user_profile_name =             getIntent().getStringExtra("user_profile_name");
        user_profile_gender =           getIntent().getStringExtra("user_profile_gender");
        user_profile_birthday =         getIntent().getStringExtra("user_profile_birthday");
        user_profile_birthage =         getIntent().getStringExtra("user_profile_birthage");
        user_profile_thumb =            getIntent().getStringExtra("user_profile_thumb");
        user_profile_image =            getIntent().getStringExtra("user_profile_image");
        user_profile_cover =            getIntent().getStringExtra("user_profile_cover");
        user_profile_status =           getIntent().getStringExtra("user_profile_status");
        user_profile_name =             getIntent().getStringExtra("user_profile_name");
        user_profile_gender =           getIntent().getStringExtra("user_profile_gender");
        user_profile_birthday =         getIntent().getStringExtra("user_profile_birthday");
        user_profile_birthage =         getIntent().getStringExtra("user_profile_birthage");
        user_profile_thumb =            getIntent().getStringExtra("user_profile_thumb");
        user_profile_image =            getIntent().getStringExtra("user_profile_image");
        user_profile_status =           getIntent().getStringExtra("user_profile_status");
        user_profile_city =             getIntent().getStringExtra("user_profile_city");
        user_profile_state =            getIntent().getStringExtra("user_profile_state");
        user_profile_country =          getIntent().getStringExtra("user_profile_country");
        user_profile_about =            getIntent().getStringExtra("user_profile_about");
        user_profile_looking =          getIntent().getStringExtra("user_profile_looking");
        user_profile_seeking =          getIntent().getStringExtra("user_profile_seeking");
        user_profile_marital =          getIntent().getStringExtra("user_profile_marital");
        user_profile_sexual =           getIntent().getStringExtra("user_profile_sexual");
        user_profile_height =           getIntent().getStringExtra("user_profile_height");
        user_profile_weight =           getIntent().getStringExtra("user_profile_weight");
        user_profile_appearance =       getIntent().getStringExtra("user_profile_appearance");
        user_profile_feature =          getIntent().getStringExtra("user_profile_feature");
        user_profile_ethnicity =        getIntent().getStringExtra("user_profile_ethnicity");
        user_profile_bodytype =         getIntent().getStringExtra("user_profile_bodytype");
        user_profile_bodyart =          getIntent().getStringExtra("user_profile_bodyart");
        user_profile_eyecolor =         getIntent().getStringExtra("user_profile_eyecolor");
        user_profile_eyewear =          getIntent().getStringExtra("user_profile_eyewear");
        user_profile_haircolor =        getIntent().getStringExtra("user_profile_haircolor");
        user_profile_starsign =         getIntent().getStringExtra("user_profile_starsign");
        user_profile_jobtitle =         getIntent().getStringExtra("user_profile_jobtitle");
        user_profile_company =          getIntent().getStringExtra("user_profile_company");
        user_profile_income =           getIntent().getStringExtra("user_profile_income");
        user_profile_education =        getIntent().getStringExtra("user_profile_education");
        user_profile_language =         getIntent().getStringExtra("user_profile_language");
        user_profile_religion =         getIntent().getStringExtra("user_profile_religion");
        user_profile_drinking =         getIntent().getStringExtra("user_profile_drinking");
        user_profile_smoking =          getIntent().getStringExtra("user_profile_smoking");
        user_profile_living =           getIntent().getStringExtra("user_profile_living");
        user_profile_relocation =       getIntent().getStringExtra("user_profile_relocation");
        user_profile_interests =        getIntent().getStringExtra("user_profile_interests");
        user_profile_activities =       getIntent().getStringExtra("user_profile_activities");
        user_profile_movies =           getIntent().getStringExtra("user_profile_movies");
        user_profile_musics =           getIntent().getStringExtra("user_profile_musics");
        user_profile_tvshows =          getIntent().getStringExtra("user_profile_tvshows");
        user_profile_sports =           getIntent().getStringExtra("user_profile_sports");
        user_profile_books =            getIntent().getStringExtra("user_profile_books");
        show_profile_match =            getIntent().getStringExtra("show_profile_match");
        share_profile_location =        getIntent().getStringExtra("share_profile_location");
        share_profile_birthage =        getIntent().getStringExtra("share_profile_birthage");
        block_profile_genders =         getIntent().getStringExtra("block_profile_genders");
        block_profile_photos =          getIntent().getStringExtra("block_profile_photos");
        allow_profile_verified =        getIntent().getStringExtra("allow_profile_verified");
        allow_profile_premium =         getIntent().getStringExtra("allow_profile_premium");
        allow_profile_country =         getIntent().getStringExtra("allow_profile_country");
        user_profile_latitude =         getIntent().getStringExtra("user_profile_latitude");
        user_profile_longitude =        getIntent().getStringExtra("user_profile_longitude");
        user_profile_cover_zero =       getIntent().getStringExtra("user_profile_cover_zero");
        user_profile_cover_one =        getIntent().getStringExtra("user_profile_cover_one");
        user_profile_cover_two =        getIntent().getStringExtra("user_profile_cover_two");
        user_profile_cover_three =      getIntent().getStringExtra("user_profile_cover_three");
        user_profile_cover_four =       getIntent().getStringExtra("user_profile_cover_four");
        user_profile_cover_five =       getIntent().getStringExtra("user_profile_cover_five");
        user_profile_cover_six =        getIntent().getStringExtra("user_profile_cover_six");
        user_profile_cover_seven =      getIntent().getStringExtra("user_profile_cover_seven");
        user_profile_cover_eight =      getIntent().getStringExtra("user_profile_cover_eight");

        // The match rule is the only asynchronous one; it reads users/{me}/matches/{them} and
        // hides the box only when the read succeeds and finds no document, so a failed read leaves
        // chatting allowed.
        if (show_profile_match != null) {
            if (show_profile_match.equals("yes")) {
                firebaseFirestore.collection("users").document(user_current_uid).collection("matches")

                    .document(user_profile_uid).get()

                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task)
                        {
                            if (task.isSuccessful() && !task.getResult().exists()) {
                                editTextChatHide = "yes";
                                ChatBoxDisplay();
                            }
                        }
                    });
            }
        }

        // For each rule, the other user's flag may be missing, but when it is "yes" the current
        // user's value compared with it has to be present in the intent, since equals is called on
        // that value.
        if (block_profile_genders != null) {
            if (block_profile_genders.equals("yes") && user_profile_gender.equals(user_current_gender)) {
                editTextChatHide = "yes";
                ChatBoxDisplay();
            }
        }

        if (block_profile_photos != null) {
            if (block_profile_photos.equals("yes") && user_current_image.equals("image")) {
                editTextChatHide = "yes";
                ChatBoxDisplay();
            }
        }

        if (allow_profile_verified != null) {
            if (allow_profile_verified.equals("yes") && user_current_verified.equals("no")) {
                editTextChatHide = "yes";
                ChatBoxDisplay();
            }
        }

        if (allow_profile_premium != null) {
            if (allow_profile_premium.equals("yes") && user_current_premium.equals("no")) {
                editTextChatHide = "yes";
                ChatBoxDisplay();
            }
        }

        if (allow_profile_country != null) {
            if (allow_profile_country.equals("yes") && !user_current_country.equals(user_profile_country)) {
                editTextChatHide = "yes";
                ChatBoxDisplay();
            }
        }

        // The toolbar shows only the first word of the name with its first letter in upper case
        // and the rest in lower case. Example: "maria LOPEZ" splits into "maria" and "LOPEZ", and
        // "m" plus "aria" gives "Maria". A name that is empty or starts with a space yields an
        // empty first word, on which substring(0, 1) throws.
        String[]
            dataFirstName = user_profile_name.split(" ");

        String stringFinalName =    dataFirstName[0].substring(0, 1).toUpperCase() + dataFirstName[0].substring(1).toLowerCase();

        toolbarTextViewUserName.setText(stringFinalName);

        // The literal "thumb" selects the bundled profile_image drawable; any other value is
        // handed to Picasso as an image location. The extra must be present, since equals is
        // called on it.
        if (user_profile_thumb.equals("thumb")) {
            Picasso.get().load(R.drawable.profile_image).into(toolbarImageViewUserImage);
        }
        else {
            Picasso.get().load(user_profile_thumb).into(toolbarImageViewUserImage);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Must come before readMessage, because the message query is built from user_profile_uid,
        // which is set here.
        UserProfileGet();

        // Taken again so that the block and favorite checks use the uid of the current user.
        if (firebaseUser.getUid() != null) {
            user_current_uid = firebaseUser.getUid();
        }

        readMessage();
        // The adapter does not follow the lifecycle by itself, so it is started here and stopped
        // explicitly; the reference kept in messageFirestoreStart is the one onStop stops.
        messageFirestore.startListening();
        messageFirestoreStart = messageFirestore;

        // Runs after UserProfileGet so the stranger check can combine with the rules already
        // applied there.
        BlockChats();
    }

    /**
     * Keeps the toolbar subtitle in step with the other user's user_status for as long as the
     * screen is resumed. Nothing is attached when no user is signed in.
     */
    private void UserStatusCheck()
    {

        if (firebaseUser != null) {

            listenerRegistrationStatus = firebaseFirestore.collection("users").document(user_profile_uid)

                .addSnapshotListener(new EventListener<DocumentSnapshot>()
                {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                    {

                        if (value != null) {

                            String status = value.getString("user_status");
                            // A missing status leaves the subtitle as it was.
                            if (status == null) return;
                            // "away" for more than five minutes is shown as offline
                            if (status.equalsIgnoreCase("away")) {
                                Date online = value.getDate("user_online");
                                // Example: status "away" with user_online seven minutes ago gives
                                // a difference of 7, which is over 5, so "offline" is shown; at
                                // three minutes ago "away" is shown as is.
                                if (CommonUtilities.minutesDiff(online, new Date()) > 5) {
                                    status = "offline";
                                }
                            }
                            toolbarTextViewUserStatus.setText(status);
                        }

                    }

                });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Both uids are read again on every resume, so the listeners below always point at the
        // signed-in user and at the user named in the launching intent.
        user_current_uid =              firebaseAuth.getCurrentUser().getUid();

        user_profile_uid =              getIntent().getStringExtra("user_profile_uid");

        UserStatusCheck();

        // Paired with the "offline" write in onPause, so the current user shows as online only
        // while this screen is in front.
        statusClass.UserStatus("online");

        StartBlockChatCheck();

        // A fresh adapter replaces the one built in onStart on the list; onPause stops this one
        // through messageFirestore.
        readMessage();
        messageFirestore.startListening();
        // set message seen
        SeenMessage(MessageActivity.this);
    }

    /**
     * Builds the list adapter over the current user's copy of the thread, sorted by chat_datesent
     * from oldest to newest, which together with stackFromEnd puts the newest message at the
     * bottom. The options set no lifecycle owner, so callers start and stop listening themselves.
     */
    private void readMessage()
    {

        Query query = firebaseFirestore.collection("users").document(firebaseUser.getUid()).collection("chats")

            .document(user_profile_uid).collection("chats")

            .orderBy("chat_datesent", Query.Direction.ASCENDING);

        FirestoreRecyclerOptions<ChatsClassNew> options = new FirestoreRecyclerOptions.Builder<ChatsClassNew>()
            .setQuery(query, ChatsClassNew.class)
            .build();

        messageFirestore =          new MessageFirestore(options);

        recyclerViewMessageView.setAdapter(messageFirestore);
    }

    private void SeenMessageMark()
    {
        // mark received messages as seen

        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid).collection("chats")

            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task)
            {
                if (task.isSuccessful() && !task.getResult().isEmpty()) {
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        ChatsClassNew chatsClassNews = queryDocumentSnapshot.toObject(ChatsClassNew.class);

                        if (chatsClassNews.getChat_sender().equals(user_profile_uid)) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("chat_seenchat", "yes");
                            hashMap.put("chat_dateseen", Timestamp.now());
                            // Skipping documents already marked "yes" keeps their original
                            // chat_dateseen and avoids a write for each message on every call.
                            if (chatsClassNews.getChat_seenchat().equals("no")) {
                                queryDocumentSnapshot.getReference().update(hashMap);
                            }
                        }
                    }

                }
            }
        });

        // Same pass over the other user's copy, where messages with chat_sender equal to the other
        // user are the same messages they sent me.
        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

            .document(user_current_uid).collection("chats")

            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task)
            {
                if (task.isSuccessful() && !task.getResult().isEmpty()) {
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        ChatsClassNew chatsClassNews = queryDocumentSnapshot.toObject(ChatsClassNew.class);

                        if (chatsClassNews.getChat_sender().equals(user_profile_uid)) {
                            HashMap<String, Object> hashMapSeen = new HashMap<>();
                            hashMapSeen.put("chat_seenchat", "yes");
                            hashMapSeen.put("chat_dateseen", Timestamp.now());
                            if (chatsClassNews.getChat_seenchat().equals("no")) {
                                queryDocumentSnapshot.getReference().update(hashMapSeen);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Listens to my summary document for this conversation. syncMessage and syncImage on either
     * side touch that document when a message is sent, so each new message triggers this listener,
     * and while the screen is open incoming messages are marked seen and the unread count is set
     * back to "0" at once.
     */
    private void SeenMessage(final MessageActivity activity)
    {
        // sync unread, and mark the messages seen as they arrive
        listenerRegistrationUnread = firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid)

            .addSnapshotListener(new EventListener<DocumentSnapshot>()
        {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
            {
                if (value != null) {
                    // An absent summary, as before the first message or after MenuClickDeleteChat,
                    // triggers nothing here.
                    if (value.exists()) {
                        SeenMessageMark();

                        // recyclerview scroll to bottom

                        try {
                            if (activity != null) {
                                if (activity.recyclerViewMessageView.getAdapter() != null) {
                                    // Jumps to the last row only when there are more than three
                                    // items; with ten messages it scrolls to position 9.
                                    if (activity.recyclerViewMessageView.getAdapter().getItemCount() > 3) {
                                        activity.recyclerViewMessageView
                                            .scrollToPosition(
                                                activity.recyclerViewMessageView.getAdapter().getItemCount()
                                                    - 1);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any exception from scrolling is caught and dropped, so a scrolling
                            // failure does not stop the unread reset below.
                            e.getLocalizedMessage();
                        }

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("user_unread", "0");

                        // An update, not a set: it only changes user_unread on the existing
                        // document, which the exists check above guarantees.
                        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).update(hashMap);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops the adapter built in onResume; the adapter built in onStart keeps listening until
        // onStop.
        messageFirestore.stopListening();
        // Listener removal has to mirror onResume, which attaches these four again; the two
        // registrations used by userProfile remove themselves.
        MessageFirebaseListenerRemove();
        statusClass.UserStatus("offline");
    }

    private void MessageFirebaseListenerRemove()
    {
        if (listenerRegistrationUnread != null) {
            listenerRegistrationUnread.remove();
        }

        if (listenerRegistrationEleven != null) {
            listenerRegistrationEleven.remove();
        }

        if (listenerRegistrationTen != null) {
            listenerRegistrationTen.remove();
        }

        if (listenerRegistrationStatus != null) {
            listenerRegistrationStatus.remove();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the adapter from onStart that messageFirestoreStart kept; onStart builds a new one
        // the next time the screen starts.
        messageFirestoreStart.stopListening();
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();

    }

    /**
     * Handles two requests: a gallery result under GALLERY_IMAGE_IMAGE, which is sent on to
     * cropping without a fixed aspect ratio, and a crop result, which is decoded and uploaded. A
     * cancelled result for any request, a cancelled crop included, dismisses the dialog and shows
     * the "something went wrong" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // start cropping activity for pre-acquired image saved on the device
        if (requestCode == GALLERY_IMAGE_IMAGE && resultCode == RESULT_OK) {
            UCrop
                .of(data.getData(), Uri.fromFile(new File(getCacheDir(), "test.jpg")))
                .withMaxResultSize(800, 600)
                .start(MessageActivity.this);
        }
        else if (resultCode == RESULT_CANCELED) {
            dialog.dismiss();
            Toast.makeText(MessageActivity.this, getResources().getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT).show();
        }

        // Only the crop result is handled here; the gallery case above has already started UCrop,
        // and its result returns under UCrop.REQUEST_CROP.
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    if (data != null) {

                        final Uri
                            resultAlbumUri = UCrop.getOutput(data);

                        if (resultAlbumUri != null && resultAlbumUri.getPath() != null) {

                            final File
                                resultAlbum = new File(resultAlbumUri.getPath());

                            // BitmapFactory.decodeFile returns null when the file cannot be
                            // decoded, while ThumbUpload reads the width and height of the bitmap
                            // it receives, so it needs a decodable crop output.
                            bitmapFile =        BitmapFactory.decodeFile(resultAlbum.getPath());
                            bitmapSave =        true;
                            ThumbUpload(bitmapFile);
                        }

                        break;
                    }
                }

        }
    }

    /**
     * Scales the bitmap to fit within floatBitmapWidthMax by floatBitmapHeightMax, compresses it
     * to JPEG at intBitmapQuality, uploads it to {uid}/images/chats/chat_{millis}.jpg, fetches its
     * download URL and passes that to sendImage. A failed upload or URL fetch stops silently, with
     * the dialog message changed but no toast.
     */
    private void ThumbUpload(Bitmap bitmap)
    {
        dialog.setMessage(getResources().getString(R.string.sending_image));

        // scale the image to save on bandwidth

        float
            scaleRatio =                    Math.min(floatBitmapWidthMax / bitmap.getWidth(), floatBitmapHeightMax / bitmap.getHeight()),
            realImageWidth =                bitmap.getWidth(),
            realImageHeight =               bitmap.getHeight(),
            bitmapWidth =                   Math.round(realImageWidth * scaleRatio),
            bitmapHeight =                  Math.round(realImageHeight * scaleRatio);

        // The rounded sizes are also stored in intBitmapWidthSize and intBitmapHeightSize by the
        // assignments inside the argument list; the final true turns on bilinear filtering while
        // scaling.
        bitmapThumb =                       Bitmap.createScaledBitmap(bitmap, intBitmapWidthSize = Math.round(bitmapWidth),
            intBitmapHeightSize = Math.round(bitmapHeight), true);

        ByteArrayOutputStream
            bytes = new ByteArrayOutputStream();

        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, intBitmapQuality, bytes);

        // The file name comes from the millisecond clock, so two uploads by the same user in the
        // same millisecond would get the same storage path.
        String  timestampFileX =                            String.valueOf(System.currentTimeMillis());

        byte[]  uploadBytes =                               bytes.toByteArray();

        StorageReference
            uploadThumb =       storageReference.child(user_current_uid).child("images").child("chats").child("chat_" + timestampFileX + ".jpg");

        uploadThumb.putBytes(uploadBytes).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task)
            {
                if (task.isSuccessful()) {

                    uploadThumb.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>()
                    {
                        @Override
                        public void onComplete(Task<Uri> task)
                        {
                            // A failed URL fetch sends no message, and the uploaded file stays in
                            // storage.
                            if (!task.isSuccessful()) return;
                            Uri downloadThumb = task.getResult();

                            stringThumb =   downloadThumb.toString();
                            sendImage(stringThumb);
                        }
                    });
                }
            }
        });
    }

    /**
     * The photo version of sendMessage: both copies carry the text "Photo", the sender's copy
     * carries chat_image with the download URL, and syncImage runs once both copies exist. Nothing
     * is sent to the notification path, and the order of the writes and the stop-on-failure
     * behaviour are the same as in sendMessage.
     */
    private void sendImage(final String sImage)
    {
        final HashMap<String, Object>
            hashMapCurrent = new HashMap<>();

        hashMapCurrent.put("chat_datesent", Timestamp.now());
        hashMapCurrent.put("chat_dateseen", Timestamp.now());
        hashMapCurrent.put("chat_sender", user_current_uid);
        hashMapCurrent.put("chat_receiver", user_profile_uid);
        hashMapCurrent.put("chat_message", "Photo");
        hashMapCurrent.put("chat_seenchat", "no");
        hashMapCurrent.put("delete_sender", "delete");
        hashMapCurrent.put("delete_receiver", "delete");

        final HashMap<String, Object>
            hashMapProfile = new HashMap<>();

        hashMapProfile.put("chat_datesent", Timestamp.now());
        hashMapProfile.put("chat_dateseen", Timestamp.now());
        hashMapProfile.put("chat_sender", user_current_uid);
        hashMapProfile.put("chat_receiver", user_profile_uid);
        hashMapProfile.put("chat_message", "Photo");
        hashMapProfile.put("chat_seenchat", "no");
        hashMapProfile.put("delete_sender", "delete");
        hashMapProfile.put("delete_receiver", "delete");

        // chat_image is added after both maps are filled, and only to the map that both add calls
        // below use.
        hashMapCurrent.put("chat_image", sImage);

        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid).collection("chats")

            .add(hashMapCurrent)

            .addOnCompleteListener(new OnCompleteListener<DocumentReference>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentReference> task)
                {
                    if (task.isSuccessful()) {

                        // Uses this activity's own layout manager, so unlike sendMessage this
                        // method always needs a live screen.
                        linearLayoutManager.scrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1);

                        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

                            .document(user_current_uid).collection("chats")

                            .add(hashMapCurrent)

                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task)
                                {
                                    if (task.isSuccessful()) { syncImage(sImage); }
                                }
                            });
                    }
                }
            });

    }

    /**
     * The photo version of syncMessage: the same update-or-create logic for the two summaries and
     * the same unread recount, with "Photo" as the last message and the image URL under
     * chat_image. Unlike syncMessage it writes no user_name or user_image, so existing entries
     * keep theirs, and a summary created here has neither field.
     */
    private void syncImage(final String sImage)
    {

        final HashMap<String, Object>
            hashMapCurrentUser = new HashMap<>();

        hashMapCurrentUser.put("user_datesent", Timestamp.now());
        hashMapCurrentUser.put("user_sender", user_current_uid);
        hashMapCurrentUser.put("user_receiver", user_profile_uid);
        hashMapCurrentUser.put("user_message", "Photo");
        // Only the sender's summary resets the unread count; the receiver's maps leave it to the
        // recount below.
        hashMapCurrentUser.put("user_unread", "0");

        final HashMap<String, Object>
            HashMapProfileUser = new HashMap<>();

        HashMapProfileUser.put("user_datesent", Timestamp.now());
        HashMapProfileUser.put("user_sender", user_profile_uid);
        HashMapProfileUser.put("user_receiver", user_current_uid);
        HashMapProfileUser.put("user_message", "Photo");

        final HashMap<String, Object>
            hashMapProfileUserSet = new HashMap<>();

        hashMapProfileUserSet.put("user_datesent", Timestamp.now());
        hashMapProfileUserSet.put("user_sender", user_profile_uid);
        hashMapProfileUserSet.put("user_receiver", user_current_uid);
        hashMapProfileUserSet.put("user_message", "Photo");

        hashMapCurrentUser.put("chat_image", sImage);
        HashMapProfileUser.put("chat_image", sImage);
        hashMapProfileUserSet.put("chat_image", sImage);

        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

            .document(user_profile_uid).get()

            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    if (!task.isSuccessful()) return;
                    // Existing conversation: update mine, then theirs, and merge theirs if that
                    // update fails; otherwise set mine and merge theirs, as in syncMessage.
                    if (task.getResult().exists()) {

                        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).update(hashMapCurrentUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

                                            .document(user_current_uid).update(HashMapProfileUser)

                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                            {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task)
                                                {
                                                    // A failed update, for example on a summary that no
                                                    // longer exists, is retried as a merge set, which
                                                    // creates the document.
                                                    if (!task.isSuccessful()) {
                                                        firebaseFirestore
                                                            .collection("users")
                                                            .document(user_profile_uid)
                                                            .collection("chats")
                                                            .document(user_current_uid)
                                                            .set(hashMapProfileUserSet, SetOptions.merge());
                                                    }
                                                }
                                            });
                                    }
                                }
                            });

                    }
                    else {
                        firebaseFirestore.collection("users").document(user_current_uid).collection("chats")

                            .document(user_profile_uid).set(hashMapCurrentUser)

                            .addOnCompleteListener(new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Void> task)
                                {
                                    if (task.isSuccessful()) {
                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

                                            .document(user_current_uid).set(hashMapProfileUserSet, SetOptions.merge());
                                    }
                                }
                            });
                    }
                }
            });

        // the receiver's unread count: this sender's messages in the receiver's copy not seen yet; merged, so it
        // also starts a new entry, and the entry's own writes above leave it as it is
        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

            .document(user_current_uid).collection("chats").whereEqualTo("chat_sender", user_current_uid)

            .whereEqualTo("chat_seenchat", "no").get()

            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task)
                {
                    if (task.isSuccessful()) {

                        final HashMap<String, Object>
                            hasMapUnread = new HashMap<>();

                        // Example: the receiver has two earlier unseen messages from me, and this
                        // photo makes a third, so "3" is stored.
                        hasMapUnread.put("user_unread", String.valueOf(task.getResult().size()));

                        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats")

                            .document(user_current_uid).set(hasMapUnread, SetOptions.merge());

                    }
                }
            });

        // Runs as soon as the writes above are started, not when they finish, so the dialog closes
        // and "photo sent" shows even if a summary write later fails.
        dialog.dismiss();
        Toast.makeText(MessageActivity.this, getResources().getString(R.string.photo_sent), Toast.LENGTH_SHORT).show();
    }

}
