package com.fensarex.nomaklers;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

/**
 * Shows one proposal in a ProposalViewFragment. PARAM_TYPE selects the title (0 rent, anything
 * else sale), and the intent extras become the fragment's arguments.
 */
public class ProposalViewActivity extends SherlockFragmentActivity {
    // Tag used in log messages
    public static final String TAG = "ProposalViewActivity";

    public static final int DATA_RENTS = 0;
    public static final int DATA_SELL = 1;
    public static final String PARAM_TYPE = "dataType";
    public static final String PARAM_DATA = "dataItem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crashlytics.start(this);
        Log.d(TAG, "onCreate");
        setTheme(MainActivity.THEME);
        super.onCreate(savedInstanceState);

        // if we create activity for the first time
        if (savedInstanceState == null) {
            // create fragment
            ProposalViewFragment details = new ProposalViewFragment();

            // Display the fragment if details arguments exists
            if (getIntent().getExtras() != null) {
                // Added only on first creation: after recreation the fragment manager restores the
                // fragment itself, and adding it again would stack a duplicate.
                details.setArguments(getIntent().getExtras());

                // Add the fragment to the activity's content view
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, details)
                        .commit();
            } else {
                // if not exists - just exit
                finish();
            }
        }

        // -1 when the extra is missing, which keeps the default title.
        int proposalType = getIntent().getIntExtra(PARAM_TYPE, -1);
        if (getSupportActionBar() != null) {
            if (proposalType >= 0) { // DATA_RENTS(0) - for rent , else for sale (1)
                // Any type other than DATA_RENTS gets the sale title.
                getSupportActionBar().setTitle(proposalType == DATA_RENTS ? R.string.tab_for_rent : R.string.tab_for_sale);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        // Up acts as back, returning to the existing previous screen instead of starting a new
        // one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            rv = true;
        } else {
            // Pass on the event to the parent method
            rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

}
