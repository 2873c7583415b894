/*
 * Reserves a new, uniquely named JPEG file in the shared pictures folder, for example as a camera
 * capture target.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageFileUtils {

	/**
	 * A new empty file in the public pictures folder, named after the time: JPEG_yyyyMMdd_HHmmss_*.jpg.
	 */
	public static File createImageFile() throws IOException {
		// The stamp uses the device's local time zone.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is not checked: a folder that already exists is fine, and createTempFile
		// throws IOException if the folder is still missing.
		dir.mkdirs();
		// createTempFile inserts a random part before ".jpg", so two calls within the same second
		// still get different files.
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
	}
}
