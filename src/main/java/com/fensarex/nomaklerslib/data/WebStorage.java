/*
 * Base for a data set kept as a jar archive in the app's external cache directory, from which a
 * subclass parses one named JSON entry. initializeFromLocalFile opens that entry through a jar:
 * URL, hands a UTF-8 JsonReader to processJson and reports whether parsing finished. Subclasses
 * supply the archive and entry names, the URL, the parsing, and size and isEmpty.
 */
package com.fensarex.nomaklerslib.data;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class WebStorage {
    private String version;
    private static final String TAG = "WebStorage";


    /**
     * The file is named by getArchiveName inside getExternalCacheDir, so its location depends on
     * the subclass.
     */
    public File getPathToCachedData(Context cntx) {
        return new File(cntx.getExternalCacheDir(), getArchiveName());
    }

    public abstract String getUrlString();

    public abstract String getArchiveName();

    public abstract String getContentName();

    public boolean cachedDataAvailable(Context cntx) {
        File file = getPathToCachedData(cntx);
        return file.exists();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Returns false when the archive is missing or when reading or closing fails, and true once
     * processJson has returned.
     */
    public boolean initializeFromLocalFile(Context cntx) {
        boolean result = false;

        if (!cachedDataAvailable(cntx)) {
            Log.w(TAG, "file not found, nothing to load");
        }
        else {

            File file = getPathToCachedData(cntx);
            if (!file.exists()) {
                Log.e(TAG, "Cannot init phones list, file not found " + file.getAbsolutePath());
                return result;
            }
            // For an archive at /cache/rieltors.jar with entry rieltors.json this gives
            // jar:file:/cache/rieltors.jar!/rieltors.json, which URL.openStream reads directly out
            // of the archive.
            String pathInToJar = "jar:file:"+file.getAbsolutePath()+"!/"+getContentName();
            JsonReader reader = null;
            Log.d(TAG, "Parsing " + pathInToJar);
            long startTime = System.currentTimeMillis();
            try {
                URL url = new URL(pathInToJar);
                reader = new JsonReader( new InputStreamReader(url.openStream(),"UTF-8"));
                processJson(reader,cntx);

            } catch (IOException ex) {
                Log.e(TAG, "error while reading " + pathInToJar, ex);
                return result;
            } catch (ArrayIndexOutOfBoundsException ex) {
                Crashlytics.logException(ex);
            } finally {
                // The reader is closed even after a parse error; a failed close also makes the
                // result false.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "error while reader.close();", e);
                        return result;
                    }
                }
            }
            long spentTime = System.currentTimeMillis() - startTime;
            Log.i(TAG,"Parsing of " + getArchiveName() + " takes ms.:" + Long.toString(spentTime));
            Log.i(TAG, String.format("Items loaded from %1$s, total number: %2$d",getArchiveName(),size()));
            return true;
        }
        return result;

    }

    public abstract int size();

    public abstract boolean isEmpty();

    protected abstract void processJson(JsonReader reader, Context cntx) throws IOException;
}
