package com.fensarex.nomaklers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProposalListsTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppStart.launch().get();
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));
    }

    @Test
    public void rentsShowTheFirstPageUnderTheHeader() {
        ListAdapter adapter = activity.getRentsFragment().getListAdapter();
        // The first page holds five listings. Row 0 is the header, whose filter line reads none
        // until a search is made.
        assertEquals(1 + 5, adapter.getCount());
        assertEquals("Rents", rowText(adapter, 0, R.id.tv_description));
        assertEquals("Filters: none", rowText(adapter, 0, R.id.tv_rents_filter));
        assertEquals("Zelena 12", rowText(adapter, 1, R.id.tv_street_addr));
        assertEquals("Shevchenka 20", rowText(adapter, 5, R.id.tv_street_addr));
    }

    @Test
    public void salesTabFillsTheSalesList() throws Exception {
        showSales();
        ListAdapter adapter = activity.getForSaleFragment().getListAdapter();
        // Sales also come after their own header: one header plus three listings.
        assertEquals(1 + 3, adapter.getCount());
        assertEquals("Sales", rowText(adapter, 0, R.id.tv_description));
        assertEquals("Kulparkivska 10", rowText(adapter, 1, R.id.tv_street_addr));
    }

    @Test
    public void streetSearchFromTheMenuShowsJustTheMatchesAndRefreshRepeatsIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.search_menu_item);
        // A lower-case street still matches three listings, and the header names both filters: the
        // type as any and the street as typed.
        search("search_rents_dialog", "zelena", 0, R.id.btn_search);
        ListAdapter adapter = loadedList(activity.getRentsFragment());
        assertEquals(1 + 3, adapter.getCount());
        assertEquals("Filters: any type, street zelena", rowText(adapter, 0, R.id.tv_rents_filter));
        assertEquals("Zelena 12", rowText(adapter, 1, R.id.tv_street_addr));
        assertEquals("Zelena 101", rowText(adapter, 2, R.id.tv_street_addr));
        assertEquals("Zelena 5", rowText(adapter, 3, R.id.tv_street_addr));

        // Refresh empties the adapter at once and then reloads with the same filters, so the
        // header keeps the street.
        shadowOf(activity).clickMenuItem(R.id.refresh_proposals_menu_item);
        assertEquals(0, activity.getRentsFragment().getListAdapter().getCount());
        adapter = loadedList(activity.getRentsFragment());
        assertEquals(1 + 3, adapter.getCount());
        assertEquals("Filters: any type, street zelena", rowText(adapter, 0, R.id.tv_rents_filter));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        ListView list = activity.getRentsFragment().getListView();
        // Selecting the last row reaches the end of the list, which asks for the next page. Its
        // two listings are appended after the existing five, giving 1 + 7, and the first visible
        // position stays where it was.
        list.setSelection(list.getCount() - 1);
        AppStart.idle();
        int shown = list.getFirstVisiblePosition();
        assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 1 + 7));
        AppStart.idle();
        assertEquals(shown, list.getFirstVisiblePosition());
        ListAdapter adapter = list.getAdapter();
        assertEquals("Shevchenka 20", rowText(adapter, 5, R.id.tv_street_addr));
        assertEquals("Stryiska 80", rowText(adapter, 6, R.id.tv_street_addr));
        assertEquals("Zelena 5", rowText(adapter, 7, R.id.tv_street_addr));
    }

    @Test
    public void typeSearchFromTheHeaderRowThenResetShowsAllAgain() throws Exception {
        showSales();
        ListView list = activity.getForSaleFragment().getListView();
        // A click on row 0, the header, opens the sales search dialog. Spinner position 1 with an
        // empty street gives the type filter alone, which matches one listing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        search("search_sales_dialog", "", 1, R.id.btn_search);
        ListAdapter adapter = loadedList(activity.getForSaleFragment());
        assertEquals(1 + 1, adapter.getCount());
        assertEquals("Filters: 1 room flat", rowText(adapter, 0, R.id.tv_rents_filter));
        assertEquals("Zelena 40", rowText(adapter, 1, R.id.tv_street_addr));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pressing remove filters brings back all three listings and a header reading none.
        search("search_sales_dialog", "", 0, R.id.btn_remove_filters);
        adapter = loadedList(activity.getForSaleFragment());
        assertEquals(1 + 3, adapter.getCount());
        assertEquals("Filters: none", rowText(adapter, 0, R.id.tv_rents_filter));
    }

    @Test
    public void aSearchMatchingNothingShowsTheEmptyTextOnBothLists() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.search_menu_item);
        // A street matching nothing leaves the adapter at zero rows, header included, and shows
        // the list's empty view with its text; this is checked for each list in turn.
        search("search_rents_dialog", "Nowhere", 0, R.id.btn_search);
        assertTrue(AppStart.waitFor(() -> showsNothingFound(activity.getRentsFragment())));

        showSales();
        shadowOf(activity).clickMenuItem(R.id.search_menu_item);
        search("search_sales_dialog", "Nowhere", 0, R.id.btn_search);
        assertTrue(AppStart.waitFor(() -> showsNothingFound(activity.getForSaleFragment())));
    }

    private void showSales() throws Exception {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        assertTrue(AppStart.waitFor(() -> activity.getForSaleFragment().getItemsCount() > 0));
    }

    /** Fills the open search dialog and presses one of its buttons. */
    private void search(String dialogTag, String street, int typePosition, int button) {
        // The dialog is shown through a fragment transaction, so the looper runs first for
        // findFragmentByTag to find it.
        AppStart.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.ed_street)).setText(street);
        ((Spinner) view.findViewById(R.id.spn_rooms)).setSelection(typePosition);
        view.findViewById(button).performClick();
    }

    private static ListAdapter loadedList(ProposalsListFragment fragment) throws Exception {
        // Waits for any row, header included. A search matching nothing keeps the count at zero
        // and would make this wait fail.
        assertTrue(AppStart.waitFor(() -> fragment.getListAdapter().getCount() > 0));
        return fragment.getListAdapter();
    }

    private static boolean showsNothingFound(ProposalsListFragment fragment) {
        View empty = fragment.getListView().getEmptyView();
        return fragment.getListAdapter().getCount() == 0 && empty.getVisibility() == View.VISIBLE
                && "Nothing found".equals(((TextView) empty).getText().toString());
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        // Builds a fresh row with no view to recycle and no parent, so rows that are off screen
        // can be read too.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }
}
