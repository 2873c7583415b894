/*
 * Lists message history through a loader-backed cursor adapter, lets the user pick rows in a
 * selection mode and delete them, and turns a contact-picker result into a new group message.
 * Views are looked up in onCreateView, while the list, adapter and scroll listener are wired in
 * onActivityCreated, so members that touch historyAdapter or historyList rely on that later step.
 * Each finished load swaps its cursor into the adapter and advances paging state. Selection state
 * lives in selectionMode, selectedIds and selectedNumbers, and is shown through the select-all
 * header and the activity's delete button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactNumberFinder;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IMSHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    private ViewGroup rootView = null;
    ListView historyList;
    android.support.v4.widget.CursorAdapter historyAdapter;
    EditText searchText;
    private ContactNumberFinder scrollListener;
    private LinearLayout selectAllHeader;
    private Handler handler = null;
    CheckBox selectAllCheckBox;
    Bundle savedState = null;

    /**
     * Together with scrollOffset, the list position that onLoadFinished restores after a load
     * whose totalCount changed.
     */
    int firstVisiblePosition = 0;

    /**
     * Starts at 1 and advances by one for each load that reports a totalCount different from the
     * previous one.
     */
    int pageNumber = 1;
    final int pageSize = 50;
    String searchQuery;
    int totalCount = 0;
    private int lastCount = 0;
    int scrollOffset = 0;
    boolean loadComplete = false;
    ArrayList selectedIds = null;
    ArrayList selectedNumbers = new ArrayList();
    HashMap nameCache;
    HashMap avatarCache;
    private boolean loading = false;
    Cursor cursor = null;
    /**
     * Set only by toggleSelectionMode and cleared by exitSelectionMode; the adapter is refreshed
     * on each change so rows redraw for the new mode.
     */
    boolean selectionMode = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled. A cancelled result shows a toast and any other non-OK
        // result is dropped silently; on success the picked numbers are converted to a String
        // array and forwarded with the group name and create_group set to true to
        // SendMessageActivity.
        switch (requestCode) {
            case 1001:
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                intent.putExtra("selectednumbers", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()]));
                intent.putExtra("groupname", groupName);
                intent.putExtra("create_group", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not resolved
        // against the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
        searchText = (EditText) rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        ((ImageButton) rootView.findViewById(R.id.create_group_button)).setOnClickListener(new CreateGroupClickListener(this));
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectedIds = new ArrayList();

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The loader is registered with id 0 and no arguments; onCreateLoader answers with a
        // HistoryCursorLoader tied to this fragment.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        historyAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor c = (Cursor) data;
        historyAdapter.swapCursor(c);

        // A load whose totalCount equals the last recorded one marks the end of data. Example:
        // lastCount 0 and totalCount 50 restore the scroll position, set lastCount to 50 and move
        // pageNumber from 1 to 2 with loadComplete false; a following load still reporting 50 sets
        // loadComplete to true.
        if (totalCount != lastCount) {
            historyList.setSelectionFromTop(firstVisiblePosition, scrollOffset);
            lastCount = totalCount;
            pageNumber++;
            loadComplete = false;
        } else {
            loadComplete = true;
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(this, getActivity());
    }

    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    public final void toggleSelectionMode() {
        if (!selectionMode) {
            // Entering selection mode needs a non-null cursor and is refused when it has no rows,
            // so an empty list never shows the select-all header.
            if (cursor.getCount() == 0) {
                return;
            }
            selectionMode = true;
            selectAllHeader.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            // The activity's delete button doubles as the mode indicator: ic_delete while
            // selecting, ic_menu_delete otherwise.
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
            historyAdapter.notifyDataSetChanged();
        } else {
            exitSelectionMode();
        }
    }

    public final void exitSelectionMode() {
        // Does nothing when not selecting, which lets onResume and the pager call it without
        // checking the mode first.
        if (selectionMode) {
            selectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handler = new Handler();

        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        historyAdapter = new ImsHistoryAdapter(this);
        scrollListener = new ContactNumberFinder(historyAdapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(historyAdapter);

        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_action:
                String idList = "";
                // selectedNumbers is appended to selectedIds before joining, and this method
                // clears neither list. Example: selectedIds [4] and selectedNumbers [9] give
                // idList 4,9.
                selectedIds.addAll(selectedNumbers);

                for (int i = 0; i < selectedIds.size(); i++) {
                    if (idList.length() == 0) {
                        idList = idList + selectedIds.get(i);
                    } else {
                        idList = idList + "," + selectedIds.get(i);
                    }
                }

                // A checked select-all box clears all history and ignores idList; otherwise only
                // the listed ids are deleted. The activity hears onSelectionComplete before the
                // mode is left.
                if (selectAllCheckBox.isChecked()) {
                    CallLogManager.getInstance(getActivity()).clearAllHistory();
                } else {
                    CallLogManager.getInstance(getActivity()).deleteHistory(idList);
                }

                ((IMSFragmentActivity) getActivity()).onSelectionComplete();
                exitSelectionMode();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming always leaves selection mode and dismisses the soft keyboard bound to the
        // search field's window.
        exitSelectionMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
