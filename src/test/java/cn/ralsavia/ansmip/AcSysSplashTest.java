/*
 * Tests of the splash screen against the local server. The picture the server sends is shown and
 * its code is saved. When the code is already current, the stored picture is reused with a
 * countdown that can be skipped. A first launch goes through the welcome screen once.
 */
package cn.ralsavia.ansmip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcSysSplashTest extends ServerTestBase {

    @Test
    public void splashShowsServerPictureThenOpensLogin() throws Exception {
        final AcSysSplash splash = start(AcSysSplash.class, null);
        final ImageView img = (ImageView) splash.findViewById(R.id.wvSplashImg);
        waitFor(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        // 2 is the code this server sends along with its picture.
        assertEquals(2, prefs.getInt("SPLASH_CODE", 0));
        // Advancing the looper by three seconds lets the splash's delayed start of the login
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = follow(splash);
        assertTrue(login instanceof AcSysLogin);
        assertNotNull(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void currentCodeShowsStoredPictureCountsDownAndTapOpensLogin() throws Exception {
        // The first start downloads and stores the picture; its bitmap is kept so the stored copy
        // can be compared with it.
        final ImageView first = (ImageView) start(AcSysSplash.class, null).findViewById(R.id.wvSplashImg);
        waitFor(() -> first.getDrawable() != null);
        Bitmap served = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // the code is now current: the server sends no picture, the stored one is shown
        final AcSysSplash splash = start(AcSysSplash.class, null);
        final ImageView img = (ImageView) splash.findViewById(R.id.wvSplashImg);
        waitFor(() -> img.getDrawable() != null);
        Bitmap stored = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertTrue(stored.sameAs(served));
        final TextView tip = (TextView) splash.findViewById(R.id.tvTip);
        // The tip counts down while the splash waits, and tapping it skips the rest of the wait.
        waitFor(() -> tip.getText().toString().equals("跳过 2"));
        tip.performClick();
        assertTrue(splash.isFinishing());
        assertTrue(follow(splash) instanceof AcSysLogin);
    }

    @Test
    public void firstLaunchShowsWelcomeOnceThenLogin() throws Exception {
        // Removing the flag, which ServerTestBase sets to false, makes this launch count as the
        // first one.
        prefs.edit().remove("IS_SHOW_WELCOME").commit();
        AcSysSplash splash = start(AcSysSplash.class, null);
        assertTrue(splash.isFinishing());
        // The flag is saved as false right away, so the welcome screen is not shown again.
        assertFalse(prefs.getBoolean("IS_SHOW_WELCOME", true));
        Activity welcome = follow(splash);
        assertTrue(welcome instanceof AcSysWelcome);
        welcome.findViewById(R.id.tvEnter).performClick();
        assertTrue(follow(welcome) instanceof AcSysLogin);
    }
}
