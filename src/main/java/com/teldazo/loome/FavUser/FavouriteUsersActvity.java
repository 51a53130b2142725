/*
 * Builds the favourites screen: it starts the ads, sets up the toolbar and a list backed by an
 * ArrayList shared with FavUserAdapter, then fetches the favors documents once. Results flow from
 * the query through toObjects into that shared list, followed by notifyDataSetChanged. The
 * progress bar is hidden on every outcome: empty result, failure, or an exception during setup.
 * Later changes to the favourites are not picked up, because get() reads once instead of
 * listening.
 */
package com.teldazo.loome.FavUser;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signed-in user's favourites, read from users/{uid}/favors, with a banner ad and an
 * interstitial ad.
 */
public class FavouriteUsersActvity extends AppCompatActivity {
    Toolbar toolbarProfileEditToolbar;
    ProgressBar pbFavUsers;
    CollectionReference mDatabase = FirebaseFirestore.getInstance().collection("users");
    private static final String TAG = "TAG";
    private FirebaseFirestore firebaseFirestore ;
    ArrayList<FavUserModel> arrayList;
    private FavUserAdapter favUserAdapter;
    private RecyclerView rvFavUsers;

    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_users);
        try {

            // The SDK is initialised before either ad is created; the interstitial starts loading
            // now so onBackPressed can show it if it is ready by then.
            AudienceNetworkAds.initialize(this);
            this.interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
            this.interstitialAd.loadAd();
            this.adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            LinearLayout layout = findViewById(R.id.banner_containerFav);
            // The container is emptied before the banner is added, so it holds only this one ad
            // view.
            layout.removeAllViewsInLayout();
            AdSettings.setTestMode(false);
            layout.addView(this.adView);
            this.adView.loadAd();

            pbFavUsers = findViewById(R.id.pbFavUsers);
            toolbarProfileEditToolbar = findViewById(R.id.toolbarProfileEditToolbar);
            setSupportActionBar(toolbarProfileEditToolbar);
            getSupportActionBar().setTitle("Favourite Users");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Up navigation calls finish() directly, bypassing onBackPressed, so no interstitial
            // is shown on this path.
            toolbarProfileEditToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            arrayList = new ArrayList<>();


            rvFavUsers = findViewById(R.id.rvFavUsers);
            rvFavUsers.setHasFixedSize(true);
            rvFavUsers.setLayoutManager(new LinearLayoutManager(this));
            // The adapter receives this very list; rows appear once results are appended to it and
            // notifyDataSetChanged runs.
            favUserAdapter = new FavUserAdapter(this, arrayList);
            rvFavUsers.setAdapter(favUserAdapter);
            favUserAdapter.notifyDataSetChanged();
            arrayList.clear();
            firebaseFirestore = FirebaseFirestore.getInstance();


            // getUid() is null when no one is signed in; document() then throws, and the catch
            // below hides the progress bar and logs the error.
            mDatabase.document(FirebaseAuth.getInstance().getUid()).collection("favors")
                    .get().addOnSuccessListener(queryDocumentSnapshots -> {
                // An empty result only hides the bar and logs; the list stays empty, so no rows
                // and no on-screen message are shown.
                if (queryDocumentSnapshots.isEmpty()) {
                    Log.e(TAG, "onSuccess: LIST EMPTY");
                    pbFavUsers.setVisibility(View.GONE);
                    return;
                } else {
                    pbFavUsers.setVisibility(View.GONE);
                    // Documents become models in the order the query returned them and are
                    // appended after anything already in the list.
                    List<FavUserModel> favourites = queryDocumentSnapshots.toObjects(FavUserModel.class);

                    arrayList.addAll(favourites);
                    favUserAdapter.notifyDataSetChanged();
                }
            }).addOnFailureListener(e -> {
                pbFavUsers.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + e.toString());

            });
        } catch (Exception e) {
            pbFavUsers.setVisibility(View.GONE);
            Log.e(TAG, "onCreate: EXC: FavUserActivity: " + e.toString());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first and normally finishes the activity, so the interstitial is shown while
        // this screen closes.
        if (this.interstitialAd == null || !this.interstitialAd.isAdLoaded()) {
            Toast.makeText(this, "Interstitial Add Is Not Loaded yet", Toast.LENGTH_SHORT).show();
        } else {
            this.interstitialAd.show();
        }
    }
}
