/*
 * Fragment page that shows the question in a scroll view and lets the user collapse or expand it.
 * It mirrors the open state into the host AcMSubjectiveMarking's isSubjectiveOpen field, where the
 * host can read it.
 */
package com.belrolix.simp.marking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.ralsavia.ansmip.R;

public class AcMSubjectiveMarkingFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private ScrollView svQuestion;
    private ImageView ivCollapQuestion;
    /**
     * Starts true, so the first tap collapses the question; it assumes the question starts
     * expanded.
     */
    private boolean isOpen = true;
    private View rootView = null;
    public AcMSubjectiveMarkingFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ac_m_subjective_marking_fgm, container, false);
        svQuestion = rootView.findViewById(R.id.svQuestion);
        ivCollapQuestion = rootView.findViewById(R.id.ivCollapQuestion);
        ivCollapQuestion.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The host is cast before the id check, so any click reaching this listener needs an
        // AcMSubjectiveMarking host.
        AcMSubjectiveMarking parent = (AcMSubjectiveMarking) this.getActivity();
        switch (v.getId()){
        case R.id.ivCollapQuestion://题目缩放
            // Each tap flips the state: GONE with the to_bottom icon, or VISIBLE with to_top. Both
            // branches update the parent field, so it never lags behind isOpen.
            if (isOpen){
                svQuestion.setVisibility(View.GONE);
                ivCollapQuestion.setImageResource(R.mipmap.to_bottom);
                isOpen = false;
                parent.isSubjectiveOpen = isOpen;
            }else {
                svQuestion.setVisibility(View.VISIBLE);
                ivCollapQuestion.setImageResource(R.mipmap.to_top);
                isOpen = true;
                parent.isSubjectiveOpen = isOpen;
            }
            break;
        }
    }
}
