package com.lannemex.ssa.journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Journal;

import java.util.List;

/**
 * List adapter for the listview of journal data.
 *
 */
public class JournalAdapter extends ArrayAdapter<Journal> {
    /**
     * This is the same list given to the superclass. Positions passed to getView index into it.
     */
    private List<Journal> journalList;

    private LayoutInflater inflater;

    /**
     * constructor of the class
     *
     * @param context     - context of the current activity
     * @param resource    - resource of the view object
     * @param journalList - list of the all possible journal items
     */
    public JournalAdapter(Context context, int resource, List<Journal> journalList) {
        super(context, resource, journalList);

        this.journalList = journalList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * this code provides the blue print of the view of one item of the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view already holds both text views, so inflating is only needed when none is
        // passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.journal_item, null);
        }

        TextView tvTitle = view.findViewById(R.id.journal_item_title);
        TextView tvSubTitle = view.findViewById(R.id.journal_item_sub_title);

        Journal journal = journalList.get(position);
        // For a null entry the row keeps whatever text its recycled view last showed.
        if (journal != null) {
            tvTitle.setText(journal.title);
            tvSubTitle.setText(journal.time);
        }

        return view;
    }

}
