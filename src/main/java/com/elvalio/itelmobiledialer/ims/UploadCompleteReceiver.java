/*
 * Receiver that, on any intent, decodes the cached picture into the fragment's ownerImage view,
 * using the view's size.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Shows the user's own picture once an upload has stored it in the cache.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
    final StatusChangeFragment fragment;

    UploadCompleteReceiver(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getView() must be non-null when the broadcast arrives, so this works only while the
        // fragment's view exists.
        ImageView image = (ImageView) fragment.getView().findViewById(R.id.ownerImage);
        // Passes the image view's current height, then width; before the view is laid out both are
        // 0.
        image.setImageBitmap(ProfilePictureHelper.loadBitmap(ProfilePictureHelper.getCacheFile(context, null).getAbsolutePath(), image.getHeight(), image.getWidth()));
    }
}
