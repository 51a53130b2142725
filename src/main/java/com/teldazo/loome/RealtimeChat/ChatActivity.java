/*
 * Shows one conversation between the signed-in user and one other user, read from a ChatModel
 * passed as JSON in the "CID" extra. Messages arrive through FirebaseDatabaseHelper's callback and
 * replace the adapter's list. Text and cropped images are sent through the same helper. Firestore
 * snapshot listeners started in onCreate track the other user's status, the current user's premium
 * flag and block documents in both directions, and they store their results in fields
 * (user_current_premium, blockMessage) that the image picker and the call actions check first.
 * Once the options menu is inflated, one-off reads set its block title, favourite title and
 * unmatch visibility, and its items block, report, unmatch, clear or call.
 */
package com.teldazo.loome.RealtimeChat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.teldazo.loome.Billing.BillingActivity;
import com.teldazo.loome.Profile.ProfileActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.call.BaseActivity;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import de.hdodenhof.circleimageview.CircleImageView;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Implements both helper callbacks: onMessagesDataLoaded receives this chat's message list, and
 * onImageMessageCompleted receives the result string of an image send started in onActivityResult.
 */
public class ChatActivity extends BaseActivity implements FirebaseDatabaseHelper.OnQueryMessagesDataCompleteListener, FirebaseDatabaseHelper.onImageMessageCompleteListener {

    /**
     * Tag for every Log.e call in this class.
     */
    private static final String TAG = "TAG";
    /**
     * Two PreferencesManager objects are built over this activity: this one is read only for the
     * free-usage flag that gates images and calls, while prefs below handles chat id and username.
     */
    PreferencesManager preferencesManager;
    private PreferencesManager prefs;
    private FirebaseDatabaseHelper firebaseDatabaseHelper;
    private RecyclerView rvChatActivity;
    private MessageAdapter messageAdapter;
    private LinearLayout goToProfile;
    CircleImageView ivUser;
    private TextView toolbarTextViewUserStatus;
    /**
     * The same list object is handed to MessageAdapter in onCreate, so its contents must be
     * replaced in place (clear then addAll) for notifyDataSetChanged to show them; assigning a new
     * list to this field would leave the adapter showing the old one.
     */
    private ArrayList<MessageModel> arrayList;
    private EditText etMessage;
    /**
     * Set from firebaseUser in onCreate and read again from FirebaseAuth in MenuClickUnmatchUser;
     * every users/{uid} Firestore path in this class is built from it.
     */
    String user_current_uid;
    /**
     * The other participant, taken from chatModel.getReceiver() in onCreate; it forms the second
     * half of the block, favourite and match paths and is the callee for calls.
     */
    String user_profile_uid;
    Toolbar toolbarToolbar;
    private ImageView ivEmoji;
    private ImageView ivSendMessage;
    private TextView tvChatName;
    private static final int IMAGE_REQUEST_CODE = 232;
    /**
     * Parsed from the "CID" extra; its id selects the messages to query, send to, clear and detach
     * from, and its name and image fill the toolbar, reports and calls.
     */
    private ChatModel chatModel;
    /**
     * Shown in onActivityResult when an image send starts and dismissed in
     * onImageMessageCompleted; it can't be cancelled, so it blocks the screen until the helper
     * answers.
     */
    private ProgressDialog dialog;
    /**
     * Both FirebaseAuth fields are set when the instance is constructed, so firebaseUser is
     * whoever was signed in at that moment.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    /**
     * Saved in onCreateOptionsMenu; the async callbacks of the MenuAutoCheck methods look items up
     * through it, so those methods rely on the menu having been inflated first.
     */
    private Menu menuMessage;
    /**
     * The message input bar (rlChatItem); the block checks hide it whenever a block document
     * exists in either direction.
     */
    RelativeLayout relativeLayoutMessageChat;
    /**
     * Written only by the premium snapshot listener in UserStatusCheck. It stays null until the
     * first snapshot arrives, and the premium checks treat null like anything other than "yes".
     */
    String user_current_premium;
    /**
     * Holds the uri of the last cropped image, set in onActivityResult and passed to
     * sendImageMessage.
     */
    private Uri imgPath = null;
    boolean hideChat;
    String billing_premium_features;
    /**
     * Ten watches users/{current}/block/{profile} and Eleven watches
     * users/{profile}/block/{current}; both are attached in StartBlockChatCheck.
     */
    ListenerRegistration listenerRegistrationTen;
    ListenerRegistration listenerRegistrationEleven;
    ListenerRegistration listenerRegistrationUnread;
    /**
     * Status watches the other user's document and Premium watches the current user's document;
     * both are attached in UserStatusCheck.
     */
    ListenerRegistration listenerRegistrationStatus;
    /**
     * Current and Profile are the two nested listeners from userProfile; they remove themselves
     * once ProfileActivity is started.
     */
    ListenerRegistration listenerRegistrationCurrent;
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationPremium;
    /**
     * The listener returned by queryMessages, kept so onDestroy can detach it from the Realtime
     * Database.
     */
    private ValueEventListener messagesListener;
    /**
     * Empty means no block is known; any other value means a block exists in one direction, and
     * both call actions refuse while it is set. It starts empty, so calls are allowed until the
     * block listeners first report.
     */
    String blockMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Setup runs inside one try: an exception at any step, such as a missing extra or view,
        // skips every step after it and is only logged, leaving the screen partly wired.
        try {
            // With no signed-in user, firebaseUser is null, so this call throws and the catch
            // below logs it before any view is set up.
            if (firebaseUser.getUid() != null) {
                user_current_uid = firebaseUser.getUid();
            }
            preferencesManager = new PreferencesManager(ChatActivity.this);
            firebaseDatabaseHelper = new FirebaseDatabaseHelper(this);
            arrayList = new ArrayList<>();
            Intent intent = getIntent();
            Gson gson = new Gson();
            // Gson returns null when the extra is absent, and the getReceiver call on the next
            // line then throws into the catch.
            chatModel = gson.fromJson(intent.getStringExtra("CID"), ChatModel.class);
            user_profile_uid = chatModel.getReceiver();

            toolbarToolbar = findViewById(R.id.toolbarToolbar);
            goToProfile = findViewById(R.id.goToProfile);
            setSupportActionBar(toolbarToolbar);
            // The title is cleared because tvChatName inside the toolbar layout shows the chat
            // name instead.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The navigation arrow finishes this activity, returning to whatever screen started
            // it.
            toolbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            relativeLayoutMessageChat = findViewById(R.id.rlChatItem);
            toolbarTextViewUserStatus = findViewById(R.id.toolbarTextViewUserStatus);
            ivUser = findViewById(R.id.ivUser);
            ivEmoji = findViewById(R.id.ivEmoji);
            tvChatName = findViewById(R.id.tvChatName);
            etMessage = findViewById(R.id.etMessage);
            ivSendMessage = findViewById(R.id.ivSendMessage);
            prefs = new PreferencesManager(this);
            prefs.setChatId(chatModel.getId());
            dialog = new ProgressDialog(this);
            dialog.setMessage("Uploading Please Wait");
            dialog.setCancelable(false);
            rvChatActivity = findViewById(R.id.rvChatActivity);
            // Tells the RecyclerView that its own size doesn't change when the adapter's contents
            // change.
            rvChatActivity.setHasFixedSize(true);
            rvChatActivity.setLayoutManager(new LinearLayoutManager(this));
            messageAdapter = new MessageAdapter(arrayList, this);
            rvChatActivity.setAdapter(messageAdapter);
            arrayList.clear();
            messageAdapter.notifyDataSetChanged();
            // Glide loads the other user's picture from the chat model into the toolbar avatar.
            Glide.with(this).load(chatModel.getImage()).into(ivUser);
            tvChatName.setText(chatModel.getName());

            goToProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userProfile(v);
                }
            });

            // Builds a text message from the input and hands it to the helper; nothing is added to
            // arrayList here, because the list changes only when onMessagesDataLoaded delivers
            // data.
            ivSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only zero-length input is rejected; input made only of spaces passes this
                    // check and becomes an empty string after trim.
                    if (TextUtils.isEmpty(etMessage.getText())) {
                        etMessage.setError("please enter your message");
                        etMessage.requestFocus();
                    } else {
                        String value = etMessage.getText().toString().trim();
                        // The time is stored as a formatted string (weekday, day, month name,
                        // year, 24-hour time) in the device's default locale and time zone, not as
                        // a timestamp.
                        String time = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
                        MessageModel m = new MessageModel();
                        m.setMessage(value);
                        String s = FirebaseAuth.getInstance().getUid();
                        // The id is the sender's uid followed by the current epoch milliseconds,
                        // for example uid "abc" at 123456 ms gives "abc123456"; two sends in the
                        // same millisecond would get the same id.
                        m.setMessageId(s + String.valueOf(System.currentTimeMillis()));
                        m.setSenderName(prefs.getUsername());
                        m.setTime(time);
                        // Every new message starts with status "sent".
                        m.setStatus("sent");//not seen
                        m.setType("text");
                        m.setSid(FirebaseAuth.getInstance().getUid());
                        // The helper gets the message, the chat id and the whole chat model.
                        firebaseDatabaseHelper.sendMessage(m, chatModel.getId(), chatModel);
                        // The input is cleared after the hand-off; value already holds the trimmed
                        // text.
                        etMessage.setText("");


                    }
                }
            });

            // This button starts image sending, not emoji input. When the free-usage flag is "no",
            // only users whose premium flag is "yes" get the picker and all others are sent to
            // BillingActivity; any other flag value opens the picker for everyone.
            ivEmoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (preferencesManager.getFreeAppUsageStatus().equals("no")) {
                        if (user_current_premium != null && user_current_premium.equals("yes")) {
                            TedImagePicker.with(ChatActivity.this).start(new OnSelectedListener() {
                                @Override
                                public void onSelected(@NonNull Uri uri) {
                                    // The picked image goes to UCrop with a square aspect and a
                                    // 800 by 600 size limit, so the square result is at most 600
                                    // by 600. It is written to test.jpg in the cache directory,
                                    // replacing the previous one, and comes back in
                                    // onActivityResult.
                                    UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "test.jpg")))
                                            .withAspectRatio(1, 1)
                                            .withMaxResultSize(800, 600)
                                            .start(ChatActivity.this);
                                }
                            });
                        } else {
                            Intent intent_premium = new Intent(ChatActivity.this, BillingActivity.class);
                            startActivity(intent_premium);
                        }
                    } else {
                        // Free-usage branch: the same picker and crop, with no premium check.
                        TedImagePicker.with(ChatActivity.this).start(new OnSelectedListener() {
                            @Override
                            public void onSelected(@NonNull Uri uri) {
                                UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "test.jpg")))
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(800, 600)
                                        .start(ChatActivity.this);
                            }
                        });
                    }
                }
            });
            //Check User Status
            UserStatusCheck();
            //Check Block Status Start
            StartBlockChatCheck();
            // The messages query is keyed by the chat id and reports back to this activity; the
            // returned listener is kept so onDestroy can detach it.
            messagesListener = firebaseDatabaseHelper.queryMessages(chatModel.getId(), ChatActivity.this);
            //Billing String
            billing_premium_features = getResources().getString(R.string.billing_premium_features);
        } catch (Exception e) {
            // The failure is only logged; the activity stays open with whatever was set up before
            // the exception.
            Log.e(TAG, "onCreate: " + e.toString());
        }
    }

    /**
     * Replaces the shown messages with the delivered list instead of appending to them.
     */
    @Override
    public void onMessagesDataLoaded(ArrayList<MessageModel> messages) {
        arrayList.clear();
        arrayList.addAll(messages);
        Log.e(TAG, "onMessagesDataLoaded: On Messages Loaded" + messages);
        messageAdapter.notifyDataSetChanged();
        // Jumps to the newest message at the end of the list; with 12 messages, that is position
        // 11.
        rvChatActivity.scrollToPosition(arrayList.size() - 1);
        // The caller's list is emptied after its elements are copied, so arrayList keeps the
        // messages and the list that was passed in is left empty.
        messages.clear();
    }

    /**
     * Opens ReportActivity for the other user, passing uid, image and name from the chat model and
     * report_type "report_user".
     */
    private void MenuClickReportUser() {
        Intent intent = new Intent(ChatActivity.this, ReportActivity.class);
        intent.putExtra("user_uid", chatModel.getReceiver());
        intent.putExtra("user_image", chatModel.getImage());
        intent.putExtra("user_texts", chatModel.getName());
        intent.putExtra("report_type", "report_user");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //START ACTIVITY

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: Starting Activity CHat");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only UCrop results are handled here; a cancelled or failed crop does nothing, so no
        // dialog appears and no message is sent.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = UCrop.getOutput(data);
                if (uri != null && uri.getPath() != null) {
                    new File(uri.getPath()).getPath();
                    imgPath = uri;
                    if (!uri.equals("null")) {
                        // The dialog stays up until onImageMessageCompleted dismisses it.
                        dialog.show();
                        etMessage.getText().toString().trim();
                        String time = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
                        MessageModel m = new MessageModel();
                        // Image messages carry an empty text body and type "image"; the picture
                        // itself travels as imgPath.
                        m.setMessage("");
                        // Image ids are epoch milliseconds followed by the username, the reverse
                        // order of text ids; 123456 and "user" give "123456user".
                        m.setMessageId(System.currentTimeMillis() + prefs.getUsername());
                        m.setSenderName(prefs.getUsername());
                        m.setTime(time);
                        m.setStatus("sent");//not seen
                        m.setType("image");
                        m.setSid(FirebaseAuth.getInstance().getUid());
                        // This activity is passed as the completion listener, so the result comes
                        // back through onImageMessageCompleted.
                        firebaseDatabaseHelper.sendImageMessage(m, imgPath, chatModel.getId(), chatModel, this);
                    } else {
                        Log.e(TAG, "onActivityResult: Can't Up;load yet");
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the menu_profile menu; the three MenuAutoCheck calls below then set its block
        // title, favourite title and unmatch visibility.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The menu is saved before the MenuAutoCheck calls, because their async callbacks find
        // items through menuMessage.
        menuMessage = menu;
        MenuItem menuItemFavoriteUser = menu.findItem(R.id.menuUserFavoriteUser);
        // The favourite icon always starts grey; MenuAutoCheckFavorite later changes only the
        // title, never the icon.
        menuItemFavoriteUser.setIcon(R.drawable.menu_favorite_grey);
        MenuItem menuItemVoiceUser = menu.findItem(R.id.menuUserVoiceUser);
        // Voice and video icons are tinted slate with SRC_IN, which keeps each icon's shape and
        // replaces its colour.
        menuItemVoiceUser.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorSlate), PorterDuff.Mode.SRC_IN);
        MenuItem menuItemVideoUser = menu.findItem(R.id.menuUserVideoUser);
        menuItemVideoUser.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorSlate), PorterDuff.Mode.SRC_IN);
        // Each of these three starts its own Firestore read; their callbacks can finish in any
        // order and each changes a different menu item.
        MenuAutoCheckBlock();
        MenuAutoCheckFavorite();
        MenuAutoCheckUnmatch();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; the favourite item has no case and falls to default.
        switch (item.getItemId()) {
            case R.id.menuUserVoiceUser:
                MenuClickVoiceUser();
                break;
            case R.id.menuUserVideoUser:
                MenuClickVideoUser();
                break;
            case R.id.menuUserBlockUser:
                MenuClickBlockUser();
                break;
            case R.id.menuUserReportUser:
                MenuClickReportUser();
                break;
            case R.id.menuUserDeleteChat:
                // The chat id is handed to clearChat, and the toast appears at once without
                // waiting for any result.
                firebaseDatabaseHelper.clearChat(chatModel.getId());
                Toast.makeText(this, "Soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menuUserUnmatchUser:
                MenuClickUnmatchUser();
                break;
            default:
                // Unhandled items return false so the default menu handling applies.
                return false;
        }
        return true;
    }

    /**
     * Reads the other user's document, then the current user's, and starts ProfileActivity with
     * fields from both as string extras. It uses snapshot listeners, and the launch happens only
     * once both have delivered a non-null snapshot.
     */
    private void userProfile(View view) {
        try {
            // A second tap replaces the first tap's listener instead of leaving it to open the
            // profile again later.
            if (listenerRegistrationProfile != null) {
                listenerRegistrationProfile.remove();
            }
            // The other user's document is found by the chat's receiver id.
            listenerRegistrationProfile = firebaseFirestore.collection("users").document(chatModel.getReceiver()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {

                    // On an error the snapshot is null and nothing happens, so the profile screen
                    // never opens for that tap.
                    if (documentSnapshot != null) {

                        //General profile fields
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

                        //Location (latitude and longitude)
                        String user_profile_latitude = documentSnapshot.getString("user_latitude");
                        String user_profile_longitude = documentSnapshot.getString("user_longitude");

                        //Gallery images
                        String user_profile_cover_zero = documentSnapshot.getString("user_cover");
                        String user_profile_cover_one = documentSnapshot.getString("user_cover1");
                        String user_profile_cover_two = documentSnapshot.getString("user_cover2");
                        String user_profile_cover_three = documentSnapshot.getString("user_cover3");
                        String user_profile_cover_four = documentSnapshot.getString("user_cover4");
                        String user_profile_cover_five = documentSnapshot.getString("user_cover5");
                        String user_profile_cover_six = documentSnapshot.getString("user_cover6");
                        String user_profile_cover_seven = documentSnapshot.getString("user_cover7");
                        String user_profile_cover_eight = documentSnapshot.getString("user_cover8");

                        // This is nested inside the first listener, so the current user's document
                        // is only read once the other user's document has arrived. A newer snapshot
                        // of the other user's document replaces the nested listener.
                        if (listenerRegistrationCurrent != null) {
                            listenerRegistrationCurrent.remove();
                        }
                        // The current user's document comes from user_current_uid, which must have
                        // been set in onCreate.
                        listenerRegistrationCurrent = firebaseFirestore.collection("users").document(user_current_uid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                                if (documentSnapshot != null) {
                                    String user_current_latitude = documentSnapshot.getString("user_latitude");
                                    String user_current_longitude = documentSnapshot.getString("user_longitude");
                                    String user_current_gender = documentSnapshot.getString("user_gender");
                                    String user_current_image = documentSnapshot.getString("user_image");
                                    String user_current_verified = documentSnapshot.getString("user_verified");
                                    // This local shadows the field user_current_premium, so the
                                    // field set by UserStatusCheck isn't changed here.
                                    String user_current_premium = documentSnapshot.getString("user_premium");
                                    String user_current_country = documentSnapshot.getString("user_country");
                                    String user_current_match = documentSnapshot.getString("show_match");

                                    // view is the goToProfile layout, so its context is this
                                    // activity.
                                    Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                                    intent.putExtra("user_current_gender", user_current_gender);
                                    intent.putExtra("user_current_image", user_current_image);
                                    intent.putExtra("user_current_verified", user_current_verified);
                                    intent.putExtra("user_current_premium", user_current_premium);
                                    intent.putExtra("user_current_country", user_current_country);
                                    intent.putExtra("user_current_match", user_current_match);
                                    intent.putExtra("user_current_latitude", user_current_latitude);
                                    intent.putExtra("user_current_longitude", user_current_longitude);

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
                                    // Both listeners are removed right after the launch so a later
                                    // change to either document doesn't open ProfileActivity
                                    // again.
                                    view.getContext().startActivity(intent);
                                    listenerRegistrationProfile.remove();
                                    listenerRegistrationCurrent.remove();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while attaching the first listener are only logged.
            Log.e(TAG, "userProfile: " + e.toString());
        }
    }

    //SEND IMAGES
    @Override
    public void onImageMessageCompleted(String result) {
        dialog.dismiss();
        // Only the exact string "success" counts as done; any other string is shown after
        // "Error:".
        if (result.equals("success")) {
            Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error:" + result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a voice call to the other user after checking, in order, blocks, then the free-usage
     * flag and premium status, the same gate the image picker uses.
     */
    private void MenuClickVoiceUser() {
        Intent settings = null;
        // The block check comes first, so a user with a block in either direction is refused
        // before being offered billing.
        if (!blockMessage.isEmpty()) {
            Toast.makeText(this, R.string.either_you_or_rece_is_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (preferencesManager.getFreeAppUsageStatus().equals("no")) {
            if (user_current_premium != null && user_current_premium.equals("yes")) {
                // The fourth argument is false here and true in MenuClickVideoUser; it is the only
                // difference between the two calls.
                CommonUtilities.getInstance().placeCall(user_profile_uid, chatModel.getName(), chatModel.getImage(), false, this);
            } else {
                settings = new Intent(this, BillingActivity.class);
                startActivity(settings);
            }
        } else {
            CommonUtilities.getInstance().placeCall(user_profile_uid, chatModel.getName(), chatModel.getImage(), false, this);
        }
    }


    /**
     * Toggles the current user's block on the other user: one read of
     * users/{current}/block/{profile}, then a delete if it exists or a create if it doesn't. A
     * failed read returns with no message and no change.
     */
    private void MenuClickBlockUser() {
        DocumentReference userFirstReference = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
        userFirstReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> taskone) {
                if (!taskone.isSuccessful()) {
                    return;
                }
                // The document exists, so this tap is an unblock.
                if (taskone.getResult().exists()) {
                    // This is the same path as userFirstReference, built again.
                    DocumentReference userSecondReference = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
                    userSecondReference.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> taskthree) {
                            if (taskthree.isSuccessful()) {
                                Toast.makeText(ChatActivity.this, getResources().getString(R.string.you_have_unblocked_this_user), Toast.LENGTH_SHORT).show();
                                // Check Blocked or Not
                                MenuAutoCheckBlock();
                            }
                        }
                    });
                } else {
                    Map<String, Object> map = new HashMap<>();
                    // The document holds only the other uid; every check in this class tests only
                    // whether it exists.
                    map.put("user_block", user_profile_uid);
                    DocumentReference userSecondReference = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
                    userSecondReference.set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> taskfour) {
                            if (taskfour.isSuccessful()) {
                                Toast.makeText(ChatActivity.this, getResources().getString(R.string.you_have_blocked_this_user), Toast.LENGTH_SHORT).show();
                                // Check Blocked or Not
                                MenuAutoCheckBlock();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * This is a one-time read of only this user's own block document, used to set the menu title
     * and the input bar. A block by the other user is handled by the listeners in
     * StartBlockChatCheck, and while blockMessage records one the bar stays hidden here too.
     */
    private void MenuAutoCheckBlock() {
        DocumentReference blocked = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
        blocked.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // getResult throws when the read failed, and findItem would fail if the menu were
                // missing; the try logs either case instead of crashing.
                try {
                    if (task.getResult().exists()) {
                        menuMessage.findItem(R.id.menuUserBlockUser).setTitle(getResources().getString(R.string.unblock_user));
                        relativeLayoutMessageChat.setVisibility(View.GONE);
                    } else {
                        menuMessage.findItem(R.id.menuUserBlockUser).setTitle(getResources().getString(R.string.block_user));
                        relativeLayoutMessageChat.setVisibility(blockMessage.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage() + "");
                }
            }
        });
    }

    /**
     * Removes the match in five deletes, run one after another: the current user's matches and
     * loves entries for the other user, then the other user's matches, loves and likes entries for
     * the current user. Each delete starts only if the previous one succeeded, so a failure part
     * way leaves the earlier deletes done and skips the rest, and the toast appears only after all
     * five.
     */
    private void MenuClickUnmatchUser() {
        // The signed-in user is read from FirebaseAuth again and user_current_uid is overwritten
        // before the paths are built.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        user_current_uid = firebaseUser.getUid();
        Log.e(TAG, "MenuClickUnmatchUser:curernt " + user_current_uid);
        Log.e(TAG, "MenuClickUnmatchUser:prodfe " + user_profile_uid);
        firebaseFirestore.collection("users").document(user_current_uid).collection("matches").document(user_profile_uid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseFirestore.collection("users").document(user_current_uid).collection("loves").document(user_profile_uid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                firebaseFirestore.collection("users").document(user_profile_uid).collection("matches").document(user_current_uid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            firebaseFirestore.collection("users").document(user_profile_uid).collection("loves").document(user_current_uid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        firebaseFirestore.collection("users").document(user_profile_uid).collection("likes").document(user_current_uid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.user_removed_from_your_matches), Toast.LENGTH_SHORT).show();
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
     * Sets the favourite title to "remove" only when users/{current}/favors/{profile} exists;
     * otherwise the title from the menu resource is left as is.
     */
    private void MenuAutoCheckFavorite() {
        firebaseFirestore.collection("users").document(user_current_uid).collection("favors").document(user_profile_uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
                    menuMessage.findItem(R.id.menuUserFavoriteUser).setTitle(getResources().getString(R.string.remove_from_favorite));
                }
            }
        });
    }

    /**
     * The unmatch item is shown only when users/{current}/matches/{profile} exists; a failed read
     * leaves its visibility as the menu resource set it.
     */
    private void MenuAutoCheckUnmatch() {
        firebaseFirestore.collection("users").document(user_current_uid).collection("matches").document(user_profile_uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                if (task.getResult().exists()) {
                    menuMessage.findItem(R.id.menuUserUnmatchUser).setVisible(true);
                } else {
                    menuMessage.findItem(R.id.menuUserUnmatchUser).setVisible(false);
                }
            }
        });
    }

    /**
     * This attaches two listeners. One on the current user's document keeps user_current_premium
     * up to date. The other on the other user's document drives the toolbar status text. Both are
     * removed in onDestroy.
     */
    private void UserStatusCheck(){
        // With no signed-in user neither listener is attached, so user_current_premium stays null
        // and the status text is never set.
        if(firebaseUser != null){
            final DocumentReference userPremium = firebaseFirestore.collection("users").document(user_current_uid);
            listenerRegistrationPremium = userPremium.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    if (documentSnapshot != null) {
                        // This is the only writer of user_current_premium; a missing field stores
                        // null.
                        user_current_premium = documentSnapshot.getString("user_premium");
                        Log.e(TAG, "onEvent: User Premium check"+user_current_premium );
                    }
                }
            });
            final DocumentReference userStatus = firebaseFirestore.collection("users").document(user_profile_uid);
            listenerRegistrationStatus = userStatus.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    if (documentSnapshot != null) {
                        String user_current_status = documentSnapshot.getString("user_status");
                        // A missing status leaves the previous toolbar text unchanged.
                        if (user_current_status == null) {
                            return;
                        }
                        // "away" is matched case-insensitively and checked against user_online: a
                        // minutesDiff result of 7 shows "offline", while a result of 5 or less
                        // still shows the stored status.
                        if(user_current_status.equalsIgnoreCase("away")){
                            Date date = documentSnapshot.getDate("user_online");
                            long minutes = CommonUtilities.minutesDiff(date, new Date());
                            if (minutes > 5) {
                                toolbarTextViewUserStatus.setText("offline");
                            } else {
                                toolbarTextViewUserStatus.setText(user_current_status);
                            }
                        }else {
                            // Any status other than "away" is shown exactly as stored.
                            toolbarTextViewUserStatus.setText(user_current_status);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The live listeners attached in onCreate end with the screen.
        if (listenerRegistrationPremium != null) {
            listenerRegistrationPremium.remove();
        }
        if (listenerRegistrationStatus != null) {
            listenerRegistrationStatus.remove();
        }
        if (listenerRegistrationTen != null) {
            listenerRegistrationTen.remove();
        }
        if (listenerRegistrationEleven != null) {
            listenerRegistrationEleven.remove();
        }
        // The removal targets Chats/{chat id}/Messages, so it only detaches messagesListener if
        // queryMessages registered it at that same reference; chatModel must be non-null when this
        // runs.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("Chats").child(chatModel.getId()).child("Messages")
                    .removeEventListener(messagesListener);
        }
    }

    private void MenuClickVideoUser() {
        // As voice calls do, this refuses the call when a block exists in either direction.
        if (!blockMessage.isEmpty()) {
            Toast.makeText(this, "Either you or the recipient is blocked", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same gate as voice calls: under the "no" free-usage flag only premium users call, and
        // the others are sent to billing.
        if (preferencesManager.getFreeAppUsageStatus().equals("no")) {
            if (user_current_premium != null && user_current_premium.equals("yes")) {
                // true selects a video call; the voice path passes false.
                CommonUtilities.getInstance().placeCall(user_profile_uid, chatModel.getName(), chatModel.getImage(), true, this);
            } else {
                Intent intent_premium = new Intent(this, BillingActivity.class);
                startActivity(intent_premium);
            }
        } else {
            CommonUtilities.getInstance().placeCall(user_profile_uid, chatModel.getName(), chatModel.getImage(), true, this);
        }

    }

    /**
     * Attaches two snapshot listeners, one per block direction. When its own document is missing,
     * each listener reads the other direction once before showing the input bar, so whichever
     * fires last decides the bar from both documents. For example, if both users block each other
     * and this user unblocks, Ten sees no document, finds the mirror block, and keeps the bar
     * hidden.
     */
    private void StartBlockChatCheck() {
        final DocumentReference blockingReference = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
        listenerRegistrationTen = blockingReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot != null) {
                    // This user blocks the other: hide the bar, record blockMessage and ask the
                    // user to unblock.
                    if (snapshot.exists()) {
                        Toast.makeText(ChatActivity.this, getResources().getString(R.string.please_unblock_user_to_send_message), Toast.LENGTH_SHORT).show();
                        relativeLayoutMessageChat.setVisibility(View.GONE);
                        blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                    } else {
                        final DocumentReference blockedReference = firebaseFirestore.collection("users").document(user_profile_uid).collection("block").document(user_current_uid);
                        // Only success is handled; a failed read leaves the bar and blockMessage
                        // as they were.
                        blockedReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.you_have_been_blocked_by_the_user), Toast.LENGTH_SHORT).show();
                                    relativeLayoutMessageChat.setVisibility(View.GONE);
                                    blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                } else {
                                    // Neither direction has a block, so blockMessage is cleared
                                    // and the call actions work again.
                                    blockMessage = "";
                                    relativeLayoutMessageChat.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });

        // This is the mirror listener on the other user's block list,
        // users/{profile}/block/{current}. It alone sets hideChat.
        final DocumentReference blockedReference = firebaseFirestore.collection("users").document(user_profile_uid).collection("block").document(user_current_uid);
        listenerRegistrationEleven = blockedReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot != null) {
                    // The other user blocks this one: the bar is hidden and calls are refused.
                    if (snapshot.exists()) {
                        Toast.makeText(ChatActivity.this, getResources().getString(R.string.you_have_been_blocked_by_the_user), Toast.LENGTH_SHORT).show();
                        hideChat = true;
                        blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                        relativeLayoutMessageChat.setVisibility(View.GONE);
                    } else {
                        // The other user's block is gone, so this user's own block document is
                        // checked before the bar is shown again; this branch shows no toast.
                        final DocumentReference blockingReference = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid);
                        blockingReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                    relativeLayoutMessageChat.setVisibility(View.GONE);
                                } else {
                                    // Neither block remains, so the input bar and calls are
                                    // enabled again.
                                    blockMessage = "";
                                    relativeLayoutMessageChat.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });

    }
}
