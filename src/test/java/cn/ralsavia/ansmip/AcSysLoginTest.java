/*
 * Robolectric tests of the login screen against the local marking server set up by ServerTestBase.
 * Each test opens AcSysLogin, which first runs a version check behind a waiting dialog. The test
 * then fills the name and password fields and checks the dialogs, the stored login preferences and
 * the activities started. The server's data map sets the reported version, and silentServer swaps
 * in a socket that never answers so the waiting and failure paths can be tested. Replies arrive
 * asynchronously, so every check that depends on a reply goes through waitFor.
 */
package cn.ralsavia.ansmip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.dialog.AnsmipPop;
import cn.ralsavia.ansmip.util.http.AnsmipHttpConnection;
import cn.ralsavia.ansmip.util.waiting.AnsmipWaitingTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcSysLoginTest extends ServerTestBase {

    /** Starts the login screen and waits until the version check's reply was handled. */
    private AcSysLogin open() {
        AcSysLogin login = start(AcSysLogin.class, null);
        // Index 0 assumes the version check's waiting dialog is the first dialog shown in the
        // test.
        Dialog waiting = ShadowDialog.getShownDialogs().get(0);
        waitFor(() -> !waiting.isShowing());
        return login;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void login(AcSysLogin login, String name, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
        // The empty-field test reads the error dialog immediately after this call, with no
        // waitFor.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Waits for the main menu the given screen opened and for its menu to load. */
    private AcSysMain mainFrom(Activity from) throws Exception {
        // The main screen is started only after the login reply reaches the main looper. Its
        // intent is peeked, not taken, so follow can still consume it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        AcSysMain main = (AcSysMain) follow(from);
        GridView menu = (GridView) main.findViewById(R.id.gvMainMenu);
        waitFor(() -> menu.getAdapter() != null);
        return main;
    }

    @Test
    public void emptyNameOrPasswordShowsErrorAndSendsNoRequest() {
        AcSysLogin login = open();
        login(login, "", "123456");
        assertEquals("请输入登录账户和登录密码", text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
        ShadowDialog.getLatestDialog().dismiss();
        login(login, "teacher1", "");
        assertEquals("请输入登录账户和登录密码", text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
        // The first dialog, the version-check waiting dialog, stays hidden and no activity is
        // started, which shows that no login request went out.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        AcSysLogin login = open();
        login(login, "teacher1", "bad");
        // The error dialog only appears once the server has replied, so the test waits for a
        // dialog that has a message view before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage) != null);
        assertEquals("用户名或密码错误", text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
        assertEquals(0, prefs.getInt("LOGIN_USERID", 0));
    }

    @Test
    public void oneSchoolStoresLoginAndOpensMain() throws Exception {
        AcSysLogin login = open();
        login(login, "teacher1", "123456");
        AcSysMain main = mainFrom(login);
        // The expected values match teacher1's record on the test server: user 1 with the single
        // school 101.
        assertEquals(1, prefs.getInt("LOGIN_USERID", 0));
        assertEquals("张老师", prefs.getString("LOGIN_USERREALNAME", ""));
        assertEquals("123456", prefs.getString("LOGIN_USERPASSWORD", ""));
        assertEquals(101, prefs.getInt("LOGIN_DEFAULTORGID", 0));
        assertEquals("第一实验中学", prefs.getString("LOGIN_DEFAULTORGNAME", ""));
        // LOGIN_TIME is only checked for being non-empty, because its value depends on when the
        // login ran.
        assertFalse(prefs.getString("LOGIN_TIME", "").isEmpty());
        assertTrue(login.isFinishing());
        assertEquals(3, ((GridView) main.findViewById(R.id.gvMainMenu)).getAdapter().getCount());
    }

    @Test
    public void severalSchoolsAskForOneThenOpenMain() throws Exception {
        AcSysLogin login = open();
        login(login, "teacher2", "654321");
        // A user with more than one school gets an AnsmipPop list to choose from instead of going
        // straight to the main screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnsmipPop);
        ListView orgs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOrg);
        assertEquals(2, orgs.getAdapter().getCount());
        // populateItems lays out the list's rows so that getChildAt can return their views.
        shadowOf(orgs).populateItems();
        assertEquals("第二实验中学", ((TextView) orgs.getChildAt(1).findViewById(R.id.tvItemTxt)).getText().toString());
        // Position 1 picks the second school, 102, which is then stored as the default school.
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        mainFrom(login);
        assertEquals(2, prefs.getInt("LOGIN_USERID", 0));
        assertEquals(102, prefs.getInt("LOGIN_DEFAULTORGID", 0));
        assertEquals("第二实验中学", prefs.getString("LOGIN_DEFAULTORGNAME", ""));
    }

    @Test
    public void storedUserWithValidSchoolLogsInWithoutAsking() throws Exception {
        // With a stored user and school, the login screen logs in by itself after the version
        // check and does not ask for a school.
        loginAs(2, "teacher2", "654321", 102, "第二实验中学");
        AcSysLogin login = start(AcSysLogin.class, null);
        mainFrom(login);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AnsmipPop);
        assertEquals(102, prefs.getInt("LOGIN_DEFAULTORGID", 0));
    }

    @Test
    public void forcedUpdateOpensUpdateWhichOpensTheApkInABrowser() throws Exception {
        // The first number reaches the update screen as maxVersion (3 here). With this pair the
        // app requires the update, while "3,1" in the next test makes it optional.
        server.getData().put("version", "3,2");
        AcSysLogin login = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，当前版本已无法继续使用，是否立即更新？", text(dialog, R.id.tvDialogMessage));
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(login.isFinishing());
        Activity update = follow(login);
        assertEquals(3, update.getIntent().getIntExtra("maxVersion", 0));
        // The update screen immediately starts a VIEW intent for the apk on the test server's
        // port.
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "//res/app/SimpV3.apk", browser.getDataString());
        // A single Back press only shows the exit hint, so the update screen stays open.
        update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToAutoLogin() throws Exception {
        server.getData().put("version", "3,1");
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        AcSysLogin login = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否立即更新？", text(dialog, R.id.tvDialogMessage));
        dialog.findViewById(R.id.btnDialogNegative).performClick();
        mainFrom(login);
    }

    /** A server that takes the connection and never answers, until closed. */
    private ServerSocket silentServer() throws Exception {
        // Port 0 takes any free loopback port. The backlog of 50 lets the operating system accept
        // the connection even though nothing reads from it, so the client waits instead of
        // failing.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Pointing SERVER_PORT at this socket makes the app's next request hang until the socket
        // is closed.
        prefs.edit().putString("SERVER_PORT", "" + silent.getLocalPort()).commit();
        return silent;
    }

    @Test
    public void waitingDialogShownWhileRequestRunsAndHiddenOnFailure() throws Exception {
        ServerSocket silent = silentServer();
        start(AcSysLogin.class, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("正在进行版本校验，请稍后...", text(waiting, R.id.ansmipWaitingTitle));
        // Closing the socket makes the pending request fail, which hides the waiting dialog and
        // shows the connection error.
        silent.close();
        waitFor(() -> !waiting.isShowing());
        assertEquals("无法连接到服务端！", text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
    }

    @Test
    public void waitingDialogCancelledByBackPressedTwice() throws Exception {
        // exitTime is static and keeps its value between tests; setting it to 0 makes the first
        // Back press count as a first press.
        Field exitTime = AnsmipWaitingTools.class.getDeclaredField("exitTime");
        exitTime.setAccessible(true);
        exitTime.set(null, 0L);
        ServerSocket silent = silentServer();
        start(AcSysLogin.class, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        waiting.dispatchKeyEvent(back);
        assertEquals("再按一次取消等待", ShadowToast.getTextOfLatestToast());
        assertTrue(waiting.isShowing());
        waiting.dispatchKeyEvent(back);
        assertFalse(waiting.isShowing());
        silent.close();
        // Once the server is closed the request fails, and waiting for a different latest dialog
        // lets that failure be handled inside this test.
        waitFor(() -> ShadowDialog.getLatestDialog() != waiting);
    }

    @Test
    public void downloadBrokenOffMidBodyIsReportedAsFailure() throws Exception {
        ServerSocket broken = silentServer();
        // The thread accepts one connection, reads the request headers up to the blank line, then
        // announces 100 bytes but sends only ten before closing.
        new Thread(() -> {
            try (Socket s = broken.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!in.readLine().isEmpty()) ;
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nten bytes.".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        List<Integer> replies = new ArrayList<>();
        // The handler runs on the main looper, which waitFor idles, so replies is only modified on
        // the test thread.
        new AnsmipHttpConnection(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        }, null).postDownloadFile("file");
        waitFor(() -> !replies.isEmpty());
        // The cut-off body must end in the failure code rather than a completed download.
        assertEquals(_V.HTTP_POST_RESPONSE_FAIL, (int) replies.get(0));
    }
}
