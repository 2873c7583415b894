package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    static RootActivity launch() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return root;
    }

    static void send(String action, String key, String value) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra(key, value));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launcherOpensOnTheDialerLayout() {
        RootActivity root = launch();
        Activity dialer = root.getCurrentActivity();
        assertTrue(dialer instanceof ITelMobileDialerGUI);
        assertNotNull(dialer.findViewById(R.id.keypad));
        assertNotNull(dialer.findViewById(R.id.number));
    }

    @Test
    public void startsTheServiceAndFollowsItsSplashBroadcasts() {
        RootActivity root = launch();
        String service = DialerService.class.getName();
        assertEquals(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        send("splash_intent", "get_operator", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("77");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("77", root.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("op_code", ""));
        assertEquals(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        send("splash_intent", "newtork_unavialble", "");
        assertEquals(root.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        LocalBroadcastManager.getInstance(root).sendBroadcast(new Intent("splash_intent")
                .putExtra("operator_name", "Acme").putExtra("operator_website", "acme.test"));
        ShadowLooper.idleMainLooper();
        ITelMobileDialerGUI dialer = (ITelMobileDialerGUI) root.getCurrentActivity();
        assertEquals("Acme", dialer.operatorView.getText().toString());
        assertEquals("acme.test", dialer.websiteView.getText().toString());

        send("splash_intent", "show_tab_notification", "");
        TextView label = root.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title);
        assertEquals(root.getString(R.string.tab_messaging_new), label.getText().toString());
        root.getTabHost().setCurrentTab(3);
        assertEquals(root.getString(R.string.tab_messaging), label.getText().toString());

        send("splash_intent", "exit", "exit");
        assertTrue(root.isFinishing());
    }
}
