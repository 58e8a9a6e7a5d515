package com.belrolix.simp.marking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;
import cn.ralsavia.ansmip.util._V;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs teacher1 in on a handheld-sized screen (an objective page shows all its rows) and follows the app's
 * chain AcMMarking → AcMQuestionType → AcMSubjectiveMarking.
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class MarkingTestBase extends ServerTestBase {

    @Before
    public void login() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        _V.sensitiveData = 0; // a static the app keeps across screens
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected JSONObject paper(int tacuid) {
        for (int i = 0; ; i++)
            if (server.getData().optJSONArray("papers").optJSONObject(i).optInt("tacuid") == tacuid)
                return server.getData().optJSONArray("papers").optJSONObject(i);
    }

    protected String storedMark(int tacuid, int item) {
        return paper(tacuid).optJSONArray("items").optJSONObject(item).optString("stumark");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last message box shown (the waiting dialog may be shown after it). */
    protected static String message() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.tvDialogMessage) != null)
                text = ((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString();
        return text;
    }

    /** The view of a subject row of AcMMarking's first exam, once the plans came. */
    protected View subjectRow(AcMMarking marking, int row) {
        final ListView plans = marking.findViewById(R.id.lvExamPlanList);
        waitFor(() -> plans.getAdapter() != null);
        ListView items = plans.getAdapter().getView(0, null, plans).findViewById(R.id.lvExamPlanItem);
        return items.getAdapter().getView(row, null, items);
    }

    /** 开始阅卷 on the first subject (语文, sdid 0), its papers loaded. */
    protected AcMQuestionType openSubject() throws Exception {
        AcMMarking marking = start(AcMMarking.class, null);
        subjectRow(marking, 0).findViewById(R.id.btnBeginMarking).performClick();
        final AcMQuestionType qt = (AcMQuestionType) follow(marking);
        waitFor(() -> ((GridView) qt.findViewById(R.id.gvNav)).getAdapter() != null
                || qt.findViewById(R.id.tvTip).getVisibility() == View.VISIBLE);
        return qt;
    }

    protected View cell(AcMQuestionType qt, int cell) {
        GridView grid = qt.findViewById(R.id.gvNav);
        return grid.getAdapter().getView(cell, null, grid);
    }

    /** A tap on a paper's cell, its pages loaded. */
    protected AcMSubjectiveMarking openPaper(AcMQuestionType qt, int cell) throws Exception {
        cell(qt, cell).findViewById(R.id.llInfo).performClick();
        final AcMSubjectiveMarking m = (AcMSubjectiveMarking) follow(qt);
        waitFor(() -> ((ViewPager) m.findViewById(R.id.container)).getAdapter() != null);
        return m;
    }

    /** A finger's swipe to the next page (a fake drag, like a user's); Robolectric draws no frames, so the scroll is run on. */
    protected void swipe(AcMSubjectiveMarking m) {
        ViewPager pager = m.findViewById(R.id.container);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
