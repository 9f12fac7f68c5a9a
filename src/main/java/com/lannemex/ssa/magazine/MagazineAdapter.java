/*
 * Binds each MagazineListItem to the magazine_item row layout: a title, an optional subtitle and
 * an icon picked from the item's RowType. Rows are recycled through convertView, so every shown
 * field is set again on each call.
 */
package com.lannemex.ssa.magazine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.MagazineListItem;

import java.util.List;

public class MagazineAdapter extends ArrayAdapter<MagazineListItem> {
    /**
     * The same list is given to the ArrayAdapter superclass, so positions here and in the
     * activity's click handler index one list.
     */
    private List<MagazineListItem> magazineList;
    private LayoutInflater inflater;

    public MagazineAdapter(Context context, int resource, List<MagazineListItem> data) {
        super(context, resource, data);
        magazineList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a first-time row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.magazine_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.mag_item_img);
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.mag_item_title);
        TextView textViewSubTitle = (TextView) convertView.findViewById(R.id.mag_item_sub_title);

        MagazineListItem magazineListItem = magazineList.get(position);

        if (magazineListItem != null) {
            textViewTitle.setText(magazineListItem.title);
            // Visibility is set in both branches because a recycled row may carry the previous
            // item's state. An empty string still counts as a subtitle and leaves a blank line
            // visible.
            if (magazineListItem.subtitle != null) {
                textViewSubTitle.setVisibility(View.VISIBLE);
                textViewSubTitle.setText(magazineListItem.subtitle);
            } else {
                textViewSubTitle.setVisibility(View.GONE);
            }

            // Different rows for various elements in Magazine
            switch (magazineListItem.rowType) {
                case CoachingCall:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_coaching_call));
                    break;
                case SubliminalAudio:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_audio));
                    break;
                case Bonus:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_free_bonus));
                    break;
                case AcceleratorArticle:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_a_article));
                    break;
                case InspirationShow:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_ins_show));
                    break;
                case AskNatalie:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_ask_nat));
                    break;
                case LoaTip:
                    imageView.setImageDrawable(parent.getResources().getDrawable(R.drawable.mm_sub_loa_tip));
                    break;
            }

        }
        return convertView;
    }

}
