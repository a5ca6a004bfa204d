/*
 * Lets the user type a phone number, checks it against the host activity's list of numbers, and
 * shows whether it was found. The typed number is first reformatted in the edit field and then
 * tested locally. When the local list misses it, the data service is asked to check it, and a
 * local broadcast with the answer can later upgrade the shown result. The last searched number and
 * its result are kept in two fields that survive recreation through the saved-instance bundle and
 * are redrawn when the view is rebuilt. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it is active for the fragment's whole life, not just while its view exists.
 */
package com.fensarex.nomaklers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.fensarex.nomaklerslib.app.DataService;
import com.fensarex.nomaklerslib.app.IDataService;
import com.fensarex.nomaklerslib.data.MaklersList;
import com.fensarex.nomaklerslib.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CheckPhoneFragment extends SherlockFragment {
	private EditText editor;
	private TextView tvSearchRez;
	public static final String TAG = "CheckPhoneFragment";

	static CheckPhoneFragment newInstance() {
		return new CheckPhoneFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that onDestroy can still unregister the receiver if getActivity() already
		// returns null there; it is cleared at the end of onDestroy.
		context = activity;
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// onSaveInstanceState writes both keys together and only after a search, so checking the
		// phone key alone is enough before reading the flag too.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_LAST_SEARCH_PHONE)) {
			lastSearch = savedInstanceState.getString(KEY_LAST_SEARCH_PHONE);
			lastSearchDetected = savedInstanceState
					.getBoolean(KEY_LAST_SEARCH_REZ);
		}

		if (getActivity() != null) {
			// Registering at creation means a result that arrives while no view exists still
			// updates lastSearchDetected; updateSearchResult then only logs if tvSearchRez was
			// never assigned.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					phoneCheckDoneReceiver,
					new IntentFilter(DataService.ACTION_PHONE_CHECK_DONE));
		} else {
			Log.w(TAG, "onCreateView getActivity return null");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					phoneCheckDoneReceiver);
		} else {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					phoneCheckDoneReceiver);
			Log.w(TAG, "onDestroy getActivity return null");
		}
		context = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.check_phone_fragment, container,
				false);
		editor = (EditText) v.findViewById(R.id.phone_edit);
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action starts a check; returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					testPhoneNumber();
					return true;
				}
				return false;
			}
		});

		View btn = v.findViewById(R.id.btn_check);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.d(TAG, "Check phone button clicked");
					testPhoneNumber();
					// The analytics events are sent only for the button; a check started from the
					// keyboard's Done action sends none.
					FlurryAgent.logEvent("checkphone");
					Tracker t = ((MainApp) getActivity().getApplication())
							.getTracker(
									MainApp.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("search")
							.setAction("checkphone").build());
				}
			});
		}

		View btnDial = v.findViewById(R.id.btn_dial);
		if (btnDial != null) {
			btnDial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d(TAG, "Check phone button clicked");
					EditText inp = (EditText) getView().findViewById(
							R.id.phone_edit);
					// An empty field opens no dialer.
					if (inp != null && !TextUtils.isEmpty(inp.getText()))
						UiUtils.openDialerWithNumber(view.getContext(),
								inp.getText());
				}
			});
		}

		tvSearchRez = (TextView) v.findViewById(R.id.label_search_result);
		// Redraws a search made before recreation; when no search has been made, the label keeps
		// its layout state.
		if (!TextUtils.isEmpty(lastSearch)) {
			updateSearchResult(lastSearch, lastSearchDetected);
		}
		return v;
	}

	/**
	 * Shows the found or not-found message for num and makes the label visible on first use; num
	 * is formatted only for display. Before onCreateView assigns the label, it only logs.
	 */
	private void updateSearchResult(String num, boolean makler) {
		if (tvSearchRez == null) {
			Log.w(TAG, "updateSearchResult called before view created");
		} else {
			if (tvSearchRez.getVisibility() == View.GONE) {
				tvSearchRez.setVisibility(View.VISIBLE);
			}
			if (makler)
				tvSearchRez.setText(getString(R.string.str_seach_rezult_rieltor,
						UiUtils.formatPhoneNumber(num)));
			else
				tvSearchRez.setText(getString(R.string.str_seach_rezult_none,
						UiUtils.formatPhoneNumber(num)));
		}
	}

	/**
	 * Returns null when detached or when the activity has no data service yet; testPhoneNumber
	 * treats null as no local list.
	 */
	private MaklersList getMaklersList() {
		if (getActivity() == null)
			return null;

		IDataService ds = ((MainActivity) getActivity()).getDataService();
		if (ds == null)
			return null;

		return ds.getMaklers();
	}

	/**
	 * Reformats the field text in place, then records and tests it. The city-number formatter runs
	 * first, and only when it returns false does the general formatter run.
	 */
	private void testPhoneNumber() {
		EditText inp = (EditText) getView().findViewById(R.id.phone_edit);
		if (inp != null && !TextUtils.isEmpty(inp.getText())) {
			if (!UiUtils.checkAndformatAndUpdateLvivCityPhoneNumber(inp
					.getText()))
				UiUtils.formatAndUpdatePhoneNumber(inp.getText());
			MaklersList data = getMaklersList();
			// Set, with the result cleared, even when no list is available. The receiver matches
			// incoming results against this normalized form by exact string comparison.
			lastSearch = UiUtils.normalizePhoneNum(inp.getText());
			lastSearchDetected = false;
			// With no local list, the label is not updated and no remote check is asked for.
			// lastSearch still changes, so a later broadcast for this number can still show it as
			// found.
			if (data != null) {
				lastSearchDetected = data.testPhone(inp.getText());
				// Only numbers the local list misses are sent to the service; its answer comes
				// back through phoneCheckDoneReceiver.
				if (!lastSearchDetected) {
					IDataService ds = getDataService();
					if (ds != null)
						ds.askToCheckPhone(lastSearch);
				}
				// Shows the field text here, while the receiver redraws with the normalized
				// lastSearch.
				updateSearchResult(inp.getText().toString(), lastSearchDetected);
				FlurryAgent.logEvent("Check PhoneNumber");
			}
		} else {
			Log.w(TAG, "something wrong, cannot find R.id.phone_edit for check");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private IDataService getDataService() {
		if (getActivity() == null || !(getActivity() instanceof MainActivity))
			return null;
		return ((MainActivity) getActivity()).getDataService();
	}

	private String lastSearch;
	private boolean lastSearchDetected;
	private static final String KEY_LAST_SEARCH_PHONE = "key_last_search_phone_string";
	private static final String KEY_LAST_SEARCH_REZ = "key_last_search_rezult";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the first search, which is why onCreate checks for the key.
		if (!TextUtils.isEmpty(lastSearch)) {
			outState.putString(KEY_LAST_SEARCH_PHONE, lastSearch);
			outState.putBoolean(KEY_LAST_SEARCH_REZ, lastSearchDetected);
		}
	}

	BroadcastReceiver phoneCheckDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String phoneChecked = intent.getStringExtra(DataService.PARAM_PHONE);
			boolean rezult = intent.getBooleanExtra(DataService.PARAM_BOOLEAN_REZULT,
					false);
			Log.d(TAG,
					"received check result for " + phoneChecked
							+ rezult);

			// A result for any other number, such as the answer to an earlier search, is ignored.
			// The result can only move from not found to found. For example, true for the current
			// number switches the label to the found message, while a later false or a repeated
			// true changes nothing.
			if (!TextUtils.isEmpty(phoneChecked)
					&& phoneChecked.equals(lastSearch)) {
				if (rezult && !lastSearchDetected) {
					lastSearchDetected = rezult;
					updateSearchResult(phoneChecked, lastSearchDetected);
				}
			}
		}
	};
	private Context context;
}
