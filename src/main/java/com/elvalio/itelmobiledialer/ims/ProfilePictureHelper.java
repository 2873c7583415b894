package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Profile pictures, the user's own and the contacts', kept as files in the app's cache folder.
 */
final class ProfilePictureHelper {
    final Context context;

    ProfilePictureHelper(Context context) {
        this.context = context;
    }

    /**
     * The file of the number's picture; a null number names the user's own picture.
     */
    static File getCacheFile(Context context, String number) {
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
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static Bitmap loadBitmap(Context context, String number, int height, int width) {
        return loadBitmap(getCacheFile(context, number).getAbsolutePath(), height, width);
    }

    final void upload(String baseUrl, ImageView imageView, String username, String password, String path) {
        // GAP: ims
    }
}
