/*
 * Lists the signed-in user's chats from the users/{uid}/chats Firestore collection, newest
 * user_datesent first, in a paged RecyclerView, and shows a banner ad when the shared utility says
 * ads should run. onCreateView builds a first adapter directly, then getUsersData registers a
 * snapshot listener on the same collection, and each of its events rebuilds the adapter through
 * UserRecyclerView. A delayed callback one second later registers the listener again. The
 * adapter's loading states switch the screen from the empty layout to the list and drive the swipe
 * refresh indicator, and onDestroyView removes the listener.
 */
package com.teldazo.loome.Chats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.teldazo.loome.Message.MessageClass;
import com.teldazo.loome.R;
import com.teldazo.loome.util.CommonUtilities;

public class ChatsFragment extends Fragment {

    private static final String TAG = "TAG";
    private RecyclerView recyclerViewChatsView;
    private com.facebook.ads.AdView adview;
    SharedPreferences prefs;


    String user_current_premium;
    private SwipeRefreshLayout chatsSwipeRefreshLayout;
    LinearLayout linearLayoutChatsEmpty,linearLayoutChatsButton;
    ShimmerFrameLayout shimmerLayoutChatsContent;



    AdRequest adRequest;

    /**
     * Read once when the fragment object is created, so a sign-in after that point is not seen by
     * this instance.
     */
    FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    /**
     * Uid used to build every Firestore path in this fragment; it stays null if no user was signed
     * in at construction.
     */
    String currentUser;
    CollectionReference mDatabase;
    private AdView adViewChats;
    Toolbar toolbarPost;
    TextView textViewChatsSubmitButton;

    /**
     * Replaced by a new adapter on every UserRecyclerView call; each one is tied to this
     * fragment's lifecycle through its options.
     */
    FirestorePagingAdapter<MessageClass, ChatsHolder> mAdapter;
    /**
     * Current snapshot listener on mDatabase, or null before the first getUsersData call.
     */
    ListenerRegistration chatsRegistration;



    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.chats_fragment,container,false);

        if (firebaseUser != null) {
            currentUser=firebaseUser.getUid();
        }

        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        chatsSwipeRefreshLayout=view.findViewById(R.id.chatsSwipeRefreshLayout);
        // The screen starts on the empty layout with the list and shimmer hidden; only the
        // adapter's LOADED state brings the list in.
        chatsSwipeRefreshLayout.setVisibility(View.GONE);
        linearLayoutChatsEmpty=view.findViewById(R.id.linearLayoutChatsEmpty);
        linearLayoutChatsEmpty.setVisibility(View.VISIBLE);
        shimmerLayoutChatsContent=view.findViewById(R.id.shimmerLayoutChatsContent);
        shimmerLayoutChatsContent.setVisibility(View.GONE);


        recyclerViewChatsView=view.findViewById(R.id.recyclerViewChatsView);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout on updates.
        recyclerViewChatsView.setHasFixedSize(true);
        LinearLayoutManager llm=new LinearLayoutManager(getContext());
        recyclerViewChatsView.setLayoutManager(llm);



        // Every query in this fragment reads this subcollection, so currentUser must already be
        // set above.
        mDatabase=firebaseFirestore.collection("users")
                .document(currentUser).collection("chats");




        // Builds an adapter right away; the listener registered by getUsersData then builds
        // another one on its first event.
        UserRecyclerView();
        adPremium();

        // Calls getUsersData again after one second, while the view still exists. Each call replaces
        // the snapshot listener, and the new listener rebuilds the adapter.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                // The callback can run after the view is gone; without this check it would
                // register a listener that onDestroyView had already had its chance to remove.
                if (getView() == null) return;
                getUsersData();
                Log.e(TAG, "run: Getting chats of the user again after 1000 millisecond" );
            }
        },CommonUtilities.SECOND_MILLIS);




        getUsersData();
        return view;
    }





    private void getUsersData(){
        // Fires once on registration and again on every change. Each event replaces mAdapter with
        // a new one. The registration is kept so that the next call and onDestroyView remove it.
        if (chatsRegistration != null) {
            chatsRegistration.remove();
        }
        chatsRegistration = mDatabase.addSnapshotListener((snapshot, error) -> {
            if (snapshot!=null){
                UserRecyclerView();
            }else {
                Log.e(TAG, "onEvent: No data found" );
            }
        });





    }

    private void adPremium(){
        // Stores the premium result as the string yes or no when the callback delivers it.
        CommonUtilities.getInstance().checkUserPremium(getContext(), value -> user_current_premium = value ? "yes" : "no");
        CommonUtilities.getInstance().shouldRunAds(getContext(), new CommonUtilities.ShouldRunAddsListener() {
            @Override
            public void shouldRunAdd() {
                adview = new com.facebook.ads.AdView(getContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                // Looked up in the host activity, not in this fragment's view, so the activity
                // layout must contain banner_containerFav.
                LinearLayout adContainerFav = getActivity().findViewById(R.id.banner_containerFav);
                // Clears any earlier banner so that repeated calls leave one ad view in the
                // container.
                adContainerFav.removeAllViewsInLayout();
                AdSettings.setTestMode(false);
                adContainerFav.addView(adview);
                adview.loadAd();
            }
        });
    }

    private void UserRecyclerView() {

        Log.e(TAG, "UserRecyclerView: Showing chats data" );

        // Newest first: the chat with the largest user_datesent value is at position 0.
        Query query = mDatabase.orderBy("user_datesent", Query.Direction.DESCENDING);

        // No placeholders, pages of 6 documents, and the next page is requested once scrolling
        // comes within 2 items of the loaded end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(2)
                .setPageSize(6)
                .build();

        // With this fragment as lifecycle owner the adapter starts and stops listening on its own,
        // so there are no manual start or stop calls here.
        FirestorePagingOptions<MessageClass> options = new FirestorePagingOptions.Builder<MessageClass>()
                .setLifecycleOwner(this)
                .setQuery(query, config, MessageClass.class)
                .build();

        mAdapter = new FirestorePagingAdapter<MessageClass, ChatsHolder>(options) {
            @Override
            public ChatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                return new ChatsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_item_main, parent, false));
            }

            @Override
            protected void onBindViewHolder( ChatsHolder holder, int position,  MessageClass model) {

                // Binding is left entirely to ChatsHolder, which receives the document already
                // converted to a MessageClass.
                holder.setItem(model);

            }

            @Override
            protected void onLoadingStateChanged( LoadingState state) {
                switch (state) {
                    case LOADING_MORE:
                        // Shows the spinner while a further page is fetched after scrolling near
                        // the end.
                        chatsSwipeRefreshLayout.setRefreshing(true);

                        break;

                    case LOADED:

                            // Any successful page load swaps the empty layout and shimmer for the
                            // list.
                            chatsSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            shimmerLayoutChatsContent.setVisibility(View.GONE);
                            linearLayoutChatsEmpty.setVisibility(View.GONE);


                        chatsSwipeRefreshLayout.setRefreshing(false);

                        break;

                    case FINISHED:
                        //  Reached end of Data set
                        chatsSwipeRefreshLayout.setRefreshing(false);

                        break;

                    case ERROR:
                        // A failed load stops the refresh indicator; a swipe down, or a change to the
                        // chats, loads the list again.
                        chatsSwipeRefreshLayout.setRefreshing(false);

                        break;

                    default:
                        break;
                }
            }
        };
        // The RecyclerView shows only this newest adapter; the previous one is detached here.
        recyclerViewChatsView.setAdapter(mAdapter);

        //refreshing the layout
        chatsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //refresh the adapter
                UserRecyclerView();

                // Hidden at once; later LOADING_MORE events on the new adapter can show it again
                // while pages load.
                chatsSwipeRefreshLayout.setRefreshing(false);
            }
        }); //SwipeRefreshLayout - end method
    }






    @Override
    public void onStart() {

        super.onStart( );
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot events, so they no longer rebuild an adapter for a destroyed view.
        if (chatsRegistration != null) {
            chatsRegistration.remove();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {

        // Adds the menu_feedspost items to the host's options menu.
        inflater.inflate(R.menu.menu_feedspost,menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {


        // Reports every item as handled, so a selection does not reach other handlers.
        return true;
    }








    // Removes chat entries whose receiver user document no longer exists
    private void ChatsUserEmptyDelete(){
        // Guarded on firebaseUser, which is set at construction; currentUser comes from the same
        // user in onCreateView.
        if (firebaseUser!=null){
            firebaseFirestore.collection("users")
                    .document(currentUser).collection("chats").get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()){
                            // Runs only on a successful read; a failed read deletes nothing.
                            for (QueryDocumentSnapshot ds:task.getResult()){
                                // One read per chat: the user_receiver field is used as a users
                                // document id, and the chat document with that same id is deleted
                                // only when that user is missing. Example: chats with receivers A,
                                // B and C, with only B's user gone, give three reads and one
                                // delete, of chat B.
                                firebaseFirestore.collection("users")
                                        .document(ds.getString("user_receiver"))
                                        .get().addOnSuccessListener(documentSnapshot -> {
                                            if (!documentSnapshot.exists()){
                                                firebaseFirestore.collection("users")
                                                        .document(currentUser).collection("chats")
                                                        .document(ds.getString("user_receiver"))
                                                        .delete();
                                            }
                                });
                            }
                        }
            });
        }
    }
}
