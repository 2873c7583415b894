package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    @Test
    public void launcherOpensOnTheDialerLayout() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Activity dialer = root.getCurrentActivity();
        assertTrue(dialer instanceof ITelMobileDialerGUI);
        assertNotNull(dialer.findViewById(R.id.keypad));
        assertNotNull(dialer.findViewById(R.id.number));
    }
}
