/*
 * Checks the guide flow end to end, then the tab switching on the main screen it leads to. The
 * four-page pager moves its dot and shows the open button only on the last page. That button
 * starts MainActivity and finishes the guide, and the started intent is reused to build
 * MainActivity. On that screen, checking the user tab shows the fragment tagged tab3 and hides
 * tab0.
 */
package com.dravodex.bang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravodex.bang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadActivityTest {

    @Test
    public void lastGuidePageOpensMainScreenWithFourTabs() {
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
        ViewPager pager = (ViewPager) lead.findViewById(R.id.welcome_view_pager);
        View open = lead.findViewById(R.id.btn_welcome_open);
        RadioGroup dots = (RadioGroup) lead.findViewById(R.id.radio_dots);
        // Four guide pages, with the open button hidden on the first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, open.getVisibility());

        // Each page from 1 to 3 must check the radio dot at the same index.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            assertTrue(((RadioButton) dots.getChildAt(page)).isChecked());
        }
        // The button shows on page 3 only and hides again when going back to page 2.
        assertEquals(View.VISIBLE, open.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.GONE, open.getVisibility());
        pager.setCurrentItem(3, false);

        open.performClick();
        // The click must both start MainActivity and finish the guide screen.
        Intent next = shadowOf(lead).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(lead.isFinishing());

        // MainActivity is built from the started intent, so it sees whatever extras the guide put
        // there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_tabs);
        assertEquals(4, tabs.getChildCount());
        tabs.check(R.id.rb_main_user);
        // Idling lets the fragment transaction commit before the hidden states are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The user tab's fragment is tagged tab3 and the first tab's fragment tab0; only the
        // selected one is shown.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab3").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
    }
}
