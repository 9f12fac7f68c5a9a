/*
 * Adapter that supplies one ImageView per drawable in mThumbIds, in array order. getItem returns
 * null and getItemId returns 0, so the image is the only thing that differs by position.
 */
package com.lannemex.ssa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class HomeImageAdapter extends BaseAdapter {
    private final Context mContext;

    /**
     * The array order is the display order; getCount follows its length, so adding a drawable adds
     * a cell.
     */
    private Integer[] mThumbIds = {
            R.drawable.home_icon_mm, R.drawable.home_icon_actions,R.drawable.download,
            R.drawable.reminders,R.drawable.fb_group,R.drawable.journal
    };

    public HomeImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Reuse the recycled ImageView if there is one, otherwise create a new one
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A null convertView means there is no recycled view to reuse, so a new ImageView is
        // created.
        if (convertView == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }

        // The position is always below the array length because getCount reports that length.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
}
