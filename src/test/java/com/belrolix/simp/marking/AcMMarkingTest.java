/*
 * Starts the exam list screen as teacher1 and as teacher2. It checks the exam caption, the school,
 * the subject rows and their progress figures, and which screen each row's start button opens.
 */
package com.belrolix.simp.marking;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.ralsavia.ansmip.R;

import com.belrolix.simp.marking.qt.AcMQtEntry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AcMMarkingTest extends MarkingTestBase {

    @Test
    public void listsTheExamsSubjectsWithProgressAndOpensThem() throws Exception {
        AcMMarking marking = start(AcMMarking.class, null);
        View row = subjectRow(marking, 0);
        ListView plans = marking.findViewById(R.id.lvExamPlanList);
        assertEquals(1, plans.getAdapter().getCount());
        View caption = plans.getAdapter().getView(0, null, plans);
        assertEquals("2026学年第一学期期中考试", text(caption, R.id.tvExamPlanCaption));
        assertEquals("第一实验中学", text(caption, R.id.tvSchool));
        assertEquals(2, ((ListView) caption.findViewById(R.id.lvExamPlanItem)).getAdapter().getCount());
        assertTrue(text(row, R.id.tvGrade).matches("初中.+年级"));
        assertEquals("语文", text(row, R.id.tvLesson));
        ProgressBar bar = row.findViewById(R.id.itemPb);
        // One paper marked out of 6 is 16.7 percent, which the row shows rounded as 17%.
        assertEquals(6, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertEquals("17%", text(row, R.id.itemPercent));
        assertEquals("已阅1份，共6份", text(row, R.id.itemTxt));
        assertEquals("开始阅卷", text(row, R.id.btnBeginMarking));
        // The first row opens AcMQuestionType with tpid 11, while the second row, tpid 12, opens
        // AcMQtEntry instead, so each row decides which marking screen follows.
        row.findViewById(R.id.btnBeginMarking).performClick();
        Activity papers = follow(marking);
        assertTrue(papers instanceof AcMQuestionType);
        assertEquals(11, papers.getIntent().getIntExtra("tpid", 0));
        subjectRow(marking, 1).findViewById(R.id.btnBeginMarking).performClick();
        Activity byType = follow(marking);
        assertTrue(byType instanceof AcMQtEntry);
        assertEquals(12, byType.getIntent().getIntExtra("tpid", 0));
    }

    @Test
    public void leavesOutSubjectsWithoutPapersAndShowsDoneOnes() throws Exception {
        // Logging in as teacher2 of school 102 replaces the login made before each test, and the
        // list shows this account's single subject row.
        loginAs(2, "teacher2", "654321", 102, "第二实验中学");
        AcMMarking marking = start(AcMMarking.class, null);
        View row = subjectRow(marking, 0);
        ListView plans = marking.findViewById(R.id.lvExamPlanList);
        View caption = plans.getAdapter().getView(0, null, plans);
        assertEquals("第二实验中学", text(caption, R.id.tvSchool));
        assertEquals(1, ((ListView) caption.findViewById(R.id.lvExamPlanItem)).getAdapter().getCount());
        // When every paper is marked, the row shows 100% and its button reads 已完成 instead of 开始阅卷.
        assertEquals("100%", text(row, R.id.itemPercent));
        assertEquals("已完成", text(row, R.id.btnBeginMarking));
    }
}
