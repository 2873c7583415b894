package com.elvalio.itelmobiledialer.sms;

import static com.elvalio.itelmobiledialer.Await.await;
import static com.elvalio.itelmobiledialer.dialer.InviteFriendsActivityTest.startService;
import static com.elvalio.itelmobiledialer.dialer.InviteFriendsActivityTest.startSwitch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.switchstandin.Switch;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewSMSActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Switch sw;
    private ServiceController<DialerService> service;

    @Before
    public void setUp() throws Exception {
        sw = startSwitch();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        sw.stop();
    }

    /**
     * The service must be running before the broadcast, since it is what handles the startsms
     * extra. Idling the main looper delivers the broadcast, so the started activity or the toast
     * is present when the test checks.
     */
    private void startSms() throws Exception {
        service = startService(sw);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startsms", "555 0104"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void composedSmsReachesTheGateway() throws Exception {
        startSms();
        // The screen is built from the intent the broadcast made the app start, so toView carries
        // the number from the extra.
        NewSMSActivity sms = Robolectric.buildActivity(NewSMSActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("555 0104", sms.toView.getText().toString());
        sms.textView.setText("hello");
        sms.findViewById(R.id.sms_send).performClick();
        // Sending is asynchronous. The test polls until the sms_sent toast appears, and only then
        // reads what the switch recorded for that number.
        await(() -> app.getString(R.string.sms_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("hello"), sw.smsSent.get("555 0104"));
    }

    @Test
    public void withoutSmsServerThePromptShows() throws Exception {
        // This must be set before startSms so the service already sees the operator without an SMS
        // server when the broadcast arrives.
        sw.operators.get("77").smsServer = false;
        startSms();
        assertEquals(app.getString(R.string.sms_missing_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
