/*
 * Unit-tests DataList's paging and its guard against stale answers, with no network. The rest
 * client subclass only records each search callback and requested page, and the tests answer those
 * callbacks by hand in any order. notified counts how often listeners were told of a result, and
 * page builds a SearchResult with a given number of empty items.
 */
package com.fensarex.nomaklerslib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.SearchResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {
    /** Requests the list made, answered by hand in each test. */
    private final List<Callback<SearchResult>> calls = new ArrayList<>();
    private final List<Integer> pages = new ArrayList<>();
    private int notified;
    private final DataList list = new DataList(0, new NoMaklerRestClient("key") {
        @Override
        public void search(FiltersSet filters, int page, Callback<SearchResult> cb) {
            calls.add(cb);
            pages.add(page);
        }
    });

    {
        // Registered in an instance initializer, which runs after the field initializers above it,
        // so list already exists.
        list.addOnSearchResultListener(success -> notified++);
    }

    private static SearchResult page(int size) {
        // For size 2 this parses {"items":[{},{}]}; size 0 gives an empty items array.
        return new Gson().fromJson("{\"items\":[" + String.join(",", Collections.nCopies(size, "{}")) + "]}",
                SearchResult.class);
    }

    @Test
    public void pagesAreAppendedInOrderWhileCancelledAndStrayAnswersAreDropped() {
        // Two searches in a row: only the answer to the second counts, so the first answer adds
        // nothing and notifies no one.
        list.search();
        list.search();
        calls.get(0).success(page(2), null);
        assertEquals(0, list.size());
        assertEquals(0, notified);

        calls.get(1).success(page(2), null);
        assertEquals(2, list.size());
        assertEquals(1, list.getPage());
        assertEquals(1, notified);

        // The next page asks for page 2. A repeated answer on the second search's callback is
        // dropped, while the page-2 answer appends three items, 2 + 3 = 5.
        list.loadNextPage();
        assertEquals(Integer.valueOf(2), pages.get(2));
        calls.get(1).success(page(2), null);
        assertEquals(2, list.size());
        calls.get(2).success(page(3), null);
        assertEquals(5, list.size());
        assertEquals(2, list.getPage());
        assertEquals(2, notified);
    }

    @Test
    public void anAnswerForAnEarlierSearchOrOtherFiltersNeverEntersTheLastSearch() {
        list.search();
        list.search();
        calls.get(0).success(page(2), null);
        FiltersSet zelena = new FiltersSet(0);
        zelena.setStreet("Zelena");
        // A new filter set supersedes both earlier searches, so the second search's answer is
        // dropped too.
        list.search(zelena);
        calls.get(1).success(page(2), null);
        assertEquals(0, list.size());

        // A callback for other filters, even one for page 1, neither fills the list nor replaces
        // its filters.
        list.new SearchResultCallback(new FiltersSet(0), 1).success(page(4), null);
        assertEquals(0, list.size());
        assertSame(zelena, list.getFilters());

        calls.get(2).success(page(3), null);
        assertEquals(3, list.size());
        assertEquals(1, notified);
    }

    @Test
    public void anEmptyPageEndsPagingUntilANewSearch() {
        // Before any search there is nothing to page.
        list.loadNextPage();
        assertEquals(0, calls.size());

        list.search();
        calls.get(0).success(page(2), null);
        list.loadNextPage();
        // An empty page appends nothing and ends paging: the next loadNextPage makes no request.
        calls.get(1).success(page(0), null);
        assertEquals(2, list.size());
        list.loadNextPage();
        assertEquals(2, calls.size());

        // A new search reopens paging. The next page after its answer is page 2 again, asked in
        // the fourth request.
        list.search(new FiltersSet(0));
        calls.get(2).success(page(2), null);
        list.loadNextPage();
        assertEquals(4, calls.size());
        assertEquals(Integer.valueOf(2), pages.get(3));
    }
}
