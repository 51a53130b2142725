package com.teldazo.loome.Swipe;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teldazo.loome.R;
import com.teldazo.loome.Users.UsersClass;
import com.teldazo.loome.util.SharedPref;

import java.util.ArrayList;

/**
 * The swipe deck: SwipeAdapter cards of the users the saved filter selects (the same filter
 * UsersFragment applies), one card a page in a horizontal RecyclerView.
 */
public class SwipeFragment extends Fragment {
    private static final String TAG = "TAG";

    /**
     * The live instance, set in onCreate and cleared in onDestroy. UsersFragment reloads it after
     * a filter change.
     */
    private static SwipeFragment swipeFragment;

    private FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    private FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    private String user_location, stringCheckLocation, stringCheckGender, currentUser;
    private SharedPreferences sharedPreferences;
    private boolean location = false;
    private boolean gender = false;
    CollectionReference mDatabase = FirebaseFirestore.getInstance().collection("users");
    private Query baseQuery;
    private RecyclerView recyclerViewSwipeView;
    private ArrayList<UsersClass> arrayUsersClasses;
    private SwipeAdapter swipeAdapter;

    public static SwipeFragment getInstance() {
        return swipeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_fragment, container, false);

        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        arrayUsersClasses = new ArrayList<>();
        // SwipeAdapter starts ProfileActivity with this context, so it is the activity.
        swipeAdapter = new SwipeAdapter(arrayUsersClasses, getActivity());
        recyclerViewSwipeView = view.findViewById(R.id.recyclerViewSwipeView);
        recyclerViewSwipeView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerViewSwipeView);
        recyclerViewSwipeView.setAdapter(swipeAdapter);

        SwipeFirebaseProfile();
        return view;
    }

    /**
     * Derives the gender and location filters from the signed-in user's profile as UsersFragment
     * does, then queries. UsersFragment writes a missing show_gender back; this only reads it.
     */
    private void SwipeFirebaseProfile() {
        firebaseFirestore
                .collection("users")
                .document(currentUser)
                .get()
                .addOnSuccessListener(documentSnapshot -> {
                    String user_cityLocation = documentSnapshot.getString("user_city");
                    String user_stateLocation = documentSnapshot.getString("user_state");
                    stringCheckLocation = documentSnapshot.getString("show_location");

                    // "Anywhere" or a missing value turns location filtering off; otherwise the
                    // value is matched against the user's own city, then state, else country.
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

                    // Man and Woman map to Male and Female; Any applies no gender filter. With no
                    // show_gender saved, the opposite of the user's own gender is shown.
                    String stringCheckShowGender = documentSnapshot.getString("show_gender");
                    if (stringCheckShowGender != null) {
                        if (stringCheckShowGender.equals("Man")) {
                            stringCheckGender = "Male";
                            gender = true;
                        } else if (stringCheckShowGender.equals("Woman")) {
                            stringCheckGender = "Female";
                            gender = true;
                        }
                    } else {
                        String user_gender = documentSnapshot.getString("user_gender");
                        if (user_gender != null) {
                            stringCheckGender = user_gender.equals("Male") ? "Female" : "Male";
                            gender = true;
                        }
                    }
                    SwipeFirebaseQuery();
                })
                .addOnFailureListener(e -> Log.e(TAG, "SwipeFirebaseProfile: " + e.toString()));
    }

    private void SwipeFirebaseQuery() {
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

        String only_vip_val = SharedPref.getInstance(getContext()).getString("only_vip", "false");
        if (only_vip_val.equalsIgnoreCase("true")) {
            baseQuery = baseQuery.whereEqualTo("user_premium", "yes");
        }

        int minAge = SharedPref.getInstance(getContext()).getInt("min_age", 18);
        int maxAge = SharedPref.getInstance(getContext()).getInt("max_age", 60);

        String only_online_val = SharedPref.getInstance(getContext()).getString("only_online", "false");
        if (only_online_val.equalsIgnoreCase("true")) {
            baseQuery = baseQuery.whereEqualTo("user_status", "online");
        }

        // Ages are compared as strings, as in UsersFragment; a maximum of 60 means no upper bound.
        baseQuery = baseQuery.whereGreaterThanOrEqualTo("user_birthage", String.valueOf(minAge));
        if (maxAge != 60) {
            baseQuery = baseQuery.whereLessThanOrEqualTo("user_birthage", String.valueOf(maxAge));
        }
        SwipeFirebaseDisplay();
    }

    /**
     * The list is replaced when the result arrives, so of two overlapping reloads the later
     * result stays.
     */
    private void SwipeFirebaseDisplay() {
        baseQuery.get().addOnSuccessListener(queryDocumentSnapshots -> {
            arrayUsersClasses.clear();
            arrayUsersClasses.addAll(queryDocumentSnapshots.toObjects(UsersClass.class));
            swipeAdapter.notifyDataSetChanged();
        }).addOnFailureListener(e -> Log.e(TAG, "SwipeFirebaseDisplay: " + e.toString()));
    }

    /**
     * Rebuilds the filters from the current profile and SharedPref values and reloads the cards.
     */
    public void SwipeReloadTotal() {
        location = false;
        gender = false;
        SwipeFirebaseProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // FilterActivity stores RefreshSwipe when the gender or location filter changes, also
        // when it is then closed without a result.
        if (sharedPreferences.contains("RefreshSwipe")) {
            sharedPreferences.edit().remove("RefreshSwipe").commit();
            SwipeReloadTotal();
        }
    }

    @Override
    public void onDestroy() {
        if (swipeFragment == this) {
            swipeFragment = null;
        }
        super.onDestroy();
    }
}
