package com.belrolix.simp.marking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralsavia.ansmip.R;

/**
 * Objective page: the host activity fills its count, score, 查看 link and result list.
 */
public class AcMObjectiveMarkingFragment extends Fragment {
    public AcMObjectiveMarkingFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_m_objective_marking_fgm, container, false);
    }
}
