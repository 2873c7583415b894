/*
 * Grid adapter offering four fixed sharing options. Each cell is an ImageButton showing one icon
 * and wired to an OptionClickListener built from this adapter and the cell's position, which gives
 * the listener access to shareFragment and the index of the tapped option.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class MultimediaShareAdapter extends BaseAdapter {
    public Integer[] icons = {
            R.drawable.device_access_camera, R.drawable.device_access_video,
            R.drawable.ic_content_picture, R.drawable.collections_collection
    };
    private Context context;
    final MultimediaShareFragment shareFragment;

    public MultimediaShareAdapter(MultimediaShareFragment shareFragment, Context context) {
        super();
        this.shareFragment = shareFragment;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return icons.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the option's drawable resource id; getItemId returns 0 for every position, so
        // item ids cannot tell cells apart.
        return icons[position];
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a fresh row.
        View row = LayoutInflater.from(context).inflate(R.layout.multimedia_sharing_grid_item, parent, false);
        ImageButton button = (ImageButton) row.findViewById(R.id.sharing_icon);
        button.setImageResource(icons[position]);
        button.setOnClickListener(new OptionClickListener(this, position));
        return row;
    }
}
