/*
 * Checks that tapping the sample item on AcMTest1 prints a 384×140 label through the printer
 * recorder. qrOf, which AcMStudentsQueryTest also uses, reads the QR text back from a printed
 * label.
 */
package com.belrolix.simp.test;

import android.graphics.Bitmap;

import cn.ralsavia.ansmip.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import hardware.print.printer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AcMTest1Test {

    /** The text of the QR code in the label's left part. */
    public static String qrOf(Bitmap label) throws Exception {
        // Keeps the left 140 columns at full height; a label from the sample is 140 high, so this
        // is a 140×140 square holding the code.
        Bitmap code = Bitmap.createBitmap(label, 0, 0, 140, label.getHeight());
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // zxing decodes from ARGB int pixels; decode throws when no QR code is found in the crop,
        // which fails the calling test.
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), px);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @After
    public void clearPrinter() {
        // printed is static and would otherwise carry labels into later tests.
        printer.printed.clear();
    }

    @Test
    public void tapPrintsTheSampleLabel() throws Exception {
        AcMTest1 screen = Robolectric.buildActivity(AcMTest1.class).setup().get();
        screen.findViewById(R.id.tvItemId).performClick();
        assertEquals(2, printer.printed.size());
        Bitmap label = printer.printed.get(0);
        assertEquals(384, label.getWidth());
        assertEquals(140, label.getHeight());
        assertEquals("1234,222", qrOf(label));
    }
}
