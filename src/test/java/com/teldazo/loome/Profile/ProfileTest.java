/*
 * Robolectric tests drive the profile screen, its photo carousel, the profile tab of MainActivity,
 * the profile edit screen and the favourites, visitors, matches and likes lists against documents
 * the tests write first, then check both the views and the stored documents. Most tests follow one
 * order: create users, sign one in, open a screen through a helper, call idle() so pending work
 * settles, then read the started screen with next(). openProfile reaches ProfileActivity the way a
 * users list does, by tapping a UsersHolder row and building the activity from the intent that tap
 * starts. next() takes started intents one at a time from the application's shadow, so each launch
 * must be read before the next tap, and assertNull(next()) proves nothing more was started.
 */
package com.teldazo.loome.Profile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.teldazo.loome.Billing.BillingActivity;
import com.teldazo.loome.FavUser.FavouriteUsersActvity;
import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.Likes.LikesActivity;
import com.teldazo.loome.Main.MainActivity;
import com.teldazo.loome.Matches.MatchesActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.RealtimeChat.ChatActivity;
import com.teldazo.loome.Settings.AccountSettings;
import com.teldazo.loome.Settings.PrivacyActivity;
import com.teldazo.loome.Settings.ReportActivity;
import com.teldazo.loome.Settings.SettingsActivity;
import com.teldazo.loome.Settings.SupportActivity;
import com.teldazo.loome.Slider.SliderActivity;
import com.teldazo.loome.Users.UsersClass;
import com.teldazo.loome.Users.UsersHolder;
import com.teldazo.loome.Visitors.VisitorsActivity;
import com.teldazo.loome.call.AudioCallActivity;
import com.teldazo.loome.call.VideoCallActivity;
import com.synnapps.carouselview.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J10: a profile, its photos, the profile tab and the screens it opens; the premium gates. */
public class ProfileTest extends LoomeTest {

    /**
     * Runs before each test, so every screen built below is created after the base class's
     * pagingInline setup.
     */
    @Before
    public void paging() {
        pagingInline();
    }

    @Test
    public void viewProfile() {
        String ben = newUser("Ben", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        // A match from Ana to Ben is stored before she signs in; this is why the unmatch menu item
        // is expected to be visible further down.
        await(ref("users/" + ana + "/matches/" + ben).set(Collections.singletonMap("user_match", ben)));
        signInStored("Ana");
        // Opening Ben's profile as Ana must fill the views and also write a visit under Ben's
        // visits and one entry under notify/visit, which the asserts below read back.
        ProfileActivity profile = openProfile(ben);
        assertEquals("Ben", text(profile, R.id.textViewProfileViewUsername));
        assertEquals("30", text(profile, R.id.textViewProfileViewBirthage));
        assertEquals("Sydney, NSW, Australia", text(profile, R.id.textViewProfileViewLocation));
        assertEquals("About Ben", text(profile, R.id.textViewProfileViewAbout));
        assertEquals(ana, doc("users/" + ben + "/visits/" + ana).getString("visit_by"));
        assertEquals(1, await(ref("notify/visit").collection("notify").get()).size());

        // The chat button must start ChatActivity; idle lets any lookup that precedes the start
        // finish before next() reads the intent.
        profile.findViewById(R.id.linearLayoutProfileViewChat).performClick();
        idle();
        assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());

        // Favouriting writes a document under Ana's favors keyed by Ben's uid.
        shadowOf(profile).clickMenuItem(R.id.menuUserFavoriteUser);
        idle();
        assertTrue(doc("users/" + ana + "/favors/" + ben).exists());
        shadowOf(profile).clickMenuItem(R.id.menuUserReportUser);
        Intent report = next();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen is told what is reported through the report_type extra, here
        // "report_user".
        assertEquals("report_user", report.getStringExtra("report_type"));

        // The first tap on the block item blocks: the document under Ana's block appears and the
        // same item's title switches to the unblock string, so one menu item toggles both ways.
        shadowOf(profile).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        assertTrue(doc("users/" + ana + "/block/" + ben).exists());
        Menu menu = profile.toolbarProfile.getMenu();
        assertEquals(app.getString(R.string.unblock_user), menu.findItem(R.id.menuUserBlockUser).getTitle().toString());
        assertTrue(menu.findItem(R.id.menuUserUnmatchUser).isVisible());
        // While blocked, the audio button only shows the blocked toast; assertNull(next()) proves
        // neither a call screen nor BillingActivity was started.
        profile.findViewById(R.id.imageViewProfileViewAudio).performClick();
        idle();
        assertEquals(app.getString(R.string.either_you_or_rece_is_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // A second tap on the same item removes the block document again.
        shadowOf(profile).clickMenuItem(R.id.menuUserBlockUser);
        idle();
        assertFalse(doc("users/" + ana + "/block/" + ben).exists());
    }

    @Test
    public void photoOpensSlider() {
        String ben = newUser("Ben", "Male", "30");
        // With one cover URL set on Ben, the slider opened below counts 2 pages, so the carousel
        // shows this cover next to one other image.
        await(ref("users/" + ben).update(Collections.<String, Object>singletonMap("user_cover1", "file:///ben/one.jpg")));
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        // Picasso's provider, which Android starts with the app.
        ProfileActivity profile = openProfile(ben);
        // CarouselView keeps its ViewPager as its first child; laidOut measures it so the pager
        // builds its page views, without which getChildAt(1) below would have no page to tap.
        ViewPager carousel = laidOut((ViewPager) ((CarouselView) profile.findViewById(R.id.carouselView)).getChildAt(0));
        assertEquals("cover", profile.user_profile_cover);
        // Tapping the second page must start SliderActivity; the slider built from that same
        // intent has 2 pages and opens at index 1, the page that was tapped.
        carousel.getChildAt(1).performClick();
        Intent intent = next();
        assertEquals(SliderActivity.class.getName(), intent.getComponent().getClassName());
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewPagerSlider);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void profileTabRows() {
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        // MainActivity opened with tab_show set to tab_profile shows the fragment tagged
        // tab_profile; its root view is searched for every row below.
        View tab = profileTab().get().getSupportFragmentManager().findFragmentByTag("tab_profile").getView();
        // The name row joins name and age with a comma, so Ana aged 25 reads "Ana, 25".
        assertEquals("Ana, 25", text(tab, R.id.textViewProfileTabUsernameText));
        assertEquals("Sydney, NSW, Australia", text(tab, R.id.textViewProfileTabLocationText));
        // Once loaded, the shimmer placeholder is gone, and the admin row stays hidden for this
        // user.
        assertEquals(View.GONE, tab.findViewById(R.id.shimmerLayoutProfileContent).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayoutProfileTabAdmin).getVisibility());
        // The avatar goes through the double-tap check with Ana's own uid, so it opens her own
        // profile.
        assertOpensOnceOnDoubleTap(tab.findViewById(R.id.imageViewProfileTabUsernameImage), ana);
        assertOpens(tab, R.id.linearLayoutProfileUpdate, ProfileEditActivity.class);
        assertOpens(tab, R.id.llMyFavourite, FavouriteUsersActvity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabAccount, AccountSettings.class);
        assertOpens(tab, R.id.linearLayoutProfileTabPrivacy, PrivacyActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabProfile, SettingsActivity.class);
        // The support screen receives the user's name in the user_name extra.
        assertEquals("Ana", assertOpens(tab, R.id.linearLayoutProfileTabSupport, SupportActivity.class).getStringExtra("user_name"));
        // Ana has no user_premium "yes", so the premium button and the matches, visits and likes
        // rows all lead to BillingActivity.
        assertOpens(tab, R.id.buttonProfileTabPremium, BillingActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabMatches, BillingActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabVisits, BillingActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabLikes, BillingActivity.class);
    }

    @Test
    public void editProfile() {
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        ActivityController<MainActivity> main = profileTab();
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab_profile").getView();
        Intent intent = assertOpens(tab, R.id.linearLayoutProfileUpdate, ProfileEditActivity.class);
        // MainActivity is paused and stopped as if the edit screen covered it, so restarting it
        // later exercises the tab's refresh on return.
        main.pause().stop();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        idle();
        // The editable fields are rows of one LinearLayout; the asserts below show row 0 saves to
        // user_name and row 4 to user_about.
        LinearLayout fields = edit.findViewById(R.id.linearLayoutProfileEditFields);
        ((EditText) fields.getChildAt(0).findViewById(R.id.editTextProfileEditValue)).setText("anabel smith");
        ((EditText) fields.getChildAt(4).findViewById(R.id.editTextProfileEditValue)).setText("Likes hiking");
        // Save must write both values to the user's document and finish the edit screen.
        edit.findViewById(R.id.buttonProfileEditSave).performClick();
        idle();
        assertTrue(edit.isFinishing());
        DocumentSnapshot user = doc("users/" + ana);
        assertEquals("anabel smith", user.getString("user_name"));
        assertEquals("Likes hiking", user.getString("user_about"));
        // Back on the tab, the stored "anabel smith" is shown as "Anabel, 25": the first word
        // only, with a capital first letter.
        main.restart().start().resume();
        idle();
        assertEquals("Anabel, 25", text(tab, R.id.textViewProfileTabUsernameText));
    }

    @Test
    public void favouriteUsers() {
        String ben = newUser("Ben", "Male", "30");
        newUser("Ana", "Female", "25");
        signInStored("Ana");
        RecyclerView list = favourites();
        // With no favourites the list is empty and its progress bar is hidden rather than left
        // spinning.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.pbFavUsers).getVisibility());

        // Ben is favoured through his profile's menu, the same path viewProfile tests.
        shadowOf(openProfile(ben)).clickMenuItem(R.id.menuUserFavoriteUser);
        idle();
        // Ben's user_image and user_premium are dropped afterwards, so the list row and the
        // profile must cope with a document lacking them; the VIP badge then has to stay GONE.
        withoutFields(ben, "user_image", "user_premium");
        list = favourites();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Ben", text(row, R.id.tvUserNameChatList));
        // The row must open Ben's profile once for two quick taps; the returned intent is reused
        // to build that profile.
        Intent intent = assertOpensOnceOnDoubleTap(row, ben);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, profile.findViewById(R.id.ivVIP).getVisibility());
    }

    /** Two quick taps open the profile once, and later changes to the user's document open nothing more. */
    private Intent assertOpensOnceOnDoubleTap(View view, String uid) {
        // Both clicks come before idle, standing for a fast double tap.
        view.performClick();
        view.performClick();
        idle();
        Intent intent = next();
        assertEquals(uid, intent.getStringExtra("user_profile_uid"));
        // The single assertNull after this update covers both a second start from the second click
        // and one set off by the document change.
        await(ref("users/" + uid).update(Collections.<String, Object>singletonMap("user_about", "Changed")));
        assertNull(next());
        return intent;
    }

    /** Rewrites the user's document without the fields, as one written before those fields existed. */
    private static void withoutFields(String uid, String... fields) {
        Map<String, Object> data = doc("users/" + uid).getData();
        data.keySet().removeAll(Arrays.asList(fields));
        // set replaces the whole document, so the removed keys disappear from the store, which an
        // update of the other fields would not do.
        await(ref("users/" + uid).set(data));
    }

    @Test
    public void matchesVisitorsLikes() {
        String ben = newUser("Ben", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        String cleo = newUser("Cleo", "Female", "27");
        // Ana's match with Cleo is stored under the key user_matched, and the matches list below
        // must still show Cleo.
        await(ref("users/" + ana + "/matches/" + cleo).set(Collections.singletonMap("user_matched", cleo)));
        // Ben opens Ana's profile while signed in, which leaves his visit on Ana's side; Ana then
        // signs in to see it.
        signInStored("Ben");
        openProfile(ana);
        signInStored("Ana");

        RecyclerView visitors = Robolectric.buildActivity(VisitorsActivity.class).setup().get().findViewById(R.id.recyclerViewUsersList);
        idle();
        // Laying the list out makes the RecyclerView create its row views, so getChildAt(0) is not
        // null.
        laidOut(visitors);
        assertEquals(1, visitors.getAdapter().getItemCount());
        assertEquals("Ben", text(visitors.getChildAt(0), R.id.textViewUsersItemUsersName));
        // Tapping the visitor row must start a profile carrying Ben's uid in user_profile_uid.
        visitors.getChildAt(0).findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        idle();
        assertEquals(ben, next().getStringExtra("user_profile_uid"));

        RecyclerView matches = Robolectric.buildActivity(MatchesActivity.class).setup().get().findViewById(R.id.recyclerViewUsersList);
        idle();
        laidOut(matches);
        assertEquals("Cleo", text(matches.getChildAt(0), R.id.textViewUsersItemUsersName));

        Activity likes = Robolectric.buildActivity(LikesActivity.class).setup().get();
        idle();
        // Nobody liked Ana, so the empty-state layout is visible and the adapter has no items.
        assertEquals(View.VISIBLE, likes.findViewById(R.id.linearLayoutUsersListEmpty).getVisibility());
        assertEquals(0, ((RecyclerView) likes.findViewById(R.id.recyclerViewUsersList)).getAdapter().getItemCount());
    }

    /** Paid mode: matches, visitors, likes and calls need user_premium "yes"; others go to BillingActivity. */
    @Test
    public void premiumGates() {
        String ben = newUser("Ben", "Male", "30");
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        ProfileActivity profile = openProfile(ben);
        // Before Ana is premium, both call buttons on Ben's profile start BillingActivity.
        assertOpens(profile.getWindow().getDecorView(), R.id.imageViewProfileViewAudio, BillingActivity.class);
        assertOpens(profile.getWindow().getDecorView(), R.id.imageViewProfileViewVideo, BillingActivity.class);

        await(ref("users/" + ana).update(Collections.<String, Object>singletonMap("user_premium", "yes")));
        // The profile is opened again after user_premium becomes "yes", so the new value is read;
        // the same buttons now start the call screens.
        profile = openProfile(ben);
        assertOpens(profile.getWindow().getDecorView(), R.id.imageViewProfileViewAudio, AudioCallActivity.class);
        assertOpens(profile.getWindow().getDecorView(), R.id.imageViewProfileViewVideo, VideoCallActivity.class);
        View tab = profileTab().get().getSupportFragmentManager().findFragmentByTag("tab_profile").getView();
        assertOpens(tab, R.id.linearLayoutProfileTabMatches, MatchesActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabVisits, VisitorsActivity.class);
        assertOpens(tab, R.id.linearLayoutProfileTabLikes, LikesActivity.class);
        // For a premium user the premium button starts nothing and only shows a toast beginning
        // "Hooray!!".
        tab.findViewById(R.id.buttonProfileTabPremium).performClick();
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hooray!!"));
    }

    /** Taps the user's row in a users list (UsersHolder) and opens the profile it starts. */
    private ProfileActivity openProfile(String uid) {
        // A plain AppCompatActivity only serves as the context to inflate the users row in.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UsersHolder holder = new UsersHolder(LayoutInflater.from(host).inflate(R.layout.users_item_main, null));
        // The holder is bound to the stored document converted to UsersClass, then its layout is
        // tapped; the intent that tap starts is the one used to build ProfileActivity, and idle
        // lets its loads finish before it is returned.
        holder.setItem(doc("users/" + uid).toObject(UsersClass.class));
        holder.itemView.findViewById(R.id.relativeLayoutUsersItemLayout).performClick();
        idle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next()).setup().get();
        idle();
        return profile;
    }

    private ActivityController<MainActivity> profileTab() {
        // The controller, not the activity, is returned so callers such as editProfile can pause,
        // stop and restart MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab_show", "tab_profile")).setup();
        idle();
        return main;
    }

    private RecyclerView favourites() {
        // The list is laid out before it is returned so its rows exist as child views.
        RecyclerView list = Robolectric.buildActivity(FavouriteUsersActvity.class).setup().get().findViewById(R.id.rvFavUsers);
        idle();
        return laidOut(list);
    }

    /** Lays the view out at a phone's size, so lists and pagers make their rows and pages. */
    private static <T extends View> T laidOut(T view) {
        // Measures with EXACTLY at 1080 by 1920 pixels, then lays out at the same bounds, so the
        // view's size never depends on its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * The id is looked up under root, so it must be inside that view; the intent is returned so
     * callers can check its extras.
     */
    private Intent assertOpens(View root, int id, Class<? extends Activity> screen) {
        root.findViewById(id).performClick();
        idle();
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent next() {
        // Returns the oldest started intent not yet read and removes it; null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so any id in the activity's layout can be read through the
        // base class's text(View, int).
        return text(activity.getWindow().getDecorView(), id);
    }
}
