/*
 * Shows a two-column grid of other users from the Firestore "users" collection, filtered by the
 * signed-in user's profile preferences and by locally stored filter settings. Building the view
 * starts a thread that reads the current user's document. Its callback sets the location and
 * gender flags and fields, then UserFirebaseQuery chains equality, premium, online and age
 * conditions onto baseQuery, and UserFirebaseDisplay binds that query to a paging adapter. The
 * flags persist between loads, so swipe-to-refresh and onResume clear them before reading the
 * profile again. A banner ad is set up only when the stored free-usage status is "no" and the ads
 * helper calls back.
 */
package com.teldazo.loome.Users;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teldazo.loome.R;
import com.teldazo.loome.Settings.FilterActivity;
import com.teldazo.loome.Swipe.SwipeFragment;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;
import com.teldazo.loome.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsersFragment extends Fragment {
    private static final String TAG = "TAG";

    /**
     * Captured when the fragment is constructed; if no one is signed in then, currentUser stays
     * null.
     */
    private FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    private FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    private CollectionReference usersRef;
    /**
     * user_location holds a field name ("user_city", "user_state" or "user_country") that is
     * matched against stringCheckLocation, and stringCheckGender holds the user_gender value to
     * filter on.
     */
    private String user_location,user_status,user_current_premium, stringCheckLocation,stringCheckGender,currentUser;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    boolean marital = false;
    private boolean sexual = false;
    private boolean seeking = false;
    /**
     * location and gender decide which equality filters UserFirebaseQuery adds. They are set only
     * in the profile callback and are reset to false by swipeAction and onResume before each
     * reload.
     */
    private boolean location = false;
    private boolean gender = false;
    private boolean status = false;
    private UsersClass usersClass;
    private DocumentSnapshot lastVisible;
    DocumentSnapshot documentSnapshot;
    private AdView adview;
    private LinearLayout adContainer;
    private UsersAdapter usersAdapter;
    String user_state,user_city,user_country;
    private LinearLayout linearLayoutUsersEmpty;
    private Toolbar toolbarUsers;
    private RecyclerView recyclerViewUsersView;
    CollectionReference mDatabase =  FirebaseFirestore.getInstance().collection("users");
    /**
     * Applied last in UserFirebaseQuery as the query's limit.
     */
    private int limit = 10;
    private Query baseQuery;
    FirestorePagingAdapter<UsersClass, UsersHolder> mAdapter;
    String[] string_array_show_lookingfor,string_array_show_lookingin;
    int firstVisibleItem, visibleItemCount,totalItemCount;
    TextView textViewSettingsGender,textViewSettingsLocation;

    private PreferencesManager pref;
    private ShimmerFrameLayout shimmerLayoutUsersContent;
    private SwipeRefreshLayout userSwipeRefreshLayout;
    private boolean isScrolling = false;
    private boolean isLastItemReached = false;
    private GridLayoutManager mManager;
    /**
     * Backs usersAdapter, the adapter shown until UserFirebaseDisplay swaps in mAdapter; both
     * refresh paths clear it.
     */
    private ArrayList<UsersClass> arrayUserClass;
    private boolean loading = true;
    private int previousTotal = 0;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    FloatingActionButton searchButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.users_fragment, container, false);
        // Any exception during setup is logged and the inflated view is still returned, possibly
        // only partly wired.
        try {
            pref = new PreferencesManager(getContext());

            if (firebaseUser != null) {
                currentUser = firebaseUser.getUid();
            }
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            sharedPreferencesEditor = sharedPreferences.edit();
            arrayUserClass = new ArrayList<>();
            usersAdapter = new UsersAdapter(arrayUserClass, getActivity());
            userSwipeRefreshLayout = view.findViewById(R.id.userSwipeRefreshLayout);
            // The swipe layout and the empty-state view start hidden, and the shimmer placeholder
            // shows until the paging adapter reports LOADED or ERROR.
            userSwipeRefreshLayout.setVisibility(View.GONE);
            linearLayoutUsersEmpty = view.findViewById(R.id.linearLayoutUsersEmpty);
            linearLayoutUsersEmpty.setVisibility(View.GONE);
            shimmerLayoutUsersContent = view.findViewById(R.id.shimmerLayoutUsersContent);
            searchButton = view.findViewById(R.id.search_button);

            shimmerLayoutUsersContent.setVisibility(View.VISIBLE);
            usersRef = firebaseFirestore.collection("users");
            shimmerLayoutUsersContent.startShimmer();
            recyclerViewUsersView = view.findViewById(R.id.recyclerViewUsersView);
            recyclerViewUsersView.setHasFixedSize(true);
            string_array_show_lookingfor = getResources().getStringArray(R.array.string_array_show_gender);
            string_array_show_lookingin = new String[4];
            mManager = new GridLayoutManager(getContext(), 2);
            recyclerViewUsersView.setLayoutManager(mManager);
            // The grid first shows usersAdapter over the empty list; mAdapter replaces it once the
            // profile read completes.
            recyclerViewUsersView.setAdapter(usersAdapter);
            textViewSettingsGender = view.findViewById(R.id.textViewSettingsGender);
            textViewSettingsLocation = view.findViewById(R.id.textViewSettingsLocation);

            // Only the start of the Firestore read runs on this thread. A listener added without
            // an executor is called on the main thread, so the view updates that follow from it
            // happen there.
            new Thread() {
                public void run() {
                    UserFirebaseProfile();
                }
            }.start();

            // Any value other than "no" shows the toast instead of setting up ads.
            if (pref.getFreeAppUsageStatus().equals("no")) {
                adPremium();
            } else {
                Toast.makeText(getContext(), "App Is Free To User No Adds", Toast.LENGTH_SHORT).show();
            }
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            });
        }catch (Exception e){
            Log.e(TAG, "onCreateView:EXC "+e.toString() );
        }
        return view;
    }
    private void adPremium() {
        try {
            // user_current_premium is set to "yes" or "no" only when the helper invokes this
            // callback, so it can still be null right after this call.
            CommonUtilities.getInstance().checkUserPremium(getContext(),isPremium -> {
                // check if user premium
                user_current_premium = isPremium ? "yes" : "no";
            });

            // The banner container is looked up on the host activity rather than on this
            // fragment's view, so banner_containerFav must exist in the activity layout.
            CommonUtilities.getInstance().shouldRunAds(getContext(), new CommonUtilities.ShouldRunAddsListener() {
                @Override
                public void shouldRunAdd() {
                    adview = new AdView(getContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                    LinearLayout adContainer = (LinearLayout) getActivity().findViewById(R.id.banner_containerFav);
                    // Clearing the container first stops repeated calls from stacking banners.
                    adContainer.removeAllViewsInLayout();
                    AdSettings.setTestMode(false);
                    // Add the ad view to your activity layout
                    adContainer.addView(adview);

                    // Request an ad
                    adview.loadAd();
                }
            });

        }catch(Exception e){
            Log.e(TAG, "adPremium: "+e.toString());
        }
    }
    /**
     * Reads the current user's document to derive the location and gender filters, then builds and
     * shows the query. The work happens in the completion callback, so the fields set there are
     * ready only when UserFirebaseQuery runs.
     */
    private void UserFirebaseProfile() {
        try {
            Log.e(TAG, "UserFirebaseProfile: current user "+currentUser );
            firebaseFirestore
                    .collection("users")
                    .document(currentUser)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // On a failed read no query is built, so the grid keeps its current
                            // adapter and, on a first load, the shimmer keeps running.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            documentSnapshot = task.getResult();
                            String user_cityLocation = documentSnapshot.getString("user_city");
                            String user_stateLocation = documentSnapshot.getString("user_state");
                            documentSnapshot.getString("user_latitude");
                            documentSnapshot.getString("user_longitude");
                            documentSnapshot.getString("user_country");
                            stringCheckLocation = documentSnapshot.getString("show_location");

                            // A missing show_location or the value "Anywhere" leaves location
                            // false, so no location filter is added. Example: if show_location
                            // equals the profile's user_city, the filter field becomes
                            // "user_city"; a value matching neither city nor state is matched
                            // against "user_country".
                            if (stringCheckLocation != null && !stringCheckLocation.equals("Anywhere")) {
                                location = true;
                                if (stringCheckLocation.equals(user_cityLocation)) {
                                    user_location = "user_city";
                                } else if (stringCheckLocation.equals(user_stateLocation)) {
                                    user_location = "user_state";
                                } else {
                                    user_location = "user_country";
                                }
                            }

                            // "Man" filters on "Male" and "Woman" on "Female". "Any" sets
                            // stringCheckGender but leaves gender false, so no gender filter is
                            // added, and any other value changes nothing.
                            String stringCheckShowGender = documentSnapshot.getString("show_gender");
                            if (stringCheckShowGender != null) {
                                if (stringCheckShowGender.equals("Man")) {
                                    stringCheckGender = "Male";
                                    gender = true;
                                } else if (stringCheckShowGender.equals("Woman")) {
                                    stringCheckGender = "Female";
                                    gender = true;
                                } else if (stringCheckShowGender.equals("Any")) {
                                    stringCheckGender = "any";
                                }
                            } else {
                                // With no show_gender, the filter defaults to the opposite of
                                // user_gender, and the matching show_gender is written back so
                                // later loads take the branch above. Any user_gender other than
                                // "Male" maps to "Male"; a null user_gender sets nothing.
                                String user_gender = documentSnapshot.getString("user_gender");
                                if (user_gender != null)
                                    if (user_gender.equals("Male")) {
                                        stringCheckGender = "Female";
                                        gender = true;
                                        Map<String, Object> userCurrentgender = new HashMap<>();
                                        userCurrentgender.put("show_gender", "Woman");
                                        firebaseFirestore.collection("users").document(currentUser).update(userCurrentgender);
                                    } else {
                                        stringCheckGender = "Male";
                                        gender = true;
                                        Map<String, Object> userCurrentgender = new HashMap<>();
                                        userCurrentgender.put("show_gender", "Man");
                                        firebaseFirestore.collection("users").document(currentUser).update(userCurrentgender);
                                    }

                            }
                            // Called last because the query depends on every field set above.
                            UserFirebaseQuery();
                        }
                    });

        }catch (Exception e){
            Log.e(TAG, "UserFirebaseProfile: "+e.toString() );
        }

    }

    private void UserFirebaseQuery() {
        try {

        // The four branches cover each combination of the two flags; with neither set, the whole
        // collection is the base.
        if (gender && location) {
            baseQuery = mDatabase.whereEqualTo("user_gender", stringCheckGender)
                    .whereEqualTo(user_location, stringCheckLocation);
        } else if (!gender && location) {
            baseQuery = mDatabase.whereEqualTo(user_location, stringCheckLocation);
        } else if (gender && !location) {
            baseQuery = mDatabase.whereEqualTo("user_gender", stringCheckGender);

        } else {
            baseQuery = mDatabase;
        }

        // Filter settings come from SharedPref with defaults: only_vip "false", ages 18 to 60,
        // only_online "false". The string flags are compared ignoring case.
        String only_vip_val = SharedPref.getInstance(getContext()).getString("only_vip", "false");
        if (only_vip_val.equalsIgnoreCase("true")){
            baseQuery = baseQuery.whereEqualTo("user_premium", "yes");
        }

        int minAge = SharedPref.getInstance(getContext()).getInt("min_age", 18);
        int maxAge = SharedPref.getInstance(getContext()).getInt("max_age", 60);

        String only_online_val = SharedPref.getInstance(getContext()).getString("only_online", "false");
        if (only_online_val.equalsIgnoreCase("true")){
            baseQuery = baseQuery.whereEqualTo("user_status", "online");
        }

          // Both age bounds are passed as strings to match against user_birthage. The upper bound
          // is added only when max_age differs from 60, so 60 acts as "no upper limit". Example:
          // min 25 and max 40 give user_birthage >= "25" and <= "40".
          baseQuery = baseQuery.whereGreaterThanOrEqualTo("user_birthage", String.valueOf(minAge));
          if(maxAge != 60){
              baseQuery = baseQuery.whereLessThanOrEqualTo("user_birthage", String.valueOf(maxAge));
          }
          baseQuery = baseQuery.limit(limit);
          UserFirebaseDisplay();
        }catch (Exception e){
            Log.e(TAG, "instance initializer: "+e.toString() );
        }

    }




    private void UserFirebaseDisplay(){

        // Loads pages of 6 items and starts loading the next page when the user scrolls within 2
        // items of the end. Placeholders are off, so the adapter counts only loaded items.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(2)
                .setPageSize(6)
                .build();
        // The lifecycle owner lets FirebaseUI start and stop the adapter with this fragment, so no
        // manual startListening call is made.
        FirestorePagingOptions<UsersClass> options = new FirestorePagingOptions.Builder<UsersClass>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, UsersClass.class)
                .build();


        // Each call builds a fresh adapter and replaces the previous one, so a refresh pages the
        // query again from the start.
        mAdapter = new FirestorePagingAdapter<UsersClass, UsersHolder>(options) {
            @Override
            public UsersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new UsersHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item_main, parent, false));
            }

            @Override
            protected void onBindViewHolder(UsersHolder holder, int position, UsersClass model) {
                holder.setItem(model);
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                // Both loading states show the refresh spinner. LOADED and ERROR reveal the list
                // and remove the shimmer, and FINISHED, reached when no more pages remain, only
                // stops the spinner.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        userSwipeRefreshLayout.setRefreshing(true);
                        break;
                    // A load error ends loading as LOADED does; swiping down loads again.
                    case ERROR:
                    case LOADED:
                        userSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        shimmerLayoutUsersContent.stopShimmer();
                        shimmerLayoutUsersContent.setVisibility(View.GONE);

                        linearLayoutUsersEmpty.setVisibility(View.GONE);
                        userSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case FINISHED:
                        userSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        };

        recyclerViewUsersView.setAdapter(mAdapter);
        // Set again on each display; a pull to refresh rebuilds the filters from the profile
        // through swipeAction.
        userSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeAction();
            }
        });
    }

    /**
     * Uses the spherical law of cosines. The central angle in degrees is multiplied by 60 nautical
     * miles per degree, then by 1.1515 to give statute miles. Example: two equator points one
     * degree of longitude apart give acos(cos 1°) = 1°, and 1 × 60 × 1.1515 = 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * The flags must be reset because UserFirebaseProfile only ever sets them to true; otherwise a
     * filter removed from the profile would persist.
     */
    private void swipeAction() {
        marital = false;
        sexual = false;
        seeking = false;
        location = false;
        gender = false;

        arrayUserClass.clear();
        UserFirebaseProfile();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                 // On a successful return from the filter screen, only the SwipeFragment instance
                 // is told to reload. This grid is rebuilt in onResume, and only when a refresh
                 // flag is set.
                 SwipeFragment.getInstance().SwipeReloadTotal();
            }

        }

    }

    @Override
    public void onDestroy() {
        // adview exists only if an ad was set up, so this check skips destroy when ads were off.
        if (adview != null) {
            adview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload is triggered either by the RefreshUsers key being present, whatever its value,
        // or by should_refresh_users being "true". Both flags are cleared after the reload starts
        // so that each request triggers only one reload, and commit writes the removal
        // synchronously.
        if(sharedPreferences.contains("RefreshUsers") || SharedPref.getInstance(getContext()).getString("should_refresh_users", "false").equalsIgnoreCase("true")){
                marital = false;
                sexual = false;
                seeking = false;
                location = false;
                gender = false;
                arrayUserClass.clear();
                UserFirebaseProfile();

            SharedPref.getInstance(getContext()).put("should_refresh_users", "false");
            sharedPreferencesEditor.remove("RefreshUsers");
            sharedPreferencesEditor.commit();
        }
    }
}
