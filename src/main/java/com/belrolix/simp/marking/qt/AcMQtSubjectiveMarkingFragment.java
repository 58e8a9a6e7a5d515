/*
 * Shows the subjective question area in a scroll view and lets the marker collapse or expand it by
 * tapping an arrow image. Each toggle flips isOpen, which starts true, switches the image between
 * to_bottom and to_top, and copies the new state into the host AcMQtObjective's isSubjectiveOpen.
 */
package com.belrolix.simp.marking.qt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.ralsavia.ansmip.R;

public class AcMQtSubjectiveMarkingFragment extends Fragment implements View.OnClickListener{
	/** 隐藏/显示列表按钮**/
	private ImageView ivCollapQuestion;
	/** 收缩滚动框 **/
	private ScrollView svQuestion;
	private boolean isOpen=true;

	private static final String ARG_SECTION_NUMBER = "section_number";
	private View rootView=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ac_m_subjective_marking_fgm, container, false);

		/** 收缩滚动框 **/
		svQuestion=(ScrollView)rootView.findViewById(R.id.svQuestion);

		/** 隐藏/显示列表按钮 **/
		ivCollapQuestion=(ImageView)rootView.findViewById(R.id.ivCollapQuestion);
		ivCollapQuestion.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The fragment must be attached to an AcMQtObjective. onCreateView must already have run,
		// so that svQuestion and ivCollapQuestion are set.
		AcMQtObjective parent = (AcMQtObjective)getActivity();
		switch (v.getId()) {
			case R.id.ivCollapQuestion:
				if(isOpen){
					svQuestion.setVisibility(View.GONE);
					ivCollapQuestion.setImageResource(R.mipmap.to_bottom);
					isOpen=false;
					parent.isSubjectiveOpen=isOpen;
				}else{
					svQuestion.setVisibility(View.VISIBLE);
					ivCollapQuestion.setImageResource(R.mipmap.to_top);
					isOpen=true;
					parent.isSubjectiveOpen=isOpen;
				}

				break;
		}
	}
}
