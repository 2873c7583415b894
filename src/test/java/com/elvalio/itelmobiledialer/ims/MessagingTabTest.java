package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MessagingTabTest {
    IMSFragmentActivity ims;

    @Before
    public void openTab() {
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        CallLogManager db = CallLogManager.getInstance(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().execSQL("INSERT INTO messages (number, messagecontent, messagetype, date, readstatus, deliverystatus) VALUES"
                + " ('111', 'old', 1, 1000, 1, 200), ('111', 'see you :)', 1, 2000, 0, 200), ('333', '[file]:/sdcard/a.jpg', 0, 1500, 1, 404)");
        db.getWritableDatabase().execSQL("INSERT INTO groupmessages (groupid, number, messagecontent, messagetype, date, readstatus) VALUES"
                + " ('g1', '222', 'hello all', 1, 3000, 0), ('g1', '222', 'again', 1, 3100, 0)");
        db.insertGroup("g1", "Team", "111;222", 1);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTab(3);
        ims = (IMSFragmentActivity) root.getCurrentActivity();
    }

    ListView waitForRows(int count) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() != count || list.getChildCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            list = (ListView) ims.findViewById(R.id.ims_history);
        }
        assertEquals(count, list.getChildCount());
        return list;
    }

    static String texts(View v) {
        List<String> out = new ArrayList<String>();
        Host.texts(v, out);
        return out.toString();
    }

    @Test
    public void historyShowsEachConversationAndOpensItsChat() throws Exception {
        ListView list = waitForRows(3);
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).matches("\\[01, Jan 1970, Team, 2 Participants, again, .*, 2\\]"));
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).matches("\\[111, Unknown, see you :\\), .*, 1\\]"));
        assertTrue(texts(list.getChildAt(2)).contains("Sending the file failed"));

        list.getChildAt(0).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupid"));
        assertEquals("[111, 222]", java.util.Arrays.toString(chat.getStringArrayExtra("selectednumbers")));
        list.getChildAt(1).findViewById(R.id.pcl_content).performClick();
        assertEquals("111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("number"));

        ((android.widget.EditText) ims.findViewById(R.id.searchText)).setText("Tea");
        waitForRows(1);
    }
}
