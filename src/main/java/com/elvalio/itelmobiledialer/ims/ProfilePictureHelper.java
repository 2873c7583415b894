/*
 * Keeps profile pictures as files named by number in the app's cache folder. upload sends a
 * picture file by HTTP PUT on its own thread and, if the server answers 200, stores it as the
 * user's own picture; download saves a picture from a URL into a given file; loadBitmap reads a
 * cached file back, optionally scaled.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Profile pictures, the user's own and the contacts', kept as files in the app's cache folder.
 */
public final class ProfilePictureHelper {
    final Context context;

    ProfilePictureHelper(Context context) {
        this.context = context;
    }

    /**
     * The file of the number's picture; a null number names the user's own picture.
     */
    public static File getCacheFile(Context context, String number) {
        // E.g. number "5551234" gives "profile_5551234" and null gives "profile_own", both in the
        // cache folder.
        return new File(context.getCacheDir(), "profile_" + (number == null ? "own" : number));
    }

    /**
     * Null when the file is missing or not an image. A size of 0 keeps the picture as it is.
     */
    static Bitmap loadBitmap(String path, int height, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || height <= 0 || width <= 0) {
            return bitmap;
        }
        // Scales to exactly the given width and height without keeping the aspect ratio; true
        // turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static Bitmap loadBitmap(Context context, String number, int height, int width) {
        // Same as the path form, for the cache file of number; null loads the user's own picture.
        return loadBitmap(getCacheFile(context, number).getAbsolutePath(), height, width);
    }

    /**
     * Stores the picture at baseUrl + username, off the main thread; once stored it is the user's
     * own picture and "uploadComplete" tells the status screen.
     */
    final void upload(final String baseUrl, ImageView imageView, final String username, final String password, final String path) {
        // A separate thread keeps the network work off the main thread, which Android does not
        // allow to open connections.
        new Thread("upload") {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream picture = new ByteArrayOutputStream();
                    // The whole file is read into memory first so the same bytes can be both sent
                    // and cached.
                    copy(new FileInputStream(path), picture);
                    HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + username).openConnection();
                    http.setRequestMethod("PUT");
                    http.setDoOutput(true);
                    // Basic authentication: Base64 of "username:password" in UTF-8; NO_WRAP keeps
                    // the header value on one line.
                    http.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    copy(new ByteArrayInputStream(picture.toByteArray()), http.getOutputStream());
                    // getResponseCode completes the request and waits for the answer; only 200
                    // stores the picture, and other codes end silently.
                    if (http.getResponseCode() == 200) {
                        // The user's own picture is replaced only after the server has accepted
                        // the upload.
                        copy(new ByteArrayInputStream(picture.toByteArray()), new FileOutputStream(getCacheFile(context, null)));
                        // A local broadcast reaches only receivers inside this app.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
                    }
                } catch (IOException e) {
                    // Failures are only logged; the caller is never told.
                    Log.e("ProfilePictureHelper", "upload " + path, e);
                }
            }
        }.start();
    }

    /**
     * Saves the picture at url into file; false when there is none or it cannot be had.
     */
    public static boolean download(String url, File file) {
        try {
            // The URL's stream is copied straight into the file.
            copy(new URL(url).openStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            Log.e("ProfilePictureHelper", "download " + url, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports the end of the stream.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // copy closes both streams after copying, so callers pass fresh streams and do not close
        // them.
        in.close();
        out.close();
    }
}
