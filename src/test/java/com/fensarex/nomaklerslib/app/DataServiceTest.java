package com.fensarex.nomaklerslib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensarex.nomaklers.AppStart;
import com.fensarex.nomaklers.MainActivity;
import com.fensarex.nomaklers.R;
import com.fensarex.nomaklerslib.data.NoMaklerRestClient;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Test
    public void theLastSearchIsCachedWhenTheServiceEndsAndShownAtTheNextStart() throws Exception {
        ActivityController<MainActivity> first = AppStart.launch();
        MainActivity activity = first.get();
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() > 0));
        // A street search replaces the first page; three listings match.
        activity.doNewSearch(street("zelena"));
        assertTrue(AppStart.waitFor(() -> activity.getRentsFragment().getItemsCount() == 3));

        // Taking the activity through to destroyed unbinds the service. After that, the rents
        // cache file exists in the external cache directory and no sales file does.
        first.pause().stop().destroy();
        AppStart.idle();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new File(context.getExternalCacheDir(), "caches_rents.json").exists());
        assertFalse(new File(context.getExternalCacheDir(), "caches_sales.json").exists());

        // The new launch shows the cached search right after start, without waiting on the
        // network: three rows and a header with the same filters.
        MainActivity again = AppStart.launch().get();
        ListAdapter rents = again.getRentsFragment().getListAdapter();
        assertEquals(1 + 3, rents.getCount());
        View header = rents.getView(0, null, null);
        assertEquals("Filters: any type, street zelena",
                ((TextView) header.findViewById(R.id.tv_rents_filter)).getText().toString());
    }

    private static FiltersSet street(String street) {
        FiltersSet filters = new FiltersSet(0);
        filters.setStreet(street);
        return filters;
    }

    @Test
    public void serviceCallsGiveTheAgentsListAndTheRestClientLoadsAnItemById() throws Exception {
        IDataService service = AppStart.launch().get().getDataService();
        assertEquals(4, service.getPhonesCount());
        assertEquals("2015-03-01", service.getLastUpdate());

        List<ItemDescription> loaded = new ArrayList<>();
        // A failure leaves the list empty, so it surfaces as the wait below timing out.
        new NoMaklerRestClient("key").loadItemById(203, new Callback<ItemDescription>() {
            @Override
            public void success(ItemDescription item, Response response) {
                loaded.add(item);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertTrue(AppStart.waitFor(() -> !loaded.isEmpty()));
        assertEquals("Zelena 40", loaded.get(0).getStreet());
        // Item 203's price is read in USD.
        assertEquals(30000, loaded.get(0).getPriceUsd());
    }
}
