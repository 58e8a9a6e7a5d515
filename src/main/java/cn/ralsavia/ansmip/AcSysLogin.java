/*
 * Login screen that checks the app version with the server before letting the user sign in, and on
 * a later button click sends the typed account name and password. Each request is built and posted
 * on its own background thread. Responses are handled by the Handler from createAnsmipHandler,
 * which branches on the event type of the parsed result. A version answer below the minimum forces
 * an update or exit; one below the maximum offers an update; otherwise a stored user id above zero
 * triggers an automatic login with the stored credentials. A successful login saves the login
 * time, then opens AcSysMain directly, or after an organisation is picked when several are
 * returned; the field isClickLogin tells typed logins from automatic ones.
 */
package cn.ralsavia.ansmip;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.common.AnsmipOrg;
import cn.ralsavia.ansmip.util.dialog.AnsmipDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcSysLogin extends AnsmipActivity implements View.OnClickListener {
    private ImageButton btnLogin;
    private EditText etUserName,etPassWord;
    /**
     * True once the login button has passed the empty-field check; nothing in this class sets it
     * back to false. While false, a successful login may skip the organisation step, and the saved
     * password is kept instead of taken from the field.
     */
    private boolean isClickLogin=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                // The layout must be set before initView, because findViewById only finds views of
                // the current content view.
                setContentView(R.layout.ac_sys_login);

        initPermissions();//检查应用程序权限
        initSharedPreferences();//初始化参数对象
        initView();//初始化控件对象

        // The version check runs on a worker thread; its answer is handled later in the handler's
        // EVENT_CHK_ANDROID_VERSION case, which may start an automatic login.
        Thread tHttp=new Thread(){//启动一个线程，用于检查客户端的版本号
                    public void run() {
                        JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION,
                                _V.EVENT_CHK_ANDROID_VERSION);
                        ansmipHttpConnection.postJson(root);
                    }
                };
                // ansmipTools.show gets the thread and a prompt text before start() is called; the
                // login threads pass null instead of a prompt.
                ansmipTools.show(tHttp,"正在进行版本校验，请稍后...");
                tHttp.start();
    }

    @Override
    public void initView() {
        btnLogin=(ImageButton)findViewById(R.id.btnLogin);btnLogin.setOnClickListener(this);
        etUserName=(EditText) findViewById(R.id.etUserName);
        etPassWord=(EditText) findViewById(R.id.etPassWord);
    }

    @Override
    public void initPermissions() {//检查应用程序权限

    }

    @Override
    public void initSharedPreferences() {//初始化参数对象

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
             // Only empty strings are rejected, so a name of a single space passes this check and
             // is sent as is.
             if (etUserName.getText().toString().equals("") || etPassWord.getText().toString().equals("")) {
                _F.showErrMsgBox(this, "请输入登录账户和登录密码"); //提醒输入用户名密码
                 return;
            }else {
                 // Set before the thread starts, so the login response handled later is treated as
                 // a typed login.
                 isClickLogin=true;
                 //启动一个线程，用于进行用户登陆
                Thread tHttp=new Thread(){
                    public void run() {
                        try {
                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION, _V.EVENT_ACCOUNT_LOGIN);
                            // The text is read when the thread runs, not when the button was
                            // clicked. getJSONObject throws if the request object has no "params"
                            // object, and the catch below then shows the exception message.
                            root.getJSONObject("params").put("userName", etUserName.getText().toString());
                            root.getJSONObject("params").put("passWord", etPassWord.getText().toString());

                            ansmipHttpConnection.postJson(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(AcSysLogin.this, e.getMessage());
                        }
                    }
                };
                // Same order as in onCreate: show is called before start, here with a null prompt.
                ansmipTools.show(tHttp,null);
                tHttp.start();
            }
        }

    }

    @Override
    public Handler createAnsmipHandler() {
        return  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The payload is parsed before msg.what is checked, because the two error branches
                // also show result.getMsg(); msg.obj must not be null, since toString is called on
                // it.
                _M result = _F.createResponseJsonObj(msg.obj.toString());
                //网络请求失败的消息类型
                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), result.getMsg());
                    return;
                } else if (msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), result.getMsg());
                    return;
                }
                // Event types other than the version check and login fall through the switch and
                // are ignored.
                switch (result.getEventType()) {
                    case _V.EVENT_CHK_ANDROID_VERSION:
                        //当前事件类型为：检查APP版本号
                        try {
                            // Only status 1 counts as success; any other status shows the server's
                            // message at the else branch.
                            if (result.getStatus() == 1) {
                                //本地版本号；maxVersion:本次升级的目标版本，minVersion:最低版本号，低于此版本必须更新
                                int localVersion = _F.getLocalVersion(AcSysLogin.this),
                                        minVersion, maxVersion;
                                //"maxVersion,minVersion" 从服务器返回的版本号
                                String[] arr = result.getParams().get("verisonCode").toString().split(",");
                                // The server value has the form "max,min". For "12,10": maxVersion
                                // is 12 and minVersion is 10, so local 9 forces an update, local
                                // 11 offers one, and local 12 or higher goes on to automatic
                                // login. A value with fewer than two parts, or one that is not an
                                // integer, throws and ends in the generic error box below.
                                maxVersion = Integer.parseInt(arr[0]);//接口返回的最大版本号
                                minVersion = Integer.parseInt(arr[1]);//接口返回的最小版本号
                                if (localVersion < minVersion) {
                                    /**
                                     * 弹窗提示，发现新版本，当前版本已无法继续使用，
                                     * 是否立即更新？
                                     * 选择是，则启动AcSysUpdate，完成版本更新
                                     * 选择否，则关闭应用程序
                                     * **/
                                    AnsmipDialog.Builder builder = new AnsmipDialog.Builder(AcSysLogin.this, AnsmipDialog.DIALOG_TYPE.QUESTION, "信息");
                                    builder.setMessage("发现新版本，当前版本已无法继续使用，是否立即更新？");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(AcSysLogin.this, AcSysUpdate.class);
                                            // The target version is passed to AcSysUpdate as the
                                            // int extra "maxVersion"; finish closes this screen so
                                            // back does not return to it.
                                            intent.putExtra("maxVersion", maxVersion);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Declining the forced update ends the whole process,
                                            // not just this activity.
                                            System.exit(0);
                                        }
                                    });
                                    AnsmipDialog dialog = builder.create();
                                    // Not cancelable, so the dialog can only be closed by one of
                                    // its two buttons, and one of the branches above must be
                                    // chosen.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (localVersion < maxVersion) {
                                    /**
                                     * 弹窗提示，发现新版本，是否立即更新？
                                     * 选择是，则启动AcSysUpdate，完成版本更新
                                     * 选择否，则继续使用旧版本，并执行自动登陆
                                     * **/
                                    AnsmipDialog.Builder builder = new AnsmipDialog.Builder(AcSysLogin.this, AnsmipDialog.DIALOG_TYPE.QUESTION, "信息");
                                    builder.setMessage("发现新版本，是否立即更新？");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(AcSysLogin.this, AcSysUpdate.class);
                                            intent.putExtra("maxVersion", maxVersion);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // A missing LOGIN_USERID reads as 0, so without a
                                            // stored login the user is simply left on the login
                                            // form. These keys are the ones written after a
                                            // successful login further down.
                                            final int userid = sharedPref.getInt("LOGIN_USERID", 0);
                                            final String username = sharedPref.getString("LOGIN_USERNAME", "");
                                            final String password = sharedPref.getString("LOGIN_USERPASSWORD", "");
                                            if (userid > 0) {
                                                //当前用户处于已登录状态，则进行自动登录
                                                Thread tHttp = new Thread() {//启动一个线程，用于进行自动登录
                                                    public void run() {
                                                        try {
                                                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION, _V.EVENT_ACCOUNT_LOGIN);
                                                            root.getJSONObject("params").put("userName", username);
                                                            root.getJSONObject("params").put("passWord", password);

                                                            // isClickLogin is not set here, so the response is
                                                            // handled as an automatic login.
                                                            ansmipHttpConnection.postJson(root);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            _F.showErrMsgBox(AcSysLogin.this, e.getMessage());
                                                        }
                                                    }
                                                };
                                                ansmipTools.show(tHttp, null);
                                                tHttp.start();
                                            }
                                        }
                                    });
                                    AnsmipDialog dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    //当前已经是最新版本，检查当前用户状态
                                    final int userid = sharedPref.getInt("LOGIN_USERID", 0);
                                    final String username = sharedPref.getString("LOGIN_USERNAME", "");
                                    final String password = sharedPref.getString("LOGIN_USERPASSWORD", "");
                                    if (userid > 0) {
                                        //当前用户处于已登录状态，则进行自动登录
                                        Thread tHttp = new Thread() {//启动一个线程，用于进行自动登录
                                            public void run() {
                                                try {
                                                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION, _V.EVENT_ACCOUNT_LOGIN);
                                                    root.getJSONObject("params").put("userName", username);
                                                    root.getJSONObject("params").put("passWord", password);

                                                    ansmipHttpConnection.postJson(root);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    _F.showErrMsgBox(AcSysLogin.this, e.getMessage());
                                                }
                                            }
                                        };
                                        ansmipTools.show(tHttp, null);
                                        tHttp.start();
                                    }
                                }
                            } else {
                                _F.showErrMsgBox(AcSysLogin.this, result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(AcSysLogin.this, "系统发生错误，请与平台管理员联系解决。");
                        }
                        break;
                    case _V.EVENT_ACCOUNT_LOGIN:
                        //当前事件类型为：账户登陆
                        try {
                            if (result.getStatus() == 1) {
                                // The login time is saved first, before any branch; a response
                                // without "logintime" throws here and shows the generic error.
                                SharedPreferences.Editor editorCommon = sharedPref.edit();
                                editorCommon.putString("LOGIN_TIME", result.getParams().getString("logintime"));
                                editorCommon.commit();

                                // The shortcut to the main screen is only tried for automatic
                                // logins; typed logins always go through the organisation step
                                // below.
                                if(!isClickLogin){//检查当前的登陆事件是否为单击事件
                                    //当前登陆事件并非单击事件，检查当前用户是否处于登陆状态
                                    final int userid = sharedPref.getInt("LOGIN_USERID", 0);
                                    if (userid>0) {
                                        //当前用户处于已登陆状态，取出默认组织
                                        int defaultorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
                                        boolean isValid=false;
                                        for (int i=0;i<result.getValues().length();i++) {
                                            //检查当前组织集合中是否具有默认组织
                                            if(result.getValues().getJSONObject(i).getInt("orgid") == defaultorgid){
                                                isValid=true;
                                                break;
                                            }
                                        }

                                        // If no match is found, control falls through to the
                                        // organisation step, which saves the user data again.
                                        if (isValid) {//当前默认组织有效，直接跳转到应用程序主菜单
                                            Intent intent = new Intent(AcSysLogin.this, AcSysMain.class);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }
                                    }
                                }

                                // Exactly one organisation is used without asking. A null or
                                // longer list goes to the picker branch; an empty list gives the
                                // picker an empty list.
                                if (result.getValues() != null && result.getValues().length() == 1) {
                                    // 当前用户只有一个组织，直接使用这个组织作为操作组织
                                    JSONObject orgObj = result.getValues().getJSONObject(0);
                                    AnsmipOrg org = new AnsmipOrg();
                                    org.setOrgid(orgObj.getInt("orgid"));
                                    org.setOrgname(orgObj.getString("orgname"));

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("LOGIN_USERREALNAME", result.getParams().getString("userrealname"));
                                    editor.putString("LOGIN_USERNAME", result.getParams().getString("username"));
                                    editor.putInt("LOGIN_USERID", result.getParams().getInt("userid"));
                                    // A typed login saves the password from the field; an
                                    // automatic one writes back the stored password unchanged.
                                    editor.putString("LOGIN_USERPASSWORD", isClickLogin ? etPassWord.getText().toString() : sharedPref.getString("LOGIN_USERPASSWORD", ""));
                                    editor.putInt("LOGIN_DEFAULTORGID", org.getOrgid());
                                    editor.putString("LOGIN_DEFAULTORGNAME", org.getOrgname());
                                    // commit writes synchronously, so the values are stored before
                                    // AcSysMain starts.
                                    editor.commit();

                                    Intent intent = new Intent(AcSysLogin.this, AcSysMain.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // 当前用户拥有多个组织，弹窗提示用户选取组织
                                    List<AnsmipOrg> list = new ArrayList<AnsmipOrg>();
                                    // Each returned value becomes an AnsmipOrg with its orgid and
                                    // orgname, in the order the server sent them.
                                    for (int i = 0; i < result.getValues().length(); i++) {
                                        JSONObject orgObj = result.getValues().getJSONObject(i);
                                        AnsmipOrg org = new AnsmipOrg();
                                        org.setOrgid(orgObj.getInt("orgid"));
                                        org.setOrgname(orgObj.getString("orgname"));
                                        list.add(org);
                                    }
                                    // 弹出选择组织下拉列表
                                    _F.popOrgSlct(AcSysLogin.this, list, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // 用户选择了默认组织，跳转到应用程序主页
                                            AnsmipOrg org = (AnsmipOrg) msg.obj;
                                            // Stores the same keys as the single-organisation
                                            // branch, with the chosen organisation as default,
                                            // then opens AcSysMain and closes this screen.
                                            try {
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("LOGIN_USERREALNAME", result.getParams().getString("userrealname"));
                                                editor.putString("LOGIN_USERNAME", result.getParams().getString("username"));
                                                editor.putInt("LOGIN_USERID", result.getParams().getInt("userid"));
                                                editor.putString("LOGIN_USERPASSWORD", isClickLogin ? etPassWord.getText().toString() : sharedPref.getString("LOGIN_USERPASSWORD", ""));
                                                editor.putInt("LOGIN_DEFAULTORGID", org.getOrgid());
                                                editor.putString("LOGIN_DEFAULTORGNAME", org.getOrgname());
                                                editor.commit();

                                                Intent intent = new Intent(AcSysLogin.this, AcSysMain.class);//进行页面跳转
                                                startActivity(intent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                _F.showErrMsgBox(AcSysLogin.this, "系统发生错误，请与平台管理员联系解决。");
                                            }
                                        }
                                    });
                                }

                            } else {
                                // A failed login shows the server's message and leaves the user on
                                // the form.
                                _F.showErrMsgBox(AcSysLogin.this, result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading the login response, such as a missing
                            // key, ends here with a fixed message.
                            _F.showErrMsgBox(AcSysLogin.this, "系统发生错误，请与平台管理员联系解决。");
                        }
                        break;
                }
            }
        };
    }
}
