/*
 * Shows the signed-in user's own profile tab. It builds a header from their document in the
 * Firestore "users" collection, offers rows that open other screens, and can show a banner ad.
 * onCreateView binds the views, starts a header load on a worker thread, chooses between ads and a
 * toast, wires the click handlers and asks CommonUtilities whether the user is premium. onResume
 * reloads the header and registers a local broadcast receiver, which onPause removes. The header
 * load and the profile-open path are snapshot listeners that remove themselves once they have
 * handled a snapshot, and fields hold each registration so a repeat call drops the previous one.
 */
package com.teldazo.loome.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Admin.AdminActivity;
import com.teldazo.loome.Billing.BillingActivity;
import com.teldazo.loome.FavUser.FavouriteUsersActvity;
import com.teldazo.loome.Likes.LikesActivity;
import com.teldazo.loome.Matches.MatchesActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.AccountSettings;
import com.teldazo.loome.Settings.PrivacyActivity;
import com.teldazo.loome.Settings.SettingsActivity;
import com.teldazo.loome.Settings.SupportActivity;
import com.teldazo.loome.Visitors.VisitorsActivity;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;
import com.teldazo.loome.util.SharedPref;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.annotation.Nullable;

/**
 * The fragment owns the listener registrations, the broadcast receiver and the banner, and
 * releases each one in its own lifecycle callback or listener.
 */
public class ProfileFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    LinearLayout llMyFavourite, adContainer;
    FirebaseFirestore firebaseFirestore;
    /**
     * Each field holds a live snapshot listener for one load path: Profile and Current for
     * userProfile's outer and inner reads, One for ProfileLoad. Keeping them lets a later call
     * remove the old listener before it adds a new one.
     */
    ListenerRegistration listenerRegistrationProfile, listenerRegistrationCurrent, listenerRegistrationOne;
    FirebaseUser firebaseUser;
    Toolbar toolbarProfile;
    CircleImageView imageViewProfileTabUsernameImage;
    Button buttonProfileTabAdmin;
    TextView textViewProfileTabUsernameText, textViewProfileTabLocationText;
    Button buttonProfileTabPremium;
    ImageView imageViewProfileTabEdit, matches, liked, visited;
    LinearLayout linearLayoutProfileTabAdmin, linearLayoutProfileTabAccount, linearLayoutProfileTabPrivacy, linearLayoutProfileTabProfile, linearLayoutProfileTabVisits, linearLayoutProfileTabMatches, linearLayoutProfileTabLikes, linearLayoutProfileTabSupport, linearLayoutProfileUpdate;
    CollectionReference usersRef;
    ShimmerFrameLayout shimmerLayoutProfileContent;
    /**
     * currentUser is the signed-in UID, set in onCreateView and again in userProfile. ProfileLoad
     * reads it, and onCreateView always runs before the onResume call that also loads the header.
     */
    String currentUser, user_cover;
    /**
     * user_premium is the Firestore field read by ProfileLoad and gates the premium button.
     * user_current_premium is the "yes"/"no" answer from CommonUtilities and gates the Matches,
     * Visits and Likes rows. Both stay null until their async source answers.
     */
    String user_name, user_image, user_premium, user_current_premium;
    /**
     * user_power is compared with the exact string "Admin" to decide whether the admin row is
     * shown.
     */
    String user_power, billing_premium_features;
    private PreferencesManager preferencesManager;
    AdView adview;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        preferencesManager = new PreferencesManager(getContext());
        //create firebase instances
        firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        //get firebase users collection instance
        usersRef = firebaseFirestore.collection("users");
        //widget views
        llMyFavourite = view.findViewById(R.id.llMyFavourite);
        linearLayoutProfileTabMatches = view.findViewById(R.id.linearLayoutProfileTabMatches);
        linearLayoutProfileTabLikes = view.findViewById(R.id.linearLayoutProfileTabLikes);
        linearLayoutProfileTabVisits = view.findViewById(R.id.linearLayoutProfileTabVisits);
        linearLayoutProfileTabPrivacy = view.findViewById(R.id.linearLayoutProfileTabPrivacy);
        linearLayoutProfileTabAccount = view.findViewById(R.id.linearLayoutProfileTabAccount);
        linearLayoutProfileTabProfile = view.findViewById(R.id.linearLayoutProfileTabProfile);
        linearLayoutProfileTabSupport = view.findViewById(R.id.linearLayoutProfileTabSupport);
        linearLayoutProfileTabAdmin = view.findViewById(R.id.linearLayoutProfileTabAdmin);
        linearLayoutProfileUpdate = view.findViewById(R.id.linearLayoutProfileUpdate);
        imageViewProfileTabUsernameImage = view.findViewById(R.id.imageViewProfileTabUsernameImage);
        textViewProfileTabUsernameText = view.findViewById(R.id.textViewProfileTabUsernameText);
        textViewProfileTabLocationText = view.findViewById(R.id.textViewProfileTabLocationText);
        buttonProfileTabPremium = view.findViewById(R.id.buttonProfileTabPremium);
        buttonProfileTabAdmin = view.findViewById(R.id.buttonProfileTabAdmin);
        shimmerLayoutProfileContent = view.findViewById(R.id.shimmerLayoutProfileContent);
        billing_premium_features = getResources().getString(R.string.billing_premium_features);

        // The photo stays hidden and the shimmer runs until ProfileLoad's callback reaches the
        // cover branch. If that callback throws first, the shimmer keeps running.
        imageViewProfileTabUsernameImage.setVisibility(View.GONE);
        shimmerLayoutProfileContent.setVisibility(View.VISIBLE);
        shimmerLayoutProfileContent.startShimmer();

        matches = view.findViewById(R.id.matches);
        liked = view.findViewById(R.id.liked);
        visited = view.findViewById(R.id.visited);

        // With no signed-in user, currentUser stays null and no load thread starts. onResume still
        // calls ProfileLoad, and any exception raised while it registers is caught and logged
        // there.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();

            // The thread only registers the listener. Firestore delivers snapshot events on the
            // main thread by default, so the view updates inside the callback run there.
            // ProfileLoad is synchronized because onResume usually calls it again soon after.
            Thread threadProfile = new Thread() {
                public void run() {
                    ProfileLoad();
                }
            };
            threadProfile.start();
        }

        // "no" means the app is not in free-usage mode: ads are requested and the three rows below
        // are premium-gated. Any other value shows a toast and leaves those rows open to everyone.
        if(preferencesManager.getFreeAppUsageStatus().equals("no")) {
            adPremium();
        }else {
            Toast.makeText(getContext(), "App Is Free To User No Adds", Toast.LENGTH_SHORT).show();
        }

        buttonProfileTabPremium.setOnClickListener(new View.OnClickListener() { // view premium
            @Override
            public void onClick(View v) {
                // This reads the Firestore field, not the CommonUtilities answer. Before
                // ProfileLoad's callback runs the field is null, so a tap opens BillingActivity.
                if (user_premium!=null && user_premium.equals("yes")) {
                    Toast.makeText(getContext(), "Hooray!! You are already a premium member! Enjoy our exclusive features", Toast.LENGTH_LONG).show();
                }else{
                    Intent premium = new Intent(getContext(), BillingActivity.class);
                    startActivity(premium);
                }
            }

        });

        linearLayoutProfileUpdate.setOnClickListener(new View.OnClickListener() { // update profile
            @Override
            public void onClick(View v) {
                Intent update = new Intent(getContext(), ProfileEditActivity.class);
                startActivity(update);
            }

        });

        linearLayoutProfileUpdate.setOnClickListener(new View.OnClickListener() { // update profile
            @Override
            public void onClick(View v) {
                Intent update = new Intent(getContext(), ProfileEditActivity.class);
                startActivity(update);
            }

        });

        // The photo only becomes visible in ProfileLoad's callback, so this tap path can be
        // reached only after the header has loaded.
        imageViewProfileTabUsernameImage.setOnClickListener(new View.OnClickListener() { // open profile
            @Override
            public void onClick(View v) {
                userProfile();
            }
        });

        llMyFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), FavouriteUsersActvity.class));
            }
        });


        linearLayoutProfileTabMatches.setOnClickListener(new View.OnClickListener() { // open matches activity
            @Override
            public void onClick(View v) {
                // Example: with status "no" and checkUserPremium not yet answered,
                // user_current_premium is null, so a tap opens BillingActivity. Once it answers
                // true, the same tap opens MatchesActivity. Visits and Likes below follow the same
                // rule.
                if(preferencesManager.getFreeAppUsageStatus().equals("no")) {
                    if (user_current_premium != null && user_current_premium.equals("yes")) {
                        Intent match = new Intent(getContext(), MatchesActivity.class);
                        startActivity(match);
                    } else {
                        Intent premium = new Intent(getContext(), BillingActivity.class);
                        startActivity(premium);
                    }
                }else {
                    Intent match = new Intent(getContext(), MatchesActivity.class);
                    startActivity(match);
                }
            }

        });

        linearLayoutProfileTabVisits.setOnClickListener(new View.OnClickListener() { // open visitor activity
            @Override
            public void onClick(View v) {
                if(preferencesManager.getFreeAppUsageStatus().equals("no")) {
                    if (user_current_premium != null && user_current_premium.equals("yes")) {
                        Intent match = new Intent(getContext(), VisitorsActivity.class);
                        startActivity(match);
                    } else {
                        Intent premium = new Intent(getContext(), BillingActivity.class);
                        startActivity(premium);
                    }
                }else {
                    Intent match = new Intent(getContext(), VisitorsActivity.class);
                    startActivity(match);
                }
            }

        });

        linearLayoutProfileTabLikes.setOnClickListener(new View.OnClickListener() { // open likes activity
            @Override
            public void onClick(View v) {
                if(preferencesManager.getFreeAppUsageStatus().equals("no")) {
                    if (user_current_premium != null && user_current_premium.equals("yes")) {
                        Intent match = new Intent(getContext(), LikesActivity.class);
                        startActivity(match);
                    } else {
                        Intent premium = new Intent(getContext(), BillingActivity.class);
                        startActivity(premium);
                    }
                }else {
                    Intent match = new Intent(getContext(), LikesActivity.class);
                    startActivity(match);
                }
            }

        });

        linearLayoutProfileTabAccount.setOnClickListener(new View.OnClickListener() { // goto account setting
            @Override
            public void onClick(View v) {
                Intent account = new Intent(getContext(), AccountSettings.class);
                startActivity(account);
            }
        });

        linearLayoutProfileTabPrivacy.setOnClickListener(new View.OnClickListener() { // goto privacy settings
            @Override
            public void onClick(View v) {
                Intent privacy = new Intent(getContext(), PrivacyActivity.class);
                startActivity(privacy);
            }
        });

        linearLayoutProfileTabProfile.setOnClickListener(new View.OnClickListener() { // goto profile settings
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(getContext(), SettingsActivity.class);
                startActivity(profile);
            }
        });

        linearLayoutProfileTabSupport.setOnClickListener(new View.OnClickListener() { // goto support
            @Override
            public void onClick(View v) {
                Intent support = new Intent(getContext(), SupportActivity.class);
                // The name and image come from ProfileLoad's callback and are null if the support
                // row is tapped before it runs.
                support.putExtra("user_name", user_name);
                support.putExtra("user_image", user_image);
                startActivity(support);
            }
        });

        buttonProfileTabAdmin.setOnClickListener(new View.OnClickListener() { // goto admin settings
            @Override
            public void onClick(View v) {
                Intent admin = new Intent(getContext(), AdminActivity.class);
                startActivity(admin);
            }
        });

        // This is an async check. The callback stores the answer as "yes" or "no" for the gated
        // rows. Only for non-premium users does it restore the new-item badges from SharedPref, so
        // premium users see badges only through the broadcast receiver.
        CommonUtilities.getInstance().checkUserPremium(getContext(),new CommonUtilities.UserPremiumChecker() {
            @Override
            public void isUserPremium(boolean isPremiumUser) {
                user_current_premium = isPremiumUser?"yes":"no";
                Log.e(TAG,  "isPremium " + isPremiumUser);
                if(!isPremiumUser)showNew();
            }
        });
        return view;
    }

    /**
     * Reads the persisted "has_new_*" flags, which default to "false" and are compared
     * case-insensitively, and shows each badge whose flag is true. It only sets VISIBLE and never
     * hides a badge.
     */
    private void showNew() {
        boolean hasNewMatch = SharedPref.getInstance().getString("has_new_match","false").equalsIgnoreCase("true");
        boolean hasNewLike = SharedPref.getInstance().getString("has_new_like","false").equalsIgnoreCase("true");
        boolean hasNewVisitor = SharedPref.getInstance().getString("has_new_visitor","false").equalsIgnoreCase("true");

        if(hasNewMatch)matches.setVisibility(View.VISIBLE);
        if(hasNewLike)liked.setVisibility(View.VISIBLE);
        if(hasNewVisitor)visited.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when shouldRunAds calls back. The banner goes into a container in the host
     * activity's layout, not into this fragment's view.
     */
    private void adPremium() {
        CommonUtilities.getInstance().shouldRunAds(getContext(), new CommonUtilities.ShouldRunAddsListener() {
            @Override
            public void shouldRunAdd() {
                // Instantiate an AdView object.
                adview = new AdView(getContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

                // Find the Ad Container
                LinearLayout adContainer = getActivity().findViewById(R.id.banner_containerFav);
                // Clearing the container first stops a repeat call from stacking a second banner
                // next to the first.
                adContainer.removeAllViewsInLayout();
                // Add banner to xml
                AdSettings.setTestMode(false);
                adContainer.addView(adview);
                // Request an ad
                adview.loadAd();
            }
        });
    }

    /**
     * The header is reloaded on every resume, so it reflects the document as it stands each time
     * the tab comes back. The receiver is registered here and unregistered in onPause, so badges
     * change from broadcasts only while the fragment is resumed.
     */
    public void onResume() {
        super.onResume();
        ProfileLoad();
        IntentFilter intentFilter = new IntentFilter("profile_broadcast");
        // getActivity() is null once the fragment is detached; the check then skips registration
        // instead of passing null to LocalBroadcastManager.
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotice, intentFilter);
        }
    }
    @Override
    public void onDestroy() {
        // adview is set only when an ad was requested, hence the null check. destroy releases the
        // banner before the fragment goes away.
        if (adview != null) {
            adview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors the registration in onResume, so each resume/pause pair adds and removes
        // exactly one registration of onNotice.
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
        }
    }

    /**
     * Handles "profile_broadcast" intents whose "key" extra is "match", "like" or "visitor", in
     * any case. For each, it first persists the matching "has_new_*" flag as "true" so showNew can
     * restore it later, then shows the badge. Other keys, and intents without the extra, are
     * ignored.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("key")){
                String key = intent.getStringExtra("key");
                if(key != null){
                    if(key.equalsIgnoreCase("match")){
                        if(matches != null){
                            SharedPref.getInstance(getContext()).put("has_new_match","true");
                            matches.setVisibility(View.VISIBLE);
                        }
                    }else if (key.equalsIgnoreCase("like")){
                        if(liked != null){
                            SharedPref.getInstance(getContext()).put("has_new_like","true");
                            liked.setVisibility(View.VISIBLE);
                        }
                    }else if (key.equalsIgnoreCase("visitor")){
                        if(visited != null) {
                            SharedPref.getInstance(getContext()).put("has_new_visitor","true");
                            visited.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    };

    /**
     * Fills the header (name, age, photo, location, admin row) from the signed-in user's document.
     * It also saves the name through PreferencesManager. onCreateView's thread and onResume both
     * call it, so the registration is swapped under the fragment's lock.
     */
    private synchronized void ProfileLoad() {
        try {
            // Dropping the previous registration stops two header listeners from running when the
            // onCreateView thread and onResume both call in.
            if (listenerRegistrationOne != null) {
                listenerRegistrationOne.remove();
            }
            //get current user fire store document
            listenerRegistrationOne = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException error) {
                    if (documentSnapshot != null) {
                        try {
                            //retrieve user data
                            user_power = documentSnapshot.getString("user_power");
                            user_cover = documentSnapshot.getString("user_cover");
                            user_image = documentSnapshot.getString("user_image");
                            user_name = documentSnapshot.getString("user_name");
                            user_premium = documentSnapshot.getString("user_premium");
                            // The name is saved before the first-name parsing, so a name that
                            // fails to parse is still stored.
                            preferencesManager.saveUserName(user_name);
                            String firstname = "";

                            // Capitalises the first word only: "aNNA maria" gives "Anna". An empty
                            // name throws on substring(0,1) and a null name throws on split. The
                            // catch then uses the whole name, or keeps "" when the name is null.
                            try {
                                String[] nameWords = user_name.split(" ");
                                firstname = nameWords[0].substring(0,1).toUpperCase() + nameWords[0].substring(1).toLowerCase();
                            }catch (Exception e){
                                Log.e("Error", Log.getStackTraceString(e));
                                if(user_name != null)firstname = user_name;
                            }
                            String user_age = documentSnapshot.getString("user_birthage");
                            // Example: first name "Anna" and birthage "29" show as "Anna, 29".
                            textViewProfileTabUsernameText.setText(firstname + ", " + user_age);
                            // The literal "cover" selects the bundled profile_image drawable, and
                            // any other value is loaded by Picasso. A null user_cover throws here,
                            // so the catch below runs, the shimmer keeps going and the listener
                            // stays registered.
                            if(user_cover.equals("cover")) {
                                //display user data
                                imageViewProfileTabUsernameImage.setImageResource(R.drawable.profile_image);
                                imageViewProfileTabUsernameImage.setVisibility(View.VISIBLE);
                                //hide shimmer effect
                                shimmerLayoutProfileContent.stopShimmer();
                                shimmerLayoutProfileContent.setVisibility(View.GONE);
                            }else {
                                //display user data
                                Picasso.get().load(user_cover).into(imageViewProfileTabUsernameImage);
                                imageViewProfileTabUsernameImage.setVisibility(View.VISIBLE);
                                //hide shimmer effect
                                shimmerLayoutProfileContent.stopShimmer();
                                shimmerLayoutProfileContent.setVisibility(View.GONE);
                            }
                            String city = documentSnapshot.getString("user_city");
                            String state = documentSnapshot.getString("user_state");
                            String country = documentSnapshot.getString("user_country");
                            textViewProfileTabLocationText.setText(city + ", " + state + ", " + country);
                            //check for admin
                            if (user_power != null && user_power.equals("Admin")) {
                                linearLayoutProfileTabAdmin.setVisibility(View.VISIBLE);
                            } else {
                                linearLayoutProfileTabAdmin.setVisibility(View.GONE);
                            }

                            //remove listener
                            synchronized (ProfileFragment.this) {
                                listenerRegistrationOne.remove();
                            }
                        }catch (Exception e){
                            // An exception here skips the removal above, so the listener stays
                            // live and tries again on the next document change.
                            Log.e(TAG, "onEvent: " + e.toString() );
                        }
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG, "ProfileLoad: " + e.toString() );
        }
    }


    private void userProfile() {
        try {
            if (firebaseUser != null) {
                // Refreshes the UID from the user captured in onCreateView, which stays null when
                // nobody was signed in.
                currentUser = firebaseUser.getUid();
            }

            // The outer snapshot supplies the profile fields, captured as finals so the nested
            // listener can read them. A registration left by an earlier tap is removed first.
            if (listenerRegistrationProfile != null) {
                listenerRegistrationProfile.remove();
            }
            listenerRegistrationProfile = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                    if (snapshot != null) {
                        final String user_profile_uid = snapshot.getString("user_uid");
                        final String user_profile_name = snapshot.getString("user_name");
                        final String user_profile_gender = snapshot.getString("user_gender");
                        final String user_profile_birthday = snapshot.getString("user_birthday");
                        final String user_profile_birthage = snapshot.getString("user_birthage");
                        final String user_profile_thumb = snapshot.getString("user_thumb");
                        final String user_profile_image = snapshot.getString("user_image");
                        final String user_profile_cover = snapshot.getString("user_cover");
                        final String user_profile_status = snapshot.getString("user_status");
                        final String user_profile_city = snapshot.getString("user_city");
                        final String user_profile_state = snapshot.getString("user_state");
                        final String user_profile_country = snapshot.getString("user_country");
                        final String user_profile_about = snapshot.getString("user_about");
                        final String user_profile_looking = snapshot.getString("user_looking");
                        final String user_profile_seeking = snapshot.getString("user_seeking");
                        final String user_profile_marital = snapshot.getString("user_marital");
                        final String user_profile_sexual = snapshot.getString("user_sexual");
                        final String user_profile_height = snapshot.getString("user_height");
                        final String user_profile_weight = snapshot.getString("user_weight");
                        final String user_profile_appearance = snapshot.getString("user_appearance");
                        final String user_profile_feature = snapshot.getString("user_feature");
                        final String user_profile_ethnicity = snapshot.getString("user_ethnicity");
                        final String user_profile_bodytype = snapshot.getString("user_bodytype");
                        final String user_profile_bodyart = snapshot.getString("user_bodyart");
                        final String user_profile_eyecolor = snapshot.getString("user_eyecolor");
                        final String user_profile_eyewear = snapshot.getString("user_eyewear");
                        final String user_profile_haircolor = snapshot.getString("user_haircolor");
                        final String user_profile_starsign = snapshot.getString("user_starsign");
                        final String user_profile_jobtitle = snapshot.getString("user_jobtitle");
                        final String user_profile_company = snapshot.getString("user_company");
                        final String user_profile_income = snapshot.getString("user_income");
                        final String user_profile_education = snapshot.getString("user_education");
                        final String user_profile_language = snapshot.getString("user_language");
                        final String user_profile_religion = snapshot.getString("user_religion");
                        final String user_profile_drinking = snapshot.getString("user_drinking");
                        final String user_profile_smoking = snapshot.getString("user_smoking");
                        final String user_profile_living = snapshot.getString("user_living");
                        final String user_profile_relocation = snapshot.getString("user_relocation");
                        final String user_profile_interests = snapshot.getString("user_interests");
                        final String user_profile_activities = snapshot.getString("user_activities");
                        final String user_profile_movies = snapshot.getString("user_movies");
                        final String user_profile_musics = snapshot.getString("user_musics");
                        final String user_profile_tvshows = snapshot.getString("user_tvshows");
                        final String user_profile_sports = snapshot.getString("user_sports");
                        final String user_profile_books = snapshot.getString("user_books");
                        final String show_profile_match = snapshot.getString("show_match");
                        final String share_profile_location = snapshot.getString("share_location");
                        final String share_profile_birthage = snapshot.getString("share_birthage");
                        final String block_profile_genders = snapshot.getString("block_genders");
                        final String block_profile_photos = snapshot.getString("block_photos");
                        final String allow_profile_verified = snapshot.getString("allow_verified");
                        final String allow_profile_premium = snapshot.getString("allow_premium");
                        final String allow_profile_country = snapshot.getString("allow_country");
                        final String user_profile_latitude = snapshot.getString("user_latitude");
                        final String user_profile_longitude = snapshot.getString("user_longitude");
                        final String user_profile_cover_zero = snapshot.getString("user_cover");
                        final String user_profile_cover_one = snapshot.getString("user_cover1");
                        final String user_profile_cover_two = snapshot.getString("user_cover2");
                        final String user_profile_cover_three = snapshot.getString("user_cover3");
                        final String user_profile_cover_four = snapshot.getString("user_cover4");
                        final String user_profile_cover_five = snapshot.getString("user_cover5");
                        final String user_profile_cover_six = snapshot.getString("user_cover6");
                        final String user_profile_cover_seven = snapshot.getString("user_cover7");
                        final String user_profile_cover_eight = snapshot.getString("user_cover8");


                        //get current user fire store document
                        if (listenerRegistrationCurrent != null) {
                            listenerRegistrationCurrent.remove();
                        }
                        // The inner listener reads the same users document as the outer one, so
                        // the "current" extras and the "profile" extras below describe the same
                        // user.
                        listenerRegistrationCurrent = firebaseFirestore.collection("users").document(currentUser).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException error) {
                                if (documentSnapshot != null) {
                                    final String user_current_latitude = documentSnapshot.getString("user_latitude");
                                    final String user_current_longitude = documentSnapshot.getString("user_longitude");
                                    final String user_current_gender = documentSnapshot.getString("user_gender");
                                    final String user_current_image = documentSnapshot.getString("user_image");
                                    final String user_current_verified = documentSnapshot.getString("user_verified");
                                    // This local variable shadows the field of the same name, so
                                    // the fragment's user_premium keeps the value ProfileLoad set.
                                    final String user_premium = documentSnapshot.getString("user_premium");
                                    final String user_current_country = documentSnapshot.getString("user_country");
                                    final String user_current_match = documentSnapshot.getString("show_match");

                                    // user_profile_cover and user_profile_cover_zero are both read
                                    // from "user_cover", so the activity gets that value under two
                                    // keys.
                                    Intent intent = new Intent(getContext(), ProfileActivity.class);

                                    intent.putExtra("user_current_gender", user_current_gender);
                                    intent.putExtra("user_current_image", user_current_image);
                                    intent.putExtra("user_current_verified", user_current_verified);
                                    intent.putExtra("user_current_premium", user_premium);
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
                                    getContext().startActivity(intent);


                                    //remove listeners
                                    listenerRegistrationProfile.remove();
                                    listenerRegistrationCurrent.remove();
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            // Only errors thrown while registering the outer listener reach this catch. Exceptions
            // inside the callbacks happen later and are not caught here.
            Log.e(TAG, "userProfile: " + e.toString() );
        }
    }

}
