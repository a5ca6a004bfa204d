/*
 * Shows a dialog for editing search filters, opened with the current FiltersSet through
 * newInstance and prefilled from it in onCreateView. The Search button builds a new FiltersSet
 * from the street field and rooms spinner and passes it to the target fragment's
 * onSearchParametersUpdated, while Reset calls onRemoveAllFilters. Either way the dialog then
 * dismisses itself, and only a target fragment implementing IRentalsSearch receives anything.
 */
package com.fensarex.nomaklers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.fensarex.nomaklerslib.data.IRentalsSearch;
import com.fensarex.nomaklerslib.data.api.FiltersSet;

public class SearchParametersDlgFragment extends SherlockDialogFragment {

	// //UI handler:
	private final class ResetSearchClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View parent) {
			Log.d(TAG, "reset clicked");
			// The target is whatever the caller set with setTargetFragment; without an
			// IRentalsSearch target, the click only closes the dialog.
			Fragment frag = SearchParametersDlgFragment.this.getTargetFragment();
			if (frag != null && frag instanceof IRentalsSearch) {
				((IRentalsSearch) frag).onRemoveAllFilters();
			}
			SearchParametersDlgFragment.this.dismiss();
		}
	}

	private final class SearchClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "search clicked");
			// Only the category is carried over from the old filters, and everything else comes
			// from the form.
			FiltersSet params = new FiltersSet(
					(searchParams != null) ? searchParams.getCategory() : FiltersSet.CATEGORY_RENT);

			Editable ed = ((EditText) getView().findViewById(R.id.ed_street))
					.getText();

			if (!TextUtils.isEmpty(ed)) {
				params.setStreet(ed.toString());
			}
			int pos = ((Spinner) getView().findViewById(R.id.spn_rooms))
					.getSelectedItemPosition();
			
			// Spinner position 0 means all types; other positions are shifted down by one, e.g.
			// position 3 selects type 2.
			if (pos==0) {
				params.setSearchAllTypes();				
			} else {
				params.seachForType(pos-1);
			}

			Fragment frag = SearchParametersDlgFragment.this.getTargetFragment();
			if (frag != null && frag instanceof IRentalsSearch) {
				((IRentalsSearch) frag).onSearchParametersUpdated(params);
			}
			SearchParametersDlgFragment.this.dismiss();
		}
	}

	public static final String TAG = "SearchParametersDlgFragment";
	public static final String KEY_PARAMS = "key_search_parameters";

	private FiltersSet searchParams;

	static SearchParametersDlgFragment newInstance(FiltersSet params) {
		SearchParametersDlgFragment f = new SearchParametersDlgFragment();

		Bundle args = new Bundle();
		// A null argument becomes a rent-category set, so onCreate always reads a non-null
		// FiltersSet.
		args.putParcelable(KEY_PARAMS, params == null ? new FiltersSet(
				FiltersSet.CATEGORY_RENT) : params);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchParams = getArguments().getParcelable(KEY_PARAMS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_dlg_fragment, container,
				false);
		if (getDialog() != null) {
			getDialog().setTitle(R.string.dlg_search_title);
		}
		
		Button buttonSearch = (Button) v.findViewById(R.id.btn_search);
		buttonSearch.setOnClickListener(new SearchClickListener());
		Button buttonReset = (Button) v.findViewById(R.id.btn_remove_filters);

		buttonReset.setOnClickListener(new ResetSearchClickListener());

		// The street field is prefilled only when the current filters use street search.
		if (searchParams.isUseStreetSearch()) {
			EditText ed = (EditText) v.findViewById(R.id.ed_street);
			ed.setText(searchParams.getStreet());
		}
		
		if (!searchParams.isSeachingAllTypes()) {
			int[] types = searchParams.getTypes();
			if (types.length>0) {
				// Only the first selected type is shown, shifted up by one to skip the all-types
				// entry, e.g. type 2 selects spinner position 3.
				int pos = types[0]+1;
				Spinner spn = (Spinner) v.findViewById(R.id.spn_rooms);
				spn.setSelection(pos);
			}
			
		}

		

		return v;
	}
}
