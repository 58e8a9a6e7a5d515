/*
 * Fragment page with a single add button whose tap asks the host activity to add a new paper
 * through AcMSubjectiveMarking.addNewTestPaper.
 */
package com.belrolix.simp.marking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralsavia.ansmip.R;

public class AcMSubjectiveFinishFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View rootView = null;
    private ImageView ivBtnAdd = null;
    public AcMSubjectiveFinishFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ac_m_subjective_finish_fgm, container, false);
        ivBtnAdd = rootView.findViewById(R.id.ivBtnAdd);
        ivBtnAdd.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is AcMSubjectiveMarking; any other host throws
        // ClassCastException, and a detached fragment gets null from getActivity.
        AcMSubjectiveMarking parent = (AcMSubjectiveMarking) this.getActivity();
        parent.addNewTestPaper();
    }
}
