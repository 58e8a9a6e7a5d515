/*
 * Fragment whose layout holds a back image; tapping it finishes the activity hosting the fragment.
 * The host has to be an AnsmipActivity, or the cast in onClick throws.
 */
package com.belrolix.simp.marking.qt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;

/**
 * 答题完成fragment
 */
public class AcMQtFinishFragment extends Fragment implements View.OnClickListener {
    /** The fragment argument representing the section number for a fragment. */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /** 实例化控件 */
    private View rootView = null;
    private ImageView ivBtnBack = null;

    /** 重载方法:onCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ac_m_finish_fgm, container, false);
        ivBtnBack = (ImageView)rootView.findViewById(R.id.ivBtnBack);

        ivBtnBack.setOnClickListener(this);
        return rootView;
    }
    // onClick
    @Override
    public void onClick(View v) {
        // Every click on this fragment's listener, which is only ivBtnBack, closes the whole host
        // activity and not just the fragment.
        AnsmipActivity parent = (AnsmipActivity) getActivity();
        parent.finish();
    }
}
