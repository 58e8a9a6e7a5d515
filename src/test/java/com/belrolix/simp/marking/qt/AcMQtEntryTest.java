/*
 * Starts AcMQtEntry with the extras a subject row passes for tpid 12 and checks the progress
 * header and the question type list. A type's start button opens AcMQtObjective with that type's
 * id and counts. Once every paper's items of a type are marked, the submitted button takes the
 * start button's place and still opens marking.
 */
package com.belrolix.simp.marking.qt;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AcMQtEntryTest extends ServerTestBase {

    /** The extras AcMMarkingAdapterItem puts for the sdid-1 row of tpid 12. */
    static Intent entryIntent() {
        // Package-private and static, so AcMQtNavigatorTest reuses the same start intent.
        return new Intent(RuntimeEnvironment.getApplication(), AcMQtEntry.class).putExtra("examid", 1)
                .putExtra("orgid", 101).putExtra("gradename", "初中三年级").putExtra("lessonid", 2)
                .putExtra("lessonname", "数学").putExtra("tpid", 12).putExtra("linid", 2)
                .putExtra("examtitle", "2026学年第一学期期中考试").putExtra("orgname", "第一实验中学")
                .putExtra("exambtime", "2026-11-10 08:00");
    }

    @Test
    public void listsQuestionTypesAndOpensMarking() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        AcMQtEntry entry = start(AcMQtEntry.class, entryIntent());
        final ListView lv = (ListView) entry.findViewById(R.id.lvQtList);
        waitFor(() -> lv.getAdapter() != null);
        // The header shows 1 of 4 papers marked as 25%.
        assertEquals("25%", ((TextView) entry.findViewById(R.id.itemPercent)).getText().toString());
        ProgressBar pb = (ProgressBar) entry.findViewById(R.id.itemPb);
        assertEquals(4, pb.getMax());
        assertEquals(1, pb.getProgress());
        assertEquals("初中三年级 数学", ((TextView) entry.findViewById(R.id.tvExamInfo)).getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("选择题", ((TextView) row.findViewById(R.id.itemQusetionTypeName)).getText().toString());
        // The first type, 选择题, is 2 of 4 done and so still shows its start button.
        assertEquals("完成度：2/4", ((TextView) row.findViewById(R.id.itemExamQuestionPercent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnBeginMarking).getVisibility());
        row.findViewById(R.id.btnBeginMarking).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AcMQtObjective.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("tpid", 0));
        assertEquals(1, next.getIntExtra("tpqtypeid", 0));
        assertEquals(4, next.getIntExtra("markingnum", 0));
        // The marking intent carries type id 1, paper count 4 and question count 3.
        assertEquals(3, next.getIntExtra("qcount", 0));
    }

    @Test
    public void fullyMarkedTypeShowsSubmittedButtonThatStillOpens() throws Exception {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        // every paper's 解答题 items marked
        org.json.JSONArray papers = server.getData().getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++) {
            org.json.JSONArray items = papers.getJSONObject(i).getJSONArray("items");
            // Marks at item indexes 3 and 4 belong to the second type, so setting them on every
            // tpid 12 paper completes that type.
            if (papers.getJSONObject(i).getInt("tpid") == 12)
                for (int k = 3; k < 5; k++)
                    items.getJSONObject(k).put("stumark", "1");
        }
        AcMQtEntry entry = start(AcMQtEntry.class, entryIntent());
        final ListView lv = (ListView) entry.findViewById(R.id.lvQtList);
        waitFor(() -> lv.getAdapter() != null);
        // Row 1 is the second type: at 4/4 its start button is gone and the submitted button is
        // used instead.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("完成度：4/4", ((TextView) row.findViewById(R.id.itemExamQuestionPercent)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnBeginMarking).getVisibility());
        row.findViewById(R.id.btnAlreadySubmit).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        // The second type has 2 questions, against 3 for the first.
        assertEquals(2, next.getIntExtra("tpqtypeid", 0));
        assertEquals(2, next.getIntExtra("qcount", 0));
    }
}
