/*
 * Shows one row per objective question from a list of JSONObjects, and lets the marker set each
 * student's mark by typing it or by tapping right or wrong. Each edit is written straight back
 * into the same JSONObject through a TextWatcher, so the list passed to the constructor always
 * holds the current marks. The hosting context must be an AcMQtObjective, because its validsta
 * field decides whether the rows can be edited.
 */
package com.belrolix.simp.marking.qt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

import org.json.JSONObject;

public class AcMQtObjectiveMarkingListViewAdapter extends ArrayAdapter {
	/** 列表ID */
	private int resourceId;
	
	private Context context;
	private List<JSONObject> list;
	public interface Operation {
	}
	/**
	 * The list is the same object handed to ArrayAdapter, so marks written in getView are visible
	 * to whoever owns that list.
	 */
	public AcMQtObjectiveMarkingListViewAdapter(@NonNull Context context, int resource, List<JSONObject> list, Class aClass, Operation operation) {
		super(context, resource,list);
		resourceId = resource;
		this.context = context;
		this.list = list;
	}
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored. A mark typed into
		// etItemStuMark is written back into the JSONObject, from which the row is built again
		// after it scrolls out of the list.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		try {
			// The adapter must be created with an AcMQtObjective as its context. Any other Context
			// throws ClassCastException, which the catch below swallows, and the row is returned
			// empty.
			String validsta=((AcMQtObjective)context).validsta;

			final JSONObject val = list.get(position);

			TextView tvItemId = (TextView) view.findViewById(R.id.tvItemId);
			// Each getString throws JSONException when its key is missing, which skips the rest of
			// this setup and returns a partly filled row.
			tvItemId.setText(val.getString("tacmid"));

			TextView tvItemSn = (TextView) view.findViewById(R.id.tvItemSn);
			tvItemSn.setText(val.getString("qno"));

			String stuanswer=val.getString("stuanswer");
			String subanswer=val.getString("subanswer");
			TextView tvItemAnswer = (TextView) view.findViewById(R.id.tvItemAnswer);
			tvItemAnswer.setText(stuanswer+"/"+subanswer);

			TextView tvItemQMark = (TextView) view.findViewById(R.id.tvItemQMark);
			tvItemQMark.setText(val.getString("marking")+"/");

			final EditText etItemStuMark = (EditText) view.findViewById(R.id.etItemStuMark);
			etItemStuMark.setText(val.getString("stumark"));
			// The listener is attached after setText, so filling in the stored mark does not fire
			// afterTextChanged. From here on, every keystroke and every setText from the right and
			// wrong buttons stores the new text as stumark.
			etItemStuMark.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					try {
						val.put("stumark", s.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			final TextView tvItemStuMark = (TextView) view.findViewById(R.id.tvItemStuMark);
			tvItemStuMark.setText(val.getString("stumark"));

			final String correctMark=val.getString("marking");

			final ImageView ivItemFlag = (ImageView) view.findViewById(R.id.ivItemFlag);
			// The comparison is on exact strings, so "5" matches "5" but not "5.0". The flag is
			// set only here and by the two buttons, not when a mark is typed.
			if(val.getString("marking").equals(val.getString("stumark"))){
				ivItemFlag.setImageResource(R.mipmap.symbol_right);
			}else{
				ivItemFlag.setImageResource(R.mipmap.symbol_wrong);
			}

			TextView btnTvRight = (TextView)view.findViewById(R.id.btnTvRight);
			btnTvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivItemFlag.setImageResource(R.mipmap.symbol_right);
					// Sets the full mark from "marking" in the edit text, which keeps it in val.
					etItemStuMark.setText(correctMark);
				}
			});

			TextView btnTvWrong = (TextView)view.findViewById(R.id.btnTvWrong);
			btnTvWrong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivItemFlag.setImageResource(R.mipmap.symbol_wrong);
					// Setting "0" also passes through the TextWatcher, which stores "0" as
					// stumark.
					etItemStuMark.setText("0");
				}
			});

			// 状态为30时只显示分数，不可修改
			if(validsta.equals("30")){
				etItemStuMark.setVisibility(View.GONE);
				tvItemStuMark.setVisibility(View.VISIBLE);
				btnTvRight.setVisibility(View.INVISIBLE);
				btnTvWrong.setVisibility(View.INVISIBLE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
