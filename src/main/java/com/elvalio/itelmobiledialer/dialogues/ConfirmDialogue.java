/*
 * Shows a list of phone numbers titled with a name and returns the one the user taps. The incoming
 * "Action" is echoed back as "Return Action" with RESULT_OK, so the caller knows what to do with
 * the number.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Asks the user to pick one of several numbers. Takes "Action" and the bundle "ListOfNumbers"
 * (serializable "PhoneList": a name, then the numbers); returns "Return Action" and
 * "NumberPicked".
 */
public class ConfirmDialogue extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Element 0 is the name and the rest are numbers: for example, ["Name", "111", "222"]
		// gives the title "Name" and the rows 111 and 222.
		List list = (List) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
		setTitle((String) list.get(0));
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, list.subList(1, list.size())));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the subList, so it skips the name. Tapping row 0 returns "111" in the
		// example above.
		setResult(RESULT_OK, new Intent().putExtra("Return Action", getIntent().getStringExtra("Action"))
				.putExtra("NumberPicked", (String) getListAdapter().getItem(position)));
		finish();
	}
}
