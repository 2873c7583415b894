/*
 * Sets a call history row's contact image from the photo for its number. It calls ContactUtils
 * only on the first request for that number and then reads the adapter's photoCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class CallLogPhotoLoader implements Runnable {
    final CallHistoryAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallLogPhotoLoader(CallHistoryAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap bitmap;

        // A null photo is cached as well, so a number without a photo is looked up only once.
        if (!this.adapter.photoCache.containsKey(number)) {
            bitmap = ContactUtils.getContactPhoto(adapter.fragment.getActivity(), number);
            this.adapter.photoCache.put(number, bitmap);
        } else {
            bitmap = (Bitmap) this.adapter.photoCache.get(number);
        }

        // When there is no photo, the row shows the default image.
        if (bitmap == null) {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
