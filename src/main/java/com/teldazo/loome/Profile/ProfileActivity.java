/*
 * Shows another member's dating profile and lets the signed-in user act on it. The profile itself
 * arrives as intent extras, which UserProfile copies into fields and renders in onStart. Live data
 * comes from Firestore: premium badges, block, favourite and match documents, visits, and chat
 * privacy. The chat list comes from the Realtime Database "Users" tree. Menu titles, the chat
 * button's click handler and blockMessage are changed asynchronously by several callbacks, so
 * whichever callback finishes last decides what the user sees. Call buttons depend on
 * blockMessage, on a stored free-usage flag and on user_current_premium.
 */
package com.teldazo.loome.Profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;
import com.teldazo.loome.Billing.BillingActivity;
import com.teldazo.loome.Extra.ImageClass;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.R;
import com.teldazo.loome.R.array;
import com.teldazo.loome.R.drawable;
import com.teldazo.loome.R.id;
import com.teldazo.loome.R.string;
import com.teldazo.loome.RealtimeChat.ChatActivity;
import com.teldazo.loome.RealtimeChat.ChatModel;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.Slider.SliderActivity;
import com.teldazo.loome.call.BaseActivity;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import ss.com.bannerslider.Slider;

/**
 * Work is split across the lifecycle. onCreate binds views and handlers once. onStart reloads the
 * intent data and rechecks matches and visits. onResume attaches the block listeners and onPause
 * removes them. The options-menu callbacks refresh block, favourite and unmatch state each time
 * the menu is prepared.
 */
public class ProfileActivity extends BaseActivity {
    private static final String TAG = "TAG";

    /**
     * This is captured when the activity object is built. onStart, UnmatchUser and VisitsUser
     * fetch it again, so a sign-in change between creation and start is picked up there.
     */
    private FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    private FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

    /**
     * Only Ten and Eleven are assigned in this class. ProfileFirebaseListenerRemove null-checks
     * every registration, so the ones left null are skipped when listeners are removed.
     */
    ListenerRegistration listenerRegistrationCurrent;
    ListenerRegistration listenerRegistrationProfile;
    ListenerRegistration listenerRegistrationOne;
    ListenerRegistration listenerRegistrationTwo;
    ListenerRegistration listenerRegistrationThree;
    ListenerRegistration listenerRegistrationFour;
    ListenerRegistration listenerRegistrationFive;
    ListenerRegistration listenerRegistrationSix;
    ListenerRegistration listenerRegistrationSeven;
    ListenerRegistration listenerRegistrationEight;
    /**
     * These two hold the pair of snapshot listeners on the block documents, one for each
     * direction. StartBlockChatCheck sets them on resume and ProfileFirebaseListenerRemove
     * detaches them on pause.
     */
    ListenerRegistration listenerRegistrationTen;
    ListenerRegistration listenerRegistrationEleven;

    Toolbar toolbarProfile;
    /**
     * Reports "online" from onStart and onResume, and "offline" from onPause.
     */
    StatusClass statusClass;

    /**
     * Its page count comes from CarouselCount, and its pages are drawn by imageListener through
     * StartSlider.
     */
    CarouselView  carouselView;

    TextView textViewProfileViewUsername;
    TextView textViewProfileViewBirthage;
    TextView textViewProfileViewLocation;
    TextView textViewProfileViewDistance;
    TextView textViewProfileViewAbout;
    TextView textViewProfileViewLooking;
    TextView textViewProfileViewSeeking;
    TextView textViewProfileViewMarital;
    TextView textViewProfileViewSexual;
    TextView textViewProfileViewHeight;
    TextView textViewProfileViewWeight;
    TextView textViewProfileViewAppearance;
    TextView textViewProfileViewFeature;
    TextView textViewProfileViewEthnicity;
    TextView textViewProfileViewBodytype;
    TextView textViewProfileViewBodyart;
    TextView textViewProfileViewEyecolor;
    TextView textViewProfileViewEyewear;
    TextView textViewProfileViewHaircolor;
    TextView textViewProfileViewStarsign;
    TextView textViewProfileViewJobtitle;
    TextView textViewProfileViewCompany;
    TextView textViewProfileViewIncome;
    TextView textViewProfileViewEducation;
    TextView textViewProfileViewLanguage;
    TextView textViewProfileViewReligion;
    TextView textViewProfileViewDrinking;
    TextView textViewProfileViewSmoking;
    TextView textViewProfileViewLiving;
    TextView textViewProfileViewRelocation;
    TextView textViewProfileViewInterests;
    TextView textViewProfileViewActivities;
    TextView textViewProfileViewMovies;
    TextView textViewProfileViewMusics;
    TextView textViewProfileViewTvshows;
    TextView textViewProfileViewSports;
    TextView textViewProfileViewBooks;
    ImageView imageViewProfileViewAudio;
    ImageView imageViewProfileViewVideo;
    /**
     * A badge whose visibility is set by checkPremiumForProfileUser from the viewed user's
     * user_premium field.
     */
    ImageView ivVIP;
    LinearLayout linearLayoutProfileViewAbout;
    LinearLayout linearLayoutProfileViewLooking;
    LinearLayout linearLayoutProfileViewSeeking;
    LinearLayout linearLayoutProfileViewMarital;
    LinearLayout linearLayoutProfileViewSexual;
    LinearLayout linearLayoutProfileViewHeight;
    LinearLayout linearLayoutProfileViewWeight;
    LinearLayout linearLayoutProfileViewAppearance;
    LinearLayout linearLayoutProfileViewFeature;
    LinearLayout linearLayoutProfileViewEthnicity;
    LinearLayout linearLayoutProfileViewBodytype;
    LinearLayout linearLayoutProfileViewBodyart;
    LinearLayout linearLayoutProfileViewEyecolor;
    LinearLayout linearLayoutProfileViewEyewear;
    LinearLayout linearLayoutProfileViewHaircolor;
    LinearLayout linearLayoutProfileViewStarsign;
    LinearLayout linearLayoutProfileViewJobtitle;
    LinearLayout linearLayoutProfileViewCompany;
    LinearLayout linearLayoutProfileViewIncome;
    LinearLayout linearLayoutProfileViewEducation;
    LinearLayout linearLayoutProfileViewLanguage;
    LinearLayout linearLayoutProfileViewReligion;
    LinearLayout linearLayoutProfileViewDrinking;
    LinearLayout linearLayoutProfileViewSmoking;
    LinearLayout linearLayoutProfileViewLiving;
    LinearLayout linearLayoutProfileViewRelocation;
    LinearLayout linearLayoutProfileViewInterests;
    LinearLayout linearLayoutProfileViewActivities;
    LinearLayout linearLayoutProfileViewMovies;
    LinearLayout linearLayoutProfileViewMusics;
    LinearLayout linearLayoutProfileViewTvshows;
    LinearLayout linearLayoutProfileViewSports;
    LinearLayout linearLayoutProfileViewBooks;
    /**
     * Its click handler is set first in onCreate and then may be replaced several times.
     * UserProfile can swap it for match-gated or privacy-toast handlers, and UserChats can swap it
     * again later from an async callback; the last assignment wins.
     */
    LinearLayout linearLayoutProfileViewChat;
    /**
     * Hidden together with linearLayoutProfileCallShadow when the viewed profile belongs to the
     * signed-in user.
     */
    LinearLayout linearLayoutProfileCallButtons;
    View linearLayoutProfileCallShadow;

    /**
     * Stays null until onCreateOptionsMenu runs. BlockCheck returns early while it is null.
     * FavoriteCheck, FavoriteUser and UnmatchCheck call into it directly; in UnmatchCheck the call
     * is wrapped in a try.
     */
    private Menu menuMessage;

    /**
     * Comes from FirebaseAuth, not from the intent. If no user is signed in it stays null, and the
     * equals checks in onStart and onCreateOptionsMenu then throw.
     */
    String user_current_uid;
    String user_current_match;
    String user_current_gender;
    String user_current_image;
    String user_current_verified;
    /**
     * Holds "yes" or "no" for the signed-in user. It is set by the adPremium callback and also
     * overwritten from the intent in UserProfile, so whichever assignment runs last holds. The
     * call and back-press checks compare it against "yes".
     */
    String user_current_premium;
    String user_current_country;
    String user_current_latitude;
    String user_current_longitude;
    String user_profile_uid;
    String user_profile_name;
    String user_profile_gender;
    String user_profile_birthday;
    String user_profile_birthage;
    String user_profile_thumb;
    String user_profile_image;
    /**
     * In StartSlider, the literal value "cover" marks a profile without a custom cover, and the
     * bundled profile_image drawable is loaded instead.
     */
    String user_profile_cover;
    String user_profile_status;
    String user_profile_city;
    String user_profile_state;
    String user_profile_country;

    /**
     * The nine optional cover URLs come from extras. A null entry means that slot is empty.
     * Entries one to eight add carousel pages in CarouselCount, and entries zero to eight feed
     * stringArrayCovers in StartSlider.
     */
    String user_profile_cover_zero;
    String user_profile_cover_one;
    String user_profile_cover_two;
    String user_profile_cover_three;
    String user_profile_cover_four;
    String user_profile_cover_five;
    String user_profile_cover_six;
    String user_profile_cover_seven;
    String user_profile_cover_eight;

    /**
     * Kept as strings from the intent and parsed with Double.parseDouble in UserProfile. A missing
     * or non-numeric value throws there.
     */
    String user_profile_latitude;
    String user_profile_longitude;
    /**
     * These are the viewed user's privacy switches, compared against "yes" or "no" in UserProfile.
     * A null value skips its check, so the default is no restriction and nothing hidden.
     */
    String show_profile_match;
    String share_profile_location;
    String share_profile_birthage;
    String allow_profile_verified;
    String allow_profile_premium;
    String allow_profile_country;
    String block_profile_photos;
    String block_profile_genders;

    String user_profile_about;
    String user_profile_looking;
    String user_profile_seeking;
    String user_profile_marital;
    String user_profile_sexual;
    String user_profile_height;
    String user_profile_weight;
    String user_profile_appearance;
    String user_profile_feature;
    String user_profile_ethnicity;
    String user_profile_bodytype;
    String user_profile_bodyart;
    String user_profile_eyecolor;
    String user_profile_eyewear;
    String user_profile_haircolor;
    String user_profile_starsign;
    String user_profile_jobtitle;
    String user_profile_company;
    String user_profile_income;
    String user_profile_education;
    String user_profile_language;
    String user_profile_religion;
    String user_profile_drinking;
    String user_profile_smoking;
    String user_profile_living;
    String user_profile_relocation;
    String user_profile_interests;
    String user_profile_activities;
    String user_profile_movies;
    String user_profile_musics;
    String user_profile_tvshows;
    String user_profile_sports;
    String user_profile_books;

    /**
     * Parsed copies of the two coordinate pairs, used only for the Location.distanceBetween call.
     */
    double doublelatitudeCurrent;
    double doublelongitudeCurrent;
    double doublelatitudeProfile;
    double doublelongitudeProfile;
    /**
     * Either "<n> km away", using whole kilometres truncated, or the less_than_1km resource
     * string.
     */
    String stringDistanceProfile;
    private PreferencesManager pref;

    /**
     * A Facebook Audience Network interstitial. It is loaded in onCreate and shown from
     * onBackPressed only when the ad has finished loading.
     */
    InterstitialAd interstitialAd;
    private Random randomAdInterstitialToss;
    /**
     * Drawn once in onCreate from the range intAdInterstitialTossMin to intAdInterstitialTossMax,
     * inclusive; onBackPressed does not read it.
     */
    private int intAdInterstitialTossResult;
    AdRequest adRequest;
    AdRequest adRequestInterstitial;
    /**
     * Bounds for the toss: with 1 and 3, nextInt(3) gives 0 to 2, and adding 1 gives 1 to 3.
     */
    private int intAdInterstitialTossMin = 1;
    private int intAdInterstitialTossMax = 3;
    /**
     * Filled by StartSlider and passed to SliderActivity as "image_covers". UserProfile clears it,
     * but StartSlider appends on every call, so it grows with each carousel page drawn between
     * clears.
     */
    private ArrayList<String> stringArrayCovers;

    /**
     * Starts at 1 for the main cover at page 0 and gains one per non-null cover_one to
     * cover_eight, for a maximum of 9. It is sent to SliderActivity as "image_size".
     */
    int caraoselTotalNumber = 1;
    String[] string_array_user_report;  // To Report User
    String billing_premium_features;
    /**
     * Receives the "status" field that checkBilling reads; nothing else in this class reads it
     * back.
     */
    String freeFeature;
    private AdView adViewProfile;
    /**
     * An empty string means no block in either direction. StartBlockChatCheck's listeners set it
     * to the blocked-message resource or back to "". Both call methods show it as a toast and stop
     * whenever it is non-empty.
     */
    String blockMessage = "";

    /**
     * Everything after setContentView sits in one try. An exception partway through is only
     * logged, so later views, listeners and fields stay unset, and onStart may then fail on them
     * too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the layout is drawn under a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.profile_activity);
        try {
            if (firebaseUser != null) {
                user_current_uid = firebaseUser.getUid();
            }
            pref = new PreferencesManager(ProfileActivity.this);
            // Root of the Realtime Database "Users" tree. UserMessage reads and writes each user's
            // ChatList under it.
            tableUser = FirebaseDatabase.getInstance().getReference().child("Users");
            // The Audience Network SDK is initialised before the interstitial object is built from
            // it.
            AudienceNetworkAds.initialize(this);
            //FACEBOOK AD
            interstitialAd = new InterstitialAd( this, "YOUR_FB_PLACEMENT_ID");

            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                // The listener's callbacks only log or do nothing, so a failed or dismissed ad
                // changes no activity state.
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "onInterstitialDisplayed: " );
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "onInterstitialDismissed: " );
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "onError: "+adError.getErrorMessage() );
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e(TAG, "onAdLoaded: " );


                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            // The listener is attached through the load config, so the ad is loaded with the
            // listener already in place.
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            interstitialAd.loadAd(loadAdConfig);
            interstitialAd.loadAd();

            linearLayoutProfileViewAbout = findViewById(id.linearLayoutProfileViewAbout);
            linearLayoutProfileViewLooking = findViewById(id.linearLayoutProfileViewLooking);
            linearLayoutProfileViewSeeking = findViewById(id.linearLayoutProfileViewSeeking);
            linearLayoutProfileViewMarital = findViewById(id.linearLayoutProfileViewMarital);
            linearLayoutProfileViewSexual = findViewById(id.linearLayoutProfileViewSexual);
            linearLayoutProfileViewHeight = findViewById(id.linearLayoutProfileViewHeight);
            linearLayoutProfileViewWeight = findViewById(id.linearLayoutProfileViewWeight);
            linearLayoutProfileViewAppearance = findViewById(id.linearLayoutProfileViewAppearance);
            linearLayoutProfileViewFeature = findViewById(id.linearLayoutProfileViewFeature);
            linearLayoutProfileViewEthnicity = findViewById(id.linearLayoutProfileViewEthnicity);
            linearLayoutProfileViewBodytype = findViewById(id.linearLayoutProfileViewBodytype);
            linearLayoutProfileViewBodyart = findViewById(id.linearLayoutProfileViewBodyart);
            linearLayoutProfileViewEyecolor = findViewById(id.linearLayoutProfileViewEyecolor);
            linearLayoutProfileViewEyewear = findViewById(id.linearLayoutProfileViewEyewear);
            linearLayoutProfileViewHaircolor = findViewById(id.linearLayoutProfileViewHaircolor);
            linearLayoutProfileViewStarsign = findViewById(id.linearLayoutProfileViewStarsign);
            linearLayoutProfileViewJobtitle = findViewById(id.linearLayoutProfileViewJobtitle);
            linearLayoutProfileViewCompany = findViewById(id.linearLayoutProfileViewCompany);
            linearLayoutProfileViewIncome = findViewById(id.linearLayoutProfileViewIncome);
            linearLayoutProfileViewEducation = findViewById(id.linearLayoutProfileViewEducation);
            linearLayoutProfileViewLanguage = findViewById(id.linearLayoutProfileViewLanguage);
            linearLayoutProfileViewReligion = findViewById(id.linearLayoutProfileViewReligion);
            linearLayoutProfileViewDrinking = findViewById(id.linearLayoutProfileViewDrinking);
            linearLayoutProfileViewSmoking = findViewById(id.linearLayoutProfileViewSmoking);
            linearLayoutProfileViewLiving = findViewById(id.linearLayoutProfileViewLiving);
            linearLayoutProfileViewRelocation = findViewById(id.linearLayoutProfileViewRelocation);
            linearLayoutProfileViewInterests = findViewById(id.linearLayoutProfileViewInterests);
            linearLayoutProfileViewActivities = findViewById(id.linearLayoutProfileViewActivities);
            linearLayoutProfileViewMovies = findViewById(id.linearLayoutProfileViewMovies);
            linearLayoutProfileViewMusics = findViewById(id.linearLayoutProfileViewMusics);
            linearLayoutProfileViewTvshows = findViewById(id.linearLayoutProfileViewTvshows);
            linearLayoutProfileViewSports = findViewById(id.linearLayoutProfileViewSports);
            linearLayoutProfileViewBooks = findViewById(id.linearLayoutProfileViewBooks);
            textViewProfileViewUsername = findViewById(id.textViewProfileViewUsername);
            textViewProfileViewBirthage = findViewById(id.textViewProfileViewBirthage);
            textViewProfileViewLocation = findViewById(id.textViewProfileViewLocation);
            textViewProfileViewDistance = findViewById(id.textViewProfileViewDistance);
            textViewProfileViewAbout = findViewById(id.textViewProfileViewAbout);
            textViewProfileViewLooking = findViewById(id.textViewProfileViewLooking);
            textViewProfileViewSeeking = findViewById(id.textViewProfileViewSeeking);
            textViewProfileViewMarital = findViewById(id.textViewProfileViewMarital);
            textViewProfileViewSexual = findViewById(id.textViewProfileViewSexual);
            textViewProfileViewHeight = findViewById(id.textViewProfileViewHeight);
            textViewProfileViewWeight = findViewById(id.textViewProfileViewWeight);
            textViewProfileViewAppearance = findViewById(id.textViewProfileViewAppearance);
            textViewProfileViewFeature = findViewById(id.textViewProfileViewFeature);
            textViewProfileViewEthnicity = findViewById(id.textViewProfileViewEthnicity);
            textViewProfileViewBodytype = findViewById(id.textViewProfileViewBodytype);
            textViewProfileViewBodyart = findViewById(id.textViewProfileViewBodyart);
            textViewProfileViewEyecolor = findViewById(id.textViewProfileViewEyecolor);
            textViewProfileViewEyewear = findViewById(id.textViewProfileViewEyewear);
            textViewProfileViewHaircolor = findViewById(id.textViewProfileViewHaircolor);
            textViewProfileViewStarsign = findViewById(id.textViewProfileViewStarsign);
            textViewProfileViewJobtitle = findViewById(id.textViewProfileViewJobtitle);
            textViewProfileViewCompany = findViewById(id.textViewProfileViewCompany);
            textViewProfileViewIncome = findViewById(id.textViewProfileViewIncome);
            textViewProfileViewEducation = findViewById(id.textViewProfileViewEducation);
            textViewProfileViewLanguage = findViewById(id.textViewProfileViewLanguage);
            textViewProfileViewReligion = findViewById(id.textViewProfileViewReligion);
            textViewProfileViewDrinking = findViewById(id.textViewProfileViewDrinking);
            textViewProfileViewSmoking = findViewById(id.textViewProfileViewSmoking);
            textViewProfileViewLiving = findViewById(id.textViewProfileViewLiving);
            textViewProfileViewRelocation = findViewById(id.textViewProfileViewRelocation);
            textViewProfileViewInterests = findViewById(id.textViewProfileViewInterests);
            textViewProfileViewActivities = findViewById(id.textViewProfileViewActivities);
            textViewProfileViewMovies = findViewById(id.textViewProfileViewMovies);
            textViewProfileViewMusics = findViewById(id.textViewProfileViewMusics);
            textViewProfileViewTvshows = findViewById(id.textViewProfileViewTvshows);
            textViewProfileViewSports = findViewById(id.textViewProfileViewSports);
            textViewProfileViewBooks = findViewById(id.textViewProfileViewBooks);
            imageViewProfileViewAudio = findViewById(id.imageViewProfileViewAudio);
            imageViewProfileViewVideo = findViewById(id.imageViewProfileViewVideo);
            linearLayoutProfileViewChat = findViewById(id.linearLayoutProfileViewChat);
            linearLayoutProfileCallButtons = findViewById(id.linearLayoutProfileCallButtons);
            linearLayoutProfileCallShadow = findViewById(id.linearLayoutProfileCallShadow);
            ivVIP = findViewById(id.ivVIP);
            // Starts an async read; freeFeature stays null until the Firestore callback arrives.
            checkBilling();
            billing_premium_features = getResources().getString(string.billing_premium_features);
            stringArrayCovers = new ArrayList<>();
            // The report reasons are loaded here, and ReportUser passes only identifiers to
            // ReportActivity.
            string_array_user_report = getResources().getStringArray(array.string_array_user_report);

            toolbarProfile = findViewById(id.toolbarProfile);
            setSupportActionBar(toolbarProfile);
            // An empty title leaves the toolbar showing only the up arrow and the menu.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Up navigation closes this screen directly, so onBackPressed and its interstitial are
            // not involved.
            toolbarProfile.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            statusClass = new StatusClass(getApplicationContext());
            randomAdInterstitialToss = new Random();
            // Worked through with min 1 and max 3: nextInt((3 - 1) + 1) + 1 = nextInt(3) + 1,
            // which is 1, 2 or 3.
            intAdInterstitialTossResult = randomAdInterstitialToss.nextInt((intAdInterstitialTossMax - intAdInterstitialTossMin) + 1) + intAdInterstitialTossMin;

            carouselView = findViewById(id.carouselView);
            // Read here so that checkPremiumForProfileUser at the end of onCreate has the uid.
            // UserProfile reads it again in onStart.
            user_profile_uid = getIntent().getStringExtra("user_profile_uid");

            // Hands ImageClass to the banner-slider library's static init before any of its slider
            // views are used.
            Slider.init(new ImageClass(ProfileActivity.this));

            // This is the default chat action, opening or creating the chat straight away.
            // UserProfile and UserChats may replace this handler with gated versions.
            linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        UserMessage();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The audio and video buttons both go through blockMessage, then the free-usage flag,
            // then the premium check; only the video flag passed to placeCall differs.
            imageViewProfileViewVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        VideoCallUser();
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: " + e.toString());
                    }
                }
            });
            imageViewProfileViewAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        VoiceCallUser();
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: " + e.toString());
                    }
                }
            });

            // Opens the full-screen slider at the tapped page. It sends the covers collected so
            // far and the page count, so the slider sees the list as it stands at tap time.
            carouselView.setImageClickListener(new ImageClickListener() {
                @Override
                public void onClick(int position) {
                    Intent intentSlider = new Intent(ProfileActivity.this, SliderActivity.class);
                    intentSlider.putExtra("image_position", position);
                    intentSlider.putExtra("user_uid", user_profile_uid);
                    intentSlider.putExtra("image_size", caraoselTotalNumber);
                    intentSlider.putExtra("image_covers", stringArrayCovers);

                    startActivity(intentSlider);
                }
            });
            // Runs after every view is bound, because checkPremiumForProfileUser's callback writes
            // to ivVIP.
            adPremium();

            checkPremiumForProfileUser(user_profile_uid);


        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.toString());
        }
    }

    /**
     * Reads the viewed user's document once. A null or "no" user_premium hides the VIP badge, and
     * any other value shows it, so "yes" makes the badge visible. A null uid makes document()
     * throw, which the catch only logs.
     */
    private void checkPremiumForProfileUser(String user_profile_uid) {
        try {
            Log.e(TAG, "checkPremiumForProfileUser: "+user_profile_uid );
            // The callback is success-only, so on a failed read the badge keeps its layout
            // visibility.
            firebaseFirestore.collection("users").document(user_profile_uid).get().addOnSuccessListener(documentSnapshot -> {
                String stringPremiumPayment = documentSnapshot.getString("user_premium");

                Log.e(TAG, "onSuccess: Status of Payment profile user" + stringPremiumPayment);

                if (stringPremiumPayment == null || stringPremiumPayment.equals("no")) {

                    ivVIP.setVisibility(View.GONE);

                } else {
                    ivVIP.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "checkPremiumForProfileUser: " + e.toString());

        }
    }

    /**
     * Fetches a fixed document in the "free" collection and copies its "status" field into
     * freeFeature. Missing documents or fields leave it null.
     */
    private void checkBilling() {
        try {
            firebaseFirestore.collection("free").
                    document("12345").get().addOnSuccessListener(documentSnapshot -> {
                String status = documentSnapshot.getString("status");
                Log.e(TAG, "onSuccess: Checkilling " + status);


                freeFeature = status;

            });
        } catch (Exception e) {
            Log.e(TAG, "checkBilling: " + e.toString());
        }
    }

    /**
     * Registers two CommonUtilities callbacks. The premium callback maps the boolean to "yes" or
     * "no" for user_current_premium, and the ads callback does nothing here.
     */
    private void adPremium() {
        try {
            CommonUtilities.getInstance().checkUserPremium(ProfileActivity.this,
                    is_premium -> user_current_premium = is_premium ? "yes" : "no");

            CommonUtilities.getInstance().shouldRunAds(ProfileActivity.this, new CommonUtilities.ShouldRunAddsListener() {
                @Override
                public void shouldRunAdd() {

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "adPremium: " + e.toString());
        }
    }

    /**
     * The activity is finished first, and the interstitial is then shown over the leaving screen.
     * This happens only when the stored free-usage status is "no", the user is not premium and the
     * ad has loaded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (pref.getFreeAppUsageStatus().equals("no")) {
            // Unlike the call methods, this check has no null guard, so user_current_premium must
            // already be set when back is pressed.
            if (!user_current_premium.equals("yes") ) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }

            }
        }
    }

    /**
     * Chooses between three results. A non-empty blockMessage shows a toast and returns. A
     * free-usage status of "no" sends non-premium users (null or anything but "yes") to
     * BillingActivity and lets premium users call. Any other status places the call for everyone.
     * The final true argument to placeCall requests video.
     */
    private void VideoCallUser() {
        try {
            // The block check comes first, so a blocked pair sees the block toast and never the
            // billing screen.
            if (!blockMessage.isEmpty()) {
                Toast.makeText(this, blockMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            if (pref.getFreeAppUsageStatus().equals("no")) {
                Log.e(TAG, "VideoCallUser: Paid call feature");
                if (user_current_premium == null || !user_current_premium.equals("yes")) {
                    startActivity(new Intent(this, BillingActivity.class));
                } else {
                    CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name,
                            user_profile_image, true, this);
                }
            } else {
                Log.e(TAG, "VideoCallUser: Use for free ");
                CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name,
                        user_profile_image, true, this);

            }

        } catch (Exception e) {
            Log.e(TAG, "VideoCallUser: " + e.toString());
        }
    }

    /**
     * Same gate order as VideoCallUser, with false passed to placeCall for a voice call. There is
     * no try here, but the click handler that calls it catches and logs any exception.
     */
    private void VoiceCallUser() {
        if (!blockMessage.isEmpty()) {
            Toast.makeText(this, blockMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (pref.getFreeAppUsageStatus().equals("no")) {
            if (user_current_premium == null || !user_current_premium.equals("yes")) {
                startActivity(new Intent(this, BillingActivity.class));
            } else {
                CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name,
                        user_profile_image, false, this);
            }
        } else {
            CommonUtilities.getInstance().placeCall(user_profile_uid, user_profile_name,
                    user_profile_image, false, this);
        }
    }

    /**
     * Adds one page per non-null cover_one to cover_eight on top of the current value. UserProfile
     * resets caraoselTotalNumber to 1 first; without that reset, every onStart would add the
     * covers again. Example: cover_one and cover_three set gives 1 + 2 = 3 pages.
     */
    private void CarouselCount() {
        if (user_profile_cover_one != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_two != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_three != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_four != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_five != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_six != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_seven != null) {
            caraoselTotalNumber++;
        }
        if (user_profile_cover_eight != null) {
            caraoselTotalNumber++;
        }
        // cover_zero is not counted here, because page 0 shows user_profile_cover in StartSlider.
        carouselView.setPageCount(caraoselTotalNumber);
    }

    /**
     * Toggles a block. If users/<me>/block/<them> exists it is deleted, otherwise it is created
     * with a user_block field. After a successful write, BlockCheck relabels the menu item. A
     * failed read returns silently.
     */
    private void BlockUser() {
        // getCurrentUser() is called without a null check, so this runs only while someone is
        // signed in.
        final String user_current_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        firebaseFirestore.collection("users").
                document(user_current_uid).
                collection("block").
                document(user_profile_uid).
                get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (task.getResult().exists()) {
                            firebaseFirestore.collection("users").
                                    document(user_current_uid).
                                    collection("block").
                                    document(user_profile_uid).
                                    delete().
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(ProfileActivity.this, getString(string.you_have_unblocked_this_user), Toast.LENGTH_SHORT).show();
                                                BlockCheck();
                                            }
                                        }
                                    });
                        } else {
                            // The document id is the blocked uid, so blocking twice rewrites the
                            // same document and cannot create duplicates.
                            Map<String, Object> mapBlockUser = new HashMap<>();
                            mapBlockUser.put("user_block", user_profile_uid);
                            firebaseFirestore.collection("users").
                                    document(user_current_uid).
                                    collection("block").
                                    document(user_profile_uid).
                                    set(mapBlockUser).
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(ProfileActivity.this, getString(string.you_have_blocked_this_user), Toast.LENGTH_SHORT).show();
                                                BlockCheck();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Labels the block menu item "unblock" when users/<me>/block/<them> exists and "block"
     * otherwise. It covers only the signed-in user's own block, not a block placed by the other
     * user.
     */
    private void BlockCheck() {
        try {
            firebaseFirestore.collection("users").
                    document(user_current_uid).
                    collection("block").
                    document(user_profile_uid).
                    get().
                    addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // The menu may not exist yet when onStart calls this after a match
                            // lookup, so the callback gives up until onPrepareOptionsMenu runs it
                            // again.
                            if (menuMessage == null || !task.isSuccessful()) {
                                return;
                            }
                            if (task.getResult().exists()) {
                                menuMessage.findItem(id.menuUserBlockUser).setTitle(getString(string.unblock_user));
                            } else {
                                menuMessage.findItem(id.menuUserBlockUser).setTitle(getString(string.block_user));
                            }
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building the query land here, such as a null uid given
            // to document(), so the toast does not reflect a failed network read.
            Log.e(TAG, "BlockCheck: Deleted" + e.toString());
            Toast.makeText(this, "No User Exists", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes five documents without waiting between them: the signed-in user's loves, nopes and
     * matches entries for the profile, the profile's matches entry for the signed-in user, and the
     * profile's likes entry from the signed-in user. Only the last delete reports success with a
     * toast.
     */
    private void UnmatchUser() {

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        user_current_uid = firebaseUser.getUid();

        // Deleting a document that does not exist still succeeds in Firestore, so each delete is
        // safe to issue without reading first.
        firebaseFirestore.collection("users").document(user_current_uid).collection("loves").document(user_profile_uid).delete();
        firebaseFirestore.collection("users").document(user_current_uid).collection("nopes").document(user_profile_uid).delete();
        firebaseFirestore.collection("users").document(user_current_uid).collection("matches").document(user_profile_uid).delete();
        firebaseFirestore.collection("users").document(user_profile_uid).collection("matches").document(user_current_uid).delete();
        firebaseFirestore.collection("users")
                .document(user_profile_uid)
                .collection("likes")
                .document(user_current_uid)
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(ProfileActivity.this, getResources().getString(string.user_unmatched), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Toggles a favourite. The map is built before the read so that its user_favorited timestamp
     * marks when the action was taken. A missing document is created and the menu title changes to
     * "remove"; an existing one is deleted and the title goes back to the favourite label.
     */
    private void FavoriteUser() {
        final String user_current_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> mapFavoriteUser = new HashMap<>();
        mapFavoriteUser.put("user_favorite", user_profile_uid);
        mapFavoriteUser.put("user_favorited", Timestamp.now());

        firebaseFirestore.collection("users").
                document(user_current_uid).
                collection("favors").
                document(user_profile_uid).
                get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // The branch depends on the document existing, and the document id is the
                        // profile uid, so repeated taps alternate between adding and removing.
                        if (!task.getResult().exists()) {
                            firebaseFirestore.collection("users").
                                    document(user_current_uid).
                                    collection("favors").
                                    document(user_profile_uid).
                                    set(mapFavoriteUser).
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(ProfileActivity.this, getString(string.user_added_in_favorite), Toast.LENGTH_SHORT).show();
                                                menuMessage.findItem(id.menuUserFavoriteUser).setTitle(getResources().getString(string.remove_from_favorite));
                                            }
                                        }
                                    });
                        } else {
                            firebaseFirestore.collection("users").
                                    document(user_current_uid).
                                    collection("favors").
                                    document(user_profile_uid).
                                    delete().
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(ProfileActivity.this, getString(string.user_removed_from_favorite), Toast.LENGTH_SHORT).show();
                                                menuMessage.findItem(id.menuUserFavoriteUser).setTitle(getResources().getString(string.favorite_user_menu));
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Only ever switches the favourite item to its "remove" title when the document exists. When
     * it does not exist the title is left as the menu resource set it. This runs from
     * onCreateOptionsMenu and onPrepareOptionsMenu, so menuMessage is normally set by the time the
     * callback runs.
     */
    private void FavoriteCheck() {
        try {
            firebaseFirestore.collection("users").
                    document(user_current_uid).
                    collection("favors").
                    document(user_profile_uid).
                    get().
                    addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                menuMessage.findItem(id.menuUserFavoriteUser).setTitle(getResources().getString(string.remove_from_favorite));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "FavoriteCheck: " + e.toString());
            Toast.makeText(this, "No User Exists", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the unmatch item only while users/<me>/matches/<them> exists. The inner try also
     * covers a failed task, whose getResult throws, and a null menuMessage, which is logged.
     */
    private void UnmatchCheck() {
        try {
            firebaseFirestore.collection("users").
                    document(user_current_uid).
                    collection("matches").
                    document(user_profile_uid).
                    get().
                    addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            try {
                                if (task.getResult().exists()) {
                                    menuMessage.findItem(id.menuUserUnmatchUser).setVisible(true);
                                } else {
                                    menuMessage.findItem(id.menuUserUnmatchUser).setVisible(false);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onComplete: " + e.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "UnmatchCheck: " + e.toString());
        }

    }

    /**
     * Draws one carousel page. It first appends every non-null cover from zero to eight to
     * stringArrayCovers, then loads page 0 from user_profile_cover and any other page from the
     * list at the same index. Picasso is given either a URL or a drawable resource.
     */
    private void StartSlider(int intAdapterPosition, ImageView imageViewCarousel) {
        try {
            // These appends run on each page render. After the first call the list already holds
            // the covers, so later calls add them again behind the existing entries.
            if (user_profile_cover_zero != null) {
                stringArrayCovers.add(user_profile_cover_zero);
            }
            if (user_profile_cover_one != null) {
                stringArrayCovers.add(user_profile_cover_one);
            }
            if (user_profile_cover_two != null) {
                stringArrayCovers.add(user_profile_cover_two);
            }
            if (user_profile_cover_three != null) {
                stringArrayCovers.add(user_profile_cover_three);
            }
            if (user_profile_cover_four != null) {
                stringArrayCovers.add(user_profile_cover_four);
            }
            if (user_profile_cover_five != null) {
                stringArrayCovers.add(user_profile_cover_five);
            }
            if (user_profile_cover_six != null) {
                stringArrayCovers.add(user_profile_cover_six);
            }
            if (user_profile_cover_seven != null) {
                stringArrayCovers.add(user_profile_cover_seven);
            }
            if (user_profile_cover_eight != null) {
                stringArrayCovers.add(user_profile_cover_eight);
            }

            // Page 0 never reads the list. It shows user_profile_cover, or the bundled image when
            // that value is the "cover" placeholder.
            if (intAdapterPosition == 0) {
                // A null user_profile_cover throws here, and the outer catch leaves page 0 empty.
                if (!user_profile_cover.equals("cover")) {
                    Picasso.get()
                            .load(user_profile_cover)
                            .into(imageViewCarousel);
                } else {
                    Picasso.get()
                            .load(drawable.profile_image)
                            .into(imageViewCarousel);
                }
            } else {
                // The list index lines up with cover_one only when cover_zero is present. Example:
                // with cover_zero, cover_one and cover_two set, page 1 is list[1] = cover_one.
                // With cover_zero null, the same page shows cover_two.
                Picasso.get()
                        .load(stringArrayCovers.get(intAdapterPosition))
                        .into(imageViewCarousel);
            }
        } catch (Exception e) {
            Log.e(TAG, "StartSlider: " + e.toString());
        }
    }

    /**
     * Records that the signed-in user viewed this profile, unless their own share_visits is "no".
     * The visit is written to users/<profile>/visits/<me> and a visit notification is sent.
     * Because the document id is the visitor's uid, repeat visits refresh one document instead of
     * adding new ones.
     */
    private void VisitsUser() {
        try {
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            user_current_uid = firebaseUser.getUid();

            firebaseFirestore.collection("users")
                    .document(user_current_uid)
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        String stringVisit = task.getResult().getString("share_visits");
                        // A missing share_visits field counts as sharing, so only an explicit "no"
                        // suppresses the record.
                        if (stringVisit == null || !stringVisit.equals("no")) {
                            Map<String, Object> mapVisitUser = new HashMap<>();
                            mapVisitUser.put("user_visitor", user_current_uid);
                            mapVisitUser.put("user_visited", Timestamp.now());
                            mapVisitUser.put("visit_by", user_current_uid);
                            Log.e(TAG, "onComplete: current"+user_current_uid );
                            Log.e(TAG, "onComplete: profile wala:"+user_profile_uid );

                            // visit_by and visit_to mirror user_visitor and the profile uid, and
                            // visit_on repeats the timestamp, all in one map used for both the
                            // write and the notification.
                            mapVisitUser.put("visit_to", user_profile_uid);
                            mapVisitUser.put("visit_on", Timestamp.now());



                            // This is read first because update() fails on a missing document. An
                            // existing visit is updated, and a first visit is created with set().
                            firebaseFirestore.collection("users")
                                    .document(user_profile_uid)
                                    .collection("visits")
                                    .document(user_current_uid)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            try {
                                                if (task.getResult().exists()) {
                                                    firebaseFirestore.collection("users")
                                                            .document(user_profile_uid)
                                                            .collection("visits")
                                                            .document(user_current_uid)
                                                            .update(mapVisitUser);
                                                } else {
                                                    firebaseFirestore.collection("users")
                                                            .document(user_profile_uid)
                                                            .collection("visits")
                                                            .document(user_current_uid)
                                                            .set(mapVisitUser);
                                                }

                                            }catch (Exception e){
                                                Log.e("error", "" + e.getMessage());
                                            }
                                        }
                                    });
                            // Called right after the existence read starts, not inside its
                            // callback, so the notification is sent whatever happens to the visit
                            // write.
                            CommonUtilities.getInstance().sendVisitNotification(mapVisitUser);
                        }

                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "VisitsUser: " + e.toString());
        }
    }

    /**
     * UserProfile must run first because every later step needs user_profile_uid. A throw inside
     * it skips the remaining steps, since they share this try. For someone else's profile, a match
     * triggers BlockCheck and the visit is recorded; UserCurrent then checks chat history.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {

            // Re-reading the extras on every start also resets the cover list and page count
            // before the carousel draws again.
            UserProfile();
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                user_current_uid = firebaseUser.getUid();
            }
            statusClass.UserStatus("online");

            // When the viewer is on their own profile, the call buttons are hidden and no visit is
            // recorded.
            if (user_current_uid.equals(user_profile_uid)) {
                linearLayoutProfileCallButtons.setVisibility(View.GONE);
                linearLayoutProfileCallShadow.setVisibility(View.GONE);
            } else {
                // This match lookup only decides whether to refresh the block menu title now;
                // without a match the title stays as onPrepareOptionsMenu left it.
                firebaseFirestore.collection("users")
                        .document(user_current_uid)
                        .collection("matches")
                        .document(user_profile_uid)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    try {
                                        if (task.getResult().exists()) {
                                            BlockCheck();
                                        }
                                    }catch (Exception e){
                                        Log.e("error", "" + e.getMessage());
                                    }
                                }
                            }
                        });
                VisitsUser();
            }
            // Runs last so that its async callback, through UserChats, can override the chat
            // handler UserProfile has just set.
            UserCurrent();

        } catch (Exception e) {
            Log.e(TAG, "onStart: " + e.toString());
        }
    }

    /**
     * Checks whether users/<profile>/chats/<me> exists and passes "yes" or "no" to UserChats. Only
     * the success path is handled, so a failed read leaves the chat button as it is.
     */
    private void UserCurrent() {

        firebaseFirestore.collection("users").document(user_profile_uid).collection("chats").document(user_current_uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                if (documentSnapshot.exists()) {
                    UserChats("yes");
                } else {
                    UserChats("no");
                }
            }
        });
    }

    /**
     * Reads the viewed user's block_stranger field. When it is "yes" and stringUserExist is "no",
     * meaning no prior chat document, the chat button is replaced with a privacy toast. Any other
     * combination, or a null field, leaves the current handler in place.
     */
    private void UserChats(String stringUserExist) {
        try {
            firebaseFirestore.collection("users").
                    document(user_profile_uid).
                    get().
                    addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            String stringPrivacy = documentSnapshot.getString("block_stranger");
                            if (stringPrivacy != null) {
                                // Example: block_stranger "yes" with an existing chat gives
                                // "yes"/"yes", so chatting stays allowed; the same setting with no
                                // chat gives "yes"/"no" and blocks it.
                                if (stringPrivacy.equals("yes") && stringUserExist.equals("no")) {
                                    linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "UserChats: " + e.toString());
        }
    }

    /**
     * Copies every profile extra into fields, rebuilds the carousel and distance, and sets the
     * chat button through a chain of checks. Text rows are filled or hidden depending on whether
     * each extra is null.
     */
    private void UserProfile() {
        user_current_gender = getIntent().getStringExtra("user_current_gender");
        user_current_image = getIntent().getStringExtra("user_current_image");
        user_current_verified = getIntent().getStringExtra("user_current_verified");
        user_current_premium = getIntent().getStringExtra("user_current_premium");
        user_current_country = getIntent().getStringExtra("user_current_country");
        user_current_match = getIntent().getStringExtra("user_current_match");
        user_current_latitude = getIntent().getStringExtra("user_current_latitude");
        user_current_longitude = getIntent().getStringExtra("user_current_longitude");
        user_profile_uid = getIntent().getStringExtra("user_profile_uid");
        user_profile_name = getIntent().getStringExtra("user_profile_name");
        user_profile_gender = getIntent().getStringExtra("user_profile_gender");
        user_profile_birthday = getIntent().getStringExtra("user_profile_birthday");
        user_profile_birthage = getIntent().getStringExtra("user_profile_birthage");
        user_profile_thumb = getIntent().getStringExtra("user_profile_thumb");
        user_profile_image = getIntent().getStringExtra("user_profile_image");
        user_profile_cover = getIntent().getStringExtra("user_profile_cover");
        user_profile_status = getIntent().getStringExtra("user_profile_status");
        user_profile_name = getIntent().getStringExtra("user_profile_name");
        user_profile_gender = getIntent().getStringExtra("user_profile_gender");
        user_profile_birthday = getIntent().getStringExtra("user_profile_birthday");
        user_profile_birthage = getIntent().getStringExtra("user_profile_birthage");
        user_profile_thumb = getIntent().getStringExtra("user_profile_thumb");
        user_profile_image = getIntent().getStringExtra("user_profile_image");
        user_profile_status = getIntent().getStringExtra("user_profile_status");
        user_profile_city = getIntent().getStringExtra("user_profile_city");
        user_profile_state = getIntent().getStringExtra("user_profile_state");
        user_profile_country = getIntent().getStringExtra("user_profile_country");
        user_profile_about = getIntent().getStringExtra("user_profile_about");
        user_profile_looking = getIntent().getStringExtra("user_profile_looking");
        user_profile_seeking = getIntent().getStringExtra("user_profile_seeking");
        user_profile_marital = getIntent().getStringExtra("user_profile_marital");
        user_profile_sexual = getIntent().getStringExtra("user_profile_sexual");
        user_profile_height = getIntent().getStringExtra("user_profile_height");
        user_profile_weight = getIntent().getStringExtra("user_profile_weight");
        user_profile_appearance = getIntent().getStringExtra("user_profile_appearance");
        user_profile_feature = getIntent().getStringExtra("user_profile_feature");
        user_profile_ethnicity = getIntent().getStringExtra("user_profile_ethnicity");
        user_profile_bodytype = getIntent().getStringExtra("user_profile_bodytype");
        user_profile_bodyart = getIntent().getStringExtra("user_profile_bodyart");
        user_profile_eyecolor = getIntent().getStringExtra("user_profile_eyecolor");
        user_profile_eyewear = getIntent().getStringExtra("user_profile_eyewear");
        user_profile_haircolor = getIntent().getStringExtra("user_profile_haircolor");
        user_profile_starsign = getIntent().getStringExtra("user_profile_starsign");
        user_profile_jobtitle = getIntent().getStringExtra("user_profile_jobtitle");
        user_profile_company = getIntent().getStringExtra("user_profile_company");
        user_profile_income = getIntent().getStringExtra("user_profile_income");
        user_profile_education = getIntent().getStringExtra("user_profile_education");
        user_profile_language = getIntent().getStringExtra("user_profile_language");
        user_profile_religion = getIntent().getStringExtra("user_profile_religion");
        user_profile_drinking = getIntent().getStringExtra("user_profile_drinking");
        user_profile_smoking = getIntent().getStringExtra("user_profile_smoking");
        user_profile_living = getIntent().getStringExtra("user_profile_living");
        user_profile_relocation = getIntent().getStringExtra("user_profile_relocation");
        user_profile_interests = getIntent().getStringExtra("user_profile_interests");
        user_profile_activities = getIntent().getStringExtra("user_profile_activities");
        user_profile_movies = getIntent().getStringExtra("user_profile_movies");
        user_profile_musics = getIntent().getStringExtra("user_profile_musics");
        user_profile_tvshows = getIntent().getStringExtra("user_profile_tvshows");
        user_profile_sports = getIntent().getStringExtra("user_profile_sports");
        user_profile_books = getIntent().getStringExtra("user_profile_books");
        show_profile_match = getIntent().getStringExtra("show_profile_match");
        share_profile_location = getIntent().getStringExtra("share_profile_location");
        share_profile_birthage = getIntent().getStringExtra("share_profile_birthage");
        block_profile_genders = getIntent().getStringExtra("block_profile_genders");
        block_profile_photos = getIntent().getStringExtra("block_profile_photos");
        allow_profile_verified = getIntent().getStringExtra("allow_profile_verified");
        allow_profile_premium = getIntent().getStringExtra("allow_profile_premium");
        allow_profile_country = getIntent().getStringExtra("allow_profile_country");
        user_profile_latitude = getIntent().getStringExtra("user_profile_latitude");
        user_profile_longitude = getIntent().getStringExtra("user_profile_longitude");
        user_profile_cover_zero = getIntent().getStringExtra("user_profile_cover_zero");
        user_profile_cover_one = getIntent().getStringExtra("user_profile_cover_one");
        user_profile_cover_two = getIntent().getStringExtra("user_profile_cover_two");
        user_profile_cover_three = getIntent().getStringExtra("user_profile_cover_three");
        user_profile_cover_four = getIntent().getStringExtra("user_profile_cover_four");
        user_profile_cover_five = getIntent().getStringExtra("user_profile_cover_five");
        user_profile_cover_six = getIntent().getStringExtra("user_profile_cover_six");
        user_profile_cover_seven = getIntent().getStringExtra("user_profile_cover_seven");
        user_profile_cover_eight = getIntent().getStringExtra("user_profile_cover_eight");

        // Reset before CarouselCount and before the listener is set, so the page count and cover
        // list restart from a clean state on each onStart.
        stringArrayCovers.clear();
        caraoselTotalNumber = 1;
        CarouselCount();
        // Setting the listener after setPageCount lets the carousel draw pages 0 to
        // caraoselTotalNumber - 1 through imageListener.
        carouselView.setImageListener(imageListener);


        // Null or non-numeric coordinates throw here. The exception escapes to onStart's catch,
        // and every view update below is skipped.
        doublelatitudeCurrent = Double.parseDouble(user_current_latitude);
        doublelongitudeCurrent = Double.parseDouble(user_current_longitude);
        doublelatitudeProfile = Double.parseDouble(user_profile_latitude);
        doublelongitudeProfile = Double.parseDouble(user_profile_longitude);


        int int_RadiusBuffer = 10;
        // Location.distanceBetween needs an array of at least one element and puts the distance in
        // metres in element 0. Only that element is read.
        float[] float_DistanceBuffer = new float[int_RadiusBuffer];
        Location.distanceBetween(doublelatitudeCurrent, doublelongitudeCurrent, doublelatitudeProfile, doublelongitudeProfile, float_DistanceBuffer);
        // Example: 2499.6 m rounds to 2500, and 2500 / 1000 = 2 in integer division, giving "2 km
        // away". 999.4 m rounds to 999 and shows less_than_1km, while 999.6 m rounds to 1000 and
        // shows "1 km away".
        int int_DistanceProfile = Math.round(float_DistanceBuffer[0]);

        if (int_DistanceProfile >= 1000) {
            stringDistanceProfile = String.valueOf(int_DistanceProfile / 1000) + " km away";
        } else {
            stringDistanceProfile = getResources().getString(string.less_than_1km);
        }

        textViewProfileViewDistance.setText(stringDistanceProfile);

        // The checks below run in order, and each matching one replaces the chat handler, so the
        // last applicable check wins. The two match checks open the chat only after confirming a
        // live matches document; otherwise they show a swipe-cards hint.
        if (user_current_match != null && user_current_match.equals("yes")) {
            linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firebaseFirestore.collection("users")
                            .document(user_current_uid)
                            .collection("matches")
                            .document(user_profile_uid)
                            .get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        try {
                                            UserMessage();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.match_mode_on_swipe_cards), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        }
        // Same gated handler as the one above, triggered by the profile's show_profile_match flag
        // instead of the viewer's match mode.
        if (show_profile_match != null && show_profile_match.equals("yes")) {
            linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firebaseFirestore.collection("users")
                            .document(user_current_uid)
                            .collection("matches")
                            .document(user_profile_uid)
                            .get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        try {
                                            UserMessage();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(ProfileActivity.this, getString(string.match_mode_on_swipe_cards), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        }
        // The privacy checks that follow overwrite any match-gated handler. Example: a matched
        // viewer who fails the country check still sees only the privacy toast.
        if (block_profile_genders != null && block_profile_genders.equals("yes")) {
            if (user_profile_gender.equals(user_current_gender)) {
                linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ProfileActivity.this, getString(string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (block_profile_photos != null && block_profile_photos.equals("yes")) {
            // The viewer's image value "image" is the case that is refused when the profile blocks
            // photo-less users. A null user_current_image throws here.
            if (user_current_image.equals("image")) {
                linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ProfileActivity.this, getString(string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Refuses only an explicit "no"; a null user_current_verified throws rather than matching.
        if (allow_profile_verified != null && allow_profile_verified.equals("yes")) {
            if (user_current_verified.equals("no")) {
                linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ProfileActivity.this, getString(string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Compares the premium flag as it stands at this point, which may be the intent value or
        // the adPremium callback's result.
        if (allow_profile_premium != null && allow_profile_premium.equals("yes")) {
            if (user_current_premium.equals("no")) {
                linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ProfileActivity.this, getString(string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (allow_profile_country != null && allow_profile_country.equals("yes")) {
            // Any difference in the country strings counts as a mismatch, including a null profile
            // country against a set one.
            if (!user_current_country.equals(user_profile_country)) {
                linearLayoutProfileViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ProfileActivity.this, getString(string.user_has_privacy_restrictions), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Both branches set the same name text; the "no" branch also hides the age view.
        if (share_profile_birthage != null && share_profile_birthage.equals("no")) {
            textViewProfileViewBirthage.setVisibility(View.GONE);
            textViewProfileViewUsername.setText(CommonUtilities.getInstance().getName(user_profile_name, textViewProfileViewUsername.getContext()));
        } else {
            textViewProfileViewUsername.setText(CommonUtilities.getInstance().getName(user_profile_name, textViewProfileViewUsername.getContext()));
        }
        textViewProfileViewBirthage.setText(user_profile_birthage);

        // String concatenation turns a missing part into the text "null", for example "Paris,
        // null, France".
        String stringProfileLocation = user_profile_city + ", " + user_profile_state + ", " + user_profile_country;
        textViewProfileViewLocation.setText(stringProfileLocation);

        // Each optional section shows its text when the extra is present and hides its whole row
        // when it is null. An empty string still counts as present.
        if (user_profile_about != null) {
            textViewProfileViewAbout.setText(user_profile_about);
        } else {
            linearLayoutProfileViewAbout.setVisibility(View.GONE);
        }
        if (user_profile_looking != null) {
            textViewProfileViewLooking.setText(user_profile_looking);
        } else {
            linearLayoutProfileViewLooking.setVisibility(View.GONE);
        }
        if (user_profile_seeking != null) {
            textViewProfileViewSeeking.setText(user_profile_seeking);
        } else {
            linearLayoutProfileViewSeeking.setVisibility(View.GONE);
        }
        if (user_profile_marital != null) {
            textViewProfileViewMarital.setText(user_profile_marital);
        } else {
            linearLayoutProfileViewMarital.setVisibility(View.GONE);
        }
        if (user_profile_sexual != null) {
            textViewProfileViewSexual.setText(user_profile_sexual);
        } else {
            linearLayoutProfileViewSexual.setVisibility(View.GONE);
        }
        if (user_profile_height != null) {
            textViewProfileViewHeight.setText(user_profile_height);
        } else {
            linearLayoutProfileViewHeight.setVisibility(View.GONE);
        }
        if (user_profile_weight != null) {
            textViewProfileViewWeight.setText(user_profile_weight);
        } else {
            linearLayoutProfileViewWeight.setVisibility(View.GONE);
        }
        if (user_profile_appearance != null) {
            textViewProfileViewAppearance.setText(user_profile_appearance);
        } else {
            linearLayoutProfileViewAppearance.setVisibility(View.GONE);
        }
        if (user_profile_feature != null) {
            textViewProfileViewFeature.setText(user_profile_feature);
        } else {
            linearLayoutProfileViewFeature.setVisibility(View.GONE);
        }
        if (user_profile_ethnicity != null) {
            textViewProfileViewEthnicity.setText(user_profile_ethnicity);
        } else {
            linearLayoutProfileViewEthnicity.setVisibility(View.GONE);
        }
        if (user_profile_bodytype != null) {
            textViewProfileViewBodytype.setText(user_profile_bodytype);
        } else {
            linearLayoutProfileViewBodytype.setVisibility(View.GONE);
        }
        if (user_profile_bodyart != null) {
            textViewProfileViewBodyart.setText(user_profile_bodyart);
        } else {
            linearLayoutProfileViewBodyart.setVisibility(View.GONE);
        }
        if (user_profile_eyecolor != null) {
            textViewProfileViewEyecolor.setText(user_profile_eyecolor);
        } else {
            linearLayoutProfileViewEyecolor.setVisibility(View.GONE);
        }
        if (user_profile_eyewear != null) {
            textViewProfileViewEyewear.setText(user_profile_eyewear);
        } else {
            linearLayoutProfileViewEyewear.setVisibility(View.GONE);
        }
        if (user_profile_haircolor != null) {
            textViewProfileViewHaircolor.setText(user_profile_haircolor);
        } else {
            linearLayoutProfileViewHaircolor.setVisibility(View.GONE);
        }
        if (user_profile_starsign != null) {
            textViewProfileViewStarsign.setText(user_profile_starsign);
        } else {
            linearLayoutProfileViewStarsign.setVisibility(View.GONE);
        }
        if (user_profile_jobtitle != null) {
            textViewProfileViewJobtitle.setText(user_profile_jobtitle);
        } else {
            linearLayoutProfileViewJobtitle.setVisibility(View.GONE);
        }
        if (user_profile_company != null) {
            textViewProfileViewCompany.setText(user_profile_company);
        } else {
            linearLayoutProfileViewCompany.setVisibility(View.GONE);
        }
        if (user_profile_income != null) {
            textViewProfileViewIncome.setText(user_profile_income);
        } else {
            linearLayoutProfileViewIncome.setVisibility(View.GONE);
        }
        if (user_profile_education != null) {
            textViewProfileViewEducation.setText(user_profile_education);
        } else {
            linearLayoutProfileViewEducation.setVisibility(View.GONE);
        }
        if (user_profile_language != null) {
            textViewProfileViewLanguage.setText(user_profile_language);
        } else {
            linearLayoutProfileViewLanguage.setVisibility(View.GONE);
        }
        if (user_profile_religion != null) {
            textViewProfileViewReligion.setText(user_profile_religion);
        } else {
            linearLayoutProfileViewReligion.setVisibility(View.GONE);
        }
        if (user_profile_drinking != null) {
            textViewProfileViewDrinking.setText(user_profile_drinking);
        } else {
            linearLayoutProfileViewDrinking.setVisibility(View.GONE);
        }
        if (user_profile_smoking != null) {
            textViewProfileViewSmoking.setText(user_profile_smoking);
        } else {
            linearLayoutProfileViewSmoking.setVisibility(View.GONE);
        }
        if (user_profile_living != null) {
            textViewProfileViewLiving.setText(user_profile_living);
        } else {
            linearLayoutProfileViewLiving.setVisibility(View.GONE);
        }
        if (user_profile_relocation != null) {
            textViewProfileViewRelocation.setText(user_profile_relocation);
        } else {
            linearLayoutProfileViewRelocation.setVisibility(View.GONE);
        }
        if (user_profile_interests != null) {
            textViewProfileViewInterests.setText(user_profile_interests);
        } else {
            linearLayoutProfileViewInterests.setVisibility(View.GONE);
        }
        if (user_profile_activities != null) {
            textViewProfileViewActivities.setText(user_profile_activities);
        } else {
            linearLayoutProfileViewActivities.setVisibility(View.GONE);
        }
        if (user_profile_movies != null) {
            textViewProfileViewMovies.setText(user_profile_movies);
        } else {
            linearLayoutProfileViewMovies.setVisibility(View.GONE);
        }
        if (user_profile_musics != null) {
            textViewProfileViewMusics.setText(user_profile_musics);
        } else {
            linearLayoutProfileViewMusics.setVisibility(View.GONE);
        }
        if (user_profile_tvshows != null) {
            textViewProfileViewTvshows.setText(user_profile_tvshows);
        } else {
            linearLayoutProfileViewTvshows.setVisibility(View.GONE);
        }
        if (user_profile_sports != null) {
            textViewProfileViewSports.setText(user_profile_sports);
        } else {
            linearLayoutProfileViewSports.setVisibility(View.GONE);
        }
        if (user_profile_books != null) {
            textViewProfileViewBooks.setText(user_profile_books);
        } else {
            linearLayoutProfileViewBooks.setVisibility(View.GONE);

        }

        // Hiding location also hides distance, although the distance was already computed and set
        // above.
        if (share_profile_location != null && share_profile_location.equals("no")) {
            textViewProfileViewLocation.setVisibility(View.GONE);
            textViewProfileViewDistance.setVisibility(View.GONE);
        }

        if (share_profile_birthage != null && share_profile_birthage.equals("no")) {
            textViewProfileViewBirthage.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the one-to-one chat, creating it first if needed. If Users/<me>/ChatList/<them>
     * exists, its stored model goes to ChatActivity. Otherwise two entries are written: the
     * viewer's entry, then a mirrored entry under the profile user, before ChatActivity opens.
     * ParseException is declared only because of the parse call on the formatted date.
     */
    private void UserMessage() throws ParseException {
        final String current_user_id = FirebaseAuth.getInstance().getUid();
        ChatModel chatModel = new ChatModel();
        // The viewer's entry uses this display format, such as "Mon, 3 Jun 2024, 14:05". The
        // mirrored entry written later uses "yyyy-MM-dd-HH-mm-ss".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH);
        String strDate = dateFormat.format(Calendar.getInstance().getTime());
        dateFormat.parse(strDate);

        // The id is the current time in milliseconds followed directly by the uid. The same id
        // goes on both ChatList entries so they refer to one chat.
        String chat_id = System.currentTimeMillis() + current_user_id;
        chatModel.setId(chat_id);
        chatModel.setName(user_profile_name);
        chatModel.setImage(user_profile_image);
        chatModel.setReceiver(user_profile_uid);
        chatModel.setSender(current_user_id);
        chatModel.setDate(strDate);
        chatModel.setLastMessage("");


        // A single-value read, so later changes to the entry do not call this listener again.
        tableUser.child(current_user_id).
                child("ChatList").
                child(user_profile_uid).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Existing chats reuse the stored model and do not write anything.
                        if (snapshot.getValue() != null) {
                            ChatModel model = snapshot.getValue(ChatModel.class);
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("CID", new Gson().toJson(model));
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Exist", Toast.LENGTH_SHORT).show();

                        } else {
                            // The viewer's entry is written first, and the mirrored one only after
                            // it succeeds. If the first write fails, an error toast is shown and
                            // no entry is created for the other user.
                            tableUser.child(current_user_id).
                                    child("ChatList").
                                    child(user_profile_uid).
                                    setValue(chatModel).
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                                                String strDate = dateFormat.format(Calendar.getInstance().getTime());
                                                try {
                                                    dateFormat.parse(strDate);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                ChatModel chatModel1 = new ChatModel();
                                                // The mirrored entry shows the viewer's own name and
                                                // picture to the other user, with sender and
                                                // receiver swapped.
                                                chatModel1.setName(CommonUtilities.getInstance().getUser(ProfileActivity.this).getName());
                                                chatModel1.setId(chat_id);
                                                chatModel1.setImage(CommonUtilities.getInstance().getUser(ProfileActivity.this).getPic());
                                                chatModel1.setDate(strDate);
                                                chatModel1.setReceiver(current_user_id);
                                                chatModel1.setSender(user_profile_uid);
                                                chatModel1.setLastMessage("");
                                                tableUser.child(user_profile_uid).
                                                        child("ChatList").
                                                        child(current_user_id).
                                                        setValue(chatModel1).
                                                        addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // ChatActivity opens once the second write
                                                                // completes, whether or not it succeeded, and it
                                                                // receives the viewer-side model, not the mirrored
                                                                // one.
                                                                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                                                                intent.putExtra("CID", new Gson().toJson(chatModel));
                                                                startActivity(intent);
                                                                Toast.makeText(getApplicationContext(), "Chat Created Successfully", Toast.LENGTH_SHORT).show();

                                                            }
                                                        });


                                            } else {
                                                Toast.makeText(ProfileActivity.this.getApplicationContext(), "Error : " + task.getException(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        }
                    }

                    // A cancelled read, such as a permission denial, is only logged, so the tap
                    // has no visible effect.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e(TAG, "onCancelled: " + error);
                    }
                });
    }

    /**
     * Set in onCreate; UserMessage dereferences it, so onCreate must have reached that line.
     */
    private DatabaseReference tableUser;

    /**
     * The block listeners are attached on every resume and removed on every pause, so at most one
     * pair is live at a time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StartBlockChatCheck();
        statusClass.UserStatus("online");

    }

    /**
     * Removing the registrations here stops snapshot callbacks from changing blockMessage while
     * the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        statusClass.UserStatus("offline");

        ProfileFirebaseListenerRemove();
    }

    /**
     * Each registration is removed only when non-null. Fields are not cleared afterwards, but
     * calling remove() again on a removed registration has no effect.
     */
    private void ProfileFirebaseListenerRemove() {
        if (listenerRegistrationOne != null) {
            listenerRegistrationOne.remove();
        }
        if (listenerRegistrationTwo != null) {
            listenerRegistrationTwo.remove();
        }
        if (listenerRegistrationThree != null) {
            listenerRegistrationThree.remove();
        }
        if (listenerRegistrationFour != null) {
            listenerRegistrationFour.remove();
        }
        if (listenerRegistrationFive != null) {
            listenerRegistrationFive.remove();
        }
        if (listenerRegistrationSix != null) {
            listenerRegistrationSix.remove();
        }
        if (listenerRegistrationSeven != null) {
            listenerRegistrationSeven.remove();
        }
        if (listenerRegistrationEight != null) {
            listenerRegistrationEight.remove();
        }

        if (listenerRegistrationTen != null) {
            listenerRegistrationTen.remove();
        }
        if (listenerRegistrationEleven != null) {
            listenerRegistrationEleven.remove();
        }
    }

    /**
     * Keeps the menu in menuMessage for the async checks. On the viewer's own profile it hides the
     * block, unmatch, report and favourite items; otherwise it starts the three checks. Delete
     * chat, voice and video items are hidden in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        menuMessage = menu;

        // Needs user_current_uid and user_profile_uid from onCreate or onStart; a null
        // user_current_uid throws here.
        if (user_current_uid.equals(user_profile_uid)) {
            menuMessage.findItem(id.menuUserBlockUser).setVisible(false);
            menuMessage.findItem(id.menuUserUnmatchUser).setVisible(false);
            menuMessage.findItem(id.menuUserReportUser).setVisible(false);
            menuMessage.findItem(id.menuUserFavoriteUser).setVisible(false);
        } else {
            BlockCheck();
            FavoriteCheck();
            UnmatchCheck();
        }
        menuMessage.findItem(id.menuUserDeleteChat).setVisible(false);
        menuMessage.findItem(id.menuUserVoiceUser).setVisible(false);
        menuMessage.findItem(id.menuUserVideoUser).setVisible(false);
        return true;
    }

    /**
     * Each action item starts an async Firestore toggle or opens the report screen, then returns
     * true. Other ids, including the up button, go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case id.menuUserBlockUser:
                BlockUser();
                break;
            case id.menuUserReportUser:
                ReportUser();
                break;
            case id.menuUserUnmatchUser:
                UnmatchUser();
                break;
            case id.menuUserFavoriteUser:
                FavoriteUser();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Runs each time the framework prepares the menu. The three checks run again, so titles and
     * visibility pick up changes made since the last time the menu was shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        BlockCheck();
        FavoriteCheck();

        UnmatchCheck();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Passes only the uid, image, name and a fixed report_type to ReportActivity; the reasons list
     * stays here.
     */
    private void ReportUser() {
        Intent intentReport = new Intent(this, ReportActivity.class);
        intentReport.putExtra("user_uid", user_profile_uid);
        intentReport.putExtra("user_image", user_profile_image);
        intentReport.putExtra("user_texts", user_profile_name);
        intentReport.putExtra("report_type", "report_user");
        startActivity(intentReport);
    }

    /**
     * Writes user_birthage on the viewed user's document only when the age worked out from the
     * birthday is greater than the stored age. Example: stored "29" and computed 30 writes "30"; a
     * smaller or equal age writes nothing. Non-numeric input throws NumberFormatException.
     */
    private void AgeUpdate(String stringUserBirthday, String stringUserAge) {
        int int_UserAge = Integer.valueOf(AgeUser(stringUserBirthday));
        if (int_UserAge > Integer.valueOf(stringUserAge)) {
            Map<String, Object> mapUserDetails = new HashMap<>();
            mapUserDetails.put("user_birthage", String.valueOf(int_UserAge));

            firebaseFirestore.collection("users")
                    .document(user_profile_uid)
                    .update(mapUserDetails);
        }
    }

    /**
     * Works out the age as the difference in years, minus one if today's day of year is still
     * before the birth date's day of year. The input must have three dash-separated parts in day,
     * month, year order, such as "05-06-2000".
     */
    private String AgeUser(String stringUserBirthdate) {
        String[] stringBirthdateBuffer = stringUserBirthdate.split("-");

        int intBirthDay = Integer.valueOf(stringBirthdateBuffer[0]);
        int intBirthMonth = Integer.valueOf(stringBirthdateBuffer[1]);
        int intBirthYear = Integer.valueOf(stringBirthdateBuffer[2]);

        Calendar calendarDateToday = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        int intUserAge;

        // Calendar months count from 0, so for "05-06-2000" the month field 6 sets 5 July 2000.
        // That later date is the one used for the day-of-year comparison.
        calendar.set(intBirthYear, intBirthMonth, intBirthDay);

        intUserAge = calendarDateToday.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);

        // Example: on day 150 of the current year, a birth date on day 187 has not passed yet, so
        // 2024 - 2000 = 24 becomes 23.
        if (calendarDateToday.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR)) {
            intUserAge--;
        }

        return new Integer(intUserAge).toString();
    }

    /**
     * Watches both block documents, mine for them and theirs for me. When a watched document
     * exists, blockMessage gets the blocked text. When it is absent, a one-off read of the other
     * direction decides between the blocked text and "". Either listener therefore reflects both
     * directions.
     */
    private void StartBlockChatCheck() {
        try {

            listenerRegistrationTen = firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                    // On a listener error, value is null and blockMessage keeps its previous
                    // value.
                    if (value != null) {
                        if (value.exists()) {
                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                        } else {
                            firebaseFirestore.collection("users").document(user_profile_uid).collection("block").document(user_current_uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                    } else {
                                        blockMessage = "";
                                    }
                                }
                            });
                        }
                    }
                }
            });

            // Mirror of the listener above with the two uids swapped, so a block placed by the
            // other user updates blockMessage live.
            listenerRegistrationEleven = firebaseFirestore.collection("users").document(user_profile_uid).collection("block").document(user_current_uid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                    if (value != null) {
                        if (value.exists()) {
                            blockMessage = getString(R.string.either_you_or_rece_is_blocked);

                        } else {
                            firebaseFirestore.collection("users").document(user_current_uid).collection("block").document(user_profile_uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        blockMessage = getString(R.string.either_you_or_rece_is_blocked);
                                    } else {
                                        blockMessage = "";
                                    }
                                }
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "StartBlockChatCheck: " + e.toString());
            Toast.makeText(this, "No Account Exists", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The carousel calls this once per page, with positions from 0 to caraoselTotalNumber - 1, so
     * at most 0 to 8. Positions 0 to 8 each go to StartSlider; a position outside that range would
     * leave the view without an image.
     */
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageViewCarousel) {
            // The scale type is set before loading, so every page, including the fallback
            // drawable, is cropped to fill the view.
            imageViewCarousel.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (position == 0) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 1) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 2) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 3) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 4) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 5) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 6) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 7) {
                StartSlider(position, imageViewCarousel);
            }
            if (position == 8) {
                StartSlider(position, imageViewCarousel);
            }
        }
    };

}
