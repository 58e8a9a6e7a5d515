package com.belrolix.simp.marking.qt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralsavia.ansmip.R;

/**
 * Objective page of AcMQtObjective, which fills its views from the "key" argument it sets.
 */
public class AcMQtObjectiveMarkingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_m_objective_marking_fgm, container, false);
	}
}
