/*
 * BaseAdapter for the navigator grid, with one cell per group of rows built by
 * AcMQtNavigator.updateDataSet. getView scans a cell's rows to decide between the exception,
 * marked and unmarked looks, and adds up stumark for the score label. A cell tap casts the context
 * to AcMQtNavigator and calls selected with the cell index and "30" or an empty string, so the
 * adapter only works when built with that activity as its context.
 */
package com.belrolix.simp.marking.qt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 【答题页下拉题目导航】适配器
 */
public class AcMQtNavigatorAdapter extends BaseAdapter {

    private Context context;
    private int resourceId;
    private int currPosition;

    private List<List<JSONObject>> list;
    private ConstraintLayout gvNumMask;
    private Handler handler;

    public AcMQtNavigatorAdapter(Context context, int resource, List<List<JSONObject>> list, Handler handler) {
        resourceId = resource;
        this.context = context;
        this.list = list;
        this.handler = handler;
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
        // Uses the index as the id, since groups carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(resourceId, parent, false);

        // A cell counts as marked until a row without a stumark is found; the loop below can only
        // clear this, never set it.
        boolean isMarked = true;
        boolean isException = false;

        try {
            Double mark = 0.0;
            List<JSONObject> objList = list.get(position);
            for (JSONObject o : objList
                    ) {
                // The loop stops at the first row that is either an exception or unmarked, so an
                // exception row coming after an unmarked row is never seen.
                if (o.getString("validsta").equals("30")) {
                    isException = true;
                    break;
                } else {
                    if (o.getString("stumark") == null || o.getString("stumark").equals("")) {
                        isMarked = false;
                        break;
                    } else {
                        // Scores add up across the group's rows; for example, stumark "2" and
                        // "1.5" give 3.5.
                        mark += o.getDouble("stumark");
                    }
                }
            }

            TextView tvItemMark = (TextView) view.findViewById(R.id.tvItemMark);
            TextView tvItemTxt = (TextView) view.findViewById(R.id.tvItemTxt);
            tvItemTxt.setTextColor(Color.parseColor("#FFFFFF"));
            // Shows the 1-based cell number, while the click passes the 0-based position.
            tvItemTxt.setText(position + 1 + "");
            LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);

            String validsta = "";

            //异常
            if(isException) {
                llItem.setBackgroundResource(R.mipmap.exp_slcted);
                validsta = "30";
            } else {
                //正常 (包含 已选中 和 未选中 状态)
                if (isMarked) {
                    llItem.setBackgroundResource(R.mipmap.nav_slcted);
                    // "#.0" always keeps one decimal and drops a zero integer part: 3.5 shows
                    // "3.5", 3 shows "3.0", and 0 shows ".0".
                    DecimalFormat df = new DecimalFormat("#.0");
                    tvItemMark.setText(df.format(mark) + "分");
                    tvItemMark.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    //未选中
                    llItem.setBackgroundResource(R.mipmap.nav);
                }
            }

            // Copied into a final local so the click listener can capture it.
            final String va = validsta;

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AcMQtNavigator) context).selected(position, va);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
