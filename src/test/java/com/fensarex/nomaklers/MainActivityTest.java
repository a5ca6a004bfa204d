package com.fensarex.nomaklers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsOnTheRentsPageWithTheServiceBound() throws Exception {
        MainActivity activity = AppStart.launch().get();

        TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"Check phone", "For rent", "For sale"};
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(labels[i], title.getText().toString());
        }
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(activity.getDataService());
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));
    }
}
