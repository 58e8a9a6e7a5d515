package cn.ralsavia.ansmip;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcSysSplashTest extends ServerTestBase {

    @Test
    public void splashShowsServerPictureThenOpensLogin() throws Exception {
        final AcSysSplash splash = start(AcSysSplash.class, null);
        assertEquals("跳过 3", ((TextView) splash.findViewById(R.id.tvTip)).getText().toString());
        final ImageView img = (ImageView) splash.findViewById(R.id.wvSplashImg);
        waitFor(() -> img.getDrawable() != null);
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        assertEquals(2, prefs.getInt("SPLASH_CODE", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = follow(splash);
        assertTrue(login instanceof AcSysLogin);
        assertNotNull(login.findViewById(R.id.btnLogin));
    }
}
