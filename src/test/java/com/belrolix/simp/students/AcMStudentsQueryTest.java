/*
 * Tests student search and label printing on AcMStudentsQuery, logged in as teacher1 of org 101.
 * search() types the query, taps the search icon, waits for the list adapter, checks the row count
 * and builds one row for reading. Printing goes through the static printer recorder, whose flag
 * and list resetPrinter restores after each test.
 */
package com.belrolix.simp.students;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;
import cn.ralsavia.ansmip.util._F;

import com.belrolix.simp.test.AcMTest1Test;

import hardware.print.printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AcMStudentsQueryTest extends ServerTestBase {
    private AcMStudentsQuery query;
    private ListView students;

    @Before
    public void open() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        query = start(AcMStudentsQuery.class, null);
        students = (ListView) query.findViewById(R.id.lvStudentList);
    }

    /**
     * available and printed are static, so without this a later test would inherit a disabled
     * printer or earlier labels.
     */
    @After
    public void resetPrinter() {
        printer.available = true;
        printer.printed.clear();
    }

    private View search(String text, int rows, int row) {
        ((EditText) query.findViewById(R.id.queryContent)).setText(text);
        query.findViewById(R.id.ivQuery).performClick();
        waitFor(() -> students.getAdapter() != null);
        assertEquals(rows, students.getAdapter().getCount());
        return students.getAdapter().getView(row, null, students);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void listsMatchesAndPrintsTheLabelWithItsCode() throws Exception {
        // "202401" matches three students of the org by name or student number, and the second row
        // is read.
        View row = search("202401", 3, 1);
        assertEquals("NO.2", text(row, R.id.tvSN));
        assertEquals("李华", text(row, R.id.tvStuName));
        assertEquals("女", text(row, R.id.tvSex));
        // The grade is computed with the app's own _F.getSessionName, so the check follows that
        // helper instead of a fixed text.
        assertEquals(_F.getSessionName(1, 2027, 3.0) + "年级", text(row, R.id.tvGrade));
        assertEquals("1班", text(row, R.id.tvClass));
        assertEquals("110101201203020022", text(row, R.id.tvIdcode));
        row.findViewById(R.id.tvPrint).performClick();
        // One tap prints two bitmaps, and the first holds the QR code read back by qrOf.
        assertEquals(2, printer.printed.size());
        assertEquals("2,101", AcMTest1Test.qrOf(printer.printed.get(0)));
    }

    @Test
    public void emptyQueryIsRefusedWithoutRequest() throws Exception {
        query.findViewById(R.id.ivQuery).performClick();
        assertEquals("请输入查询条件", dialogMessage());
        // The pause and an extra waitFor give any request time to come back, so a null adapter
        // shows that no search was sent.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(students.getAdapter());
    }

    @Test
    public void printerThatDoesNotOpenIsReported() {
        View row = search("王小明", 1, 0);
        assertEquals("男", text(row, R.id.tvSex));
        // With this flag false, printer.Open() returns -1.
        printer.available = false;
        row.findViewById(R.id.tvPrint).performClick();
        assertEquals("您的设备不支持手持打印。", dialogMessage());
        assertTrue(printer.printed.isEmpty());
    }
}
