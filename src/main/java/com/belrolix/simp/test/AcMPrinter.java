/*
 * Draws the same student label as AcMStudentPrinter and sends it to the printer, followed by a
 * blank strip. The label is a white 384 by 140 bitmap with an optional image at the left and three
 * text lines from x 140. The only difference in the shown code is the strip height, 55 pixels
 * instead of 60. AcMTest1 calls printerTest with fixed sample data.
 */
package com.belrolix.simp.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import hardware.print.printer;

public class AcMPrinter extends printer {
    //像素宽高
    private int mMaxWidth = 384;
    private int mMaxHeight = 140;

    public void printerTest(String stuName, String orgName, String stuNo, Bitmap bitmap) {

        Bitmap bmp = Bitmap.createBitmap(mMaxWidth, mMaxHeight,
                Bitmap.Config.ARGB_4444);

        //设置灰度
        SetGrayLevel((byte)7);

        Paint paintCode = new Paint();
        paintCode.setColor(Color.WHITE);

        Canvas canvasCode = new Canvas(bmp);
        Rect rectCode = new Rect(0, 0, mMaxWidth, mMaxHeight);
        canvasCode.drawRect(rectCode, paintCode);

        if (bitmap != null) {
            // The image sits 5 pixels below the top edge, so a 120-pixel QR code ends at 125,
            // within the 140-pixel height.
            canvasCode.drawBitmap(bitmap, 0, 5, paintCode);
        }

        Paint paintText = new Paint();
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(16);
        paintText.setFakeBoldText(false);//是否加粗
        paintText.setUnderlineText(false);//是否有下划线

        Canvas canvasText = new Canvas(bmp);
        canvasText.drawText(stuName, 140, 30, paintText);
        canvasText.drawText(stuNo, 140, 70, paintText);
        canvasText.drawText(orgName, 140, 110, paintText);

        doHardwarePrint(bmp);

        printSplit();
    }

    private void printSplit(){

        Bitmap bmp = Bitmap.createBitmap(mMaxWidth, 55,
                Bitmap.Config.ARGB_4444);

        Paint paintText = new Paint();
        paintText.setColor(Color.WHITE);

        Canvas canvasText = new Canvas(bmp);
        Rect rect = new Rect(0, 0, mMaxWidth, mMaxHeight);
        canvasText.drawRect(rect, paintText);
        canvasText.drawText("", 0, 0, paintText);

        doHardwarePrint(bmp);

    }

}
