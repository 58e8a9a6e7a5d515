/*
 * Robolectric tests of the main menu, its submenus and logout, run against the local server with
 * user 1 of school 101 already stored. open logs that user in, starts AcSysMain, waits for the
 * menu adapter that arrives with the server reply and lays out the grid so its child views exist.
 * The tests check the menu texts and icons by resource id, the status and profile texts, the
 * activity each item starts, submenu navigation and what logout clears.
 */
package cn.ralsavia.ansmip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcSysMainTest extends ServerTestBase {

    private AcSysMain open() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
        AcSysMain main = start(AcSysMain.class, null);
        GridView menu = (GridView) main.findViewById(R.id.gvMainMenu);
        waitFor(() -> menu.getAdapter() != null);
        shadowOf(menu).populateItems();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int iconRes(ImageView icon) {
        Drawable d = icon.getDrawable();
        // A missing drawable counts as resource 0, which the submenu test expects for rows without
        // an icon.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static String startedClass(Activity a) {
        // getNextStartedActivity consumes the intent, so successive calls return the started
        // activities in order.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainMenuShowsTopModulesAndUserAndOpensThem() throws Exception {
        AcSysMain main = open();
        GridView menu = (GridView) main.findViewById(R.id.gvMainMenu);
        assertEquals(3, menu.getChildCount());
        int[] icons = {R.mipmap.mbtn1, R.mipmap.mbtn5, R.mipmap.default_module};
        String[] names = {"阅卷管理", "进度查看", "学生标签"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) menu.getChildAt(i).findViewById(R.id.ItemTextView)).getText().toString());
            assertEquals(icons[i], iconRes((ImageView) menu.getChildAt(i).findViewById(R.id.ItemImageView)));
        }
        assertEquals("姓名：teacher1", text(main, R.id.ansmipStatusLeftView));
        assertEquals("学校：第一实验中学", text(main, R.id.ansmipStatusRightView));
        assertEquals("姓\u2003\u2003名：teacher1", text(main, R.id.tvName));
        assertEquals("学\u2003\u2003校：第一实验中学", text(main, R.id.tvSchool));
        assertEquals("登录时间：2026-12-17 08:00:00", text(main, R.id.tvLoginTime));

        // Item 1 opens its activity directly, while item 0 has children and opens AcSysSubmenu
        // with its pmsid.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals("com.belrolix.simp.progress.AcMProgress", startedClass(main));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // Peeking leaves the intent queued, so follow can still start the submenu from it.
        Intent sub = shadowOf(main).peekNextStartedActivity();
        assertEquals(1, sub.getIntExtra("pmsid", 0));
        assertTrue(follow(main) instanceof AcSysSubmenu);
    }

    @Test
    public void submenuListsChildrenOpensThemAndNavigates() throws Exception {
        AcSysMain main = open();
        GridView menu = (GridView) main.findViewById(R.id.gvMainMenu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AcSysSubmenu sub = (AcSysSubmenu) follow(main);
        assertEquals("位置：主菜单 > 阅卷管理", text(sub, R.id.tvNavTxt));
        ListView list = (ListView) sub.findViewById(R.id.lvData);
        shadowOf(list).populateItems();
        String[] names = {"网上阅卷", "阅卷进度", "学生查询", "更多功能"};
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvItem)).getText().toString());
            // Only the fourth row, which opens a deeper submenu, shows the cm_btn icon; the other
            // rows have no drawable.
            assertEquals(i == 3 ? R.mipmap.cm_btn : 0, iconRes((ImageView) list.getChildAt(i).findViewById(R.id.ivItem)));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("com.belrolix.simp.marking.AcMMarking", startedClass(sub));

        list.performItemClick(list.getChildAt(3), 3, 3);
        AcSysSubmenu deeper = (AcSysSubmenu) follow(sub);
        // The navigation text gains one level for each submenu opened.
        assertEquals("位置：主菜单 > 阅卷管理 > 更多功能", text(deeper, R.id.tvNavTxt));
        assertEquals(1, ((ListView) deeper.findViewById(R.id.lvData)).getAdapter().getCount());
        // The left toolbar button goes back one level by finishing the submenu; the right one,
        // used below, starts AcSysMain and finishes.
        deeper.getToolbarLeftBtn().performClick();
        assertTrue(deeper.isFinishing());

        sub.getToolbarRightBtn().performClick();
        assertTrue(sub.isFinishing());
        assertEquals(AcSysMain.class.getName(), startedClass(sub));
    }

    @Test
    public void logoutConfirmedRemovesLoginAndOpensLogin() throws Exception {
        AcSysMain main = open();
        main.getToolbarLeftBtn().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要注销该登录用户吗？", ((TextView) confirm.findViewById(R.id.tvDialogMessage)).getText().toString());
        confirm.findViewById(R.id.btnDialogPositive).performClick();
        // All three login keys are removed, not just emptied.
        assertFalse(prefs.contains("LOGIN_USERID"));
        assertFalse(prefs.contains("LOGIN_USERPASSWORD"));
        assertFalse(prefs.contains("LOGIN_DEFAULTORGID"));
        assertTrue(main.isFinishing());
        Activity login = follow(main);
        assertTrue(login instanceof AcSysLogin);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(() -> !waiting.isShowing());
        // After logout, the login screen's version check ends without an automatic login, so no
        // activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
