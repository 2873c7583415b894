/*
 * Browses folders as a list, starting at the external storage root. show replaces the list with
 * one folder's entry names in sorted order and remembers that folder. A tap on a folder calls show
 * again to go down into it, and a tap on a file returns that file's Uri as the OK result. Back
 * climbs to the parent folder, or leaves the activity when already at the root.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Lets the user pick a file, going down into folders from the storage's top and back up; the
 * result's data is the file's Uri.
 */
public class FileChooserActivity extends ListActivity {
	/**
	 * The folder on screen; both handlers resolve against it, so show must run before either of
	 * them.
	 */
	File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	final void show(File folder) {
		this.folder = folder;
		String[] names = folder.list();
		// list() gives null for a folder it cannot read, so such a folder shows as empty instead
		// of failing in the sort.
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		setTitle(folder.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(folder, (String) getListAdapter().getItem(position));
		if (file.isDirectory()) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only at the storage root; anywhere below it, Back shows the
		// parent folder.
		if (folder.equals(Environment.getExternalStorageDirectory())) {
			super.onBackPressed();
		} else {
			show(folder.getParentFile());
		}
	}
}
