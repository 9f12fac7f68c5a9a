/*
 * Adapts a list of Archive items to list rows that show each item's main title, reusing a recycled
 * row view when one is offered.
 */
package com.lannemex.ssa.magazine.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.Archive;

import java.util.List;

public class ArchiveAdapter extends ArrayAdapter<Archive> {
    private LayoutInflater inflater;
    /**
     * The same list given to the superclass, kept so getView can index it directly.
     */
    private List<Archive> archiveList;

    public ArchiveAdapter(@NonNull Context context, int resource, @NonNull List<Archive> objects) {
        super(context, resource, objects);
        archiveList = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row keeps its old title when the item at this position is null, because the
        // text is then not reset.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.archive_item, null);

        TextView tvTitle = convertView.findViewById(R.id.archive_title_item);

        Archive archive = archiveList.get(position);
        if(archive != null){
            tvTitle.setText(archive.main_title);
        }

        return convertView;
    }
}
