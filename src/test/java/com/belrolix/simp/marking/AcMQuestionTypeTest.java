/*
 * Checks the paper list of the first subject: its progress, and each cell's student and status. It
 * also checks that a new paper is refused while one is being marked and handed out otherwise. It
 * covers the tip and server message when the user holds no paper, and the masking of student
 * details.
 */
package com.belrolix.simp.marking;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import cn.ralsavia.ansmip.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AcMQuestionTypeTest extends MarkingTestBase {

    @Test
    public void showsTheUsersPapersRefusesANewOneWhileOneIsOpenAndOpensACell() throws Exception {
        AcMQuestionType qt = openSubject();
        assertEquals("17%", text(qt, R.id.itemPercent));
        assertEquals(6, ((ProgressBar) qt.findViewById(R.id.itemPb)).getMax());
        assertEquals(2, ((GridView) qt.findViewById(R.id.gvNav)).getAdapter().getCount());
        View done = cell(qt, 0);
        assertEquals("王小明(1班)", text(done, R.id.itemStuname));
        assertEquals("20240101", text(done, R.id.itemStuno));
        assertEquals("已完成", text(done, R.id.itemStatus));
        // A done cell's status background is the solid color #506F89, which ColorDrawable exposes
        // for comparison.
        assertEquals(Color.parseColor("#506F89"), ((ColorDrawable) done.findViewById(R.id.itemStatus).getBackground()).getColor());
        assertEquals("18", text(done, R.id.itemMark));
        assertEquals("阅卷中", text(cell(qt, 1), R.id.itemStatus));
        // Cell 1 is still 阅卷中, so the add button only shows a message and starts no activity.
        qt.findViewById(R.id.abBtnBeginmarking).performClick();
        assertEquals("请先将当前试卷评分完成后再增加新试卷。", message());
        assertNull(shadowOf(qt).peekNextStartedActivity());
        AcMSubjectiveMarking m = openPaper(qt, 1);
        assertEquals(1002, m.getIntent().getIntExtra("tacuid", 0));
        assertEquals("李华", text(m, R.id.tvStuname));
    }

    @Test
    public void whenEveryPaperIsDoneOrInExceptionANewPaperOpens() throws Exception {
        loginAs(2, "teacher2", "654321", 101, "第一实验中学"); // holds only 1003, in exception
        AcMQuestionType qt = openSubject();
        assertEquals("异常处理", text(cell(qt, 0), R.id.itemStatus));
        qt.findViewById(R.id.abBtnBeginmarking).performClick();
        // The new paper comes back asynchronously, so the test waits for the started activity
        // before following it.
        waitFor(() -> shadowOf(qt).peekNextStartedActivity() != null);
        Activity m = follow(qt);
        assertEquals(1004, m.getIntent().getIntExtra("tacuid", 0));
        assertEquals("刘洋", text(m, R.id.tvStuname));
        // The server data now records teacher2 as the holder of paper 1004.
        assertEquals("teacher2", paper(1004).optString("user"));
    }

    @Test
    public void withoutPapersATipShowsAndTheServersReasonWhenNoneIsLeft() throws Exception {
        // Giving all six papers to teacher2 leaves teacher1 with none to list and none to be
        // assigned.
        for (int tacuid = 1001; tacuid <= 1006; tacuid++)
            paper(tacuid).put("user", "teacher2");
        AcMQuestionType qt = openSubject();
        assertEquals(View.VISIBLE, qt.findViewById(R.id.tvTip).getVisibility());
        assertEquals(View.GONE, qt.findViewById(R.id.gvNav).getVisibility());
        qt.findViewById(R.id.abBtnBeginmarking).performClick();
        waitFor(() -> message() != null);
        assertEquals("没有可分配的试卷了", message());
        assertNull(shadowOf(qt).peekNextStartedActivity());
    }

    @Test
    public void hidesStudentNamesAndNumbersWhenTheExamSaysSo() throws Exception {
        // Setting isabexam to 1 on the first exam masks names as *** and numbers as ******, both
        // in the list and on the marking screen.
        server.getData().getJSONArray("exams").getJSONObject(0).put("isabexam", 1);
        AcMQuestionType qt = openSubject();
        assertEquals("***", text(cell(qt, 0), R.id.itemStuname));
        assertEquals("******", text(cell(qt, 0), R.id.itemStuno));
        AcMSubjectiveMarking m = openPaper(qt, 0);
        assertEquals("***", text(m, R.id.tvStuname));
        assertEquals("******", text(m, R.id.tvSutno));
    }
}
