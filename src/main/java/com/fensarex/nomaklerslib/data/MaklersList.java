/*
 * Holds a list of phone numbers read from the JSON entry of a cached jar archive through
 * WebStorage, and answers whether a given number is in that list. processJson reads a root object,
 * keeping its version string and the keys of its data object. It then stores the count and version
 * in AppPreferences. testPhone compares a normalized number against each entry in turn.
 */
package com.fensarex.nomaklerslib.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fensarex.nomaklerslib.app.AppPreferences;
import com.fensarex.nomaklerslib.utils.UiUtils;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MaklersList extends WebStorage {


    private static final String TAG = "MaklersList";
    /**
     * Null until a data key has been read; isEmpty and testPhone both treat that as no data.
     */
    private List<String> phonesList;

    private static final String contentName = "rieltors.json";
    public static final String archiveName = "rieltors.jar";
    public static final String urlString = "https://storage.example/data/rieltors.jar";
    public static final String urlStringAssets = "file:///android_asset/rieltors.jar";


    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getArchiveName() {
        return archiveName;
    }

    @Override
    public String getContentName() {
        return contentName;
    }




    @Override
    protected void processJson(JsonReader reader, Context cntx) throws IOException {
        readRootObject(reader);
        AppPreferences.setPhonesCount(cntx,size());
        AppPreferences.setPhonesDbVersion(cntx,getVersion());
    }




    private void readRootObject(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("version")) {
                setVersion(reader.nextString());
            } else if (name.equals("data")) {
                // A repeated data key starts a fresh list, dropping the numbers read earlier.
                phonesList = new ArrayList<String>(400);
                readPhonesObject(reader);
            }
        }
        reader.endObject();
    }

    private void readPhonesObject(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only the keys are numbers: empty keys are left out, and each value is skipped
            // unread.
            if (!TextUtils.isEmpty(name))
                phonesList.add(name);
            reader.skipValue(); //step over "value"
        }
        reader.endObject();
    }

    @Override
    public boolean isEmpty() {
        return (phonesList == null) || (phonesList.size() <= 0);
    }

    @Override
    public int size() {
        return isEmpty()?0:phonesList.size();
    }

    public List<String> getPhonesList() {
        return phonesList;
    }

    /**
     * Returns false for empty input or before loading. Otherwise it scans linearly: a 7-character
     * entry is compared after the three-character prefix is added, so it can match a 10-character
     * normalized input, and other entries are compared unchanged.
     */
    public boolean testPhone(CharSequence phone)
    {
        if (TextUtils.isEmpty(phone))
            return false;
        if (phonesList ==null)
        {
            Log.e(TAG, "unexpected state, phone db is not initialized");
            return false;
        }

        String normalNum = UiUtils.normalizePhoneNum(phone);
        for(String n : phonesList)
        {
            // seven-digit entries are local numbers without the area code
            if (n.length()==7)
                n="032"+n;
            if (n.compareTo(normalNum)==0)
                return true;

        }
        return false;
    }


}
