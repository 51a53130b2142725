/*
 * Shows the posts collection in Firestore as a paged list, newest first, with pull to refresh, an
 * empty-state placeholder, a write button and a banner ad. onCreateView binds the views and the ad
 * slot. Each onResume calls UserRecyclerView, which runs MatchContentHide to choose between the
 * list and the placeholder, then builds a fresh paging adapter on a query ordered by post_date.
 * The adapter's loading states drive the refresh spinner, and a pull to refresh rebuilds
 * everything through UserRecyclerView again. adPremium records the premium flag and, from its ad
 * callback, puts a banner in the container.
 */
package com.teldazo.loome.Posts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

import java.util.Objects;

public class PostsFragment extends Fragment {

    /**
     * Replaced by a new adapter every time UserRecyclerView runs, which happens on every resume
     * and on every pull to refresh.
     */
    FirestorePagingAdapter<PostsClass, PostsHolder> mAdapter;
    private RecyclerView recyclerViewPostsView;
    LinearLayout linearLayoutPostsEmpty;

    private SwipeRefreshLayout postsSwipeRefreshLayout;
    FloatingActionButton writePost;

    FirebaseFirestore firebaseFirestore;
    CollectionReference usersRef;
    SharedPreferences prefs;

    String user_current_premium;
    /**
     * Points at the posts collection once onCreateView has set it. MatchContentHide and
     * UserRecyclerView both need it, and the lifecycle runs onCreateView before onResume.
     */
    CollectionReference mDatabase;
    /**
     * Read when the fragment object is constructed, before any view exists, and read again in
     * onCreateView.
     */
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    String currentUser;
    private AdView adView;
    LinearLayout adContainer;
    private AdView adview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.posts_fragment, container, false);


        // Built here and released in onDestroy. The banner that appears on screen is the separate
        // adview built in adPremium.
        adView = new AdView(Objects.requireNonNull(getActivity()), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        adContainer = view.findViewById(R.id.banner_containerFav);

        // currentUser stays null when no user is signed in.
        if (firebaseUser != null) {
            currentUser = firebaseUser.getUid();
        }

        firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        usersRef = firebaseFirestore.collection("users");
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        writePost = view.findViewById(R.id.writePost);
        linearLayoutPostsEmpty = view.findViewById(R.id.linearLayoutPostsEmpty);
        writePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SubmitActivity.class);
                startActivity(intent);
            }
        });
        postsSwipeRefreshLayout = view.findViewById(R.id.postsSwipeRefreshLayout);
        recyclerViewPostsView = view.findViewById(R.id.recyclerViewPostsView);
        // Tells the RecyclerView that its own size does not depend on the adapter's content, so
        // item changes do not force the whole list to be measured again.
        recyclerViewPostsView.setHasFixedSize(true);
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerViewPostsView.setLayoutManager(linearLayoutManager);
        mDatabase = FirebaseFirestore.getInstance().collection("posts");


        recyclerViewPostsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // dy is the vertical scroll since the last callback, and a negative value moves toward
            // the top. Checking isShown first means show or hide runs once per change of
            // direction, not on every scroll event.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Show the write button when scrolling up, hide it when scrolling down
                if (dy < 0 && !writePost.isShown()) {
                    writePost.show();
                } else if (dy > 0 && writePost.isShown()) {
                    writePost.hide();
                }
            }
        });
        // Runs last, after every view and listener above is set.
        adPremium();
        return view;
    }

    /**
     * Fetches the whole collection to choose between the list and the empty placeholder. It runs
     * each time the list is rebuilt.
     */
    private void MatchContentHide() {

        mDatabase.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // A failed fetch leaves the list and the placeholder as they are.
                if (!task.isSuccessful()) {
                    return;
                }
                // An empty result hides the whole swipe layout, list included, and shows the
                // placeholder. Any document brings the list back, so a list that was hidden
                // earlier reappears once posts exist.
                if (task.getResult().isEmpty()) {
                    postsSwipeRefreshLayout.setVisibility(View.GONE);
                    linearLayoutPostsEmpty.setVisibility(View.VISIBLE);


                } else {
                    postsSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    linearLayoutPostsEmpty.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * user_current_premium becomes "yes" or "no" inside the premium check's callback and stays
     * null until that callback runs. The callback given to shouldRunAds builds a banner 50 dp
     * high, places it in banner_containerFav in the activity's views and requests an ad.
     */
    private void adPremium() {

        CommonUtilities.getInstance().checkUserPremium(getContext(), isSubscribed -> {
            if (isSubscribed) {
                user_current_premium = "yes";

            } else {
                user_current_premium = "no";

            }
        });


        CommonUtilities.getInstance().shouldRunAds(getContext(), () -> {

            // Create an AdView object
            adview = new AdView(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);


            // Find the Ad Container
            LinearLayout adContainerFav = getActivity().findViewById(R.id.banner_containerFav);
            // Clears any banner left by an earlier call, so repeated calls leave a single banner
            // in the container.
            adContainerFav.removeAllViewsInLayout();

            // False requests live ads from the ads SDK rather than test ads.
            AdSettings.setTestMode(false);
            // Add the ad view to your activity layout
            adContainerFav.addView(adview);

            // Request an ad
            adview.loadAd();
        });

    }

    /**
     * Public, and called from onResume and from the refresh listener it sets below. Each call
     * starts a new placeholder check and replaces the adapter, so paging starts over from the
     * newest post.
     */
    public void UserRecyclerView() {
        MatchContentHide();

        Query baseQuery = mDatabase
                .orderBy("post_date", Query.Direction.DESCENDING);


        // Pages hold 10 documents, and the next page is requested once the user is within 5 items
        // of the end of what has loaded. PagedList's default first load is three pages, so 30
        // documents. With placeholders off, rows that have not loaded take no space.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(10)
                .build();

        // With the fragment as lifecycle owner, the adapter starts and stops listening along with
        // the fragment, so no manual start or stop calls are needed.
        FirestorePagingOptions<PostsClass> options = new FirestorePagingOptions.Builder<PostsClass>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, PostsClass.class)
                .build();

        mAdapter = new FirestorePagingAdapter<PostsClass, PostsHolder>(options) {
            @NonNull
            @Override
            public PostsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                // attachToRoot is false because the RecyclerView attaches the row itself.
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.posts_item, viewGroup, false);
                return new PostsHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull PostsHolder viewHolder, int position, @NonNull final PostsClass model) {

                // A row whose model is null is not bound. setItem receives the fragment along with
                // the model.
                if (model != null) {
                    viewHolder.setItem(model, PostsFragment.this);
                }

            }

            @Override
            protected void onLoadingStateChanged(@NonNull LoadingState state) {
                // Initial and follow-up page loads both show the refresh spinner. LOADED, FINISHED
                // and ERROR stop it; after an error a pull to refresh loads the list again.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        // Do your loading animation
                        postsSwipeRefreshLayout.setRefreshing(true);
                        break;

                    case LOADED:
                        // Stop Animation
                        postsSwipeRefreshLayout.setRefreshing(false);
                        break;

                    case FINISHED:
                        //Reached end of Data set
                        postsSwipeRefreshLayout.setRefreshing(false);
                        break;

                    case ERROR:
                        postsSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }


        };


        recyclerViewPostsView.setAdapter(mAdapter);

        // Each rebuild sets this listener again, replacing the previous one.
        postsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off right after the rebuild, and the new adapter's
                // loading states turn it back on while pages load.
                UserRecyclerView();
                postsSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }


    @Override
    public void onDestroy() {
        // Releases the AdView built in onCreateView.
        if (adView != null) {
            adView.destroy();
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
        Log.e("Resume", "called");
        // Runs on every resume, including a return from SubmitActivity, so a newly saved post
        // shows at the top.
        UserRecyclerView();

    }

}
