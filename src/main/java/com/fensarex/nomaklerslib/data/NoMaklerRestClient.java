/*
 * Wraps a Retrofit 1 RestAdapter that calls the listing API asynchronously with a fixed API key:
 * it checks phones, searches items page by page and loads one item by id. Each public method
 * passes its arguments and the key to the generated NoMaklerApi proxy, which calls the given
 * Callback when the reply arrives. A Profiler logs the time and status code of every call.
 */
package com.fensarex.nomaklerslib.data;

import android.util.Log;

import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.fensarex.nomaklerslib.data.api.SearchResult;
import com.fensarex.nomaklerslib.data.api.Status;

import retrofit.Callback;
import retrofit.Profiler;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class NoMaklerRestClient {

    private static final String TAG = "NoMaklerRestClient";
    private static final String API_URL = "https://api.example/api/v1";
    private String apiKey;
    private NoMaklerApi service;
    private RestAdapter restAdapter;

    public NoMaklerRestClient(String apiKey) {
        super();
        this.apiKey = apiKey;
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setProfiler(profiler)
                .setEndpoint(System.getProperty("nomaklers.api.url", API_URL)).build();
        service = restAdapter.create(NoMaklerApi.class);
    }


    /**
     * Retrofit builds the implementation at runtime; the Callback as last parameter makes each
     * method asynchronous.
     */
    public interface NoMaklerApi {
        @GET("/isMakler")
        void checkPhone(@Query("apikey") String apikey, @Query("phones") String phones, Callback<Status> cb);

        @GET("/searchitems")
        void searchItems(@Query("apikey") String apikey, @Query("category") int category, @Query("page") int page, @Query("street") String street, @Query("type") int[] type, Callback<SearchResult> cb);

        @GET("/getitem")
        void getItem(@Query("apikey") String apikey, @Query("itemid") int itemid, Callback<ItemDescription> cb);
    }

    public void checkPhone(String phone, Callback<Status> cb) {
        Log.d(TAG, "checkPhone " + phone);
        service.checkPhone(apiKey, phone, cb);
    }

    public void search(FiltersSet filters, int page, Callback<SearchResult> cb) {
        Log.d(TAG, "search(filters, page, cb) page: " + page);
        // Retrofit leaves out a query parameter whose value is null and repeats type once for each
        // array element.
        service.searchItems(apiKey, filters.getCategory(), page, filters.getStreet(), filters.getTypes(), cb);
    }

    public void loadItemById(int itemId, Callback<ItemDescription> cb)
    {
        service.getItem(apiKey,itemId,cb);
    }

    /**
     * Retrofit measures elapsedTime itself; any status other than 200 gets a warning before the
     * timing line.
     */
    Profiler<Long> profiler = new Profiler<Long>() {
        @Override
        public Long beforeCall() {
            return 0l;
        }

        @Override
        public void afterCall(Profiler.RequestInformation requestInfo, long elapsedTime, int statusCode, Long beforeCallData) {
            if (statusCode != 200) {
                Log.w(TAG, "Failed " + Integer.toString(statusCode) + requestInfo.getBaseUrl() + requestInfo.getRelativePath());
            }
            Log.i(TAG, String.format("time %1$d ms for %2$s status code: %3$d",elapsedTime,requestInfo.getBaseUrl()+requestInfo.getRelativePath(),statusCode));
        }
    };
}
