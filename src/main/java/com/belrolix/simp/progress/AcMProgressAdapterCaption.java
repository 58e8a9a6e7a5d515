/*
 * Renders one row per exam, and each row holds its own ListView of per-lesson progress. The
 * caption comes from the first record of a group, and the nested rows come from lessonMap.
 * AcMProgress builds both keyed on examid and orgid, so every caption row has an entry in
 * lessonMap.
 */
package com.belrolix.simp.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AcMProgressAdapterCaption extends ArrayAdapter {
	/** 列表ID */
	private int resourceId;

	private Context context;
	private List<JSONObject> list;
	private Map<String,List<JSONObject>> lessonMap;
	public interface Operation {
	}
	public AcMProgressAdapterCaption(@NonNull Context context, int resource, List<JSONObject> list, Map<String,List<JSONObject>> lessonMap, Class aClass, Operation operation) {
		super(context, resource,list);
		resourceId = resource;
		this.context = context;
		this.list = list;
		this.lessonMap = lessonMap;
	}

	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// A fresh view is inflated on every call, which also rebuilds the nested ListView and its
		// adapter each time.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		try {
			final JSONObject val = list.get(position);

			TextView tvExamPlanCaption = (TextView)view.findViewById(R.id.tvExamPlanCaption);
			TextView tvSchool = (TextView)view.findViewById(R.id.tvSchool);
			TextView tvExamPlanCtreateTime = (TextView)view.findViewById(R.id.tvExamPlanCtreateTime);

			tvExamPlanCaption.setText(val.getString("examtitle"));
			tvSchool.setText(val.getString("orgname"));
			tvExamPlanCtreateTime.setText("考试时间："+val.getString("exambtime"));

			TextView tvExamPlanDescrip=(TextView) view.findViewById(R.id.tvExamPlanDescrip);
			tvExamPlanDescrip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The description button shows only a fixed placeholder message.
					_F.showInfoMsgBox(context, "暂无信息。");
				}
			});

			// The key must be written exactly as in AcMProgress: examid, then a comma, then orgid.
			// A missing entry would make the loop below throw, and the catch would swallow it.
			List<JSONObject> list=lessonMap.get(val.getInt("examid")+","+val.getInt("orgid"));
			List<JSONObject> cList=new ArrayList<>();

			// Rows are copied into a new list, so the nested adapter does not hold the list stored
			// in lessonMap.
			for(JSONObject o : list){
				cList.add(o);
			}

			ListView lvExamPlanItem = (ListView)view.findViewById(R.id.lvExamPlanItem);
			lvExamPlanItem.setDivider(new ColorDrawable(Color.WHITE));//设置分隔条的颜色
			lvExamPlanItem.setDividerHeight(2);//设置分隔条的大小
			AcMProgressAdapterItem adapter = new AcMProgressAdapterItem(context, R.layout.ac_m_progress_adapter_item, cList, null, new AcMProgressAdapterItem.Operation(){} );
			lvExamPlanItem.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
