/*
 * Shows sale proposals and lets the user open one, search, or reload. Tapping a row with a
 * positive id opens the proposal viewer with that item and the sell type; any other row opens the
 * search dialog, as the search menu item does. Reloading and paging are passed to the host
 * activity, as an IRefreshRentalData, with the for-sale category. Each resume with an empty list
 * starts a reload.
 */
package com.fensarex.nomaklers;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fensarex.nomaklerslib.data.IRefreshRentalData;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;

/**
 * Sale proposals list. The category passed to super is also the argument to the host's load and
 * refresh calls.
 */
public class ForSaleFragment extends ProposalsListFragment {
	/**
	 * The search dialog is looked up under this tag, so a dialog already shown is removed before a
	 * new one is added.
	 */
	private static final String dlgFragTag = "search_sales_dialog";
	public static final String TAG = "ForSaleFragment";

	public ForSaleFragment() {
		super(FiltersSet.CATEGORY_FOR_SALE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(0, R.id.search_menu_item, 0,
				R.string.str_search);
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.refresh_proposals_menu_item, 0, R.string.str_refresh);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search_menu_item) {
			Log.d(TAG, "onOptionsItemSelected: R.id.search_menu_item");
			showSearchDialog();
		} else if (item.getItemId() == R.id.refresh_proposals_menu_item) {
			Log.d(TAG,
					"onOptionsItemSelected: R.id.refresh_proposals_menu_item");
			reloadContent();
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "List item clicked");
		// Rows with id 0 or below are not opened as proposals; they open the search dialog
		// instead.
		if (id > 0) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProposalViewActivity.class);
			ItemDescription desc = getItemDescription(position);
			intent.putExtra(ProposalViewActivity.PARAM_DATA, desc);
			intent.putExtra(ProposalViewActivity.PARAM_TYPE, ProposalViewActivity.DATA_SELL);
			startActivity(intent);
		} else {
			showSearchDialog();
		}
	}

	public void showSearchDialog() {
		if (getActivity() != null) {
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// Create and show the dialog.
			Fragment prev = getActivity().getSupportFragmentManager()
					.findFragmentByTag(dlgFragTag);
			if (prev != null) {
				ft.remove(prev);
			}
			// Being on the back stack lets Back undo this transaction, which dismisses the new
			// dialog and reverses the removal of the previous one.
			ft.addToBackStack(null);

			DialogFragment newFragment = SearchParametersDlgFragment
					.newInstance(getFilters());
			// Makes this fragment the dialog's target with request code 100; newInstance is given
			// the current filters.
			newFragment.setTargetFragment(this, 100);
			newFragment.show(ft, dlgFragTag);

		}
	}

	@Override
	public void askToLoasNextPage() {
		((IRefreshRentalData) getActivity())
				.loadNextPage(FiltersSet.CATEGORY_FOR_SALE);
	}

	@Override
	public void onResume() {
		// This runs on every resume, so an empty list asks for a new refresh each time the
		// fragment returns, while a list that has items is left as it is.
		super.onResume();
		Log.d(TAG, "onResume");
		// load latest search when the list is empty
		if (getItemsCount() == 0)
			reloadContent();
	}

	@Override
	public void reloadContent() {
		Log.d(TAG, "reloadContent");
		// When detached, or when the host is not an IRefreshRentalData, nothing is requested and
		// the loading view is not shown either.
		if (getActivity() != null
				&& getActivity() instanceof IRefreshRentalData) {
			((IRefreshRentalData) getActivity())
					.doRefreshLastSearch(FiltersSet.CATEGORY_FOR_SALE);
			showLoadingListView();
		}
	}
}
