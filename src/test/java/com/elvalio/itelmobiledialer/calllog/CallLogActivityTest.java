/*
 * Robolectric tests of the call log tab, driven through the tab host. Rows are written into
 * CallLogManager's database before the tab opens. The tests then wait for the lists to load and
 * check headers, paging, deleting, taps, swipes and tab labels. A subclass of the tab host records
 * the number that a tapped row hands over. Each test starts from a fresh manager instance, and
 * helpers read row texts and adapter counts.
 */
package com.elvalio.itelmobiledialer.calllog;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A tall screen, so that enough rows are laid out as list children for the tests to read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CallLogActivityTest {
    /** The tab host, recording what reaches handleCallLogAction. */
    public static class Root extends RootActivity {
        String number;

        @Override
        public void handleCallLogAction(String number) {
            this.number = number;
        }
    }

    /**
     * One day in milliseconds, used to place calls on earlier days.
     */
    static final long DAY = 86400000L;
    final long now = System.currentTimeMillis();
    Root root;
    CallLogActivity tab;

    @Before
    public void resetDatabase() {
        // Clears the cached manager so that it is built again for this test's application.
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
    }

    static void call(String number, long date, long duration, int type) {
        CallLogManager.getInstance(RuntimeEnvironment.getApplication()).insertCallLog(number, date, duration, type);
    }

    void openTab() throws InterruptedException {
        root = Robolectric.buildActivity(Root.class).setup().get();
        // Tab 1 of the host is the call log activity.
        root.getTabHost().setCurrentTab(1);
        tab = (CallLogActivity) root.getCurrentActivity();
        // The fragment's list is created after the tab opens, so the test waits for it.
        await(() -> tab.primaryFragment.listView != null);
    }

    /** A finger dragged across the pager from x0 to x1. */
    static void swipe(View view, float x0, float x1) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down, ten moves 10 ms apart, then up, all at y 200: from 300 to 20, each move goes 28
        // pixels further left.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 200, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int shown(ListView list) {
        // -1 tells a list with no adapter yet apart from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void browseShowsDaysNewestFirstAndLoadsTheNextPage() throws Exception {
        call("5551001", now, 65000, 0);
        call("5551002", now - DAY, 3000, 1);
        // Fifty-eight more calls three days back, one second apart, make 60 rows in all, and the
        // first page shows 50.
        for (int i = 0; i < 58; i++) {
            call("5552" + i, now - 3 * DAY - i * 1000, 0, 2);
        }
        openTab();
        ListView list = tab.primaryFragment.listView;
        // Waits for the first page and for its rows to be bound to data.
        await(() -> shown(list) == 50 && list.getChildCount() > 3
                && text(list.getChildAt(0), R.id.pcl_number).length() > 0);
        View first = list.getChildAt(0);
        assertEquals("Today", text(first, R.id.header));
        // With no matching contact, the number shows in the name field and the number field reads
        // Unknown.
        assertEquals("5551001", text(first, R.id.pcl_name));
        assertEquals("Unknown", text(first, R.id.pcl_number));
        // 65000 ms shows as 1:05.
        assertEquals("1:05", text(first, R.id.pcl_duration));
        assertEquals(android.R.drawable.sym_call_outgoing,
                shadowOf(first.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
        assertEquals("Yesterday", text(list.getChildAt(1), R.id.header));
        assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(now - 3 * DAY)), text(list.getChildAt(2), R.id.header));
        // Row 3 falls on the same day as row 2, so it has no date header.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.header_spec).getVisibility());

        // Selecting the 50th row loads the next page, which brings the count to 60.
        list.setSelection(49);
        await(() -> shown(list) == 60);
        tab.middleTab.performClick();
        // The middle tab's list shows 50 rows headed by 55520, the newest of the type 2 calls.
        await(() -> shown(tab.secondaryFragment.listView) == 50 && tab.secondaryFragment.listView.getChildCount() > 0);
        assertEquals("55520", text(tab.secondaryFragment.listView.getChildAt(0), R.id.pcl_name));
    }

    @Test
    public void deleteByEditModeSelectAllAndLongPressMenu() throws Exception {
        call("5551001", now, 1000, 0);
        call("5551002", now - 1000, 1000, 1);
        call("5551003", now - 2000, 1000, 1);
        call("5551004", now - 3000, 1000, 0);
        openTab();
        CallLogFragment log = tab.primaryFragment;
        await(() -> shown(log.listView) == 4 && log.listView.getChildCount() == 4);
        View delete = tab.findViewById(R.id.delete_call_log);

        delete.performClick();
        assertTrue(log.editMode);
        // Row 1 is selected and row 2 is selected and then unselected, so only 5551002 is deleted
        // and 5551003 moves up to row 1.
        log.listView.getChildAt(1).findViewById(R.id.log_item).performClick();
        log.listView.getChildAt(2).findViewById(R.id.log_item).performClick();
        log.listView.getChildAt(2).findViewById(R.id.log_item).performClick();
        tab.findViewById(R.id.take_action).performClick();
        await(() -> shown(log.listView) == 3);
        assertFalse(log.editMode);
        assertEquals("5551003", text(log.listView.getChildAt(1), R.id.pcl_name));

        // The first item of the long-press menu deletes that row, 5551001.
        log.listView.getChildAt(0).findViewById(R.id.log_item).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> shown(log.listView) == 2);
        assertEquals("5551003", text(log.listView.getChildAt(0), R.id.pcl_name));

        delete.performClick();
        log.selectAllBox.performClick();
        tab.findViewById(R.id.take_action).performClick();
        await(() -> shown(log.listView) == 0);
        // With nothing left, the delete button does not enter edit mode.
        delete.performClick();
        assertFalse(log.editMode);
    }

    @Test
    public void tappingARowHandsItsNumberToTheTabHost() throws Exception {
        call("5551001", now, 1000, 0);
        openTab();
        ListView list = tab.primaryFragment.listView;
        await(() -> list.getChildCount() == 1);
        // Tapping the row gives its number to the tab host's handleCallLogAction.
        list.getChildAt(0).findViewById(R.id.log_item).performClick();
        assertEquals("5551001", root.number);
    }

    @Test
    public void swipesAndTabTapsMoveTheListsAndTheLabels() throws Exception {
        openTab();
        int white = tab.getResources().getColor(R.color.white);
        assertEquals(white, tab.leftTab.getCurrentTextColor());
        // Dragging from right to left moves to page 1; the current page's label turns white and
        // the other label changes colour.
        swipe(tab.pager, 300, 20);
        assertEquals(1, tab.pager.getCurrentItem());
        assertEquals(white, tab.middleTab.getCurrentTextColor());
        assertFalse(white == tab.leftTab.getCurrentTextColor());
        tab.leftTab.performClick();
        assertEquals(0, tab.pager.getCurrentItem());
        assertEquals(white, tab.leftTab.getCurrentTextColor());
        assertFalse(white == tab.middleTab.getCurrentTextColor());
    }
}
