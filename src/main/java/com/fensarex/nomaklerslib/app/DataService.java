/*
 * Bound Android service that owns the app's data: a REST client, two DataList instances for rent
 * and sale searches, and a MaklersList of phones. onCreate builds them in that order, restoring
 * each DataList from a JSON file in the external cache directory and the phone data from a bundled
 * asset archive when no local copy exists, and onDestroy writes the DataLists back. Clients bind
 * and get a LocalBinder, which implements IDataService and hands back the service's own objects,
 * so it serves callers in the same process. Results come back asynchronously as
 * LocalBroadcastManager broadcasts: ACTION_MORE_ITEMS_READY with the category, or
 * ACTION_PHONE_CHECK_DONE with the phone and a boolean.
 */
package com.fensarex.nomaklerslib.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fensarex.nomaklerslib.data.DataList;
import com.fensarex.nomaklerslib.data.IAsyncResult;
import com.fensarex.nomaklerslib.data.MaklersList;
import com.fensarex.nomaklerslib.data.NoMaklerRestClient;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.Status;
import com.fensarex.nomaklerslib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataService extends Service {
	/**
	 * File name resolved against getExternalCacheDir() by both restoreCachedList and
	 * storeDataList.
	 */
	private static final String CACHED_SALES_FILE = "caches_sales.json";
	
	private static final String CACHED_RENTS_FILE = "caches_rents.json";
	public static final String TAG = "DataService";
	//------------------------------------------------------------------------------------------
	//service public actions
	public static final String ACTION_PHONE_CHECK_DONE = "action_phone_check_done";
	public static final String ACTION_PHONES_DB_UPDATED = "updated_phones_db_available";
	public static final String ACTION_MORE_ITEMS_READY = "action_search_items_loaded";
	
	/**
	 * Keys of the extras carried by this service's broadcasts.
	 */
	public static final String PARAM_BOOLEAN_REZULT = "key_boolean_rezult";
	public static final String PARAM_PHONE = "key_phone";
	public static final String PARAM_CATEGORY = "key_category";
	//------------------------------------------------------------------------------------------
	private NoMaklerRestClient restClient;
	
	private MaklersList maklers;
	private DataList rentsData;
	private DataList salesData;
		
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate");

		// Created first because restoreCachedList attaches it to restored lists and the DataList
		// constructors below take it.
		restClient = new NoMaklerRestClient("YOUR_API_KEY");
		// Falls back to an empty list when the cache file is missing or unreadable. The categories
		// here must match the routing in doSearch.
		this.rentsData = restoreCachedList(CACHED_RENTS_FILE);
		if (this.rentsData == null){
			this.rentsData = new DataList(FiltersSet.CATEGORY_RENT, restClient);
		}
		// Registered after either the restore or the new list, so both paths broadcast search
		// results.
		this.rentsData.addOnSearchResultListener(listenerRentsDataAvailable);

		this.salesData = restoreCachedList(CACHED_SALES_FILE);
		if (this.salesData == null){
			this.salesData = new DataList(FiltersSet.CATEGORY_FOR_SALE, restClient);
		}
		this.salesData.addOnSearchResultListener(listenerSalesDataAvailable);

		maklers = new MaklersList();
		
		//restore cached data from assets
		if (!maklers.cachedDataAvailable(this)){
			// Copies the bundled archive only when no local copy is present, so a copy already on
			// disk is not overwritten.
			FileUtils.restoreFromAssets(this, maklers.getArchiveName(), maklers.getPathToCachedData(this).getAbsolutePath());
		}

		// Checked a second time because the asset copy may not have produced a file, in which case
		// nothing is loaded from file.
		if (maklers.cachedDataAvailable(this)){
			Log.d(TAG, "cached data found, initializing");

			maklers.initializeFromLocalFile(this);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Persists both lists so the next onCreate can restore the last searches.
		storeDataList(CACHED_RENTS_FILE, rentsData);
		storeDataList(CACHED_SALES_FILE, salesData);
	}
	

	/**
	 * Fires after each search or page load on the rent list, and the success flag is not
	 * forwarded, so receivers read the list itself through getRentsData.
	 */
	private IAsyncResult listenerRentsDataAvailable = new IAsyncResult(){
		@Override
		public void onDone(boolean success) {
			Log.d(TAG, "rents data available");

			Intent intent = new Intent();
			intent.setAction(ACTION_MORE_ITEMS_READY);
			intent.putExtra(PARAM_CATEGORY, rentsData.getCategory());
			LocalBroadcastManager.getInstance(DataService.this).sendBroadcast(intent);			
		}		
	};

	private IAsyncResult listenerSalesDataAvailable = new IAsyncResult(){
		@Override
		public void onDone(boolean success) {
			Log.d(TAG, "sales data available");

			Intent intent = new Intent();
			intent.setAction(ACTION_MORE_ITEMS_READY);
			intent.putExtra(PARAM_CATEGORY, salesData.getCategory());
			LocalBroadcastManager.getInstance(DataService.this).sendBroadcast(intent);			
		}
	};

	/**
	 * Returns null when the file is missing, reading throws IOException or restoreFromStream
	 * yields null, and onCreate then creates a fresh list.
	 */
	private DataList restoreCachedList(String fname){
		long stPoint = System.currentTimeMillis();
		DataList result = null;

		File cachedData = new File(getExternalCacheDir(), fname);
		if (cachedData.exists()){
			try {

				BufferedInputStream inp = new BufferedInputStream(new FileInputStream(cachedData));
				result = DataList.restoreFromStream(inp);
				inp.close();
				if (result != null){
					// Gives the restored list this service's client so it can issue further
					// requests.
					result.setRestClient(restClient);
					Log.d(TAG, "last rents search restored from cache");
				} else {
					Log.w(TAG, "onCreate: DataList.restoreFromStream returned null");
				}
			} catch (IOException e) {
				Log.e(TAG, "failed to restore cached rents data", e);
			}

			Log.d(TAG, String.format("restore cached data from %1$s  takes: %2$d ms", fname, System.currentTimeMillis() - stPoint));
		}
		
		return result;
	}
	
	/**
	 * Deletes the old file first, so a list of size 0 leaves no cache behind and the next onCreate
	 * starts with a fresh list.
	 */
	private void storeDataList(String fname, DataList dataList){
		boolean dataStored = false;
		long stPoint = System.currentTimeMillis();
		File cachedData = new File(getExternalCacheDir(), fname);
		if (cachedData.exists()){
			cachedData.delete();
		}
		if (dataList.size() > 0){
			try {					
				OutputStream out = new FileOutputStream(cachedData);
				dataStored = dataList.saveToStream(out);

				Log.d(TAG, "Saved last rents search into cache");
			} catch (FileNotFoundException e) {
				Log.e(TAG, "failed to cache data", e);
			} catch (OutOfMemoryError e){
				Log.e(TAG, "failed to cache data", e);
			}

			// Removes any partial file left when saveToStream returned false or an error was
			// caught, so the next restore does not read a truncated cache.
			if (!dataStored){
				if (cachedData.exists()){
					cachedData.delete();
				}
			}
			Log.d(TAG, String.format("storeDataList for %1$s serialize data takes: %2$d ms", fname, System.currentTimeMillis() - stPoint));
		}
	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// If the process is killed, the system does not restart the service on its own; it is
		// recreated only by a later bind or start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return binder;
	}
	
	/**
	 * One binder instance is returned to every client that binds.
	 */
	private final LocalBinder binder = new LocalBinder();
	public class LocalBinder extends Binder implements IDataService{
		@Override
		public MaklersList getMaklers() {
			return maklers;
		}
		
		@Override
		public int getPhonesCount() {
			// Size of the in-memory MaklersList loaded in onCreate.
			return maklers.size();
		}

		@Override
		public String getLastUpdate() {
			return maklers.getVersion();
		}

		@Override
		public void askToCheckPhone(String phone) {
			// When offline the call returns without any broadcast, so a receiver waiting for
			// ACTION_PHONE_CHECK_DONE hears nothing.
			if (!isOnline()){
				Log.i(TAG, "Network is offline, cannot execute askToCheckPhone");
				return;
			}
			
			restClient.checkPhone(phone, new AskToCheckPhoneCallback(phone));
			
		}
		
		@Override
		public void doSearch(FiltersSet filters) {
			// Filters whose category is neither rent nor for sale are ignored.
			if (filters.getCategory() == FiltersSet.CATEGORY_RENT){
				rentsData.search(filters);
			} else if (filters.getCategory() == FiltersSet.CATEGORY_FOR_SALE){
				salesData.search(filters);
			}
		}
		
		@Override
		public void doRentsSearch() {
			Log.d(TAG, "doRentsSearch");
			rentsData.search();
		}
		
		@Override
		public void doRentsSearchNext() {
			Log.d(TAG, "doRentsSearchNext");

			// Completion is reported through listenerRentsDataAvailable as an
			// ACTION_MORE_ITEMS_READY broadcast.
			rentsData.loadNextPage();
		}
		
		@Override
		public DataList getRentsData() {
			Log.d(TAG, "getRentsData");

			return rentsData;
		}
		
		@Override
		public void doSaleSearch() {
			Log.d(TAG, "doSaleSearch");

			salesData.search();
		}
		
		@Override
		public void doSaleSearchNext() {
			Log.d(TAG, "doSaleSearchNext");

			salesData.loadNextPage();
		}
		
		@Override
		public DataList getSalesData() {
			return salesData;
		}
	}
	
	/**
	 * Also true while a connection is still being set up, so a request may fail even after this
	 * check passes.
	 */
	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Request for check phone completed
	 * broadcast event with result
	 */
	public class AskToCheckPhoneCallback implements Callback<Status>{
		/**
		 * Kept so the broadcast names the number the answer belongs to, since several checks may
		 * be in flight at once.
		 */
		private String phone;
		
		public AskToCheckPhoneCallback(String phone){
			this.phone = phone;
		}
		
		@Override
		public void failure(RetrofitError error) {
			// Failures are only logged; no broadcast is sent.
			Log.w(TAG, "askToCheckPhone failed to execute: "+error.getMessage());
		}
		
		@Override
		public void success(Status status, Response response) {
			Log.d(TAG, "received check phone for "+phone);
			
			Intent intent = new Intent();
			intent.setAction(ACTION_PHONE_CHECK_DONE);
			intent.putExtra(PARAM_PHONE, phone);
			// The status result becomes the boolean extra that receivers read under
			// PARAM_BOOLEAN_REZULT.
			intent.putExtra(PARAM_BOOLEAN_REZULT, status.isTrue());
			LocalBroadcastManager.getInstance(DataService.this).sendBroadcast(intent);
		}
	}
	//------------------------------------------------------------------------------------------	
}
