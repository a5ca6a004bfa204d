/*
 * Stores a few timestamps, a phone count and a version string in one private SharedPreferences
 * file named by PREF_STORAGE_NAME. Each setter goes through one of the update helpers, which opens
 * the store, writes one key and commits, while each getter reads its key with a default: -1 for
 * timestamps never recorded, 0 for the phone count and "unknown" for the version. Timestamps are
 * epoch milliseconds from System.currentTimeMillis. Each getter and setter pair shares a key
 * constant, so renaming a key string leaves values already on the device unreadable.
 */
package com.fensarex.nomaklerslib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreferences {
	public static final boolean USE_ANALYTICS = true;
	
	/**
	 * Name of the preferences file that every accessor here opens; it is public so other code can
	 * open the same store.
	 */
	public static final String PREF_STORAGE_NAME = "com.fensarex.nomaklerslib.app";
	
	private static final String KEY_LAST_PHONES_UPD_TIME = "phones_list_download_time";
	private static final String KEY_LAST_PROPOSALS_UPD_TIME = "proposals_list_download_time";
	
	/**
	 * Public, unlike the other keys, so code outside this class can address this entry directly.
	 */
	public static final String KEY_CHECK_UPD_TIME = "last_update_checked";
	private static final String KEY_DB_PHONES_SIZE = "phones_db_size";
	private static final String KEY_DB_PHONES_VERSION = "phones_db_version";
	
	private static final String TAG = "AppPreferences";
	
	/**
	 * commit() writes to disk synchronously on the calling thread, and its boolean result is ignored.
	 */
	private static void updateLong(long val, String key, Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, val);
		editor.commit();		
	}

	/**
	 * Same open, put and synchronous commit sequence as updateLong, for int values.
	 */
	private static void updateInteger(int val, String key, Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();		
	}
	
	/**
	 * The SharedPreferences editor treats a null val as removing the key, so getPhonesDbVersion
	 * would then return "unknown".
	 */
	private static void updateString(String val, String key, Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();		
	}
	
	/**
	 * Records the current wall-clock time, which getUpdateTimeForPhoneList later returns, so the
	 * age of the list is currentTimeMillis minus that value.
	 */
	public static void markPhoneListAsUpdatedNow(Context cntx){
		updateLong(System.currentTimeMillis(), KEY_LAST_PHONES_UPD_TIME, cntx);
	}
	
	public static void markPproposalsListAsUpdatedNow(Context cntx){
		updateLong(System.currentTimeMillis(), KEY_LAST_PROPOSALS_UPD_TIME, cntx);
	}
	
	public static long getUpdateTimeForPhoneList(Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		// The -1 default separates "never downloaded" from any real epoch time, which is always
		// positive.
		long rez = prefs.getLong(KEY_LAST_PHONES_UPD_TIME, -1);
		
		Log.d(TAG, "get KEY_LAST_PHONES_UPD_TIME:" + Long.toString(rez));
		
		return rez;
	}

	public static long getUpdateTimeForProposalList(Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		return prefs.getLong(KEY_LAST_PROPOSALS_UPD_TIME, -1);
	}
	
	public static long getTimeOfLastUpdateCheck(Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		return prefs.getLong(KEY_CHECK_UPD_TIME, -1);
	}
	
	/**
	 * Unlike the mark methods, the caller supplies the time, so any value, including a past one,
	 * can be stored.
	 */
	public static void setTimeOfLastUpdateCheck(Context cntx, long val){
		updateLong(val, KEY_CHECK_UPD_TIME, cntx);
	}
	
	public static int getPhonesCount(Context cntx){
		if (cntx == null) Log.e(TAG, "getPhonesCount() with null context");
		
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		// Returns 0 when no count has ever been stored.
		return prefs.getInt(KEY_DB_PHONES_SIZE, 0);
	}
	
	public static void setPhonesCount(Context cntx, int val){
		updateInteger(val, KEY_DB_PHONES_SIZE, cntx);
	}
	
	public static String getPhonesDbVersion(Context cntx){
		SharedPreferences prefs = cntx.getSharedPreferences(AppPreferences.PREF_STORAGE_NAME, Context.MODE_PRIVATE);	        
		return prefs.getString(KEY_DB_PHONES_VERSION, "unknown");
	}
	
	public static void setPhonesDbVersion(Context cntx, String val){
		Log.d(TAG, "setPhonesDbVersion " + val);
		
		updateString(val, KEY_DB_PHONES_VERSION, cntx);
	}
}
