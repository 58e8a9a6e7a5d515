/*
 * Base for the Robolectric activity tests. Before each test it starts a MarkingServer on a free
 * port, points the app's SYSTEM_CONFIG preferences at it and resets static app state; after each
 * test it stops the server. loginAs stores a login directly, start builds and fully sets up an
 * activity, follow starts the activity another one requested, and waitFor pumps the main looper
 * until an asynchronous condition holds.
 */
package cn.ralsavia.ansmip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.waiting.AnsmipWaitingTools;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import markingserver.MarkingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on a free loopback port and points the app's SYSTEM_CONFIG at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected MarkingServer server;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is read back with getPort.
        server = new MarkingServer(0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SYSTEM_CONFIG", Context.MODE_PRIVATE);
        // commit writes synchronously, so activities started afterwards already see these values;
        // IS_SHOW_WELCOME set to false skips the welcome screen.
        prefs.edit().putString("SERVER_IP", "127.0.0.1").putString("SERVER_PORT", "" + server.getPort())
                .putBoolean("IS_SHOW_WELCOME", false).commit();
        // the app keeps these across screens in static fields
        Field flag = AnsmipWaitingTools.class.getDeclaredField("flag");
        flag.setAccessible(true);
        flag.set(null, true);
        // Cleared so that permissions loaded in one test do not carry over into the next.
        _V.pmsidPermMap.clear();
        _V.permissions = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a logged-in user as AcSysLogin does. */
    protected void loginAs(int userid, String username, String password, int orgid, String orgname) {
        prefs.edit().putInt("LOGIN_USERID", userid).putString("LOGIN_USERNAME", username)
                .putString("LOGIN_USERREALNAME", username).putString("LOGIN_USERPASSWORD", password)
                .putInt("LOGIN_DEFAULTORGID", orgid).putString("LOGIN_DEFAULTORGNAME", orgname)
                .putString("LOGIN_TIME", "2026-12-17 08:00:00").commit();
    }

    /** Replies come on okhttp's thread and reach the activity's Handler on the main looper. */
    protected void waitFor(BooleanSupplier done) {
        // The 30-second limit turns a reply that never comes into a test failure instead of a
        // hang.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass runs everything queued on the main looper, checks the condition, then
            // sleeps 10 ms so the network thread can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the reply");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return c.setup().get();
    }

    /** The next activity the given one started, built from its intent. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            fail("no activity started");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(cls, next);
    }
}
