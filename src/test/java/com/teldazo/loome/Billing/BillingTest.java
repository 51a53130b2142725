/*
 * Opens the billing screen for a signed-in user who is not premium and pages through its five
 * pages, gathering every title shown. It then checks that the user's document still says
 * user_premium "no".
 */
package com.teldazo.loome.Billing;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.teldazo.loome.LoomeTest;
import com.teldazo.loome.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** J15: the premium pages a gate opens; looking through them makes nobody premium. */
public class BillingTest extends LoomeTest {

    @Test
    public void premiumPages() {
        String ana = newUser("Ana", "Female", "25");
        signInStored("Ana");
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        ViewPager pager = billing.findViewById(R.id.viewPagerBilling);
        assertEquals(5, pager.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int page = 0; page < 5; page++) {
            // Jumping without smooth scroll and then measuring makes the pager build the fragments
            // around the current page. Titles from every attached fragment are gathered, and the
            // set drops those seen on earlier pages.
            pager.setCurrentItem(page, false);
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            idle();
            for (int i = 0; i < billing.getSupportFragmentManager().getFragments().size(); i++) {
                View view = billing.getSupportFragmentManager().getFragments().get(i).getView();
                titles.add(((TextView) view.findViewById(R.id.textViewBillingTitle)).getText().toString());
            }
        }
        // Set equality ignores order and requires exactly these five distinct titles.
        assertEquals(new HashSet<>(Arrays.asList("Peek at Who Liked You", "Send unlimited Supers",
                "Define your own criteria", "Remove ads completely", "Use second chance")), titles);
        assertEquals("no", doc("users/" + ana).getString("user_premium"));
    }
}
