/*
 * Shows the device contacts that have a phone number in a searchable list, with an alphabet side
 * index and an empty view that it cross-fades against the list. Two loaders feed it: id 0 is a
 * CursorLoader over the contacts provider, whose cursor goes to ContactListAdapter and is turned
 * into side-index entries, and id 1 is a PresenceLoader whose rows fill presenceMap keyed by
 * contact id. onActivityCreated creates the adapter, list, side index and scroll text that
 * onLoadFinished writes to. scrollToIndex maps the static touchY onto an index entry and jumps the
 * list there. When a showdetails_fragment pane shares the activity, the list uses single choice
 * and its checked row is kept across recreation through the saved state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.model.PresenceInfo;
import com.elvalio.itelmobiledialer.util.ContactNumberFinder;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactsFragment extends android.support.v4.app.ListFragment
		implements android.support.v4.app.LoaderManager.LoaderCallbacks
{
	/**
	 * Static, so every instance shares it; filled in onCreateView and used to build the gesture
	 * detectors.
	 */
	static Context appContext;
	private String[] projection;
	
	DetailsCallback detailsCallback;
	
	ContactListAdapter adapter;
	TabRequestListener tabRequestListener;
	String filterText;
	private View rootView = null;
	
	Bundle savedState;
	ContactNumberFinder contactNumberFinder;
	public static boolean dataLoaded = true;
	ListView listView = null;
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver viewTreeObserver = null;
	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	private Handler handler = null;
	/**
	 * Entries built by CustomLinearLayout.createIndex: each is an Object[] whose [0] is the label
	 * string and whose [1] is the list position, as read by scrollToIndex.
	 */
	private ArrayList indexEntries = null;
	private boolean firstLoad = true;
	/**
	 * Keys are contact ids boxed to Long from PresenceInfo.id, and values are PresenceInfo rows;
	 * writes lock on the map itself.
	 */
	HashMap presenceMap = null;
	
	GestureDetector gestureDetector;

	/**
	 * Static, so it is shared by all instances and outlives a recreated fragment; showList
	 * compares each request against it.
	 */
	private static boolean listShown = false;
	/**
	 * Touch coordinates held statically; scrollToIndex reads touchY in side-index pixels.
	 */
	static float touchX, touchY, lastX, lastY;
	
	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	/**
	 * Acts only when the requested state differs from listShown, so repeated calls never restart
	 * the fades. The hidden list becomes INVISIBLE rather than GONE, so it keeps its place in the
	 * layout.
	 */
	private void showList(boolean show, boolean animate)
	{
		if (listShown != show)
		{
			listShown = show;
			if (show)
			{
				if (animate)
				{
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			else
			{
				if (animate)
				{
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				}
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context outlives the activity, so the static field does not pin the
		// activity.
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);

		return rootView;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement DetailsCallback; a failed cast is rethrown with the
			// host's name in the message.
			detailsCallback = (DetailsCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnContactSelectedListener");
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		savedState = savedInstanceState;
		
		if (savedState != null) {
			// The key "fisrtLoad" is spelled the same way where onSaveInstanceState writes it; both
			// must match.
			firstLoad = savedState.getBoolean("fisrtLoad");
		}

		getLoaderManager().initLoader(0, null, this);
		
		// The map exists before loader 1 is started, because onLoadFinished for that loader puts
		// into it.
		presenceMap = new HashMap();
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// A reset contacts loader swaps a null cursor into the adapter so it stops reading the old
		// one; a reset presence loader empties the map.
		if (loader.getId() == 0) {
			adapter.swapCursor(null);
		}
		else{
			presenceMap.clear();
		}
	}
	
	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor c = (Cursor) data;
		
		if (loader.getId() == 0) {
			adapter.swapCursor(c);
		
			// In the two-pane layout, on a fresh cursor, the row saved under "selectedItem" is
			// checked again, but only if nothing is checked yet.
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null && c.isBeforeFirst()) {
				if (firstLoad) {
					firstLoad = false;
				}
				
				if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null) {
					listView.setItemChecked(savedState.getInt("selectedItem"), true);
				}
			}
			
			dataLoaded = true;
			
			if (c != null) {
				// The side index is rebuilt from the display_name column of the same cursor on
				// every load.
				indexEntries = CustomLinearLayout.createIndex(c, "display_name");
				sideIndex.setIndex(indexEntries);
				scrollText.setVisibility(View.GONE);
			}
		}
		else{
			if (c != null) {
				// One PresenceInfo per row; a repeated _id replaces the earlier entry, because put
				// overwrites.
				if (c.moveToFirst()) {
					do {
						PresenceInfo presenceData = new PresenceInfo();
						presenceData.id = c.getInt(c.getColumnIndex("_id"));
						presenceData.number = c.getString(c.getColumnIndex("number"));
						presenceData.presenceState = c.getInt(c.getColumnIndex("presencestate"));
						presenceData.presenceNote = c.getString(c.getColumnIndex("presencenote"));
						
						synchronized (presenceMap) {
							presenceMap.put((long)presenceData.id, presenceData);
						}
					}while (c.moveToNext());
				}
			}
		}
	}
	
	// loader 0 queries the contacts, any other id loads the presence data
	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
	{
		android.support.v4.content.AsyncTaskLoader loader = null;
		
		// The contacts query is rebuilt on each create: the current search box text is used when
		// the box exists, a null or empty filter queries CONTENT_URI, and any other text goes
		// URI-encoded onto CONTENT_FILTER_URI.
		if (id == 0)
		{
			projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID };
			
			if (searchText != null)
			{
				filterText = searchText.getText().toString();
			}
			
			Uri uri;
			if (filterText == null || filterText.equals(""))
				uri = ContactsContract.Contacts.CONTENT_URI;
			else
				uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(filterText));
			
			// Keeps only contacts with a non-empty name and a phone number, sorted by the locale's
			// collation of the display name.
			String selection = "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))";
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			
			loader = new android.support.v4.content.CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
		} else {
			loader = new PresenceLoader(this, getActivity());
		}
		
		return loader;
	}
	
	public final void showListImmediately()
	{
		showList(true, false);
	}
	
	public final void scrollToIndex() {
		if (indexEntries != null && indexEntries.size() > 0) {
			// Splits the side index height evenly among the entries. Example: height 520 with 26
			// entries gives 20 px each, so touchY 105 picks entry 5, touchY 530 gives 26 and is
			// clamped to 25, and touchY -25 gives -1 and is clamped to 0.
			double sectionHeight = (double) sideIndex.getHeight() / indexEntries.size();
			int itemPositionInIndex = (int) (touchY / sectionHeight);
			
			if (itemPositionInIndex >= indexEntries.size())
			{
				itemPositionInIndex = indexEntries.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPositionInIndex));
			}
			if (itemPositionInIndex < 0)
			{
				Log.d("itemPosition converted", "0");
				itemPositionInIndex = 0;
			}
			
			Log.d("Index Item Position", String.valueOf(itemPositionInIndex));
			Object[] indexEntry = (Object[]) indexEntries.get(itemPositionInIndex);
			String indexChar = (String) indexEntry[0];
			
			scrollText.setVisibility(View.VISIBLE);
			// The scroll text is made visible first, then a ScrollTextRunnable carrying the
			// entry's label is posted to the main handler.
			handler.post(new ScrollTextRunnable(this, indexChar));
			
			// The entry's position is parsed from its string form, and any negative value is
			// clamped to 0 before the list jumps there.
			int selection = Integer.parseInt(indexEntry[1].toString());
			if (selection < 0)
				selection = 0;
			
			getListView().setSelection(selection);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		savedState = savedInstanceState;
		
		// The adapter is created first, because ContactNumberFinder below is built around the same
		// instance.
		adapter = new ContactListAdapter(this);
		setListAdapter(adapter);
		
		dataLoaded = true;
		
		handler = new Handler();
		mainWindow = (RelativeLayout)rootView.findViewById(R.id.main_window);
		
		{
			searchText = (EditText) rootView.findViewById(R.id.searchText);
			searchText.addTextChangedListener(new SearchTextWatcher(this));
			
			addContactButton = (ImageButton) rootView.findViewById(R.id.add_contact);
			// Focus goes to the add button, so the search field does not start focused.
			addContactButton.requestFocus();
			addContactButton.setOnClickListener(new AddContactClickListener(this));
		}
		
		scrollText = (TextView)rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);
		
		viewTreeObserver = mainWindow.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new MainWindowPreDrawListener(this));
		
		listView = (ListView) rootView.findViewById(android.R.id.list);
		emptyView = rootView.findViewById(R.id.empty_view);
		contactNumberFinder = new ContactNumberFinder(adapter);
		// ContactNumberFinder becomes the list's scroll listener.
		listView.setOnScrollListener(contactNumberFinder);
		sideIndex = (CustomLinearLayout)rootView.findViewById(R.id.side_index);
		
		gestureDetector = new GestureDetector(appContext, new SideIndexGestureListener(this));
		
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
		
		new GestureDetector(appContext, new ListGestureListener(this));
	}
	
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		// Fades the list in when the fragment becomes visible to the user and shows the empty view
		// when it is hidden.
		showList(isVisibleToUser, true);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved only in the two-pane layout; onLoadFinished reads "selectedItem" back.
		outState.putBoolean("fisrtLoad", firstLoad);
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			outState.putInt("selectedItem", listView.getCheckedItemPosition());
		}
	}
	@Override
	public final void onStart() {
		super.onStart();
		
		// Single choice applies only when the details pane is present, so rows stay checkable
		// there alone.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try {
			// The object from getActivity() must implement TabRequestListener or this throws.
			tabRequestListener = (TabRequestListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnContactClickedListener");
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		dataLoaded = true;
		// Focus moves to the main window, the index letter is hidden and the soft keyboard is
		// closed each time the fragment resumes.
		mainWindow.requestFocus();
		
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	public final void clearSelection()
	{
		listView.setItemChecked(listView.getCheckedItemPosition(), false);
	}
}
