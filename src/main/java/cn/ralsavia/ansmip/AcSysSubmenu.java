/*
 * Shows the child entries of one permission node as a tappable list and opens whatever a tapped
 * row refers to. onCreate reads the "pmsid" and "navtxt" extras, looks the node up in
 * _V.pmsidPermMap, and builds a breadcrumb from them. It then collects every entry whose ppmsid
 * equals the node's pmsid, recording each row position's child pmsid in posPmsidMap. A tapped row
 * of pmstype 1 starts the activity class named by its pmspath; any other type opens a new
 * AcSysSubmenu for that child, so menus nest to any depth. super.onCreate must run first because
 * it sets sharedPref, which initSharedPreferences reads. initSharedPreferences must precede
 * initView so the status labels show the stored values.
 */
package cn.ralsavia.ansmip;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AcSysSubmenu extends AnsmipActivity implements View.OnClickListener
{
    private TextView ansmipStatusLeftView;
    private TextView ansmipStatusRightView;
    private ListView lvData;
    private ImageView ivMenuBitmap;
    private TextView tvMenuCaption;
    private TextView tvNavTxt;
    private String navTxt;

    private String loginUserrealname = "";
    private String loginorgname = "";

    /**
     * Row position to child pmsid, filled in step with the adapter list so key i matches
     * list.get(i); for example, children 12 and 15 give {0:12, 1:15}.
     */
    private Map<Integer, Integer> posPmsidMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sys_submenu);

        // initView must run before the try block, which writes into the views it finds.
        this.initPermissions();
        this.initSharedPreferences();
        this.initView();

        try {
            // A missing extras bundle or an unknown pmsid leads to a NullPointerException here or
            // on the next lines, which the outer catch turns into an error box.
            int pmsid = getIntent().getExtras().getInt("pmsid");
            JSONObject p = _V.pmsidPermMap.get(pmsid);

            // "Home" plus pmsname "Grades" gives "Home > Grades"; each nested level appends one
            // more segment.
            this.navTxt = getIntent().getExtras().getString("navtxt") + " > " + p.getString("pmsname");
            tvNavTxt.setText(this.navTxt);

            if (_V.menuBitmap.containsKey(pmsid))
            {
                ivMenuBitmap.setImageResource(_V.menuBitmap.get(pmsid));
            }
            tvMenuCaption.setText(p.getString("pmsname") + "(权限未开放！)");

            List<JSONObject> list = new ArrayList<>();
            int i = 0;
            // Rows appear in the iteration order of _V.pmsidPermMap's values.
            for(JSONObject c: _V.pmsidPermMap.values())
            {
                if (p.getInt("pmsid") == c.getInt("ppmsid"))
                {
                    list.add(c);

                    // i advances only on a match, so the keys run 0..n-1 without gaps, matching
                    // ListView positions.
                    posPmsidMap.put(i++, c.getInt("pmsid"));
                }
            }

            lvData.setDivider(new ColorDrawable(Color.WHITE));//设置颜色
            lvData.setDividerHeight(4);

            final AcSysSubmenuAdapter acSysSubmenuAdapter = new AcSysSubmenuAdapter(getAcContext(), R.layout.ac_sys_submenu_adapter, list, null, new AcSysSubmenuAdapter.Operation() {

            });
            lvData.setAdapter(acSysSubmenuAdapter);

            lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        int pmsid = posPmsidMap.get(position);

                        // Type 1 marks a leaf that launches an activity; every other type is
                        // treated as a further submenu.
                        if (_V.pmsidPermMap.get(pmsid).getInt("pmstype") == 1)
                        {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // pmspath is used as a class name inside this app's package; if no
                            // such activity exists, startActivity throws and the catch shows the
                            // restricted-module message.
                            ComponentName componentName = new ComponentName(_F.getPackageName(getAcContext()), _V.pmsidPermMap.get(pmsid).getString("pmspath"));
                            intent.setComponent(componentName);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(getAcContext(), AcSysSubmenu.class);
                            intent.putExtra("pmsid", pmsid);
                            // Passing the current breadcrumb lets the child screen extend it with
                            // its own name.
                            intent.putExtra("navtxt", navTxt);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        _F.showInfoMsgBox(getAcContext(), "功能受限，无法打开该模块。");
                    }
                }
            });

            acSysSubmenuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。原因：" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two toolbar buttons register this listener, and only when an action bar exists.
        switch (v.getId())
        {
            case R.id.ansmipToolbarLeftBtn:
                finish();
                break;
            case  R.id.ansmipToolbarRightBtn:{
                // Home opens the main screen and finishes this one; submenu screens opened earlier
                // stay on the back stack.
                Intent intent = new Intent(getAcContext(), AcSysMain.class);
                startActivity(intent);

                finish();
            }
            break;
        }
    }

    @Override
    public Handler createAnsmipHandler() {
        // No messages are handled; the base class passes this handler to its HTTP connection.
        return new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            }
        };
    }

    @Override
    public void initView() {
        // The toolbar buttons exist only when the base class installed its custom bar; otherwise
        // the getters return null.
        if (actionBar != null)
        {
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);

            getToolbarRightBtn().setImageResource(R.mipmap.btn_home);
            getToolbarRightBtn().setVisibility(View.VISIBLE);
            getToolbarRightBtn().setOnClickListener(this);
        }

        ansmipStatusLeftView = (TextView) findViewById(R.id.ansmipStatusLeftView);
        ansmipStatusLeftView.setText("姓名：" + loginUserrealname);
        ansmipStatusRightView = (TextView) findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校：" + loginorgname);

        lvData = (ListView) findViewById(R.id.lvData);

        ivMenuBitmap = (ImageView)findViewById(R.id.ivMenuBitmap);
        tvMenuCaption = (TextView)findViewById(R.id.tvMenuCaption);
        tvNavTxt = (TextView)findViewById(R.id.tvNavTxt);
    }

    @Override
    public void initSharedPreferences() {
        try {
            // Missing keys fall back to "", so the labels then show only their prefixes.
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initPermissions() {

    }

}
