/*
 * Drives the objective-question marking screen AcMQtObjective under Robolectric against the
 * in-memory server of ServerTestBase, logged in before each test as teacher1 of org 101. Each test
 * opens the screen on test paper 12 for one question type and waits until the navigation text
 * shows page 1. It then acts through list rows, keypad cells, dialog buttons and fake swipes of
 * the pager, and checks both the views and the server's live data. The helpers read views by id,
 * look items up by tacmid and rewrite a paper's qtusers so that another marker already holds it.
 */
package com.belrolix.simp.marking.qt;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcMQtObjectiveTest extends ServerTestBase {

    @Before
    public void login() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
    }

    /**
     * The extras use the same names as the fields of an event_get_qtlist row; the method is static
     * so other tests can build the same launch.
     */
    static Intent markIntent(int tpid, int tpqtypeid, int markingnum, int qcount) {
        return new Intent(RuntimeEnvironment.getApplication(), AcMQtObjective.class).putExtra("tpid", tpid)
                .putExtra("tpqtypeid", tpqtypeid).putExtra("markingnum", markingnum).putExtra("qcount", qcount);
    }

    private AcMQtObjective open(int tpqtypeid, int markingnum, int qcount) {
        final AcMQtObjective a = start(AcMQtObjective.class, markIntent(12, tpqtypeid, markingnum, qcount));
        // The "1/" prefix means the first paper has arrived and its page exists, which row() and
        // key() need before they touch fragments.
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("1/"));
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger swipe to the next page (the pager selects it before it becomes the primary item). */
    private void swipe(AcMQtObjective a) {
        // Settling first lets an earlier swipe's scroll finish, so the new fake drag starts from a
        // resting page.
        settle(a);
        ViewPager pager = (ViewPager) a.findViewById(R.id.container);
        pager.beginFakeDrag();
        // A leftward drag of 80% of the width, far enough that releasing moves on to the next page
        // rather than snapping back.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
    }

    /** Lets the swipe's scroll run out; computeScroll stands for the frames a device would draw. */
    private void settle(AcMQtObjective a) {
        // Idling the main looper runs the callbacks and timed work that the drag posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.container).computeScroll();
        a.findViewById(R.id.container).computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scans the items of every paper for the tacmid and gives null when none matches. The object
     * is the server's own, so it shows marks saved after the lookup. Ids are tacuid × 100 +
     * position, so 120101 is the first item of paper 1201.
     */
    private JSONObject item(int tacmid) throws Exception {
        org.json.JSONArray papers = server.getData().getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++) {
            org.json.JSONArray items = papers.getJSONObject(i).getJSONArray("items");
            for (int k = 0; k < items.length(); k++)
                if (items.getJSONObject(k).getInt("tacmid") == tacmid)
                    return items.getJSONObject(k);
        }
        return null;
    }

    private View row(AcMQtObjective a, int page, int row) {
        // The page is taken as the fragment's place in the manager's list, and row is a child
        // index among laid-out rows, not an adapter position.
        ListView lv = (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lvResultList);
        // Lays the rows out so that getChildAt has children to return.
        shadowOf(lv).populateItems();
        return lv.getChildAt(row);
    }

    private String dialogs() {
        StringBuilder sb = new StringBuilder();
        // The messages of every dialog shown so far are joined with '|', so a test can find one
        // with contains, whatever came before it; a dialog without tvDialogMessage adds nothing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = (TextView) d.findViewById(R.id.tvDialogMessage);
            if (tv != null)
                sb.append(tv.getText()).append('|');
        }
        return sb.toString();
    }

    private void key(AcMQtObjective a, int code) {
        GridView grid = (GridView) a.findViewById(R.id.gvMarkInput);
        // code is a cell position in the keypad adapter. A fresh cell view from getView is
        // clicked, which fires whatever handler the adapter set on it, without the grid being laid
        // out.
        grid.getAdapter().getView(code, null, grid).findViewById(R.id.tvItemTxt).performClick();
    }

    /**
     * Sets who holds question type `type` on every paper with this tacuid; the server's takeQt
     * only hands out a paper whose entry for that type is empty.
     */
    private void setQtUser(int tacuid, String type, String user) throws Exception {
        org.json.JSONArray papers = server.getData().getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++)
            if (papers.getJSONObject(i).getInt("tacuid") == tacuid)
                papers.getJSONObject(i).getJSONObject("qtusers").put(type, user);
    }

    @Test
    public void marksObjectivePagesSavesAndTakesNextPaper() throws Exception {
        final AcMQtObjective a = open(1, 4, 3);
        assertEquals("初中三年级(1班) 数学", text(a, R.id.tvExamPlanCaption));
        assertEquals("王小明", text(a, R.id.tvStuname));
        assertEquals("试卷总得分：20.0", text(a, R.id.tvTotalMarking));
        // Marking row 0 wrong and then swiping is what saves it: item 120101 reads "0" once page 2
        // shows.
        row(a, 0, 0).findViewById(R.id.btnTvWrong).performClick();
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("2/"));
        assertEquals("0", item(120101).getString("stumark"));
        assertEquals("李华", text(a, R.id.tvStuname));
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("3/"));
        assertEquals("张伟", text(a, R.id.tvStuname));
        // Reaching page 3 made the server hand out another paper, and the ninth seeded paper now
        // names teacher1 as its type-1 marker.
        assertEquals("teacher1", server.getData().getJSONArray("papers").getJSONObject(8).getJSONObject("qtusers").getString("1"));
    }

    @Test
    public void pagePastTheLoadedOnesShowsReasonAndGoesBackWhenNoPaperLeft() throws Exception {
        // With papers 1203 and 1204 held by teacher2, takeQt has nothing left for teacher1 after
        // page 2.
        setQtUser(1203, "1", "teacher2");
        setQtUser(1204, "1", "teacher2");
        final AcMQtObjective a = open(1, 4, 3);
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("2/"));
        swipe(a);
        // This text is the message event_update_qtmark sends when takeQt finds no paper; the pager
        // stays on the second page, index 1.
        waitFor(() -> dialogs().contains("没有更多需要评阅的试卷了"));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void markOutsideZeroToFullIsRefusedAndPageStays() throws Exception {
        final AcMQtObjective a = open(1, 4, 3);
        ((TextView) row(a, 0, 0).findViewById(R.id.etItemStuMark)).setText("5");
        swipe(a);
        waitFor(() -> dialogs().contains("评分不能小于0并且不能够大于本题设定分值！"));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
        assertEquals("3", item(120101).getString("stumark"));
    }

    @Test
    public void emptyMarkLeavesItsItemUnmarkedAndTheNextPageLoads() throws Exception {
        final AcMQtObjective a = open(1, 4, 3);
        View first = row(a, 0, 0), second = ((ListView) first.getParent()).getChildAt(1);
        ((TextView) first.findViewById(R.id.etItemStuMark)).setText("");
        second.findViewById(R.id.btnTvWrong).performClick();
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("2/"));
        assertEquals("", item(120101).getString("stumark"));
        assertEquals("0", item(120102).getString("stumark"));
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void rowsOfAScrolledListAreSavedAgainstTheirOwnItems() throws Exception {
        final AcMQtObjective a = open(1, 4, 3);
        ListView lv = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvResultList);
        lv.getChildAt(0).findViewById(R.id.btnTvWrong).performClick();
        lv.setSelection(2); // scrolled down, row 1 out of view
        settle(a);
        // After setSelection(2), child 0 is item 3. The asserts below show that each click was
        // saved to its own item (120101 → 0, 120103 → 3) and not by child index.
        assertEquals(2, lv.getFirstVisiblePosition());
        lv.getChildAt(0).findViewById(R.id.btnTvRight).performClick(); // item 3, marked 0 of 3
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("2/"));
        assertEquals("0", item(120101).getString("stumark"));
        assertEquals("3", item(120103).getString("stumark"));
    }

    @Test
    public void keypadCapsAtFullMarkKeepsOneDecimalAndSavesOnLeaving() throws Exception {
        // Question type 2, four papers to mark and two questions; the 8 in 1/8 equals 4 × 2.
        final AcMQtObjective a = open(2, 4, 2);
        assertEquals("1/8", text(a, R.id.tvNavTxt));
        key(a, 9);
        assertEquals("8.0", text(a, R.id.tvMarking));
        key(a, 11);
        assertEquals("", text(a, R.id.tvMarking));
        key(a, 2);
        key(a, 10);
        key(a, 5);
        // Keys 2, 10 and 5 give 2.5; pressing 5 once more gives an empty field, so a second
        // decimal place is not kept.
        assertEquals("2.5", text(a, R.id.tvMarking));
        key(a, 5);
        assertEquals("", text(a, R.id.tvMarking));
        key(a, 0);
        key(a, 0);
        assertEquals("0.0", text(a, R.id.tvMarking));
        key(a, 13);
        assertEquals("8.0", text(a, R.id.tvMarking));
        key(a, 12);
        key(a, 11);
        key(a, 3);
        swipe(a);
        waitFor(() -> text(a, R.id.tvNavTxt).startsWith("2/"));
        // Leaving page 1 saved the last keypad entry to 120104, the fourth item of paper 1201;
        // comparing as a number accepts "3" as well as "3.0".
        assertEquals(3.0, Double.parseDouble(item(120104).getString("stumark")), 0);
    }

    @Test
    public void exceptionNeedsReasonThenShowsHandling() throws Exception {
        final AcMQtObjective a = open(1, 4, 3);
        a.findViewById(R.id.btnException).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        // OK with no reason typed only shows a toast and leaves the popup open, so the same pop is
        // used again below.
        pop.findViewById(R.id.ansmip_pop_ok).performClick();
        assertEquals("请输入异常原因。", ShadowToast.getTextOfLatestToast());
        ((TextView) pop.findViewById(R.id.etReason)).setText("字迹不清");
        pop.findViewById(R.id.ansmip_pop_ok).performClick();
        // Confirming sends event_update_exception, which sets the paper's validsta to "30"; the
        // seventh seeded paper shows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        waitFor(() -> "异常处理中".equals(text(a, R.id.tvExceptionInfo)));
        assertEquals("30", server.getData().getJSONArray("papers").getJSONObject(6).getString("validsta"));
    }

    @Test
    public void nothingToMarkShowsFinishPageThatClosesTheScreen() {
        // Test paper 22 with nothing to mark brings up the finish page instead of marking pages.
        final AcMQtObjective a = start(AcMQtObjective.class, markIntent(22, 1, 0, 0));
        // The back button is waited for because it exists only once that page is built.
        waitFor(() -> a.findViewById(R.id.ivBtnBack) != null);
        assertEquals(View.GONE, a.findViewById(R.id.llToolbar).getVisibility());
        a.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(a.isFinishing());
    }
}
