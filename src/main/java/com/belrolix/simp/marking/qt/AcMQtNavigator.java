/*
 * Lets the user pick a question from a grid and hands the choice back to the caller. tpid,
 * tpqtypeid and currPosition arrive as extras in onCreate, and onStart then requests the students'
 * marks for that question type. The handler groups the reply rows in updateDataSet into pqnoMap
 * and shows one grid cell per group through AcMQtNavigatorAdapter. A cell tap calls selected,
 * which returns result code 102 and closes the screen. The login fields here belong to this class
 * and are filled in initSharedPreferences.
 */
package com.belrolix.simp.marking.qt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcMQtNavigator extends AnsmipActivity implements View.OnClickListener {
    /** 实例化控件 */
    private int tpid, tpqtypeid;    // bundle
    /**
     * Filled from shared preferences; of these, only loginUsername is sent in the request.
     */
    private int loginUserid, loginorgid;
    private String loginTime = "";
    private String loginUsername = "";
    private String loginUserrealname = "";
    private String loginorgname = "";
    private String loginUserpassword = "";

    /**
     * Only carried from the incoming extras back into the result in selected, so the caller gets
     * back the value it sent (0 if it sent none).
     */
    private int currPosition;

    private ImageView ivExit;
    private GridView gvNav;
    private LinearLayout llNav;

    private List<Integer> keyList = new ArrayList<>();
    /**
     * Each group key maps to the marktypeid (0 or 1) of the row that started that group.
     */
    private Map<Integer, Integer> markTypeIdMap = new LinkedHashMap<>();// 键值：每题或问的id，marktypeid,
    /**
     * LinkedHashMap keeps keys in first-insertion order, which becomes the grid order; putting an
     * existing key again replaces its list but keeps its old place.
     */
    private Map<Integer, List<JSONObject>> pqnoMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_qt_navigator);
        initPermissions();
        initSharedPreferences();
        initView();

        // The extras are read after initView, but they only feed the request in onStart and the
        // result, so this order does not affect the views.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tpid = bundle.getInt("tpid");
            tpqtypeid = bundle.getInt("tpqtypeid");
            currPosition = bundle.getInt("currPosition");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reply reaches the handler from createAnsmipHandler; the request identifies the user
        // by username, not user id.
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_QTSTUDENTMARK);
                    root.getJSONObject("params").put("tpid", tpid);
                    root.getJSONObject("params").put("tpqtypeid", tpqtypeid);
                    root.getJSONObject("params").put("username", loginUsername);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(getAcContext(), e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp, null);
        tHttp.start();
    }

    // validsta 为 30 时表示异常
    public void selected(int position, String validsta) {
        // 返回值
        Intent intent = new Intent();
        // position is the grid index, which is one less than the number shown on the cell.
        intent.putExtra("position", position);
        // Receives "30" for a cell with an exception row and an empty string otherwise, as set by
        // the adapter.
        intent.putExtra("validsta", validsta);
        intent.putExtra("currPosition", currPosition);
        // finish right after setResult delivers code 102 and these extras to the activity that
        // started this one.
        setResult(102, intent);
        finish();
    }

    // onClick
    @Override
    public void onClick(View v) {
        // Any id other than ivExit is ignored.
        switch (v.getId()) {
            case R.id.ivExit:
                finish();
                break;
        }
    }

    // 初始化ansmipHandler消息句柄
    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply is parsed before the status checks so the error boxes can show its
                // message.
                _M m = _F.createResponseJsonObj(msg.obj.toString());
                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                if (msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                String eventType = m.getEventType();
                switch (eventType) {
                    case _V.EVENT_GET_QTSTUDENTMARK:
                        // Only a status of 1 fills the grid; any other status leaves the grid as
                        // it was, with no message.
                        if (m.getStatus() == 1) {
                            try {
                                // 设置数据集
                                updateDataSet(m);
                                // 提交适配器
                                List<List<JSONObject>> navList = new ArrayList<>();
                                // Walks pqnoMap in insertion order, so the cell at index i holds
                                // the i-th group that updateDataSet created.
                                for (int i : pqnoMap.keySet()) {
                                    navList.add(pqnoMap.get(i));
                                }

                                // The adapter is given a null handler; clicks reach this activity
                                // through the adapter's context instead.
                                AcMQtNavigatorAdapter acMQtNavAdapter = new AcMQtNavigatorAdapter(getAcContext(), R.layout.ac_m_qt_navigator_adapter, navList, null);
                                gvNav.setAdapter(acMQtNavAdapter);
                                gvNav.deferNotifyDataSetChanged();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    break;
                }
            }
        };
    }

    /**
     * Groups response rows into pqnoMap. Adjacent marktypeid 0 rows with the same tacuid share one
     * list keyed by tacuid; marktypeid 1 rows between them do not part them. Each marktypeid 1
     * row gets its own list keyed by tacmid. Rows with other marktypeid values are skipped.
     * Example: (0, tacuid 5), (0, tacuid 5), (1, tacmid 9) gives key 5 with two rows and key 9
     * with one.
     */
    public void updateDataSet(_M m) {
        try {
            // -1 is used as a start value that no earlier row has set, so the first type 0 row
            // always opens a new group.
            int lastKey = -1;
            JSONArray values = m.getValues();

            for (int i = 0; i < values.length(); i++) {
                JSONObject val = values.getJSONObject(i);
                if (val.getInt("marktypeid") == 0) {
                    int key = val.getInt("tacuid");
                    // Only rows after the same tacuid's type 0 rows, type 1 rows between them aside,
                    // merge. If a tacuid reappears later, its earlier list is replaced and the key is
                    // added to keyList again.
                    if(lastKey != val.getInt("tacuid")) {
                        List<JSONObject> tmpList = new ArrayList<JSONObject>();
                        tmpList.add(val);
                        keyList.add(key);
                        pqnoMap.put(key, tmpList);
                        markTypeIdMap.put(key, val.getInt("marktypeid"));
                    }else {
                        pqnoMap.get(key).add(val);
                    }
                    // lastKey is only updated by type 0 rows, which is why type 1 rows in between
                    // do not split a type 0 group.
                    lastKey = val.getInt("tacuid");
                } else if (val.getInt("marktypeid") == 1) {
                    // Type 1 rows use tacmid rather than tacuid as the key, so a tacmid equal to
                    // some tacuid replaces that group's list in the same map.
                    int key = val.getInt("tacmid");
                    List<JSONObject> tmpList = new ArrayList<JSONObject>();
                    tmpList.add(val);
                    pqnoMap.put(key, tmpList);
                    keyList.add(key);
                    markTypeIdMap.put(key, val.getInt("marktypeid"));
                }
            }
        } catch (Exception e) {
            // Any bad row stops the loop, and groups already built stay in the maps.
            e.printStackTrace();
        }
    }

    /** 初始化资源 */
    @Override
    public void initView() {
        // gvNav must be set here before the handler gives it an adapter; llNav is never looked up.
        ivExit = (ImageView)findViewById(R.id.ivExit);
        ivExit.setOnClickListener(this);

        gvNav = (GridView) findViewById(R.id.gvNav);
    }

    /** 初始化共享信息 */
    @Override
    public void initSharedPreferences() {
        try {
            // Missing keys fall back to an empty string or 0.
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 初始化权限 */
    @Override
    public void initPermissions() {}
}
