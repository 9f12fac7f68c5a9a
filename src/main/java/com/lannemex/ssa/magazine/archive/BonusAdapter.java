/*
 * Adapts a list of Content items to list rows that show each item's title, reusing a recycled row
 * view when one is offered.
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
import com.lannemex.ssa.model.magazine.Content;

import java.util.List;

public class BonusAdapter extends ArrayAdapter<Content>  {
    private LayoutInflater inflater;
    /**
     * The same list given to the superclass, kept so getView can index it directly.
     */
    private List<Content> contentList;

    public BonusAdapter(@NonNull Context context, int resource, @NonNull List<Content> objects) {
        super(context, resource, objects);
        contentList = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row keeps its old title when the item at this position is null, because the
        // text is then not reset.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.bonus_item, null);

        TextView tvTitle = convertView.findViewById(R.id.bonus_title_item);

        Content content = contentList.get(position);
        if(content != null){
            tvTitle.setText(content.title);
        }

        return convertView;
    }
}
