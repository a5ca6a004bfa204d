package com.fensarex.nomaklerslib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fensarex.nomaklers.R;
import com.fensarex.nomaklerslib.data.api.Apartment;
import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.List;

public class UiUtils {

	public static final String TAG = "UiUtils";

	/**
	 * Assign new text to label with specified ID
	 * 
	 * @param wnd
	 * @param lblId
	 * @param text
	 */
	public static void setLabelText(View wnd, int lblId, CharSequence text) {
		View lbl = wnd.findViewById(lblId);
		if (lbl != null) {
			((TextView) lbl).setText(text);
		}
	}

	/**
	 * Check if specified string valid number
	 * 
	 * @param num
	 * @return true if num valid, false otherwise
	 */
	public static boolean isValidPhoneNumber(String num) {
		boolean result = false;
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// "UA" is the default region for input without a country code. A null num throws, and
			// only parse errors are caught.
			PhoneNumber number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
			result = phoneUtil.isValidNumber(number);
		} catch (NumberParseException e1) {
		}
		return result;
	}

	/**
	 * Make phone number normal (0001231230 format)
	 * 
	 * @param num
	 * @return formated string
	 */
	public static String normalizePhoneNum(CharSequence num) {
		String nationalFormated = null;
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			PhoneNumber number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
			// Invalid or unparseable input falls back to the raw text. Either way only digits
			// survive, so "(032) 123-45-67" becomes "0321234567".
			if (phoneUtil.isValidNumber(number)) {
				nationalFormated = phoneUtil.format(number, PhoneNumberFormat.NATIONAL);
			} else {
				nationalFormated = num.toString();
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
			nationalFormated = num.toString();
		}
		StringBuilder builder = new StringBuilder();
		int nsymb = nationalFormated.length();
		for (int i = 0; i < nsymb; ++i) {
			char ch = nationalFormated.charAt(i);
			if (Character.isDigit(ch)) {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	/**
	 * Automatically add lviv region code to short phone number and format them
	 * 
	 * @param num
	 * @return true if parsing was successful, false otherwise
	 */
	public static boolean checkAndformatAndUpdateLvivCityPhoneNumber(Editable num) {
		boolean result = false;
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			PhoneNumber number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
			String rawNum = phoneUtil.format(number, PhoneNumberFormat.NATIONAL);
			// A national form of 7 characters is taken as a local number without an area code. The
			// "+38032" prefix is inserted into num before validation, and it stays there even when
			// the result is not valid.
			if (rawNum.length() == 7) {
				num.insert(0, "+38032");
				number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
				if (phoneUtil.isValidNumber(number)) {
					// formatInOriginalFormat keeps the user's own grouping, which needs the raw
					// input kept by parseAndKeepRawInput.
					num.replace(0, num.length(), phoneUtil.formatInOriginalFormat(number, "UA"));
					result = true;
				}
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Try to format phone number and assign result to editable
	 * 
	 * @param num
	 * @return true is action was successful false otherwise
	 */
	public static boolean formatAndUpdatePhoneNumber(Editable num) {
		boolean result = false;
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			PhoneNumber number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
			if (phoneUtil.isValidNumber(number)) {
				num.replace(0, num.length(), phoneUtil.formatInOriginalFormat(number, "UA"));
				result = true;
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Tries to format phone if possible
	 * 
	 * @param num
	 *            original phone number
	 * @return return formated phone number if possible or original string
	 */
	public static String formatPhoneNumber(String num) {
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			PhoneNumber number = phoneUtil.parseAndKeepRawInput(num.toString(), "UA");
			if (phoneUtil.isValidNumber(number)) {
				num = phoneUtil.formatInOriginalFormat(number, "UA");
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Return human readable disctrict name for district code
	 * 
	 * @param districtNum
	 * @return district name
	 */
	public static String distictCodeToName(int districtNum, Resources res) {
		String[] arr = res.getStringArray(R.array.district_names);
		if (districtNum < 0 || districtNum >= arr.length)
			return null;
		return arr[districtNum];
	}

	/**
	 * Return counter name (first, second, third etc)
	 * 
	 * @param pos
	 * @return counter name
	 */
	public static String counterToName(int pos, Resources res) {
		String[] arr = res.getStringArray(R.array.counters);
		// Positions past the named counters fall back to the formatted number, and a negative pos
		// throws.
		if (pos < arr.length) {
			return arr[pos];
		}
		return res.getString(R.string.str_counter, pos);
	}

	/**
	 * Compose string with house location
	 * 
	 * @param item
	 * @return formated string with house location
	 */
	public static CharSequence composeHouseDesc(ItemDescription item, Resources res) {
		StringBuilder sb = new StringBuilder();
		Apartment apart = item.getApartment();
		if (item.getApartment().getRegion() >= 0) {
			sb.append(UiUtils.distictCodeToName(apart.getRegion(), res));
		}
		// Floor text appears only when both floor and total floors are positive. The comma is
		// added only if a district was written.
		if (apart.getFloor() > 0 && apart.getTotalFloors() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			String poverh = UiUtils.counterToName(apart.getFloor(), res);
			String etazhnost = res.getString(R.string.str_counter_num, apart.getTotalFloors());
			sb.append(res.getString(R.string.label_house_desc_floor, poverh, etazhnost));
		}
		return sb;
	}

	/**
	 * Open dialer with specified phone number
	 */
	public static void openDialerWithNumber(Context cntx, CharSequence phone) {
		// The number is not checked. ACTION_DIAL only opens the dialer and places no call. The
		// event is logged even when no dialer exists.
		String tel = "tel:" + phone;
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(tel));
		FlurryAgent.logEvent("Make call");
		try {
			cntx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(cntx, cntx.getString(R.string.msg_no_phone), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hide soft keyboard
	 * 
	 * @param activity
	 *            from where hide this keyboard
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null) {
			try {
				// Two ways of hiding are used. The toggle covers the case with no focused view,
				// and hideSoftInputFromWindow needs the focused view's window token.
				activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				InputMethodManager inputMethodManager = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				}
			} catch (NullPointerException ex) {
				Log.e(TAG, "hideSoftKeyboard", ex);
			}
		}
	}

	/**
	 * Convert list of Integers to array of ints
	 * 
	 * @param src
	 * @return array of ints
	 */
	public static int[] listToIntArray(List<Integer> src) {
		int[] res = new int[src.size()];
		int indx = 0;
		// Unboxing a null element throws NullPointerException.
		for (int item : src) {
			res[indx] = item;
			++indx;
		}
		return res;
	}

	/**
	 * Return human readable name of search type
	 * 
	 * @param type
	 * @param res
	 * @return human readable name of search type or null
	 */
	public static String searchTypeToString(int type, Resources res) {
		String[] types = res.getStringArray(R.array.realty_type);
		// Entry 0 of realty_type is the all-types name, so type 0 maps to index 1. Type -1 gives
		// the all-types name, below -1 throws, and past the end gives null.
		int indx = type + 1; // index shift because array include all type name
		return indx < types.length ? types[indx] : null;
	}

	/**
	 * Get string description for specified search parameters
	 * 
	 * @param params
	 * @param res
	 * @return string with search parameters short description
	 */
	public static String getSearchParametersDescription(FiltersSet params, Resources res) {
		String sourceCaption = "";
		// A null res gives "" with a warning instead of throwing.
		if (res == null) {
			Log.w(TAG, "unexpecteds situation getSearchParametersDescription: second param is null");
		} else {
			if (!params.isFiltersEnabled()) {
				sourceCaption = res.getString(R.string.str_search_desc_any);
			} else {
				StringBuilder rez = new StringBuilder();
				if (!params.isSeachingAllTypes()) {
					boolean addComma = false;
					for (int type : params.getTypes()) {
						String typeName = searchTypeToString(type, res);
						// Types without a name are skipped, and commas go only between names
						// actually written.
						if (!TextUtils.isEmpty(typeName)) {
							if (addComma) {
								rez.append(", ");
							}
							rez.append(typeName);
							addComma = true;
						}
					}
				} else {
					rez.append(res.getString(R.string.str_search_any_type));
				}
				if (params.isUseStreetSearch()) {
					if (rez.length() > 0) {
						rez.append(", ");
					}
					rez.append(res.getString(R.string.str_search_desc_street_part, params.getStreet()));
				}

				sourceCaption = rez.toString();
			}
		}
		return sourceCaption;
	}

}
