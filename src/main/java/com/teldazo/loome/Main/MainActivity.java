package com.teldazo.loome.Main;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.teldazo.loome.Chats.ChatsFragment;
import com.teldazo.loome.Extra.StatusClass;
import com.teldazo.loome.Posts.PostsFragment;
import com.teldazo.loome.Profile.ProfileFragment;
import com.teldazo.loome.R;
import com.teldazo.loome.Register.StartIntro;
import com.teldazo.loome.SocialPage.SocialFragment;
import com.teldazo.loome.Swipe.SwipeFragment;
import com.teldazo.loome.Users.UsersFragment;
import com.teldazo.loome.call.BaseActivity;
import com.teldazo.loome.util.CommonUtilities;

import java.util.Arrays;

/**
 * The launcher. A signed-out user is sent to the registration wizard. A signed-in user gets the
 * six home tabs, once users/{uid} has been stored with saveUser for the screens that read it back.
 * BaseActivity binds the call service, so incoming calls reach the user here.
 */
public class MainActivity extends BaseActivity {

    /**
     * Fragment tags in tab order. "tab_chats" is also the "tab_show" extra MessageActivity sends
     * to open the chats tab.
     */
    private static final String[] TABS = {"tab_users", "tab_swipe", "tab_chats", "tab_posts", "tab_social", "tab_profile"};

    FirebaseUser firebaseUser;
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    StatusClass statusClass;
    TabLayout tabLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made before the sign-in check; with nobody signed in, UserStatus writes nothing.
        statusClass = new StatusClass(getApplicationContext());
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            startActivity(new Intent(MainActivity.this, StartIntro.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        tabLayoutMain = findViewById(R.id.tabLayoutMain);

        // The tabs come after the user is stored, because the social feed reads it when binding.
        firebaseFirestore.collection("users").document(firebaseUser.getUid()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult().exists()) {
                            CommonUtilities.getInstance().saveUser(task.getResult(), MainActivity.this);
                        }
                        TabsDisplay();
                    }
                });
    }

    private void TabsDisplay() {
        // Any "tab_show" other than a tab tag opens the first tab.
        int position = Arrays.asList(TABS).indexOf(getIntent().getStringExtra("tab_show"));
        if (position < 0) {
            position = 0;
        }
        tabLayoutMain.getTabAt(position).select();
        TabShow(position);

        tabLayoutMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabShow(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * All six fragments are added on the first call and then only shown or hidden, so each stays
     * attached (their callbacks use getActivity()) and SwipeFragment.getInstance() is set before
     * UsersFragment can ask for it. Fragments restored after recreation are found by tag. The
     * commit is synchronous so the next call finds them, and allows state loss because the first
     * call comes from the Firestore callback, which may fire after the activity is stopped.
     */
    private void TabShow(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TABS[i]);
            if (fragment == null) {
                fragment = TabFragment(i);
                fragmentTransaction.add(R.id.frameLayoutMain, fragment, TABS[i]);
            }
            if (i == position) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    private Fragment TabFragment(int position) {
        switch (position) {
            case 0:
                return new UsersFragment();
            case 1:
                return new SwipeFragment();
            case 2:
                return new ChatsFragment();
            case 3:
                return new PostsFragment();
            case 4:
                return new SocialFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusClass.UserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        statusClass.UserStatus("offline");
    }
}
