/*
 * Shows one lesson's marking progress inside an exam row. Each row has the grade and lesson name,
 * a progress bar and percentage of marked papers, a coloured count line and a status button. The
 * progress figures and status come from marking_count and paper_count in the record.
 */
package com.belrolix.simp.progress;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._F;

import java.util.List;

import org.json.JSONObject;

public class AcMProgressAdapterItem extends ArrayAdapter {
	/** 列表ID */
	private int resourceId;
	
	private Context context;
	private List<JSONObject> list;
	public interface Operation {
	}
	public AcMProgressAdapterItem(@NonNull Context context, int resource, List<JSONObject> list, Class aClass, Operation operation) {
		super(context, resource,list);
		resourceId = resource;
		this.context = context;
		this.list = list;
	}
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		try {
			JSONObject val = list.get(position);

			TextView tvGrade = (TextView)view.findViewById(R.id.tvGrade);
			tvGrade.setText(_F.getSessionName(val.getInt("gradetype"),val.getInt("year"),_F.d2Zero(val.getString("schoolyear")))+"年级");

			TextView tvLesson = (TextView)view.findViewById(R.id.tvLesson);
			tvLesson.setText(val.getString("lessonname"));

			ProgressBar itemPb= (ProgressBar)view.findViewById(R.id.itemPb);
			// Max is set before progress, so the progress value is not clamped to the default or
			// an earlier, smaller maximum.
			itemPb.setMax(val.getInt("paper_count"));
			itemPb.setProgress(val.getInt("marking_count"));

			TextView itemPercent=(TextView)view.findViewById(R.id.itemPercent);
			// Division happens only when paper_count is positive. For example, 3 of 8 gives 0.375
			// × 100 = 37.5, which Math.round turns into 38%.
			if(val.getInt("paper_count")>0){
				itemPercent.setText(Math.round((val.getInt("marking_count")*1.0f)/(val.getInt("paper_count")*1.0f)*100)+"%");
			}else{
				itemPercent.setText("0%");
			}

			TextView itemTxt=(TextView)view.findViewById(R.id.itemTxt);
			// Html.fromHtml renders the two counts in bold inside a font colour tag.
			itemTxt.setText(Html.fromHtml("已阅<font color='#D0C546'><b>"+val.getInt("marking_count")+"</b></font>份，共<font color='#D0C546'><b>"+val.getInt("paper_count")+"</b></font>份"));

			TextView btnBeginMarking=(TextView)view.findViewById(R.id.btnBeginMarking);
			// Showing completed needs at least one paper. With no papers the button reads not
			// started, and any other case keeps the layout's own colour and text.
			if(val.getInt("marking_count")==val.getInt("paper_count")&&val.getInt("paper_count")>0){
				btnBeginMarking.setBackgroundColor(Color.parseColor("#506F89"));
				btnBeginMarking.setText("已完成");
			}else if(val.getInt("paper_count")==0){
				btnBeginMarking.setBackgroundColor(Color.parseColor("#B5B5B6"));
				btnBeginMarking.setText("未开始");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
