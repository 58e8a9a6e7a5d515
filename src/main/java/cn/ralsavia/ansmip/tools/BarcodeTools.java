/*
 * Turns content into a barcode bitmap: ZXing encodes it into a bit matrix of the requested size,
 * each set module becomes a black pixel and each clear one a white pixel, and the pixel array is
 * copied into a new ARGB bitmap.
 */
package cn.ralsavia.ansmip.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 条码工具
 */
public class BarcodeTools {

    /**
     * 生成二维码等条码图片，白底黑码
     *
     * @param content 条码内容
     * @param format  条码格式
     * @param width   图片宽度
     * @param height  图片高度
     */
    public static Bitmap create2dBarcode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);

        // Row-major layout: pixel (x, y) goes to index y * width + x, so x=3, y=2 in an image 100
        // pixels wide is index 203; this matches the stride of width passed to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
