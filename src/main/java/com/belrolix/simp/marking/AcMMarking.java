/*
 * Shows the exam plans for the user and organisation stored under the login keys in sharedPref.
 * initSharedPreferences loads those values; initView puts the name and organisation into the
 * status bar, and onStart sends orgid and userid in an EVENT_GET_EXAMPLAN request, again each time
 * the activity starts. The handler groups the reply's rows by the pair examid and orgid: the first
 * row of each pair goes into the list that is shown, and all rows of that pair are kept in
 * lessonMap. initPlanList hands both to AcMMarkingAdapterCaption.
 */
package com.belrolix.simp.marking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

public class AcMMarking extends AnsmipActivity implements  View.OnClickListener {
    /**
     * These defaults remain if reading sharedPref throws partway through initSharedPreferences.
     */
    private String loginTime = "";
    private String loginUsername = "";
    private String loginUserrealname = "";
    private String loginUserpassword = "";
    /**
     * 0 when LOGIN_USERID is missing; sent as userid.
     */
    private int loginUserid;
    /**
     * 0 when LOGIN_DEFAULTORGID is missing; sent as orgid.
     */
    private int loginorgid;
    private String loginorgname = "";

    //标题栏
    private TextView ansmipStatusLeftView;
    private TextView ansmipStatusRightView;

    //内容布局
    private TextView tvExamPlanDescrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_marking);

        //申请权限
        initPermissions();

        //获取个人信息
        initSharedPreferences();

        //实例化控件
        initView();
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from another screen, so the plan list is fetched
        // and rebuilt each time.
        super.onStart();

        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION,_V.EVENT_GET_EXAMPLAN);
                    root.getJSONObject("params").put("orgid", loginorgid);
                    root.getJSONObject("params").put("userid", loginUserid);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcMMarking.this,e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp,null);
        tHttp.start();
    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                _M m = _F.createResponseJsonObj(msg.obj.toString());

                if(msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                if(msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                switch(m.getEventType()){
                    case _V.EVENT_GET_EXAMPLAN:
                        try{
                            if(m.getStatus() == 1){
                                // LinkedHashMap keeps keys in first-seen order, the same order in
                                // which rows enter examPlanList.
                                Map<String, List<JSONObject>> lessonMap = new LinkedHashMap<>();
                                // Used only to record which keys have been seen; the stored value
                                // is always 1.
                                Map<String, Integer> examPlanMap = new LinkedHashMap<>();
                                List<JSONObject> examPlanList = new ArrayList<>();
                                JSONArray values = m.getValues();
                                for(int i = 0; i < values.length(); i++){
                                    JSONObject val = values.getJSONObject(i);
                                    int examid = val.getInt("examid");
                                    int orgid = val.getInt("orgid");

                                    // Key is "examid,orgid": rows (5,2), (5,2), (7,2) give
                                    // examPlanList the first (5,2) row and the (7,2) row, and give
                                    // lessonMap two rows under "5,2" and one under "7,2".
                                    if(!examPlanMap.containsKey(examid + "," + orgid)){
                                        examPlanMap.put(examid + "," + orgid, 1);
                                        examPlanList.add(val);

                                        List<JSONObject> list = new ArrayList<>();
                                        list.add(val);
                                        lessonMap.put(examid + "," + orgid, list);
                                    }else{
                                        // get cannot return null here because both maps receive
                                        // each key together in the branch above.
                                        lessonMap.get(examid + "," + orgid).add(val);
                                    }
                                }
                                initPlanList(examPlanList, lessonMap);
                            }else{
                                // A status other than 1 shows the message from the reply.
                                _F.showErrMsgBox(getAcContext(), m.getMsg());
                            }

                        }catch (Exception e){
                            // JSON errors, such as a row without examid or orgid, end up here; no
                            // list is built and a fixed error text is shown.
                            e.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                        }
                    break;
                }
            }
        };
    }

    /**
     * A new adapter is created on every call and replaces any previous one, so each reply rebuilds
     * the list from scratch.
     */
    private void initPlanList(List<JSONObject> list, Map<String, List<JSONObject>> lessonMap){
        // The adapter gets the deduplicated plans, the grouped rows, AcMMarking.class and an
        // Operation with no overrides; it is then attached and notified.
        ListView lvExamPlanList = (ListView)findViewById(R.id.lvExamPlanList);
        //创建适配器对象
        AcMMarkingAdapterCaption adapter = new AcMMarkingAdapterCaption(this,
                R.layout.ac_m_marking_adapter_caption,list,lessonMap, AcMMarking.class,
                new AcMMarkingAdapterCaption.Operation(){
        });
        //视图配置
        lvExamPlanList.setAdapter(adapter);
        //更新视图
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ansmipToolbarLeftBtn:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        if (actionBar != null) {
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);

            getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            getToolbarRightBtn().setVisibility(View.INVISIBLE);
        }

        //顶部状态栏
        ansmipStatusLeftView = (TextView)findViewById(R.id.ansmipStatusLeftView);
        // Relies on initSharedPreferences having run first in onCreate; otherwise the name would
        // be the empty default.
        ansmipStatusLeftView.setText("姓名：" + loginUserrealname);
        ansmipStatusRightView = (TextView)findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校：" + loginorgname);

    }

    @Override
    public void initSharedPreferences() {
        try {
            //获取个人信息
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            // getInt needs the value to be stored as an int; any other stored type throws, the
            // catch below handles it, and the later fields keep their defaults.
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initPermissions() {

    }
}
