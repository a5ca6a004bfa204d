/*
 * Opens single listings from the lists and checks the listing screen. open taps a row, takes the
 * intent the tap started, and builds ProposalViewActivity from it by hand, because Robolectric
 * records started activities without running them. Each test then reads the screen's text fields,
 * phone rows and picture views. Row numbers count the header row, so row 1 is the first listing.
 */
package com.fensarex.nomaklers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProposalViewTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppStart.launch().get();
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));
    }

    /** Taps a list row and starts the activity that the tap asked for. */
    private ProposalViewActivity open(ProposalsListFragment list, int row) {
        ListView view = list.getListView();
        // The row view is null and the id comes from the adapter, so the tap works without the row
        // being laid out.
        view.performItemClick(null, row, view.getAdapter().getItemId(row));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent must name ProposalViewActivity before the activity is built from it.
        assertEquals(ProposalViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProposalViewActivity.class, intent).setup().get();
    }

    private static String text(ProposalViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aRentsRowOpensItsListingWithContactsAndPicturesAndUpGoesBack() {
        ProposalViewActivity view = open(activity.getRentsFragment(), 1);
        assertEquals("For rent", view.getSupportActionBar().getTitle().toString());
        assertEquals("Rooms: 1", text(view, R.id.tv_bedrooms));
        assertEquals("6000 UAH", text(view, R.id.tv_price));
        assertEquals("Zelena 12", text(view, R.id.tv_street_addr));
        assertEquals("Bright flat near the park", text(view, R.id.tv_home_desc));
        assertEquals("Halytskyi, 3rd floor of 9", text(view, R.id.tv_house_desc));

        // A contact with a name gets a row for the name before its number rows, hence two children
        // for one name and one number.
        LinearLayout phones = (LinearLayout) view.findViewById(R.id.phones_container);
        assertEquals(2, phones.getChildCount());
        assertEquals("Olena", ((TextView) phones.getChildAt(0).findViewById(R.id.tv_phone_number)).getText().toString());
        View phoneRow = phones.getChildAt(1);
        assertEquals("067 123 4567", ((TextView) phoneRow.findViewById(R.id.tv_phone_number)).getText().toString());
        phoneRow.performClick();
        // Tapping a number row starts an intent whose tel: URI holds the number as displayed,
        // spaces included.
        assertEquals("tel:067 123 4567", shadowOf(view).getNextStartedActivity().getDataString());

        LinearLayout pictures = (LinearLayout) view.findViewById(R.id.images_container);
        assertEquals(2, pictures.getChildCount());
        // Each picture of the listing appears as an image view with a drawable set.
        assertNotNull(((ImageView) pictures.getChildAt(0)).getDrawable());

        // Up on the action bar finishes this screen.
        shadowOf(view).clickMenuItem(android.R.id.home);
        assertTrue(view.isFinishing());
    }

    @Test
    public void aListingWithoutPicturesPlaceOrContactNameHidesThoseParts() {
        // Row 5, the last of the first page, is a listing with no pictures, no house description
        // and a contact without a name. The description view is gone, the pictures container stays
        // in the layout but is invisible, and only the number row is added. Its rooms line shows a
        // word instead of a count.
        ProposalViewActivity view = open(activity.getRentsFragment(), 5);
        assertEquals("Shevchenka 20", text(view, R.id.tv_street_addr));
        assertEquals("House", text(view, R.id.tv_bedrooms));
        assertEquals(View.GONE, view.findViewById(R.id.tv_house_desc).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.images_container).getVisibility());
        LinearLayout phones = (LinearLayout) view.findViewById(R.id.phones_container);
        assertEquals(1, phones.getChildCount());
        assertEquals("093 123 4567", ((TextView) phones.getChildAt(0).findViewById(R.id.tv_phone_number)).getText().toString());
    }

    @Test
    public void aSalesRowOpensWithTheSaleTitleAndItsUsdPrice() throws Exception {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        assertTrue(AppStart.waitFor(() -> activity.getForSaleFragment().getItemsCount() > 0));
        ProposalViewActivity view = open(activity.getForSaleFragment(), 1);
        // Sales listings take the sale title and show their price in USD rather than UAH.
        assertEquals("For sale", view.getSupportActionBar().getTitle().toString());
        assertEquals("Kulparkivska 10", text(view, R.id.tv_street_addr));
        assertEquals("45000 USD", text(view, R.id.tv_price));
    }
}
