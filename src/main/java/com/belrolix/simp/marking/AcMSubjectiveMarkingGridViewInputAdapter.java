/*
 * Supplies a grid of marking input keys. Each cell shows an image chosen by its position and, when
 * tapped, passes that position to the host's AcMSubjectiveMarking.inputSubjectiveMarking. Only the
 * size of list is used; its elements are never read, so list only sets how many keys appear.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

public class AcMSubjectiveMarkingGridViewInputAdapter extends BaseAdapter implements View.OnClickListener{
    private int resourceId;
    private Context context;
    private List list;
    public AcMSubjectiveMarkingGridViewInputAdapter(Context context, int resource,
                                     List list) {
        this.resourceId = resource;
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        TextView tvItemTxt = view.findViewById(R.id.tvItemTxt);
        // For positions 0 to 13 the image background replaces this dark colour. A position beyond
        // 13 keeps the dark background with white text and no image.
        tvItemTxt.setBackgroundColor(Color.parseColor("#333333"));
        tvItemTxt.setTextColor(Color.parseColor("#FFFFFF"));
        // the position is read back as the input code on click
        tvItemTxt.setTag(position);
        // Positions 0-9 show mark_0 to mark_9, 10 the pointer, 11 reset, 12 wrong and 13 right.
        // Tapping the mark_wrong cell therefore calls inputSubjectiveMarking(12).
        switch (position) {
            case 0:tvItemTxt.setBackgroundResource(R.mipmap.mark_0);break;
            case 1:tvItemTxt.setBackgroundResource(R.mipmap.mark_1);break;
            case 2:tvItemTxt.setBackgroundResource(R.mipmap.mark_2);break;
            case 3:tvItemTxt.setBackgroundResource(R.mipmap.mark_3);break;
            case 4:tvItemTxt.setBackgroundResource(R.mipmap.mark_4);break;
            case 5:tvItemTxt.setBackgroundResource(R.mipmap.mark_5);break;
            case 6:tvItemTxt.setBackgroundResource(R.mipmap.mark_6);break;
            case 7:tvItemTxt.setBackgroundResource(R.mipmap.mark_7);break;
            case 8:tvItemTxt.setBackgroundResource(R.mipmap.mark_8);break;
            case 9:tvItemTxt.setBackgroundResource(R.mipmap.mark_9);break;
            case 10:tvItemTxt.setBackgroundResource(R.mipmap.mark_pointer);break;
            case 11:tvItemTxt.setBackgroundResource(R.mipmap.mark_reset);break;

            case 12:tvItemTxt.setBackgroundResource(R.mipmap.mark_wrong);break;
            case 13:tvItemTxt.setBackgroundResource(R.mipmap.mark_right);break;
        }
        tvItemTxt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context must be the AcMSubjectiveMarking activity itself. The Integer tag
        // is turned into text and parsed back, so 13 becomes "13" and then 13 again.
        AcMSubjectiveMarking parent = (AcMSubjectiveMarking)this.context;
        parent.inputSubjectiveMarking(Integer.parseInt(v.getTag().toString()));
    }
}
