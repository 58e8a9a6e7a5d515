/*
 * Checks the marking-progress screen AcMProgress for two teachers of different schools. lessons()
 * logs in, opens the screen, waits for the exam-plan list, checks that it holds one plan with the
 * expected caption and school, and hands back that plan's nested lesson list. The tests read each
 * lesson row's percent, counts, bar and state text.
 */
package com.belrolix.simp.progress;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AcMProgressTest extends ServerTestBase {

    private ListView lessons(int userid, String username, String password, int orgid, String school) {
        loginAs(userid, username, password, orgid, school);
        AcMProgress progress = start(AcMProgress.class, null);
        final ListView plans = (ListView) progress.findViewById(R.id.lvExamPlanList);
        waitFor(() -> plans.getAdapter() != null);
        assertEquals(1, plans.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so the nested list can be read
        // without the outer list laying anything out.
        View caption = plans.getAdapter().getView(0, null, plans);
        assertEquals("2026学年第一学期期中考试", text(caption, R.id.tvExamPlanCaption));
        assertEquals(school, text(caption, R.id.tvSchool));
        return (ListView) caption.findViewById(R.id.lvExamPlanItem);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFinishedAndNotStartedLessonsOfTheSchool() {
        ListView items = lessons(2, "teacher2", "654321", 102, "第二实验中学");
        ListAdapter a = items.getAdapter();
        assertEquals(2, a.getCount());
        View chinese = a.getView(0, null, items);
        assertEquals("语文", text(chinese, R.id.tvLesson));
        assertEquals("100%", text(chinese, R.id.itemPercent));
        // Two of two papers marked, hence 100% and the finished state.
        assertEquals("已阅2份，共2份", text(chinese, R.id.itemTxt));
        assertEquals("已完成", text(chinese, R.id.btnBeginMarking));
        View math = a.getView(1, null, items);
        assertEquals("数学", text(math, R.id.tvLesson));
        assertEquals("0%", text(math, R.id.itemPercent));
        assertEquals("未开始", text(math, R.id.btnBeginMarking));
    }

    @Test
    public void lessonInProgressShowsRoundedPercentAndBar() {
        ListView items = lessons(1, "teacher1", "123456", 101, "第一实验中学");
        View chinese = items.getAdapter().getView(0, null, items);
        // 1 paper marked of 6 is 16.67%, shown rounded as 17%; the bar uses the raw counts, max 6
        // and progress 1.
        assertEquals("17%", text(chinese, R.id.itemPercent));
        ProgressBar bar = (ProgressBar) chinese.findViewById(R.id.itemPb);
        assertEquals(6, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertEquals("阅卷中", text(chinese, R.id.btnBeginMarking));
    }
}
