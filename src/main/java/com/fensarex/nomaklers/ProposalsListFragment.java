/*
 * Provides an abstract list screen of search results for one category, with subclasses supplying
 * paging through askToLoasNextPage and reloadContent. The host activity, when it implements
 * IRefreshRentalData, runs the searches, and the results come back through setData, which copies
 * them into allData and fills the adapter together with a text description of the current filters.
 * The first visible position, a version string and the filters are saved into a nested Bundle,
 * restored in onActivityCreated, and reapplied in refreshListData only when the saved version
 * matches. The class implements IRentalsSearch, so the search dialog can hand it new or cleared
 * filters, which start a new search and log analytics events.
 */
package com.fensarex.nomaklers;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.flurry.android.FlurryAgent;
import com.fensarex.nomaklerslib.data.IRefreshRentalData;
import com.fensarex.nomaklerslib.data.IRentalsSearch;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.fensarex.nomaklerslib.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public abstract class ProposalsListFragment extends SherlockListFragment implements
		IRentalsSearch {

	public static final String TAG = "ProposalsListFragment";
	/**
	 * KEY_STATE wraps the other three keys in one nested Bundle inside the instance state.
	 */
	private static final String KEY_STATE = "key_fragment_state";
	private static final String KEY_FIRST_INDEX = "key_index_of_first_visible_pos";
	private static final String KEY_DB_VERSION = "key_data_version";
	private static final String KEY_SEARCH_PARAMS = "key_search_params";

	private ProposalListAdapter mAdapter;
	List<ItemDescription> allData;
	/**
	 * Only this initializer assigns version, so it is always non-empty here and saveState always
	 * builds a fresh bundle.
	 */
	private String version = "unused";
	/**
	 * Holds the last saved bundle across view destruction, so the position is available again when
	 * the view is recreated.
	 */
	private Bundle savedState = null;
	private int searchCategory;
	private FiltersSet filters;

	public ProposalsListFragment(int category) {
		super();
		this.searchCategory = category;
		// Default filters are just the category, with nothing else set.
		filters = new FiltersSet(this.searchCategory);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());
		setEmptyText(getString(R.string.label_loading));
		setHasOptionsMenu(true);
		showLoadingListView();

		if (savedInstanceState != null) {
			Log.d(TAG, "onActivityCreated:we received state ");

			// A restored bundle replaces the default filters, so they become null if the saved
			// bundle lacks KEY_SEARCH_PARAMS.
			savedState = savedInstanceState.getBundle(KEY_STATE);
			if (savedState != null) {
				String ver = savedState.getString(KEY_DB_VERSION);
				int pos = savedState.getInt(KEY_FIRST_INDEX, 0);
				filters = savedState.getParcelable(KEY_SEARCH_PARAMS);
				Log.d(TAG,
						String.format("onActivityCreated: version %s pos: %d",
								ver, pos));

			}
		} else {
			Log.d(TAG, String.format(
					"%1$s : onActivityCreated  activity state was not restored",
					this.getClass().getSimpleName()));
		}

		// adding on scroll listener to support paging
		this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen, e.g. first 15 plus 5 visible equals a
				// total of 20; onScroll repeats while that holds, so the paging hook can be called
				// several times.
				if ((firstVisibleItem + visibleItemCount) == (totalItemCount)
						&& totalItemCount != 0) {
					Log.d(TAG, "Ask to load more items");
					// Paging is requested only while the fragment is attached to an activity
					// implementing IRefreshRentalData.
					if (ProposalsListFragment.this.getActivity() != null
							&& ProposalsListFragment.this.getActivity() instanceof IRefreshRentalData) {
						askToLoasNextPage();
					}
				}
			}
		});
	}

	// / make UI transitions
	protected void showLoadingListView() {
		Log.d(TAG, "showLoadingListView() " + this.getClass().getSimpleName());
		// A new empty adapter discards the rows shown so far, and setListShown(false) switches to
		// the progress indicator.
		mAdapter = new ProposalListAdapter(getActivity());
		setListAdapter(mAdapter);
		setListShown(false);
	}

	// //this is used for display info about empty result
	public void showEmptyListView() {
		Log.d(TAG, "showEmptyListView() : " + this.getClass().getSimpleName());
		mAdapter = new ProposalListAdapter(getActivity());
		setListAdapter(mAdapter);
		setListShown(true);
		setEmptyText(getString(R.string.str_empty_search_rez));
	}

	/*** paging related code ********/
	public void setData(FiltersSet filters, List<ItemDescription> data) {
		Log.d(TAG, "setData: " + this.getClass().getSimpleName());
		// A null filters argument keeps the current filters but does not stop the data from being
		// applied.
		if (filters != null) {
			this.filters = filters;
		}
		
		// Before onActivityCreated has created an adapter, results are dropped, not queued.
		if (mAdapter == null) {
			Log.d(TAG, "setData, ignore call, adapter is not initialized");
			return;
		}
		if (data == null) {
			Log.w(TAG, "unexpected call to setData with data== null, data not ready");
			return;
		}

		// Copying into a new list keeps later changes to the caller's list out of the adapter's
		// data.
		allData = new ArrayList<ItemDescription>();
		allData.addAll(data);
		Log.d(TAG, "setData filling adapter, size  " + allData.size());
		refreshListData();
	}

	// // fills the list from allData and restores the saved top position
	private void refreshListData() {
		Log.d(TAG, "refreshListData : " + this.getClass().getSimpleName());
		// Animate the switch to the list only when the fragment is resumed; otherwise show it at
		// once.
		if (this.isResumed()) {
			Log.d(TAG, this.getClass().getName()
					+ " refreshListData : setListShown(true)");
			setListShown(true);
		} else {
			Log.d(TAG, this.getClass().getName()
					+ " refreshListData : setListShownNoAnimation(true);");
			setListShownNoAnimation(true);
		}

		// An empty result swaps in a new empty adapter and the no-results text instead of filling
		// this one.
		if (allData.size() == 0) {
			showEmptyListView();
		} else {
			Log.d(TAG, "refreshListData filling with data, records:" + allData.size());
			mAdapter.setData(allData,
					UiUtils.getSearchParametersDescription(this.filters, getResources()),
					filters.getCategory());
			mAdapter.notifyDataSetChanged();

			// //restoring top position of the list:
			if (savedState != null && getListView() != null) {
				// Position is restored only for a matching version; after
				// resetPositionInSavedState the key is gone, so getInt falls back to 0 and the
				// list starts at the top.
				if (version.equals(savedState.getString(KEY_DB_VERSION))) {
					int pos = savedState.getInt(KEY_FIRST_INDEX, 0);
					getListView().setSelection(pos);
					Log.d(TAG,
							String.format(
									"refreshListData(): restore state version %s pos: %d",
									version, pos));
				} else {
					Log.d(TAG, "setData(): saved state ignored, old version");
				}
			}

		}
	}

	/****************************/
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
		// Saving here keeps the scroll position when the view is torn down but the fragment
		// instance lives on.
		savedState = saveState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState" + this.getClass().getSimpleName());
		savedState = saveState();
		if (savedState != null) {
			// Stored under KEY_STATE, which onActivityCreated reads back on recreation.
			outState.putBundle(KEY_STATE, savedState);
		}
	}

	private void resetPositionInSavedState() {
		if (savedState != null) {
			// Removing only the position leaves the version and filters in place, so the next
			// restore goes to row 0.
			savedState.remove(KEY_FIRST_INDEX);
		}
	}

	private Bundle saveState() {
		Bundle bundle;
		Log.d(TAG, "saveState");
		// With an empty version, the previous saved bundle is returned unchanged.
		if (!TextUtils.isEmpty(version)) {
			bundle = new Bundle();
			Log.d(TAG, String.format("saveState: version %s pos: %d", version,
					getListView().getFirstVisiblePosition()));
			bundle.putInt(KEY_FIRST_INDEX, getListView()
					.getFirstVisiblePosition());
			bundle.putString(KEY_DB_VERSION, version);
			bundle.putParcelable(KEY_SEARCH_PARAMS, this.filters);
		} else {
			Log.d(TAG, "saveState: nothing to save");
			bundle = savedState;
		}

		return bundle;
	}

	// ///////// search related code /////////
	@Override
	public void onRemoveAllFilters() {
		// Clearing filters means a fresh FiltersSet for this fragment's category, sent through the
		// same update path as a normal search.
		FiltersSet params = new FiltersSet(searchCategory);
		onSearchParametersUpdated(params);
	}

	@Override
	public void onSearchParametersUpdated(FiltersSet params) {
		// Filters are stored even when the host cannot search, but the search, reset and analytics
		// below run only for an IRefreshRentalData host.
		filters = params;
		if (getActivity() != null
				&& getActivity() instanceof IRefreshRentalData) {
			((IRefreshRentalData) getActivity()).doNewSearch(this.filters);
			// The position is reset before loading so that new results open at the top rather than
			// at the old scroll offset.
			resetPositionInSavedState();
			showLoadingListView();
			Tracker t = MainApp.getInstance().getTracker(MainApp.TrackerName.APP_TRACKER);
			// The same rent or for-sale action name goes to both the analytics tracker and Flurry.
			t.send(new HitBuilders.EventBuilder()
			    .setCategory("search_home")
			    .setAction(params.getCategory() == FiltersSet.CATEGORY_RENT ? "search_rent" : "search_forsale")
			    .setLabel("label_search")			    
			    .build());
			
			FlurryAgent.logEvent(params.getCategory() == FiltersSet.CATEGORY_RENT ? "search_rent" : "search_forsale");			
		}	
	}
	
	//==================================
	
	protected ItemDescription getItemDescription(int position) {
		// The position indexes the adapter, which may differ from allData once showEmptyListView
		// has swapped adapters.
		return mAdapter.getItem(position);
	}

	protected FiltersSet getFilters() {
		return filters;
	}
	
	public int getItemsCount() {
		// Returns 0 until the first setData call has filled allData.
		return allData == null ? 0 : allData.size();
	}
	
	//==================================

	public abstract void askToLoasNextPage();

	public abstract void reloadContent();

}
