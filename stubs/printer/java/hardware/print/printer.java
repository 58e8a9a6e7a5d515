/*
 * Stand-in for the handheld label printer's SDK (hardware.print.printer). The printer is a
 * device that can't be had here, so this plain replacement only keeps what it is asked to print:
 * each bitmap passed to doHardwarePrint is added to `printed`, where a test or a run can read it
 * back. Open() returns 0 while `available` is true and -1 when it is set false (no printer).
 */
package hardware.print;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class printer {
    /** Whether a printer is present; Open() fails when false. */
    public static boolean available = true;
    /** Every bitmap sent to the printer, in order. */
    public static final List<Bitmap> printed = new ArrayList<Bitmap>();

    /** Opens the printer: 0 on success, -1 when there is none. */
    public static int Open() {
        return available ? 0 : -1;
    }

    public static void Close() {
    }

    /** Prepares the print head; nothing to do without a device. */
    public void PrintLineInit(int line) {
    }

    /** Sets the print darkness; nothing to do without a device. */
    public void SetGrayLevel(byte level) {
    }

    /** Prints one bitmap: here it is kept in `printed`. */
    public void doHardwarePrint(Bitmap bitmap) {
        printed.add(bitmap);
    }
}
