/*
 * Opens paper cell 1 of the first subject and swipes off its first page. It then taps the single
 * question image and checks the preview screen: it gets that image's path, draws the image, and
 * finishes when its exit button is tapped.
 */
package cn.ralsavia.ansmip.util.image_preview;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralsavia.ansmip.R;

import com.belrolix.simp.marking.AcMSubjectiveMarking;
import com.belrolix.simp.marking.MarkingTestBase;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AnsmipImagePreviewTest extends MarkingTestBase {

    @Test
    public void aQuestionImageOpensItsPreviewWhichExitCloses() throws Exception {
        AcMSubjectiveMarking m = openPaper(openSubject(), 1);
        swipe(m);
        final LinearLayout questionImages = m.findViewById(R.id.llQuestionImg);
        // The images arrive after the page is shown, so the test waits for the row to hold exactly
        // one image before tapping it.
        waitFor(() -> questionImages.getChildCount() == 1);
        questionImages.getChildAt(0).performClick();
        Activity preview = follow(m);
        assertArrayEquals(new String[]{"P/1002/2/1"}, preview.getIntent().getStringArrayExtra("imgPathArr"));
        final LinearLayout shown = preview.findViewById(R.id.llContainer);
        waitFor(() -> shown.getChildCount() == 1);
        assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
        preview.findViewById(R.id.ivIPExit).performClick();
        assertTrue(preview.isFinishing());
    }
}
