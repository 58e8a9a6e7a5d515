/*
 * Static helpers with no shared state, grouped around a few pairs. A class label is built from a
 * grade type, an end year and a length in years, and the current date picks the term and level.
 * The boolean createResponseJsonObj builds a status/msg/eventType/params/values/extObjs envelope
 * that the String overload reads back into an _M. storePic and getStorePic share a key that names
 * a file in the app's private storage. The rest looks up package data or shows popups and dialogs
 * on the given Context.
 */
package cn.ralsavia.ansmip.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util.common.AnsmipOrg;
import cn.ralsavia.ansmip.util.common.AnsmipOrgSlctAdapter;
import cn.ralsavia.ansmip.util.dialog.AnsmipDialog;
import cn.ralsavia.ansmip.util.dialog.AnsmipPop;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共函数
 */
public class _F {

    /**
     * Only null and "" map to 0.0; any other text goes to Double.parseDouble, so text that is not
     * a number throws NumberFormatException to the caller.
     */
    public static Double d2Zero(String val) {
        if (val == null || val.equals(""))
            return 0.0;
        return Double.parseDouble(val);
    }

    /**
     * 获得班级名称
     *
     * @param gradeType 班级类型 0->小学 1->初中 2->高中 3->特殊 其他->原样子显示
     * @param year      入学年度
     * @param schoolYear   学年制
     */
    public static String getSessionName(int gradeType, int year, Double schoolYear) {
        // Date.getMonth is zero-based, so adding one gives 1 to 12, which is the range getGrade's
        // switch handles.
        Date currDate = new Date();
        int month = currDate.getMonth() + 1;
        String grade = getGrade(month);  //获取当前的学期

        // Grade types outside 0 to 3 get the bare level with no prefix. schoolYear must be
        // non-null, because getSession unboxes it in a subtraction.
        if (gradeType == 0)
            return "小学" + getSession(grade, year, schoolYear);
        else if (gradeType == 1)
            return "初中" + getSession(grade, year, schoolYear);
        else if (gradeType == 2)
            return "高中" + getSession(grade, year, schoolYear);
        else if (gradeType == 3)
            return "特殊" + getSession(grade, year, schoolYear);

        return getSession(grade, year, schoolYear);
    }


    /**
     * 获取班级名称
     */
    private static String getSession(String grade, int year, Double schoolYear) {//schoolYear 学年制
        // Subtracts the schoolYear length from year and truncates to int. For example, year 2020
        // and schoolYear 3.0 give 2017, so from March to August 2021 the level is 4, and from
        // September 2021 to February 2022 (the 上 term) it is 5.
        int intakeTime = (int) (year - schoolYear); //入学年隔

        Date currDate = new Date();
        int currYear = currDate.getYear() + 1900;//当前年份

        // The level is counted from intakeTime to the current calendar year, and September to
        // December add one more. So a class keeps one level through a school year (September to
        // August).
        int inschoolTime = (currYear - intakeTime); //本年级所在年份

        //9月到第二年2月为上学期，3月到8月为下学期
        // In January and February of the 上 term the calendar year has already moved on, so only
        // September to December add one.
        if ("上".equals(grade) && currDate.getMonth() >= 8)
            inschoolTime += 1;

        // getChineseNum covers only 1 to 10. Any other level, such as 0, a negative number or 11,
        // comes back as "".
        String session = getChineseNum(inschoolTime);

        // The empty result falls back to digits, so a level of 12 is shown as "12" and a level of
        // -1 as "-1".
        if (isEmpty(session))
            session = "" + inschoolTime;

        return session;
    }

    private static boolean isEmpty(String val) {
        if (val == null || val.equals(""))
            return true;

        return false;
    }


    //获取当前的学期
    private static String getGrade(int month) {
        //9月到第二年的2月为上学期，3月到8月为下学期
        String grade = "";

        // With the month from getSessionName the default branch is not reached. getSession tests
        // only for "上", so every other value, "放假" included, takes the 下 path with no extra year.
        switch (month) {
            case 1:
                grade = "上";
                break;
            case 2:
                grade = "上";
                break;
            case 3:
                grade = "下";
                break;
            case 4:
                grade = "下";
                break;
            case 5:
                grade = "下";
                break;
            case 6:
                grade = "下";
                break;
            case 7:
                grade = "下";
                break;
            case 8:
                grade = "下";
                break;
            case 9:
                grade = "上";
                break;
            case 10:
                grade = "上";
                break;
            case 11:
                grade = "上";
                break;
            case 12:
                grade = "上";
                break;
            default:
                grade = "放假";
                break;
        }
        return grade;
    }

    /**
     * 年份转中文
     */
    private static String getChineseNum(int inschoolTime) {
        String chinese = "";

        // Values outside 1 to 10 match no case and keep the initial "", which the caller treats as
        // the signal to use digits.
        switch (inschoolTime) {
            case 1:
                chinese = "一";
                break;
            case 2:
                chinese = "二";
                break;
            case 3:
                chinese = "三";
                break;
            case 4:
                chinese = "四";
                break;
            case 5:
                chinese = "五";
                break;
            case 6:
                chinese = "六";
                break;
            case 7:
                chinese = "七";
                break;
            case 8:
                chinese = "八";
                break;
            case 9:
                chinese = "九";
                break;
            case 10:
                chinese = "十";
                break;
        }

        return chinese;
    }

    /**
     * 获取当前应用程序的name
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the manifest gives the label as literal text rather than a
            // resource. getString then throws Resources.NotFoundException, which the catch turns
            // into a null return.
            int labelRes = packageInfo.applicationInfo.labelRes;

            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取当前应用程序的packageName
     */
    public static String getPackageName(Context context) {
        // Any failure, including a null context, is caught and gives null rather than an
        // exception.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            return pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 获得应用程序的图标
     */
    public static Bitmap getBitmap(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // On NameNotFoundException the lookup leaves applicationInfo null and goes on to the
            // icon call below.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        // The cast requires the launcher icon to be a BitmapDrawable; any other Drawable type
        // throws ClassCastException out of this method.
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bm = bd.getBitmap();

        return bm;
    }

    /**
     * @param context     上下文
     * @param list        选项值的数据
     * @param slctedOrgCallHandler 处理函数
     */
    public static void popOrgSlct(final Context context, final List<AnsmipOrg> list, final Handler slctedOrgCallHandler) {
        // The popup's list and cancel button are looked up by id in the common_org_select layout,
        // so that layout must contain lvOrg and ansmip_pop_cancel.
        AnsmipPop.Builder builder = new AnsmipPop.Builder(context, R.layout.common_org_select);

        final AnsmipPop pop = builder.create();

        ListView lvOrg = (ListView) pop.findViewById(R.id.lvOrg);

        Button btnCancel = (Button) pop.findViewById(R.id.ansmip_pop_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        //选项的分隔线
        lvOrg.setDivider(new ColorDrawable(Color.WHITE));
        lvOrg.setDividerHeight(2);

        // The adapter gets the same list instance, so a clicked row position is also the index
        // into list used in the click handler.
        final AnsmipOrgSlctAdapter ansmipOrgSlctAdapter = new AnsmipOrgSlctAdapter(pop.getContext(), R.layout.common_org_select_adapter, list, null, new AnsmipOrgSlctAdapter.Operation() {
        });

        lvOrg.setAdapter(ansmipOrgSlctAdapter);
        lvOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen AnsmipOrg travels in msg.obj and what is left at 0. The handler runs
                // it on the Handler's own looper, after the popup has been dismissed here.
                Message msg = new Message();
                msg.obj = list.get(position);
                slctedOrgCallHandler.sendMessage(msg);

                pop.dismiss();
            }
        });

        // The adapter is filled and refreshed before show, so the list is complete when the popup
        // first appears.
        ansmipOrgSlctAdapter.notifyDataSetChanged();
        pop.show();
    }


    /**
     * 显示错误提示框
     */
    public static void showErrMsgBox(Context context, String msg) {
        // Same flow as showInfoMsgBox; only the ERROR dialog type differs. The single close button
        // just dismisses the dialog.
        AnsmipDialog.Builder builder = new AnsmipDialog.Builder(context, AnsmipDialog.DIALOG_TYPE.ERROR, "信息");

        builder.setMessage(msg);

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AnsmipDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * 显示信息提示框
     */
    public static void showInfoMsgBox(Context context, String msg) {
        // INFO counterpart of showErrMsgBox, with the same title and close button.
        AnsmipDialog.Builder builder = new AnsmipDialog.Builder(context, AnsmipDialog.DIALOG_TYPE.INFO, "信息");

        builder.setMessage(msg);

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AnsmipDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * 构建消息返回结果
     *
     * @param isSuccess 是否成功
     * @param msg       返回消息
     * @param eventType 事件来源
     */
    public static JSONObject createResponseJsonObj(boolean isSuccess, String msg, String eventType) {
        JSONObject root = new JSONObject();

        try {
            // Status is stored as the string "1" or "0", not as a number. The String overload
            // reads it back with Integer.parseInt on its text, so either form parses.
            if (isSuccess)
                root.put("status", "1");
            else
                root.put("status", "0");

            // dropNull keeps both keys present. For example, (false, null, "login") gives
            // {"status":"0","msg":"","eventType":"login","params":{},"values":[],"extObjs":[]}.
            root.put("msg", dropNull(msg));
            root.put("eventType", dropNull(eventType));

            // params, values and extObjs start empty so callers can fill them in place through
            // root.
            JSONObject params = new JSONObject();
            root.put("params", params);

            JSONArray values = new JSONArray();
            root.put("values", values);

            JSONArray extObjs = new JSONArray();
            root.put("extObjs", extObjs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * 构建JsonObj
     */
    public static _M createResponseJsonObj(String json) {
        _M m = new _M();

        try {
            // JSONObject.get throws JSONException for a missing key, so reading stops at the first
            // absent key in the order eventType, status, msg, params, values, extObjs. Fields read
            // before it stay set on m, and the catch sets status to -1.
            JSONObject root = new JSONObject(json);

            // Each cast needs the matching JSON type; for example a numeric msg throws
            // ClassCastException, which the catch also turns into status -1.
            if (root.get("eventType") != null)
                m.setEventType((String) root.get("eventType"));

            // A value of "1" from the boolean overload becomes status 1; text that is not an
            // integer throws NumberFormatException and ends as -1.
            if (root.get("status") != null)
                m.setStatus(Integer.parseInt(root.get("status").toString()));

            if (root.get("msg") != null)
                m.setMsg((String) root.get("msg"));

            if (root.get("params") != null)
                m.setParams((JSONObject) root.get("params"));

            if (root.get("values") != null)
                m.setValues((JSONArray) root.get("values"));

            if (root.get("extObjs") != null)
                m.setExtObjs((JSONArray) root.get("extObjs"));
        } catch (Exception e) {
            e.printStackTrace();

            m.setStatus(-1);
        }
        return m;
    }

    /**
     * 构建请求参数
     *
     * @param eventAction 请求动作
     * @param eventType   事件来源
     */
    public static JSONObject createRequestJsonObj(String eventAction, String eventType) {
        try {
            JSONObject root = new JSONObject();

            // Android's JSONObject.put drops the key when the value is null, so a null eventAction
            // or eventType leaves that key out instead of writing "". Unlike the response envelope
            // there is no values array.
            root.put("eventAction", eventAction);
            root.put("eventType", eventType);

            JSONObject params = new JSONObject();
            root.put("params", params);

            JSONArray extObjs = new JSONArray();
            root.put("extObjs", extObjs);

            return root;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 存储图片信息，对图片名进行重新命名为key值，以便取图片
     *
     * @param context 调用者Activity
     * @param key     存储图片的key值，不能存在相同的key
     * @param bitmap  原始的位图信息
     */
    public static void storePic(Context context, String key, Bitmap bitmap) {
        // Invalid input returns silently, so callers cannot tell a skipped store from a successful
        // one.
        if (context == null || key == null || key.isEmpty() || bitmap == null)
            return;

        FileOutputStream fos = null;

        try {
            // The key is used directly as a file name in the app's private files directory, so it
            // must not contain a path separator. MODE_PRIVATE replaces any file that already has
            // the same key.
            fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flush and close run even when compress fails; their IOException is ignored, so a
            // failed write is not reported.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 依据key值从手机存储中取出图片信息
     *
     * @param context 调用者Activity
     * @param key     存储图片的key值，不能存在相同的key
     */
    public static Bitmap getStorePic(Context context, String key) {
        if (context == null || key == null || key.isEmpty())
            return null;

        Bitmap bitmap = null;

        try {
            // A key that storePic never wrote throws FileNotFoundException, an IOException, so the
            // method returns null.
            FileInputStream fin = context.openFileInput(key);
            // decodeStream returns null for data it cannot decode, so a null return covers both a
            // missing file and unreadable data.
            bitmap = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 系统型号
     */
    public static String getSystemModel() {
        // Build.MODEL is the device's model string as the platform reports it.
        return Build.MODEL;
    }

    /**
     * 获取应用版本号
     */
    public static int getLocalVersion(Context mContext) {
        int localVersion = 0;
        // 获取包的管理者
        try {
            PackageManager packageManager = mContext.getApplicationContext().getPackageManager();

            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // versionCode is the integer from the manifest; 0 is returned when the package lookup
            // fails.
            localVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 获取版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVerName(Context context) {
        // Starts as "" so a failed lookup returns "". A manifest with no versionName still gives
        // null from the field itself.
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 去除空
     */
    public static String dropNull(String value) {
        // Only null is replaced; an empty or blank string comes back unchanged.
        if (value == null)
            return "";

        return value;
    }
}
