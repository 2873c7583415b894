/*
 * Posted by CallLogAdapter.bindView, it sets the row's contact image from the photo for the row's
 * number, or the default image when there is none.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class ItemPhotoLoader implements Runnable {
    final CallLogAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    ItemPhotoLoader(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap bitmap;

        // Misses are stored as null, so later rows with the same number skip the ContactUtils
        // lookup.
        if (!this.adapter.photoCache.containsKey(number)) {
            bitmap = ContactUtils.getContactPhoto(adapter.fragment.getActivity(), number);
            this.adapter.photoCache.put(number, bitmap);
        } else {
            bitmap = (Bitmap) this.adapter.photoCache.get(number);
        }

        // A null bitmap means no contact photo, so the row falls back to the phonebook
        // placeholder.
        if (bitmap == null) {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
