/*
 * Lets the user pick people for a group from everyone with a presence entry. onCreate copies the
 * presence rows into a MatrixCursor, adding each contact's name, and hands it to ImsPeopleAdapter;
 * the Done button reads the adapter's picked numbers and the typed group name and returns them as
 * the result.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.DensityUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

/**
 * Lists the people with presence to pick from; OK returns the picked numbers as "selectednumbers"
 * and the typed "groupname".
 */
public final class IMSPeopleSelectionActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Numbers whose picture changed; the list loads each of them once more, bypassing the cache.
     */
    public static ArrayList reloadImageNumbers = new ArrayList();
    ImageLoader imageLoader;
    ImsPeopleAdapter adapter;
    EditText groupNameText;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        // Pictures are requested at 48 dp converted to pixels for this screen's density.
        imageLoader = new ImageLoader(this, DensityUtils.dpToPx(48, this));
        // The empty-contact picture shows while a real one loads.
        imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        groupNameText = (EditText) findViewById(R.id.group_name);
        // Done is the only view using this activity as click listener, so onClick does not check
        // which view was tapped.
        findViewById(R.id.done).setOnClickListener(this);

        Cursor c = CallLogManager.getInstance(this).getPresenceList();
        // Copying into a MatrixCursor adds a name column; names are looked up once here rather
        // than on every bind.
        MatrixCursor people = new MatrixCursor(new String[] { "_id", "number", "presencestate", "presencenote", "name" });
        while (c.moveToNext()) {
            // Columns are read by position: 0 id, 1 number, 2 presence state, 3 presence note.
            people.addRow(new Object[] { c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), ContactUtils.getContactName(this, c.getString(1)) });
        }
        // The source cursor is closed once copied; the adapter only ever sees the copy.
        c.close();
        adapter = new ImsPeopleAdapter(this);
        adapter.swapCursor(people);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
    }

    @Override
    public final void onClick(View v) {
        Intent data = new Intent();
        data.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        // With nothing typed the group name is returned as an empty string, never null.
        data.putExtra("groupname", groupNameText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
