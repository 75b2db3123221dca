/*
 * Supplies the four share options of a grid, each an icon button from the icons array. Every
 * getView inflates a new cell, ignoring convertView, and gives its button a
 * ShareOptionClickListener holding this adapter and the cell position, which is the index into
 * icons.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class MultimediaShareAdapter extends BaseAdapter {
    private Context context;
    public Integer[] icons = {
            R.drawable.device_access_camera,
            R.drawable.device_access_video,
            R.drawable.ic_content_picture,
            R.drawable.collections_collection
            };
    final MultimediaShareFragment owner;

    public MultimediaShareAdapter(MultimediaShareFragment owner, Context c) {
        this.owner = owner;
        context = c;
    }

    @Override
    public final int getCount() {
        // The count is fixed by the array length, four here.
        return icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return icons[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell options apart; the click listener gets the
        // position instead.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View grid_item =  LayoutInflater.from(context).inflate(R.layout.multimedia_sharing_grid_item, parent, false);
        ImageButton share_button = grid_item.findViewById(R.id.sharing_icon);
        share_button.setImageResource(icons[position]);
        share_button.setOnClickListener(new ShareOptionClickListener(this, position));
        return grid_item;
    }
}
