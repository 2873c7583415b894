package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.FragmentActivity;

import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;

import java.util.ArrayList;

public final class IMSPeopleSelectionActivity extends FragmentActivity { // GAP: ims
    /**
     * Numbers whose picture changed; the list loads each of them once more, bypassing the cache.
     */
    static ArrayList reloadImageNumbers = new ArrayList();
    ImageLoader imageLoader;
}
