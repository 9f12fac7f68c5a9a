/*
 * Renders each Download as one row from the archive_item layout, showing its name in grey. getView
 * reuses the recycled row when one is passed in and inflates a new one otherwise, then reads the
 * item at that position from the same list given to the ArrayAdapter base, so the row count and
 * row contents come from one list.
 */
package com.lannemex.ssa.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Download;

import java.util.List;

public class DownloadAdapter extends ArrayAdapter<Download> {
    private List<Download> downloadList;

    private LayoutInflater inflater;

    public DownloadAdapter(Context context, int resource, List<Download> downloadList) {
        super(context, resource, downloadList);

        this.downloadList = downloadList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.archive_item, null);
        }

        TextView tvTitle = view.findViewById(R.id.archive_title_item);
        // The colour is set on every bind, so recycled rows are grey as well.
        tvTitle.setTextColor(Color.GRAY);

        Download download = downloadList.get(position);
        if (download != null) {
            tvTitle.setText(download.name);

        }

        return view;
    }

}
