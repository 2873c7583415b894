/*
 * Builds a three-column grid with one cell per entry in TextFormatUtils.emoticons. Each cell binds
 * the entry's image to android.R.id.icon and its symbol to android.R.id.text1 of
 * activity_list_item. A tap passes the cell's position to the host activity, which must implement
 * EmoticonListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of the emoticons, each with its symbol; a tap hands its index to the activity.
 */
public final class EmoticonPadFragment extends Fragment implements AdapterView.OnItemClickListener {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // The rows are added in the same order as emoticons, so a grid position is also the
        // emoticon's index in that list.
        for (Emoticon e : TextFormatUtils.emoticons) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", e.image);
            item.put("symbol", e.symbol);
            items.add(item);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        // The keys "image" and "symbol" match, by order, the view ids icon and text1.
        grid.setAdapter(new SimpleAdapter(getActivity(), items, android.R.layout.activity_list_item,
                new String[] { "image", "symbol" }, new int[] { android.R.id.icon, android.R.id.text1 }));
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((EmoticonListener) getActivity()).onEmoticonSelected(position);
    }
}
