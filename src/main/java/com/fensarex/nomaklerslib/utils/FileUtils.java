package com.fensarex.nomaklerslib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class FileUtils {

	public static final String TAG = "FileUtils";

	/**
	 * Read content of specified URL as a string
	 * 
	 * @param url
	 *            target URL
	 * @return content of stream
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static String realAllFromStream(URL url) throws UnsupportedEncodingException, IOException {
		StringBuilder inputStringBuilder = new StringBuilder();
		// Every line, including the last, gets a '\n' appended, so \r\n endings become \n and an
		// empty stream gives "".
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			String line = bufferedReader.readLine();
			while (line != null) {
				inputStringBuilder.append(line);
				inputStringBuilder.append('\n');
				line = bufferedReader.readLine();
			}
		} finally {
			bufferedReader.close();
		}
		return inputStringBuilder.toString();
	}

	/**
	 * 
	 * Restore specified file from assets if it's doesn't exists
	 * 
	 * @param cntx
	 *            context for getting asset manager instance
	 * @param inpPath
	 *            path to file in assets
	 * @param outPath
	 *            path where content should store in file system
	 */
	public static void restoreFromAssets(Context cntx, String inpPath, String outPath) {
		Log.i(TAG, String.format("restoreFromAssets %1$s ino %2$s", inpPath, outPath));
		InputStream ims = null;
		try {
			AssetManager assetManager = cntx.getAssets();
			// The asset is opened before the existence check, so a missing asset ends in the
			// logged error even when outPath already exists.
			ims = assetManager.open(inpPath);
			File s = new File(outPath);
			// An existing file is kept as it is; its content is never compared with the asset.
			if (s.exists()) {
				return;
			}
			Log.d(TAG, "Creating from assets " + s.getCanonicalPath());
			OutputStream fos = new FileOutputStream(s);
			try {
				byte[] buff = new byte[1024];
				int read = 0;
				// Copies in 1024-byte chunks until read() returns -1 at end of stream.
				while ((read = ims.read(buff)) != -1) {
					fos.write(buff, 0, read);
				}
				fos.close();
			} catch (IOException e) {
				fos.close();
				// A partly written copy is removed, so that the next call copies the asset again.
				s.delete();
				throw e;
			}
		} catch (IOException ex) {
			// Failures are only logged; the caller gets no signal.
			Log.e(TAG, "error", ex);
		} finally {
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
					Log.e(TAG, "exception on ims.close()", e);
				}
			}
		}
	}
}
