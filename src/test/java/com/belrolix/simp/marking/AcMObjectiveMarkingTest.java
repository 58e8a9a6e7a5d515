/*
 * Drives AcMObjectiveMarking started without extras. It covers the 41-page pager and its question
 * card grid, and the card backgrounds for plain, marked and current cells. It also covers the
 * header collapse toggle, the submit confirmation and the paper image preview.
 */
package com.belrolix.simp.marking;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;
import cn.ralsavia.ansmip.util.image_preview.AnsmipImagePreview;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcMObjectiveMarkingTest extends ServerTestBase {

    /** Opens the question card and returns cell n (one-based), checking its label. */
    private static TextView card(Activity marking, int n) {
        GridView nav = (GridView) marking.findViewById(R.id.gvNav);
        // Each call rechecks the 41-cell count and that the cell's label equals n, so a wrong
        // index fails here rather than at a later assertion.
        assertEquals(41, nav.getAdapter().getCount());
        TextView cell = (TextView) nav.getAdapter().getView(n - 1, null, nav).findViewById(R.id.tvItemTxt);
        assertEquals("" + n, cell.getText().toString());
        return cell;
    }

    private static int background(TextView cell) {
        // Robolectric's shadow records the resource id each drawable was created from, so a
        // background can be compared directly with a mipmap id.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cardMovesPagesAndButtonsWork() throws Exception {
        AcMObjectiveMarking marking = start(AcMObjectiveMarking.class, null);
        ViewPager pager = (ViewPager) marking.findViewById(R.id.container);
        assertEquals(41, pager.getAdapter().getCount());
        pager.requestLayout(); // the further layout pass a device makes after the first
        // Idling the main looper runs the posted layout and pager work before the count text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("题量合计：0", ((TextView) marking.findViewById(R.id.tvQuestionCount)).getText().toString());
        View mask = marking.findViewById(R.id.gvNavMask);

        marking.findViewById(R.id.btnNav).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // These cells already show the marked background before anything is tapped in this test,
        // so their marked state comes from the loaded data.
        for (int n : new int[]{3, 9, 18, 34})
            assertEquals(R.mipmap.nav_mark, background(card(marking, n)));
        assertEquals(R.mipmap.nav, background(card(marking, 10)));
        card(marking, 10).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mask.getVisibility());
        // Card cells are one-based and pager items zero-based: tapping cell 10 selects item 9,
        // shown as 10/41.
        assertEquals(9, pager.getCurrentItem());
        assertEquals("10/41", ((TextView) marking.findViewById(R.id.tvNavTxt)).getText().toString());

        View title = marking.findViewById(R.id.llTitle);
        marking.findViewById(R.id.ivCollap).performClick();
        assertEquals(View.GONE, title.getVisibility());
        marking.findViewById(R.id.ivCollap).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());

        // Submitting only raises a confirmation dialog here; the test reads its message and leaves
        // the dialog open.
        marking.findViewById(R.id.btnSumbit).performClick();
        assertEquals("确认提交所有已评分试卷吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());

        marking.findViewById(R.id.btnPaper).performClick();
        // peekNextStartedActivity reads the queued intent without removing it, so follow can still
        // start the same preview afterwards.
        assertArrayEquals(new String[]{"222A"},
                shadowOf(marking).peekNextStartedActivity().getStringArrayExtra("imgPathArr"));
        Activity preview = follow(marking);
        assertTrue(preview instanceof AnsmipImagePreview);
        assertFalse(preview.isFinishing());
    }

    @Test
    public void cardShowsCurrentAndMarkedStates() {
        AcMObjectiveMarking marking = start(AcMObjectiveMarking.class, null);
        marking.findViewById(R.id.btnNav).performClick();
        // Before any tap, cell 1 is the current page and shows nav_slcted.
        assertEquals(R.mipmap.nav_slcted, background(card(marking, 1)));
        card(marking, 9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        marking.findViewById(R.id.btnNav).performClick();
        // After the move to 9, that cell shows the combined current-and-marked background, while
        // cell 1 falls back to plain nav.
        assertEquals(R.mipmap.nav_slcted_mark, background(card(marking, 9)));
        assertEquals(R.mipmap.nav, background(card(marking, 1)));
    }
}
