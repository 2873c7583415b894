/*
 * AsyncTaskLoader whose observer on CallLogManager.HISTORY_URI forces a reload on every change
 * there, until onReset unregisters it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * Loads the presence rows, and again when presence changes; once the fragment has copied them
 * into its map, the rows are rebound to show them.
 */
final class PresenceLoader extends AsyncTaskLoader {
	final ContactsFragment fragment;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	PresenceLoader(ContactsFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		// With false, changes to descendant URIs do not trigger it.
		context.getContentResolver().registerContentObserver(CallLogManager.HISTORY_URI, false, observer);
	}

	@Override
	public final Cursor loadInBackground() {
		return CallLogManager.getInstance(getContext()).getPresenceList();
	}

	@Override
	protected final void onStartLoading() {
		// Reloads on every start and keeps no cached result.
		forceLoad();
	}

	@Override
	protected final void onReset() {
		getContext().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public final void deliverResult(Object data) {
		// super hands the cursor to the callbacks and it is then closed, so they must copy what
		// they need before returning; the rebind that follows makes bindView read the refreshed
		// presenceMap.
		super.deliverResult(data);
		((Cursor) data).close();
		fragment.adapter.notifyDataSetChanged();
	}
}
