/*
 * Shows the call log as a paged ListView through CallLogAdapter, with CallLogLoader delivering
 * cursors through the support LoaderManager. onCreateView inflates the layout and wires the delete
 * button and the select-all box. onActivityCreated, which depends on it, builds the list, adapter
 * and Handler and posts CallLogInitializer. The adapter restarts the loader when it binds the last
 * loaded row. onLoadFinished then either restores the scroll place or marks the list fully loaded,
 * depending on loadedCount. Edit mode shows the select-all header and the rows' selection boxes,
 * and a delete ends it.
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

public final class CallLogFragment extends Fragment implements LoaderCallbacks, View.OnClickListener {
    /**
     * Static and shared by all instances; CallLogAdapter passes it to getLayoutInflater when
     * inflating rows.
     */
    static Bundle savedState = null;
    ListView listView = null;
    Handler handler = null;
    CallLogAdapter adapter;
    /**
     * Written by CallLogAdapter.bindView on every bind, and read back here by onLoadFinished along
     * with firstVisibleTop.
     */
    int firstVisiblePosition = 0;
    int loadCount = 1;
    final int pageSize = 50;
    /**
     * The adapter restarts the loader when it binds row loadedCount - 1, and onLoadFinished
     * compares this value with previousLoadedCount.
     */
    int loadedCount = 0;
    private int previousLoadedCount = 0;
    int firstVisibleTop = 0;
    /**
     * While false, reaching the last row triggers another load; it turns true once a load adds no
     * rows.
     */
    boolean allLoaded = false;
    /**
     * Holds the chosen row ids; the adapter checks a row's box when its boxed long id is in here.
     */
    ArrayList selectedIds = null;
    private boolean refreshing = false;
    private LinearLayout selectAllHeader;
    CheckBox selectAllBox;
    Cursor cursor = null;
    boolean editMode = false;
    private ViewGroup rootView = null;

    // Hands the value over to the hosting RootActivity.
    static void forwardToRootActivity(CallLogFragment fragment, String value) {
        ((RootActivity) fragment.getActivity().getParent()).handleCallLogAction(value);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllBox.setOnClickListener(new CallLogSelectAllListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    @Override
    public final void onClick(View view) {
        String ids;
        switch (view.getId()) {
            case R.id.take_action:
                // Builds a comma-separated id list with no leading comma: selected ids 7 and 15
                // give "7,15".
                ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = ids + "" + selectedIds.get(i);
                    } else {
                        ids = ids + "," + selectedIds.get(i);
                    }
                }
                // With select-all checked, the joined ids are ignored and every call log is
                // deleted.
                if (selectAllBox.isChecked()) {
                    CallLogManager.getInstance(getActivity()).deleteAllCallLogs();
                } else {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
                }
                selectAllHeader.setVisibility(View.GONE);
                selectAllBox.setChecked(false);
                // Rebinding makes the adapter redraw rows before exitEditMode hides their
                // selection boxes.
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
        // Bound to the main thread's looper, so the item loaders the adapter posts run on the UI
        // thread.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Runs CallLogInitializer only after this callback returns and the adapter is attached.
        handler.post(new CallLogInitializer(this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Ignores the loader id and args; each call returns a new loader tied to this fragment and
        // its activity.
        return new CallLogLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj) {
        Cursor data = (Cursor) obj;
        this.adapter.swapCursor(data);
        // Restore the list position when the loaded count changed
        if (this.loadedCount != this.previousLoadedCount) {
            // For example, going from 50 to 100 rows keeps the user's place and leaves allLoaded
            // false; a following load that still reports 100 sets allLoaded, so the adapter stops
            // restarting the loader.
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
        // Clears the adapter's cursor so that it no longer reads one the loader has released.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete_item:
                // The adapter id of the pressed row, turned into a single-id string for
                // deleteCallLogs.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (menuInfo != null) {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(menuInfo.id + "");
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    public final void toggleEditMode() {
        if (!editMode) {
            // Requires the cursor field to be set; with zero rows, edit mode is not entered.
            if (cursor.getCount() != 0) {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                // Makes bindView run again so that every row shows its selection box.
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        exitEditMode();
    }

    public final void exitEditMode() {
        // Does nothing when not in edit mode, so the repeated calls from onResume and the pager
        // are harmless.
        if (editMode) {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            // The delete button is part of the activity's layout, so it is reached through
            // getActivity().
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        exitEditMode();
    }
}
