/*
 * Question-card grid with one numbered cell per entry of the list; only the list's size is used. A
 * cell's background depends on whether it is the current page, whether its index is in markSet, or
 * both. Tapping a cell sends its zero-based index to the handler as msg.what and hides the card
 * overlay.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;
import java.util.Set;

//题卡
public class AcMObjectiveMarkingGridViewNavAdapter extends BaseAdapter {
    private int resourceId;
    private Context context;
    private List list;
    /**
     * Fixed at construction, so the highlight does not follow later page changes until a new
     * adapter is made.
     */
    private int currPosition;
    private Set<Integer> markSet;
    private Handler handler;
    private ConstraintLayout gvNavMask;


    public AcMObjectiveMarkingGridViewNavAdapter(Context context, int resource, List objects, int position,
                                                 Set<Integer> markSet,
                                                 Handler handler,
                                                 ConstraintLayout gvNavMask) {
        this.resourceId = resource;
        this.context = context;
        this.list = objects;
        this.currPosition = position;
        this.markSet = markSet;
        this.handler = handler;
        this.gvNavMask = gvNavMask;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call and the recycled view is discarded, so no state
        // carries over between cells.
        view = LayoutInflater.from(context).inflate(resourceId, viewGroup, false);


        TextView tvItemTxt = (TextView) view.findViewById(R.id.tvItemTxt);

        // Four backgrounds are possible. For example, with currPosition 2 and markSet {2, 8}, cell
        // 2 gets nav_slcted_mark, cell 8 gets nav_mark, and other cells get nav.
        if (currPosition == position) {
            if (markSet.contains(position)) {
                tvItemTxt.setBackgroundResource(R.mipmap.nav_slcted_mark);
            } else {
                tvItemTxt.setBackgroundResource(R.mipmap.nav_slcted);
            }
        } else {
            if (markSet.contains(position)) {
                tvItemTxt.setBackgroundResource(R.mipmap.nav_mark);
            } else {
                tvItemTxt.setBackgroundResource(R.mipmap.nav);
            }
        }


        tvItemTxt.setTextColor(Color.parseColor("#FFFFFF"));
        // Labels are one-based, so position 0 shows "1".
        tvItemTxt.setText("" + (position + 1));
        tvItemTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新建消息并发送给handler
                Message msg = new Message();
                msg.what = position;
                handler.sendMessage(msg);

                //题卡关闭
                gvNavMask.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
