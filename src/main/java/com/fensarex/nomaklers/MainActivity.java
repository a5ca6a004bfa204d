/*
 * Hosts a paged screen whose pages are CheckPhoneFragment, ForRentFragment and, when the layout
 * has a TabHost, ForSaleFragment, with TabsAdapter keeping tabs and pages in step. The activity
 * binds to DataService from onStart to onStop and keeps its IDataService in dataService, which is
 * null until the binding connects. Page selection, service connection and local broadcasts from
 * the service call refreshRentsData or refreshSalesData. These either push the service's cached
 * list into the page fragment, show an empty view, or start a search. The IRefreshRentalData
 * methods at the end forward search requests to the service by category.
 */
package com.fensarex.nomaklers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.fensarex.nomaklerslib.app.DataService;
import com.fensarex.nomaklerslib.app.IDataService;
import com.fensarex.nomaklerslib.data.DataList;
import com.fensarex.nomaklerslib.data.IRefreshRentalData;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.utils.UiUtils;

import java.util.ArrayList;

/**
 * Acts as the listener for the action-bar list navigation used when the layout has no TabHost. It
 * also implements IRefreshRentalData, so search requests reach DataService through this activity.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, IRefreshRentalData {
    /**
     * Tag used in log messages
     */
    public final static String TAG = "MainActivity";
    public static final String TAG_PHONE_TAB = "phone_tag";
    public static final String TAG_RENTS_TAB = "forrent_tag";
    public static final String TAG_SALES_TAB = "forsale_tag";

    /**
     * Static so ProposalViewActivity can apply the same theme in its own onCreate.
     */
    public static int THEME = R.style.Theme_Sherlock;

    TabHost mTabHost;
    ViewPager mViewPager;
    TabsAdapter mTabsAdapter;

    /**
     * Set by svcConn when the binding connects and cleared on disconnect. Every use below checks
     * it for null, since page and broadcast callbacks can run before the service is connected.
     */
    private IDataService dataService;

    // ==== Service's values
    private ServiceConnection svcConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "service connected");

            // The cast requires the binder returned by DataService to implement IDataService.
            dataService = (IDataService) binder;

            if (mViewPager != null) {
                // Position 1 is the rents page and position 2 the sales page. A page may have been
                // selected before the service existed, so the current page's search is forced
                // here. Position 0 triggers nothing.
                if (mViewPager.getCurrentItem() == 1) {
                    // start search rents after Service Connected
                    refreshRentsData(true);
                } else if (mViewPager.getCurrentItem() == 2) {
                    // start search sales after Service Connected
                    refreshSalesData(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "service disconnected");
            dataService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 covers all three pages, so no page's view is torn down and rebuilt as the
        // user swipes between them.
        mViewPager.setOffscreenPageLimit(4);

        // Layout contains a TabHost
        if (mTabHost != null) {
            // setup() must run before addTab when the TabHost comes from a layout rather than from
            // a TabActivity.
            mTabHost.setup(); // call to initialize TabHost

            mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

            // Tabs are added in pager order, so tab index and page index match: 0 is
            // CheckPhoneFragment, 1 is ForRentFragment and 2 is ForSaleFragment. onTabChanged and
            // onPageSelected rely on that match.
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAG_PHONE_TAB).setIndicator(getString(R.string.tab_check_phone)),
                    CheckPhoneFragment.class, null);
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAG_RENTS_TAB).setIndicator(getString(R.string.tab_for_rent)),
                    ForRentFragment.class, null);
            mTabsAdapter.addTab(
                    mTabHost.newTabSpec(TAG_SALES_TAB).setIndicator(getString(R.string.tab_for_sale)),
                    ForSaleFragment.class, null);

            if (savedInstanceState != null) {
                // Restores the tag that onSaveInstanceState stored under "tab", so a recreated
                // activity reopens the same tab.
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            } else {
                mTabHost.setCurrentTabByTag(TAG_RENTS_TAB);
            }
        } else {
            // Without a TabHost, the action bar's drop-down list navigates instead. Only two pages
            // are created, so getForSaleFragment finds nothing in this layout.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                Context themedContext = getSupportActionBar().getThemedContext();

                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

                ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
                        themedContext,
                        R.array.sections_names,
                        R.layout.sherlock_spinner_item);

                list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
                getSupportActionBar().setListNavigationCallbacks(list, this);
                // Item 1 matches the rents page that the pager is put on at the end of this
                // branch.
                getSupportActionBar().setSelectedNavigationItem(1);
            }
            mTabsAdapter = new TabsAdapter(this, null, mViewPager);
            // These pages get a plain tag and no tab indicator, since there is no TabHost.
            mTabsAdapter.addTab(TAG_PHONE_TAB, CheckPhoneFragment.class, null);
            mTabsAdapter.addTab(TAG_RENTS_TAB, ForRentFragment.class, null);

            mViewPager.setCurrentItem(1); // let rents section be render on page create
        }
    }

    /**
     * Only logs the notice; no page is updated by it.
     */
    private BroadcastReceiver receiverPhonesUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.i(TAG, "ACTION_PHONES_DB_UPDATED received");
        }
    };

    private BroadcastReceiver receiverItemsUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.i(TAG, "ACTION_MORE_ITEMS_READY  received");
            // A missing category extra gives -1, which matches neither branch.
            int target_category = intent.getIntExtra(DataService.PARAM_CATEGORY, -1);

            // check if it's a message for rents proposals
            if (target_category == FiltersSet.CATEGORY_RENT) {
                ForRentFragment rents_fr = getRentsFragment();
                if (rents_fr != null) {
                    // The refresh runs with force_search false, so an empty result shows the empty
                    // view instead of starting another search.
                    refreshRentsData(false);
                }
            }
            // check if it's a message for sales proposals
            if (target_category == FiltersSet.CATEGORY_FOR_SALE) {
                Log.i(TAG, "ACTION_MORE_ITEMS_READY  received for CATEGORY_FOR_SALE");
                // In the layout without a TabHost there is no sales page, so this lookup gives
                // null and nothing is refreshed.
                ForSaleFragment sales_fr = getForSaleFragment();
                if (sales_fr != null) {
                    refreshSalesData(false);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Start session reporting
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Bound in onStart and unbound in onStop, so the connection lives only while the activity
        // is visible. BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, DataService.class), svcConn, BIND_AUTO_CREATE);

        // Register for broadcast
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Both receivers use the local broadcast manager and are removed in onStop, so service
        // notices reach the pages only while the activity is visible.
        lbm.registerReceiver(
                receiverPhonesUpdate,
                new IntentFilter(DataService.ACTION_PHONES_DB_UPDATED));
        lbm.registerReceiver(
                receiverItemsUpdate,
                new IntentFilter(DataService.ACTION_MORE_ITEMS_READY));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (svcConn != null) {
            // Pairs with the bindService call in onStart.
            unbindService(svcConn);
        }

        // Unregister since the activity is not visible
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(receiverPhonesUpdate);
        lbm.unregisterReceiver(receiverItemsUpdate);

        // End session reporting
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTabHost != null) {
            // Stored under "tab" for onCreate to restore with setCurrentTabByTag.
            outState.putString("tab", mTabHost.getCurrentTabTag());
        } else {
            outState.putString("tab", TAG_RENTS_TAB);  // set rents tab by default
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // search and refresh items are not handled here
        if (item.getItemId() == R.id.search_menu_item
                || item.getItemId() == R.id.refresh_proposals_menu_item) {
            // Returning false leaves these two items unconsumed, so another handler can act on
            // them.
            res = false;
        } else {
            // Pass on the event to the parent method
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Returns null while the service is not connected, so callers must check the result.
     */
    public IDataService getDataService() {
        return dataService;
    }

    // ====== ActionBar.OnNavigationListener callback
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Acts only in the list-navigation layout and only for positions 0 and 1, the two pages
        // that layout creates. Returning false reports the event as not handled.
        if (itemPosition < 2 && mTabHost == null) {
            if (mViewPager.getCurrentItem() != itemPosition) {
                mViewPager.setCurrentItem(itemPosition);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    // ------- to work with pages
    // page fragments are looked up by the tag of their position in the pager

    public CheckPhoneFragment getCheckPhoneFragment() {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the page at position 0. Null comes back if that page was never created or
        // holds another class.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        if (f instanceof CheckPhoneFragment) {
            return (CheckPhoneFragment) f;
        }
        return null;
    }

    public ForRentFragment getRentsFragment() {
        // Same lookup for position 1, the rents page.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        if (f instanceof ForRentFragment) {
            return (ForRentFragment) f;
        }
        return null;
    }

    public ForSaleFragment getForSaleFragment() {
        // Same lookup for position 2, the sales page, which exists only in the TabHost layout.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        if (f instanceof ForSaleFragment) {
            return (ForSaleFragment) f;
        }
        return null;
    }

    /**
     * When the service has rents data, the fragment gets the list's filters and items. When the
     * list is empty, force_search decides between two paths. If true, as on service connect or
     * page selection, a rents search starts. If false, as after an ACTION_MORE_ITEMS_READY
     * broadcast, the empty view is shown. Nothing happens while the service is unbound.
     */
    private void refreshRentsData(boolean force_search) {
        Log.d(TAG, "refreshRentsData()");
        if (dataService != null) {
            ForRentFragment rents_frag = getRentsFragment();

            DataList data_list = dataService.getRentsData();
            if (data_list.isEmpty()) { // Search if Rents data not exists
                if (!force_search) {
                    rents_frag.showEmptyListView();
                } else {
                    dataService.doRentsSearch();
                }
            } else {
                if (rents_frag != null && dataService.getRentsData() != null && !data_list.isEmpty()) {
                    rents_frag.setData(data_list.getFilters(), data_list.getItems());
                }
            }
        }
    }

    /**
     * Follows the same flow as refreshRentsData, with one more case. A null sales list shows the
     * empty view when the sales fragment exists, and never starts a search.
     */
    private void refreshSalesData(boolean force_search) {
        Log.d(TAG, "refreshSalesData()");
        if (dataService != null) {
            ForSaleFragment sales_frag = getForSaleFragment();

            DataList data_list = dataService.getSalesData();
            if (data_list == null) {
                Log.d(TAG, "refreshSalesData() is null");
                if (sales_frag != null) {
                    sales_frag.showEmptyListView();
                }
            } else if (data_list.isEmpty()) { // Search if Sale data not exists
                Log.d(TAG, "refreshSalesData() empty");
                if (!force_search) {
                    sales_frag.showEmptyListView();
                } else {
                    dataService.doSaleSearch();
                }
            } else {
                if (sales_frag != null && !data_list.isEmpty()) {
                    sales_frag.setData(data_list.getFilters(), data_list.getItems());
                }
            }
        }
    }

    // ================= Adapter for Pages ===========================
    public static class TabsAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        /**
         * Describes one page: its tag, the fragment class that getItem instantiates, and the
         * arguments passed to it.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Gives each TabHost tab an empty zero-size view, because the visible page content comes
         * from the ViewPager rather than from the TabHost.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        private final MainActivity mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        /**
         * Attaches itself as the pager's adapter and page-change listener, and as the tab listener
         * when a TabHost is given. Creating it is all the wiring the activity needs.
         */
        public TabsAdapter(MainActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            if (mTabHost != null) {
                mTabHost.setOnTabChangedListener(this);
            }
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Appends a page. The order of addTab calls fixes each page's position and, with a
         * TabHost, its tab index. notifyDataSetChanged lets the pager see the new count.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            if (mTabHost != null) {
                mTabHost.addTab(tabSpec);
            }
            notifyDataSetChanged();
        }

        /**
         * Used when there is no TabHost. The title is kept as the page's tag and no tab is added.
         */
        public void addTab(String title, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(title, clss, args);
            mTabs.add(info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Creates a new fragment from the stored class name and arguments.
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists
            // yet.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            Log.d(TAG, "onTabChanged");
            // Tab index maps directly to page index because tabs and pages are added in the same
            // order. setCurrentItem then runs onPageSelected when the page changes.
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);

            Log.d(TAG, String.format("onTabChanged tabId: %1$s position: %2$d", tabId, position));
            UiUtils.hideSoftKeyboard(mContext);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected");
            // When TabHost changes the current tab, it also puts focus
            // on it when not in touch mode.
            // This prevents it from pulling focus out of our ViewPager.
            if (mTabHost != null) {
                TabWidget widget = mTabHost.getTabWidget();
                int oldFocusability = widget.getDescendantFocusability();
                widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                if (mTabHost != null && mTabHost.getCurrentTab() != position) {
                    mTabHost.setCurrentTab(position);
                }
                // The previous focusability is restored right after the tab switch, so the tab
                // widget takes focus normally again.
                widget.setDescendantFocusability(oldFocusability);
            }

            // make page's data refresh
            if (mViewPager != null) {
                // Reads the pager's current item rather than the position argument. A page forces
                // a search only when its fragment exists and holds no items, so returning to a
                // filled page reuses its data.
                if (mViewPager.getCurrentItem() == 1) {
                    Log.d(TAG, "onPageSelected -refreshRentsData");
                    // search rents item if not exists
                    ForRentFragment rents_frag = mContext.getRentsFragment();
                    if (rents_frag != null) {
                        if (rents_frag.getItemsCount() == 0) {
                            mContext.refreshRentsData(true);
                        }
                    }
                } else if (mViewPager.getCurrentItem() == 2) {
                    Log.d(TAG, "onPageSelected - refreshSalesData");
                    // search sales item if not exists
                    ForSaleFragment sales_frag = mContext.getForSaleFragment();
                    if (sales_frag != null) {
                        // For example, selecting page 2 while ForSaleFragment has 0 items calls
                        // refreshSalesData(true). If the service still has no sales data, that
                        // starts doSaleSearch.
                        if (sales_frag.getItemsCount() == 0) {
                            mContext.refreshSalesData(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void doNewSearch(FiltersSet filters) {
        // Drops the request when the service is unbound or filters is null.
        if (dataService != null && filters != null) {
            dataService.doSearch(filters);
        }
    }

    @Override
    public void doRefreshLastSearch(int category) {
        if (dataService != null) {
            // Categories other than CATEGORY_RENT and CATEGORY_FOR_SALE do nothing.
            if (category == FiltersSet.CATEGORY_RENT) {
                dataService.doRentsSearch();
            }
            if (category == FiltersSet.CATEGORY_FOR_SALE) {
                dataService.doSaleSearch();
            }
        }
    }

    @Override
    public void loadNextPage(int category) {
        // Asks the service for the next page of results in the category. Other categories, or an
        // unbound service, do nothing.
        Log.d(TAG, "loadNextPage cat:" + category);
        if (dataService != null) {
            if (category == FiltersSet.CATEGORY_RENT) {
                dataService.doRentsSearchNext();
            }
            if (category == FiltersSet.CATEGORY_FOR_SALE) {
                dataService.doSaleSearchNext();
            }
        }
    }
}
