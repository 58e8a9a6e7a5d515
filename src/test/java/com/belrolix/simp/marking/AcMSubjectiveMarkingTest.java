/*
 * Marks paper cell 1 of the first subject page by page. Objective rows are marked with the right
 * and wrong buttons or typed marks, and subjective items with the keypad. Each page is saved when
 * it is left. It also covers the exception report, the finish page's request for a new paper, and
 * the header and tip toggles.
 */
package com.belrolix.simp.marking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.ralsavia.ansmip.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paper 1002 of teacher1: 4 objective items of pqno 1 (2 marks each), subjective 2.1 (5) and 2.2 (10). */
public class AcMSubjectiveMarkingTest extends MarkingTestBase {

    /** Taps keypad cells: 0-9 digits, 10 point, 11 clear, 12 zero, 13 full. */
    private void keys(AcMSubjectiveMarking m, int... codes) {
        // Keypad cells are taken by child position in the grid, so each code must match the layout
        // order listed above.
        GridView pad = m.findViewById(R.id.gvMarkInput);
        for (int code : codes)
            pad.getChildAt(code).findViewById(R.id.tvItemTxt).performClick();
    }

    private View objectiveRow(AcMSubjectiveMarking m, int row) {
        // getChildAt counts only the rows on screen, so row 0 is the first visible row, which is
        // not item 0 once the list has scrolled.
        return ((ListView) m.findViewById(R.id.lvResultList)).getChildAt(row);
    }

    @Test
    public void marksAPaperPageByPageThenTakesTheNextPaper() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        assertEquals("李华", text(m, R.id.tvStuname));
        assertEquals("1/4", text(m, R.id.tvNavTxt));
        assertEquals("试卷总得分：6.0", text(m, R.id.tvTotalMarking));
        assertEquals("1.选择题（题量：4）", text(m, R.id.tvQuestionCount));
        assertEquals(4, ((ListView) m.findViewById(R.id.lvResultList)).getChildCount());
        // Marking item 1 wrong removes its 2 marks, so the total falls from 6.0 to 4.0 once the
        // page is left.
        objectiveRow(m, 0).findViewById(R.id.btnTvWrong).performClick();
        swipe(m);
        // A page is saved when it is left and the save finishes asynchronously, so the test waits
        // for item 0's stored mark.
        waitFor(() -> "0".equals(storedMark(1002, 0)));
        assertEquals("2/4", text(m, R.id.tvNavTxt));
        assertEquals("试卷总得分：4.0", text(m, R.id.tvTotalMarking));
        assertEquals("2.简答题，第1小题", text(m, R.id.tvQuestion));
        assertEquals(View.VISIBLE, m.findViewById(R.id.llMarkInput).getVisibility());
        keys(m, 4);
        assertEquals("4", text(m, R.id.tvMarking));
        swipe(m);
        // Subjective item 2.1 is stored at index 4 of the paper's items, and its 4 marks raise the
        // total from 4.0 to 8.0.
        waitFor(() -> "4".equals(storedMark(1002, 4)));
        assertEquals("3/4", text(m, R.id.tvNavTxt));
        assertEquals("试卷总得分：8.0", text(m, R.id.tvTotalMarking));
        keys(m, 13); // the full mark of 2.2 is 10
        swipe(m);
        // Leaving the last marking page with the full 10 ends the paper: validsta becomes 20 and
        // stumark becomes 18, that is 8 plus 10.
        waitFor(() -> "20".equals(paper(1002).optString("validsta")));
        assertEquals("18", paper(1002).optString("stumark"));
        assertEquals("4/4", text(m, R.id.tvNavTxt));
        // The fourth page is the finish page, which has no mark toolbar; its add button closes
        // this screen and opens the next paper, 1004.
        assertEquals(View.GONE, m.findViewById(R.id.llToolbar).getVisibility());
        m.findViewById(R.id.ivBtnAdd).performClick();
        waitFor(m::isFinishing);
        Activity next = follow(m);
        assertEquals(1004, next.getIntent().getIntExtra("tacuid", 0));
        assertEquals("刘洋", text(next, R.id.tvStuname));
    }

    @Test
    public void keypadKeepsOneDecimalCapsAtTheFullMarkAndClears() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        swipe(m);
        keys(m, 2, 10, 5);
        assertEquals("2.5", text(m, R.id.tvMarking));
        keys(m, 5); // a second decimal drops the entry
        assertEquals("", text(m, R.id.tvMarking));
        keys(m, 7); // above the full mark 5
        assertEquals("5.0", text(m, R.id.tvMarking));
        keys(m, 11, 0, 0); // clear, then leading zeros make one zero
        assertEquals("0.0", text(m, R.id.tvMarking));
        // Key 12 sets exactly 0, unlike typed zeros, which show as 0.0.
        keys(m, 12);
        assertEquals("0", text(m, R.id.tvMarking));
        // Clear, then 1, then the full key: the full mark replaces the partial entry with 5.0, and
        // the question's score line follows it.
        keys(m, 11, 1, 13);
        assertEquals("5.0", text(m, R.id.tvMarking));
        assertEquals("得分：5.0", text(m, R.id.tvQMarking));
    }

    @Test
    public void objectiveMarkAboveTheItemsFullMarkIsRefusedAndNotSaved() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        ((EditText) objectiveRow(m, 1).findViewById(R.id.etItemStuMark)).setText("3");
        // Item 1 is worth 2, so the typed 3 fails validation: the page stays put and the stored
        // mark keeps its earlier 2.
        swipe(m);
        assertEquals("评分不能小于0并且不能够大于本题设定分值！", message());
        assertEquals("1/4", text(m, R.id.tvNavTxt));
        assertEquals("2", storedMark(1002, 1));
    }

    @Test
    public void objectiveMarkThatIsNoNumberIsRefusedAndAnEmptyOneLeavesItsItemUnmarked() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        objectiveRow(m, 0).findViewById(R.id.btnTvWrong).performClick();
        ((EditText) objectiveRow(m, 1).findViewById(R.id.etItemStuMark)).setText(".");
        // A lone point does not parse as a number, so the swipe is refused.
        swipe(m);
        assertEquals("输入的分数不合法。", message());
        assertEquals("1/4", text(m, R.id.tvNavTxt));
        ((EditText) objectiveRow(m, 1).findViewById(R.id.etItemStuMark)).setText("");
        // An empty field is accepted: the page saves, item 0 gets 0, and item 1 is stored empty,
        // that is, unmarked.
        swipe(m);
        waitFor(() -> "0".equals(storedMark(1002, 0)));
        assertEquals("", storedMark(1002, 1));
        assertEquals("2/4", text(m, R.id.tvNavTxt));
    }

    @Test
    public void pageLeftByAScreenReadersScrollIsSavedAndNotThePageShown() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        objectiveRow(m, 0).findViewById(R.id.btnTvWrong).performClick();
        ((ViewPager) m.findViewById(R.id.container)).performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        // A screen reader's scroll moves the pager without a drag; the page saved must be the
        // objective one that was left, so item 0 gets 0 while subjective item 4 stays empty.
        waitFor(() -> "0".equals(storedMark(1002, 0)));
        assertEquals("", storedMark(1002, 4));
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void rowsOfAScrolledListAreSavedAgainstTheirOwnItems() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        ListView rows = m.findViewById(R.id.lvResultList);
        objectiveRow(m, 0).findViewById(R.id.btnTvWrong).performClick();
        // setSelection(2) puts item index 2 at the top, so visible row 0 now holds that item.
        rows.setSelection(2); // scrolled down, row 1 out of view
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getFirstVisiblePosition());
        objectiveRow(m, 0).findViewById(R.id.btnTvRight).performClick(); // item 3, marked 0 of 2
        swipe(m);
        waitFor(() -> "0".equals(storedMark(1002, 0)));
        assertEquals("2", storedMark(1002, 2));
        assertEquals("试卷总得分：6.0", text(m, R.id.tvTotalMarking));
    }

    @Test
    public void exceptionNeedsAReasonThenIsReportedAndClosesTheScreen() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        // The exception button opens a pop-up that needs a reason; OK with an empty reason only
        // shows a toast and keeps the pop-up open.
        m.findViewById(R.id.btnException).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.ansmip_pop_ok).performClick();
        assertEquals("请输入异常原因。", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        ((EditText) pop.findViewById(R.id.etReason)).setText("答题卡污损");
        pop.findViewById(R.id.ansmip_pop_ok).performClick();
        // A confirmation follows the reason, and its positive button sends the report, after which
        // validsta is 30 and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        waitFor(m::isFinishing);
        assertEquals("30", paper(1002).optString("validsta"));
        assertEquals("答题卡污损", paper(1002).optString("reason"));
    }

    @Test
    public void finishPageShowsTheServersReasonWhenNoPaperIsLeft() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        // Handing papers 1004 to 1006 to teacher2 leaves nothing that can be assigned to teacher1.
        for (int tacuid = 1004; tacuid <= 1006; tacuid++)
            paper(tacuid).put("user", "teacher2");
        // Three swipes reach the finish page, the fourth of four.
        swipe(m);
        swipe(m);
        swipe(m);
        m.findViewById(R.id.ivBtnAdd).performClick();
        waitFor(() -> message() != null);
        assertEquals("没有可分配的试卷了", message());
        // With no paper left, the server's message appears and the screen stays open.
        assertFalse(m.isFinishing());
    }

    @Test
    public void collapseTogglesTheHeaderAndTheGestureTipHidesForGood() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        m.findViewById(R.id.ivCollap).performClick();
        assertEquals(View.GONE, m.findViewById(R.id.llTitle).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.rlToolbarSmall).getVisibility());
        m.findViewById(R.id.ivCollap).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.llTitle).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.ivTipSlider).getVisibility());
        m.findViewById(R.id.ivTipSlider).performClick();
        assertEquals(View.GONE, m.findViewById(R.id.ivTipSlider).getVisibility());
        // Starting the screen again with the same intent keeps the tip hidden, so its dismissal
        // outlives the activity.
        AcMSubjectiveMarking again = start(AcMSubjectiveMarking.class, m.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.ivTipSlider).getVisibility());
    }
}
