package com.belrolix.simp.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralsavia.ansmip.R;

/**
 * Page of AcMTest1's pager; the adapter writes its position into tvQuestion.
 */
public class AcMTest1Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_m_subjective_marking_fgm, container, false);
    }
}
