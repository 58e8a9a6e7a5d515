/*
 * Opens paper cell 1 of the first subject, then taps the answer button and the objective page's
 * show link. It checks that each screen they start lays out caption TextViews and drawn ImageViews
 * in its llContainer.
 */
package com.belrolix.simp.marking;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The answer pages (答案) and an objective group's images (查看), opened from paper 1002. */
public class AcMAnswerPageTest extends MarkingTestBase {

    /**
     * The screen adds its views after it opens, so this waits until llContainer holds exactly the
     * given number of children and returns it for index checks.
     */
    private LinearLayout filled(Activity screen, int children) {
        final LinearLayout container = screen.findViewById(R.id.llContainer);
        waitFor(() -> container.getChildCount() == children);
        return container;
    }

    @Test
    public void answerShowsEachAnswerPageWithItsImage() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        m.findViewById(R.id.btnAnswer).performClick();
        Activity answers = follow(m);
        assertTrue(answers instanceof AcMAnswerPage);
        // Four children: two answer pages, each a caption TextView at an even index followed by
        // its ImageView.
        LinearLayout pages = filled(answers, 4);
        assertTrue(((TextView) pages.getChildAt(0)).getText().toString().endsWith("答案页1"));
        assertTrue(((TextView) pages.getChildAt(2)).getText().toString().endsWith("答案页2"));
        assertNotNull(((ImageView) pages.getChildAt(1)).getDrawable());
        assertNotNull(((ImageView) pages.getChildAt(3)).getDrawable());
    }

    @Test
    public void showOnAnObjectivePageListsTheGroupsImagesUnderItsScore() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        m.findViewById(R.id.tvShowAC).performClick();
        Activity images = follow(m);
        assertTrue(images instanceof AcImgShow);
        // Five children: the group's header with its score of 6.0 out of 8.0 at index 0, then the
        // four ImageViews the loop below checks.
        LinearLayout list = filled(images, 5);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith("1.选择题（题量：4），得分：6.0/8.0"));
        for (int i = 1; i < 5; i++)
            assertNotNull(((ImageView) list.getChildAt(i)).getDrawable());
    }
}
