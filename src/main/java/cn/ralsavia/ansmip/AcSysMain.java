/*
 * Shows the main menu after login, built from the permissions the server grants to the stored
 * user. onCreate reads the login details from sharedPref, fills the name, school and login-time
 * views, and then posts an EVENT_GET_PERMISSION request from a background thread. The handler from
 * createAnsmipHandler takes the reply. It stores every permission in _V.pmsidPermMap and
 * _V.permissions, and it turns the top-level entries into grid cells whose positions are recorded
 * in posPmsidMap. Tapping a cell either starts an activity named by the permission or opens
 * AcSysSubmenu. The left toolbar button logs the user out.
 */
package cn.ralsavia.ansmip;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.dialog.AnsmipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcSysMain extends AnsmipActivity implements View.OnClickListener{

    /**
     * These are filled only by initSharedPreferences and are "" or 0 when a key is missing. They
     * feed the status texts and the permission request parameters.
     */
    private String loginTime = "";
    private String loginUsername = "";
    private String loginUserrealname = "";
    private int loginUserid;
    private int loginorgid;
    private String loginorgname = "";
    private String loginUserpassword = "";

    private TextView ansmipStatusLeftView;
    private TextView ansmipStatusRightView;
    private TextView tvName;
    private TextView tvSchool;
    private TextView tvPost;
    private TextView tvLoginTime;
    /**
     * Maps a grid position to the pmsid of the top-level permission shown there. It is rebuilt on
     * each successful permission reply and read by the grid click listener.
     */
    private Map<Integer,Integer> posPmsidMap=new HashMap<Integer,Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sys_main);

        initPermissions();
        // This must run before initView and before the request thread starts, because both read
        // the login fields it sets.
        initSharedPreferences();
        initView();
        // The post runs off the UI thread, and the handler below matches its reply by the
        // EVENT_GET_PERMISSION event type.
        Thread tHttp=new Thread(){
            public void run(){
                try
                {
                    JSONObject jo= _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION,
                            _V.EVENT_GET_PERMISSION);
                    // The "params" object comes from createRequestJsonObj. If it were absent,
                    // getJSONObject would throw a JSONException, which the catch below reports.
                    jo.getJSONObject("params").put("username",loginUsername);
                    jo.getJSONObject("params").put("userid",loginUserid);
                    jo.getJSONObject("params").put("orgid",loginorgid);
                    jo.getJSONObject("params").put("password",loginUserpassword);

                    ansmipHttpConnection.postJson(jo);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcSysMain.this,e.getMessage());
                }
            }
        };

        ansmipTools.show(tHttp, null);
        tHttp.start();
    }


    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message is parsed before msg.what is checked, so every message must carry a
                // non-null obj.
                _M m = _F.createResponseJsonObj(msg.obj.toString());

                // On a network problem or a failed post, the server message is shown and no menu
                // is built.
                if(msg.what== _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }

                if(msg.what== _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }

                String eventType=m.getEventType();
                // Only EVENT_GET_PERMISSION is acted on, and other event types are ignored. A null
                // event type would make this String switch throw a NullPointerException.
                switch (eventType){
                    case _V.EVENT_GET_PERMISSION:
                        try{
                            if(m.getStatus()==1){
                                // Both maps are cleared before refilling, so entries from an
                                // earlier reply can't survive into the new menu.
                                _V.pmsidPermMap.clear(); //清空权限
                                posPmsidMap.clear();//清空userinx与pmsid的关系
                                JSONArray ja= m.getValues();
                                _V.permissions=ja;
                                List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                                int j=0;
                                // Example: for entries {pmsid 10, ppmsid 0}, {pmsid 11, ppmsid 10}
                                // and {pmsid 20, ppmsid 0}, the grid gets two cells and
                                // posPmsidMap becomes {0→10, 1→20}, while pmsidPermMap holds all
                                // three entries.
                                for(int i=0;i<ja.length();i++){
                                    if(ja.getJSONObject(i).getInt("ppmsid")==0){
                                        HashMap<String, Object> map= new HashMap<String, Object>();

                                        //权限对应的图标或者默认图标
                                        int bitmap=0;
                                        // The icon comes from _V.menuBitmap keyed by pmsid, and
                                        // R.mipmap.default_module is used when no icon is
                                        // registered.
                                        if(_V.menuBitmap.containsKey(ja.getJSONObject(i).getInt("pmsid")))
                                            bitmap=_V.menuBitmap.get(ja.getJSONObject(i).getInt("pmsid"));
                                        else
                                            bitmap= R.mipmap.default_module;
                                        // j counts only top-level entries, so each key equals the
                                        // index of the matching map in data and therefore the grid
                                        // position.
                                        posPmsidMap.put(j++,ja.getJSONObject(i).getInt("pmsid"));
                                        map.put("ItemImageView",bitmap);
                                        map.put("ItemTextView", ja.getJSONObject(i).getString("pmsname"));
                                        data.add(map);
                                    }
                                    // Every entry, children included, is stored by pmsid so that
                                    // later lookups by pmsid can find it.
                                    _V.pmsidPermMap.put(ja.getJSONObject(i).getInt("pmsid"), ja.getJSONObject(i));
                                }

                                final GridView gvMainMenu = (GridView) findViewById(R.id.gvMainMenu);

                                // SimpleAdapter binds each key in the String array to the view id
                                // at the same index in the int array.
                                SimpleAdapter simpleAdapter = new SimpleAdapter(getAcContext(), data,
                                        R.layout.common_mainmenu_item,
                                        new String[]{"ItemImageView", "ItemTextView"},
                                        new int[]{R.id.ItemImageView, R.id.ItemTextView});

                                gvMainMenu.setAdapter(simpleAdapter);

                                gvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                        try {
                                            // If the position has no entry, unboxing the null
                                            // Integer throws, and the catch below shows the
                                            // limited-function message.
                                            int pmsid = posPmsidMap.get(position);
                                            // pmstype 1 means pmspath is a class name in this
                                            // package that is started directly. Any other type
                                            // opens the submenu for this pmsid.
                                            if (_V.pmsidPermMap.get(pmsid).getInt("pmstype") == 1) {
                                                // 手动激活Activity (不需要参数)
                                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                ComponentName componentName = new ComponentName(_F.getPackageName(getAcContext()),
                                                        _V.pmsidPermMap.get(pmsid).getString("pmspath"));
                                                intent.setComponent(componentName);
                                                startActivity(intent);
                                            } else {
                                                // 打开子菜单
                                                Intent intent = new Intent(getAcContext(), AcSysSubmenu.class);
                                                intent.putExtra("pmsid", pmsid);
                                                // The navtxt extra carries a breadcrumb text reading
                                                // "Location: main menu".
                                                intent.putExtra("navtxt", "位置：主菜单");
                                                startActivity(intent);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            // Any failure, such as a missing permission entry or
                                            // no activity under that class name, ends here instead
                                            // of crashing.
                                            _F.showInfoMsgBox(getAcContext(),"功能受限，无法打开该模块。");
                                        }
                                    }
                                });

                            }else{
                                // Any status other than 1 shows the server's message, and the grid
                                // is left as it was.
                                _F.showErrMsgBox(getAcContext(), m.getMsg());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                        }

                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar button gets this listener in initView. The right button gets an
        // icon but no listener here.
        if(v.getId()==R.id.ansmipToolbarLeftBtn){
            final AnsmipDialog.Builder builder = new AnsmipDialog.Builder(this, AnsmipDialog.DIALOG_TYPE.QUESTION, "信息");
            builder.setMessage("确定要注销该登录用户吗？");
            builder.setPositiveButton("是",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // These removals clear the stored login so the login screen starts
                            // empty; LOGIN_TIME is left in place. commit writes synchronously,
                            // before AcSysLogin starts.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.remove("LOGIN_USERREALNAME");
                            editor.remove("LOGIN_USERNAME");
                            editor.remove("LOGIN_USERID");
                            editor.remove("LOGIN_USERPASSWORD");
                            editor.remove("LOGIN_DEFAULTORGID");
                            editor.remove("LOGIN_DEFAULTORGNAME");
                            editor.commit();
                            Intent intent = new Intent(AcSysMain.this, AcSysLogin.class);
                            startActivity(intent);
                            // finish removes this menu from the back stack, so Back from the login
                            // screen can't return to it.
                            finish();
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("否",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void initView() {
        //工具栏
        if (actionBar != null) {
            // The toolbar buttons are set up only when actionBar is non-null, while the status and
            // panel views are always filled.
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_logout);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);
            getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            getToolbarRightBtn().setVisibility(View.VISIBLE);
        }
        ansmipStatusLeftView = (TextView) findViewById(R.id.ansmipStatusLeftView);
        ansmipStatusLeftView.setText("姓名："+loginUserrealname);
        ansmipStatusRightView = (TextView) findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校："+loginorgname);
        //左侧背景图
        tvName=(TextView)findViewById(R.id.tvName);
        // The two-character label is padded with two em spaces, entered as HTML entities and
        // parsed by Html.fromHtml.
        tvName.setText(Html.fromHtml("姓&#8195;&#8195;名："+loginUserrealname));
        tvSchool=(TextView)findViewById(R.id.tvSchool);
        tvSchool.setText(Html.fromHtml("学&#8195;&#8195;校："+loginorgname));
        tvPost=(TextView)findViewById(R.id.tvPost);
        tvLoginTime=(TextView)findViewById(R.id.tvLoginTime);
        tvLoginTime.setText("登录时间："+loginTime);

    }

    @Override
    public void initSharedPreferences() {
        try {
            // The defaults, "" and 0, apply when no login has been stored.
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");
        }catch(Exception e)
        {
            e.printStackTrace();

        }
    }

    @Override
    public void initPermissions() {

    }

}
