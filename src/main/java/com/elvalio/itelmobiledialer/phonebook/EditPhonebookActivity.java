/*
 * onCreate loads every data row of the contact, filling the name box and one number field per
 * phone row, each tagged with its row id and original text. onClick then saves each field,
 * comparing it against that tag to choose insert, update, delete or nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Edits the contact whose id comes in the "contactId" extra: its name and numbers, with an empty
 * field for a new number. Save writes what changed through the Contacts provider; a cleared number
 * is deleted.
 */
public final class EditPhonebookActivity extends Activity implements View.OnClickListener {
	/**
	 * Raw contact under which new number rows are inserted.
	 */
	long rawContactId;
	EditText nameText;
	LinearLayout numberFields;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_edit);
		nameText = (EditText) findViewById(R.id.edit_name);
		numberFields = (LinearLayout) findViewById(R.id.edit_numbers);

		Cursor cursor = getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data._ID, Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1 }, Data.CONTACT_ID + " = ?",
				new String[] { getIntent().getLongExtra("contactId", -1) + "" }, null);
		while (cursor.moveToNext()) {
			// Set on every row, so with several raw contacts the last one read receives the new
			// numbers.
			rawContactId = cursor.getLong(1);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
				nameText.setText(cursor.getString(3));
				// The same id-and-original-text pair as addField's tags, so save handles the name
				// box the same way.
				nameText.setTag(new Object[] { cursor.getLong(0), cursor.getString(3) });
			} else if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
				addField(cursor.getLong(0), cursor.getString(3));
			}
		}
		cursor.close();
		// Always one extra empty field with id -1; left empty, it matches its tag and nothing is
		// inserted.
		addField(-1, "");
		findViewById(R.id.save).setOnClickListener(this);
	}

	/**
	 * Each field's tag holds its data row's id (-1 for a new number) and the text it started with.
	 */
	private void addField(long dataId, String number) {
		EditText field = new EditText(this);
		field.setInputType(InputType.TYPE_CLASS_PHONE);
		field.setHint(R.string.phone_number);
		field.setText(number);
		field.setTag(new Object[] { dataId, number });
		numberFields.addView(field);
	}

	@Override
	public final void onClick(View view) {
		save(nameText, StructuredName.CONTENT_ITEM_TYPE);
		for (int i = 0; i < numberFields.getChildCount(); i++) {
			save((EditText) numberFields.getChildAt(i), Phone.CONTENT_ITEM_TYPE);
		}
		finish();
	}

	private void save(EditText field, String mimetype) {
		Object[] tag = (Object[]) field.getTag();
		String text = field.getText().toString().trim();
		// Compares the trimmed text: an original " 555" left as "555" counts as changed.
		if (text.equals(tag[1])) {
			return;
		}
		ContentResolver resolver = getContentResolver();
		String[] row = { tag[0] + "" };
		ContentValues values = new ContentValues();
		values.put(Data.DATA1, text);
		// A negative id means a new row; the text is never empty here, since an empty new field
		// returned above.
		if ((Long) tag[0] < 0) {
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, mimetype);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		} else if (text.length() == 0 && mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
			resolver.delete(Data.CONTENT_URI, Data._ID + " = ?", row);
		} else {
			resolver.update(Data.CONTENT_URI, values, Data._ID + " = ?", row);
		}
	}
}
