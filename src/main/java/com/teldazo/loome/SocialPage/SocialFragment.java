/*
 * Shows the social feed. A RecyclerView is backed by arrayList through BlogRecyclerAdapter.
 * queryPsost empties that list and asks FirebaseDatabaseHelper.queryPosts for posts, with this
 * fragment as listener. onPostCompleted reverses the batch and appends it. The query runs once
 * when the view is created and again on each swipe refresh. A floating button opens
 * NewPostActivity and hides or shows with scroll direction. Banner ads are set up only when the
 * free-usage status is "no" and CommonUtilities signals that ads should run.
 */
package com.teldazo.loome.SocialPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.FirebaseDatabaseHelper;
import com.teldazo.loome.RealtimeChat.PostModel;
import com.teldazo.loome.util.CommonUtilities;
import com.teldazo.loome.util.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class SocialFragment extends Fragment implements FirebaseDatabaseHelper.OnQueryPostsCompleteListener {

    private FloatingActionButton btnUpload;
    private ProgressBar pbloading;
    private static final String TAG = "TAG";
    private PreferencesManager preferencesManager;
    private RecyclerView blog_list_view;

    private BlogRecyclerAdapter blogRecyclerAdapter;
    /**
     * The same list instance is handed to the adapter and is changed in place, followed by
     * notifyDataSetChanged, so the adapter sees the updates.
     */
    private ArrayList<PostModel> arrayList;
    String user_current_premium;
    private FirebaseDatabaseHelper firebaseDatabaseHelper;
    private Toolbar toolbar;
    private SwipeRefreshLayout postsSwipeRefreshLayout;
    private AdView adview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        try {

            postsSwipeRefreshLayout = view.findViewById(R.id.postsSwipeRefreshLayout);
            preferencesManager = new PreferencesManager(Objects.requireNonNull(getContext()));
            pbloading = view.findViewById(R.id.pbloading);
            btnUpload = view.findViewById(R.id.fbNewPost);
            arrayList = new ArrayList<>();
            firebaseDatabaseHelper = new FirebaseDatabaseHelper(getContext());
            blog_list_view = view.findViewById(R.id.blog_list_view);
            blog_list_view.setHasFixedSize(true);
            blog_list_view.setLayoutManager(new LinearLayoutManager(view.getContext()));
            blogRecyclerAdapter = new BlogRecyclerAdapter(arrayList);
            blog_list_view.setAdapter(blogRecyclerAdapter);
            // The list was just created, so both log lines print a size of 0.
            Log.e(TAG, "onCreateView: B" + arrayList.size());
            arrayList.clear();
            Log.e(TAG, "onCreateView:A " + arrayList.size());

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), NewPostActivity.class));
                    // This refresh runs as soon as the new screen is started, before any post is
                    // written; a new post appears only after the next query.
                    blogRecyclerAdapter.notifyDataSetChanged();
                }
            });
            // Any status other than "no" skips the ad setup entirely and shows a toast instead.
            if (preferencesManager.getFreeAppUsageStatus().equals("no")) {
                adPremium();

            } else {
                Toast.makeText(getContext(), "App Is Free To User No Adds", Toast.LENGTH_SHORT).show();
            }


            blog_list_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                    // Scrolling up (dy < 0) shows the button and scrolling down (dy > 0) hides it.
                    // The isShown checks keep the animation from restarting on every scroll event.
                    if (dy < 0 && !btnUpload.isShown())

                        btnUpload.show();

                    else if (dy > 0 && btnUpload.isShown())

                        btnUpload.hide();

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            postsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is stopped right away, while the query is still running;
                    // pbloading shows progress until the results arrive.
                    queryPsost();
                    postsSwipeRefreshLayout.setRefreshing(false);
                }
            });
            queryPsost();
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: " + e.toString());

        }


        return view;
    }

    /**
     * Dropping the adapter recycles the rows, so they stop following their posts with the view.
     */
    @Override
    public void onDestroyView() {
        // If setup threw before the list view was found, blog_list_view is still null here.
        if (blog_list_view != null) {
            blog_list_view.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * The premium result is stored as "yes" or "no" in user_current_premium. Whether the banner
     * runs is decided separately by the shouldRunAds callback, which does not read that field.
     */
    private void adPremium() {
        CommonUtilities.getInstance().checkUserPremium(getContext(), result -> {
            if (result) {
                user_current_premium = "yes";
            } else {
                user_current_premium = "no";
            }
        });
        CommonUtilities.getInstance().shouldRunAds(getContext(), new CommonUtilities.ShouldRunAddsListener() {
            @Override
            public void shouldRunAdd() {
                adview = new AdView(getContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                // The banner container is looked up in the hosting activity's layout, not in this
                // fragment's view.
                LinearLayout adContainer = getActivity().findViewById(R.id.banner_containerSocial);
                // Old views are cleared so that a repeated callback replaces the banner instead of
                // stacking a second one.
                adContainer.removeAllViewsInLayout();
                AdSettings.setTestMode(false);
                // Add the ad view to your activity layout
                adContainer.addView(adview);
                // Request an ad
                adview.loadAd();
            }
        });
    }

    /**
     * Clearing before the query makes results replace the feed rather than add to it. The
     * immediate notify shows an empty list until onPostCompleted fills it.
     */
    public void queryPsost() {
        try {
            pbloading.setVisibility(View.VISIBLE);
            arrayList.clear();
            firebaseDatabaseHelper.queryPosts(this);
            blogRecyclerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e(TAG, "queryPosts : " + e.toString());
        }

    }

    @Override
    public void onPostCompleted(ArrayList<PostModel> postModelArrayList) {
        // The loading bar is hidden before the try block, so it disappears even if adding the
        // posts fails.
        pbloading.setVisibility(View.GONE);
        try {
            // The delivered batch is reversed in place, so the last post the helper returned ends
            // up at the top of the feed.
            Collections.reverse(postModelArrayList);
            arrayList.addAll(postModelArrayList);
            blogRecyclerAdapter.notifyDataSetChanged();
            // arrayList already holds its own references to the posts, so clearing the helper's
            // list does not empty the feed.
            postModelArrayList.clear();
        } catch (Exception e) {
            Log.e(TAG, "onPostCompleted: EXC" + e.toString());
        }
    }
}
