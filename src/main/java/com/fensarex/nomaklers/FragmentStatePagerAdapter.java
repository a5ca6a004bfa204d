package com.fensarex.nomaklers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of MainActivity.TabsAdapter. support-v4's FragmentPagerAdapter already adds each page to
 * the fragment manager under the tag "android:switcher:&lt;pager id&gt;:&lt;position&gt;", which
 * MainActivity's page lookups rely on, and shows a page's options menu only while that page is
 * current, so the two lists' search and refresh items never show together.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
