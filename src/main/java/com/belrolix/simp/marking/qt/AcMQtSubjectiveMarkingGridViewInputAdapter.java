/*
 * Builds the subjective marking keypad as a grid with one cell per item in list, and forwards each
 * tap to the host activity. Only the item count is taken from list. Each cell's picture comes from
 * its position, and the position is kept as the view tag so that onClick can pass it to
 * AcMQtObjective.inputSubjectiveMarking.
 */
package com.belrolix.simp.marking.qt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

public class AcMQtSubjectiveMarkingGridViewInputAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List list;
	/** 列表ID */
	private int resourceId;

	public AcMQtSubjectiveMarkingGridViewInputAdapter(Context context, int resource, List list) {
		resourceId=resource;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
		TextView tvItemTxt = (TextView)view.findViewById(R.id.tvItemTxt);
		// The dark colour remains only for positions above 13. Positions 0 to 13 get a background
		// image below, which replaces it.
		tvItemTxt.setBackgroundColor(Color.parseColor("#333333"));
		tvItemTxt.setTextColor(Color.parseColor("#FFFFFF"));
		tvItemTxt.setTag(position);
		switch (position){
			case 0:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_0);
				break;
			case 1:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_1);
				break;
			case 2:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_2);
				break;
			case 3:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_3);
				break;
			case 4:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_4);
				break;
			case 5:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_5);
				break;
			case 6:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_6);
				break;
			case 7:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_7);
				break;
			case 8:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_8);
				break;
			case 9:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_9);
				break;
			case 10:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_pointer);
				break;
			case 11:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_reset);
				break;
			case 12:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_wrong);
				break;
			case 13:
				tvItemTxt.setBackgroundResource(R.mipmap.mark_right);
				break;
		}
		tvItemTxt.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		AcMQtObjective activity = (AcMQtObjective)context;
		// The context must be an AcMQtObjective. The tag is the Integer position set in getView,
		// so tapping the mark_reset cell passes 11.
		activity.inputSubjectiveMarking(Integer.parseInt(v.getTag().toString()));
	}
}
