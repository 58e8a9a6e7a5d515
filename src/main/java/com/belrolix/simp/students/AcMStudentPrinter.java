/*
 * Renders one student label as a white 384 by 140 pixel bitmap and sends it to the printer through
 * the inherited doHardwarePrint. It then sends a blank 60-pixel strip as a gap after the label.
 * The label holds an optional image at the left edge, 5 pixels down, and three text lines. The
 * adapter opens the printer before calling printStudentInfo and closes it afterwards.
 */
package com.belrolix.simp.students;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import hardware.print.printer;

public class AcMStudentPrinter extends printer {
    //像素宽高
    private int mMaxWidth = 384;
    private int mMaxHeight = 140;

    public void printStudentInfo(String stuName, String orgName, String stuNo, Bitmap bitmap) {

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

        //需要分割线
        printSplit();
    }

    private void printSplit(){

        Bitmap bmp = Bitmap.createBitmap(mMaxWidth, 60,
                Bitmap.Config.ARGB_4444);

        Paint paintText = new Paint();
        paintText.setColor(Color.WHITE);

        Canvas canvasText = new Canvas(bmp);
        // The rectangle uses mMaxHeight, 140, and is clipped to the 60-pixel bitmap, so the whole
        // strip is filled white.
        Rect rect = new Rect(0, 0, mMaxWidth, mMaxHeight);
        canvasText.drawRect(rect, paintText);
        canvasText.drawText("", 0, 0, paintText);

        doHardwarePrint(bmp);

    }

}
