package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

final class HistoryCursorLoader extends AsyncTaskLoader {
    final IMSHistoryFragment fragment;

    HistoryCursorLoader(IMSHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Object loadInBackground() {
        return null; // GAP: ims
    }
}
