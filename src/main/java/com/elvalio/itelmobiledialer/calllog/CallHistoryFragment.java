/*
 * Shows call history as a paged ListView through CallHistoryAdapter, with CallHistoryLoader
 * delivering cursors through the support LoaderManager callbacks. onCreateView must run before
 * onActivityCreated. The first inflates the layout and wires the delete button and the select-all
 * box. The second builds the list, adapter and Handler, then posts CallHistoryInitializer. Each
 * finished load swaps in the new cursor and uses loadedCount to decide whether more rows may
 * follow. Edit mode is entered through toggleEditMode and left through exitEditMode, onResume or a
 * delete; it shows the select-all header, and rows can then be deleted one by one, as a selection
 * or all at once.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

public final class CallHistoryFragment extends Fragment implements LoaderCallbacks, View.OnClickListener {
    /**
     * Static, so every instance shares the last Bundle passed to onCreateView or
     * onActivityCreated; it is null when there was no saved state.
     */
    static Bundle savedState = null;
    ListView listView = null;
    Handler handler = null;
    CallHistoryAdapter adapter;
    /**
     * Together with firstVisibleTop, this is the scroll place that onLoadFinished restores with
     * setSelectionFromTop when a load adds rows.
     */
    int firstVisiblePosition = 0;
    int loadCount = 1;
    final int pageSize = 50;
    /**
     * Row count of the latest load; onLoadFinished compares it with previousLoadedCount to tell
     * whether the load brought new rows.
     */
    int loadedCount = 0;
    private int previousLoadedCount = 0;
    int firstVisibleTop = 0;
    /**
     * Set when a load finishes with the same row count as the one before it, meaning no further
     * rows came in.
     */
    boolean allLoaded = false;
    /**
     * Ids chosen in edit mode, joined with commas by onClick; null until onCreateView creates the
     * list.
     */
    ArrayList selectedIds = null;
    private boolean refreshing = false;
    private LinearLayout selectAllHeader;
    CheckBox selectAllBox;
    Cursor cursor = null;
    boolean editMode = false;
    private ViewGroup rootView = null;

    // Hands the value over to the hosting RootActivity.
    static void forwardToRootActivity(CallHistoryFragment fragment, String value) {
        ((RootActivity) fragment.getActivity().getParent()).handleCallLogAction(value);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllBox.setOnClickListener(new CallHistorySelectAllListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    @Override
    public final void onClick(View view) {
        String ids;
        switch (view.getId()) {
            case R.id.take_action:
                // Commas go only between items, so ids 4, 9 and 12 give "4,9,12", and an empty
                // selection gives the empty string.
                ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = ids + "" + selectedIds.get(i);
                    } else {
                        ids = ids + "," + selectedIds.get(i);
                    }
                }
                // A checked select-all box ignores the joined ids and clears the whole history
                // instead.
                if (selectAllBox.isChecked()) {
                    CallLogManager.getInstance(getActivity()).deleteAllCallHistory();
                } else {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
                }
                selectAllHeader.setVisibility(View.GONE);
                selectAllBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitEditMode();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // Created on the main thread here, so anything posted to it runs on the UI thread after
        // this callback returns.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallHistoryAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posting delays CallHistoryInitializer until the list and adapter above are set and this
        // callback has finished.
        handler.post(new CallHistoryInitializer(this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; each call builds a new loader bound to this fragment.
        return new CallHistoryLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj) {
        Cursor data = (Cursor) obj;
        this.adapter.swapCursor(data);
        // Restore the list position when the loaded count changed
        if (this.loadedCount != this.previousLoadedCount) {
            // For example, with a previous count of 50 and a new count of 100, this branch
            // restores the scroll place, records 100, bumps loadCount and keeps allLoaded false; a
            // later load that again reports 100 skips the branch and sets allLoaded.
            listView.setSelectionFromTop(this.firstVisiblePosition, this.firstVisibleTop);
            this.previousLoadedCount = this.loadedCount;
            this.loadCount++;
            this.allLoaded = false;
            return;
        }
        this.allLoaded = true;
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Releases the adapter's hold on the cursor the loader is giving up.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                // The menu info carries the pressed row's adapter id, which becomes a one-id
                // string such as "42" for deleteCallLogs.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (menuInfo != null) {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(menuInfo.id + "");
                }
                // Reported as handled even when no menu info came with the item, so nothing was
                // deleted.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public final void toggleEditMode() {
        if (!this.editMode) {
            // Edit mode is entered only when the cursor field holds at least one row; with zero
            // rows the call does nothing.
            if (cursor.getCount() != 0) {
                this.editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(false);
                // The delete button belongs to the activity's layout rather than this fragment's
                // view, so it is found through getActivity().
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        exitEditMode();
    }

    public final void exitEditMode() {
        // Guarded by editMode, so calls made while already out of edit mode change nothing.
        if (this.editMode) {
            this.editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume starts outside edit mode.
        exitEditMode();
    }
}
