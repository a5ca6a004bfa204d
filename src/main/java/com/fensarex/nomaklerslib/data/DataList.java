/*
 * Keeps one paged search over the rental REST API: the current filters, the items loaded so far
 * and the number of the last page loaded. search() starts again from page 1, and loadNextPage()
 * asks for the page after getPage(). Each request gets its own SearchResultCallback, which on
 * success appends items, advances the page and notifies the IAsyncResult listeners. Only the
 * newest callback is kept in lastCall, and a reply is dropped if it was cancelled, was made for
 * other filters or is not for exactly the next page. The list can be written to and read back from
 * a JSON stream through DataListGsonTypeAdapter.
 */
package com.fensarex.nomaklerslib.data;

import android.util.Log;

import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.FiltersSetGsonTypeAdapter;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.fensarex.nomaklerslib.data.api.SearchResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataList {

    private static final String TAG = "DataList";
    private FiltersSet filters;
    /**
     * Number of the last page whose items were added, or 0 before any; every request asks for page
     * + 1.
     */
    private int page;
    private List<ItemDescription> items;
    /**
     * Changed only through setLastUpdateTime or by restoring from JSON; a successful load leaves
     * it as it is.
     */
    private long lastUpdateTime;
    private List<IAsyncResult> listeners;
    /**
     * Null after the no-argument constructor, which restoring from JSON also uses; search() and
     * loadNextPage() call it directly, so setRestClient must come first.
     */
    private NoMaklerRestClient restClient = null;
    /**
     * Callback of the request still awaited. Its own callback clears it on completion, and each
     * new request cancels and replaces it.
     */
    private SearchResultCallback lastCall;
    /**
     * Set when a page comes back empty; loadNextPage then does nothing until a search resets it.
     */
    private boolean lastPage = false;

    /**
     * Used by the Gson adapter; it starts on the rent category and has no REST client.
     */
    public DataList() {
        super();
        filters = new FiltersSet(FiltersSet.CATEGORY_RENT);
        this.page = 0;
        this.items = new ArrayList<ItemDescription>();
        this.listeners = new ArrayList<IAsyncResult>();
    }

    public DataList(int caterory, NoMaklerRestClient restClient) {
        super();
        this.restClient = restClient;
        filters = new FiltersSet(caterory);
        this.page = 0;
        this.items = new ArrayList<ItemDescription>();
        this.listeners = new ArrayList<IAsyncResult>();
    }

    public DataList(NoMaklerRestClient restClient) {
        super();
        this.restClient = restClient;
        filters = new FiltersSet(FiltersSet.CATEGORY_RENT);
        this.page = 0;
        this.items = new ArrayList<ItemDescription>();
        this.listeners = new ArrayList<IAsyncResult>();
    }

    /**
     * Starts over by dropping any pending call and the current items, then asks for page 1. The
     * passed filters become the list's filters at once, so that answers for other filters are
     * dropped.
     */
    public void search(FiltersSet filters)
    {
        Log.d(TAG,"search cat=" + filters.getCategory());
        if (lastCall!= null)
            lastCall.cancel();
        this.filters = filters;
        page = 0;
        lastPage = false;
        // A new list rather than clear(), so a list already returned by getItems keeps its old
        // contents.
        items = new ArrayList<ItemDescription>();
        lastCall = new SearchResultCallback(filters, page + 1);
        restClient.search(filters, page + 1, lastCall);
    }


    /**
     * Repeats the search with the current filters, starting over at page 1 as search(FiltersSet)
     * does.
     */
    public void search()
    {
        if (lastCall!= null)
            lastCall.cancel();
        page = 0;
        lastPage = false;
        items = new ArrayList<ItemDescription>();
        lastCall = new SearchResultCallback(filters, page + 1);
        restClient.search(filters, page + 1, lastCall);
    }

    public void loadNextPage()
    {
        // An empty list means no page has arrived yet, so this cannot run before the first search
        // has returned items.
        if (lastPage || (items == null) || (items.size() == 0))
            return;

        // A still-pending request for the same page would also pass the page check in success and
        // append the same items again; cancelling it prevents that.
        if (lastCall!= null)
            lastCall.cancel();
        lastCall = new SearchResultCallback(filters, page + 1);
        restClient.search(filters, page + 1, lastCall);
    }

    public void addOnSearchResultListener(IAsyncResult cb)
    {
        listeners.add(cb);
    }

    public void removeOnSearchResultListener(IAsyncResult cb)
    {
        listeners.remove(cb);
    }

    public int getCategory()
    {
        return filters.getCategory();
    }

    public FiltersSet getFilters()
    {
        return filters;
    }

    /**
     * Called only from success, after items and lastPage have been updated; each listener receives
     * true.
     */
    private void fireOnDataReadyEvent()
    {
        for(IAsyncResult r:listeners){
            r.onDone(true);
        }
    }


    /**
     * Remembers the filters and page of one request so its reply can be checked against the list's
     * state when it arrives.
     */
    public class SearchResultCallback implements Callback<SearchResult>
    {
        private int page;
        private FiltersSet flt;
        private boolean canceled;

        public SearchResultCallback(FiltersSet flt, int page) {
            this.page = page;
            this.flt = flt;
            this.canceled = false;
        }

        @Override
        public void failure(RetrofitError error) {
            Log.w(TAG,"SearchResultCallback failed: " + error.getMessage());
            // Clears lastCall only if no newer request has replaced this one.
            if (lastCall == this)
                lastCall = null;
            if (canceled) {
                return;
            }
        }

        @Override
        public void success(SearchResult result, Response response) {
            Log.d(TAG,"SearchResultCallback done ");
            if (lastCall == this)
                lastCall = null;
            if (canceled)
                return;
            // A search with other filters made after this request was sent makes this reply stale.
            if (flt.compareTo(DataList.this.filters)!=0)
            {
                Log.i(TAG,"received data are not actual anymore");
                return;
            }
            // Accepts only the page right after the last one loaded: with getPage() at 2, a reply
            // for page 3 passes (3 - 2 = 1), while a late reply for page 2 gives 0 and is dropped.
            if ((page - DataList.this.page) != 1)
            {
                Log.d(TAG,"SearchResultCallback, unexpected page comes");
                return;
            }
            // An empty reply marks the end and leaves the page number unchanged.
            if (result.size() > 0) {
                items.addAll(Arrays.asList(result.getItems()));
                Log.d(TAG,"SearchResultCallback,loaded new items " + result.size());
                // setPage belongs to the outer list, so this moves DataList.page to this
                // callback's page.
                setPage(page);
            }
            else
            {
                Log.d(TAG,"SearchResultCallback, last page loaded");
                lastPage = true;
            }

            fireOnDataReadyEvent();
        }

        /**
         * Only sets the flag; the HTTP request still completes, and success and failure then
         * return early.
         */
        public void cancel()
        {
            this.canceled = true;
        }
    }

    public int size()
    {
        return items == null?0:items.size();
    }

    public boolean isEmpty()
    {
        return size()<= 0;
    }

    public List<ItemDescription> getItems()
    {
        return items;
    }

    public boolean isRestClientAvailable()
    {
        return (restClient!=null);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setFilters(FiltersSet filters) {
        this.filters = filters;
    }

    public void setItems(List<ItemDescription> items) {
        this.items = items;
    }

    public void setRestClient(NoMaklerRestClient restClient) {
        this.restClient = restClient;
    }




    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Writes the list as one JSON object using the same two type adapters that restoreFromStream
     * registers; closing the writer also closes out.
     */
    public boolean saveToStream(OutputStream out)
    {
        boolean rez = true;
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.registerTypeAdapter(FiltersSet.class,new FiltersSetGsonTypeAdapter());
        gsonbuilder.registerTypeAdapter(DataList.class,new DataListGsonTypeAdapter());
        Gson gson = gsonbuilder.create();
        String rezStr = gson.toJson(this,DataList.class);
        PrintWriter wrt = new PrintWriter(out);
        wrt.print(rezStr);
        wrt.flush();
        wrt.close();
        return rez;
    }

    /**
     * Returns null on malformed JSON. The restored list has no REST client and no listeners, and
     * lastPage is false, so setRestClient is needed before searching; loadNextPage then continues
     * from the saved page + 1.
     */
    public static DataList  restoreFromStream(InputStream inp)
    {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.registerTypeAdapter(FiltersSet.class,new FiltersSetGsonTypeAdapter());
        gsonbuilder.registerTypeAdapter(DataList.class,new DataListGsonTypeAdapter());
        Gson gson = gsonbuilder.create();
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(inp, "UTF-8"));
            return gson.fromJson(reader, DataList.class);
        }
        catch (JsonSyntaxException ex ){ Log.e(TAG,"error", ex); }
        catch (UnsupportedEncodingException ex ){ Log.e(TAG,"error", ex); }
        return null;
    }

}
