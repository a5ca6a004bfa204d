/*
 * Checks MainActivity's navigation on two layouts, its bound service, and what survives
 * recreation. Each test launches the app through AppStart and waits for the rents list to fill
 * before relying on it. The small qualifier selects a layout with no TabHost, where the action
 * bar's list navigation drives a two-page ViewPager instead of three tabs.
 */
package com.fensarex.nomaklers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsOnTheRentsPageWithTheServiceBound() throws Exception {
        MainActivity activity = AppStart.launch().get();

        // The tab titles are read from the tab indicators, which is why AppStart swaps in its own
        // TabHost shadows.
        TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"Check phone", "For rent", "For sale"};
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(labels[i], title.getText().toString());
        }
        // Page 1 of the pager is the rents page, the one the app opens on.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(activity.getDataService());
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));
    }

    @Test
    public void recreationKeepsTheTabTheCheckedNumberAndTheListPosition() throws Exception {
        ActivityController<MainActivity> controller = AppStart.launch();
        ForRentFragment rents = controller.get().getRentsFragment();
        assertTrue(AppStart.waitFor(() -> rents.getItemsCount() > 0));
        // Row 1 is selected, the phone tab is made current and a number is checked, so list
        // position, tab and result label all differ from a fresh start.
        rents.getListView().setSelection(1);
        AppStart.idle();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        View page = controller.get().getCheckPhoneFragment().getView();
        ((EditText) page.findViewById(R.id.phone_edit)).setText("0671234567");
        page.findViewById(R.id.btn_check).performClick();

        controller.recreate();
        AppStart.idle();
        MainActivity activity = controller.get();
        // Recreation returns to the phone tab by its tag and shows the earlier verdict without a
        // new click.
        assertEquals("phone_tag", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        TextView result = (TextView) activity.getCheckPhoneFragment().getView().findViewById(R.id.label_search_result);
        assertEquals("067 123 4567 belongs to an agent", result.getText().toString());
        ForRentFragment restored = activity.getRentsFragment();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The rents tab is made current again and the list refilled before its first visible row
        // is compared with the row selected before recreation.
        assertTrue(AppStart.waitFor(() -> restored.getItemsCount() > 0));
        AppStart.idle();
        assertEquals(1, restored.getListView().getFirstVisiblePosition());
    }

    @Test
    @Config(qualifiers = "small")
    public void withoutTabsTheListNavigationSwitchesBetweenPhoneAndRents() throws Exception {
        MainActivity activity = AppStart.launch().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertNull(activity.findViewById(android.R.id.tabhost));
        // Navigation item 0 maps to the phone page and item 1 to rents; the pager has only these
        // two pages in this layout.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));

        activity.getSupportActionBar().setSelectedNavigationItem(0);
        assertEquals(0, pager.getCurrentItem());
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(1, pager.getCurrentItem());
    }
}
