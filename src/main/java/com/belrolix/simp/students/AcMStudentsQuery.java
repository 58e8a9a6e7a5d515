/*
 * Lets the logged-in user search the students of their default organization and shows the matches
 * in a list. onCreate loads the login details from shared preferences before initView, so the
 * status bar can show the user's and the school's names. Tapping the query icon sends the search
 * text and the org id from a worker thread. The handler from createAnsmipHandler turns a
 * successful student-query response into rows for lvStudentList and shows an error box otherwise.
 */
package com.belrolix.simp.students;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcMStudentsQuery extends AnsmipActivity implements View.OnClickListener {
    private TextView ansmipStatusLeftView;
    private TextView ansmipStatusRightView;
    private ListView lvStudentList;
    private ImageView ivQuery;
    private EditText queryContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_m_students_query);
        this.initPermissions();
        this.initSharedPreferences();
        this.initView();
    }

    @Override
    public void initPermissions() {
    }

    /**
     * Each message's obj is parsed as a response before the code is checked, so obj must be
     * non-null. The network-problem and failure codes show the parsed message and stop; any other
     * code is dispatched by event type.
     */
    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                _M m = _F.createResponseJsonObj(msg.obj.toString());
                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                } else if (msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                String eventType = m.getEventType();
                // Only the student query event is handled; other event types pass through with no
                // effect.
                switch (eventType) {
                    case _V.EVENT_GET_STUDENTS:
                        /**处理学生查询结果*/
                        try {
                            // Status 1 is the success case; any other status shows the server's
                            // message and leaves the current list as it is.
                            if (m.getStatus() == 1) {
                                List<JSONObject> list = new ArrayList<>();
                                JSONArray values = m.getValues();
                                // An empty array gives an empty list, which clears the list view;
                                // an element that is not an object throws and lands in the catch
                                // below.
                                for (int i = 0; i < values.length(); i++) {
                                    JSONObject val = values.getJSONObject(i);
                                    list.add(val);
                                }
                                // Each successful search installs a new adapter in place of the
                                // old one; the constructor keeps neither the activity class nor
                                // the empty Operation.
                                AcMStudentsQueryAdapter studentListAdapter = new AcMStudentsQueryAdapter(getAcContext(), R.layout.ac_m_students_query_adapter, list, AcMStudentsQuery.class, new AcMStudentsQueryAdapter.Operation() {
                                });
                                lvStudentList.setAdapter(studentListAdapter);
                                studentListAdapter.notifyDataSetChanged();
                            } else {
                                _F.showErrMsgBox(getAcContext(), m.getMsg());
                            }
                        } catch (Exception e) {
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
        switch (v.getId()) {
            case R.id.ansmipToolbarLeftBtn:
                finish();
                break;
            case R.id.ivQuery:
                // Only a completely empty box is rejected; text made only of spaces is sent as it
                // is.
                if (queryContent.getText().toString().equals("")){
                    _F.showInfoMsgBox(getAcContext(), "请输入查询条件");
                    return;
                }

                // postJson's outcome is not used here; the list is filled only by the handler,
                // when a message with the student query event type arrives.
                Thread tHttp = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonRequest = _F.createRequestJsonObj(_V.ANSMIP_STUDENTS_EVENT_ACTION, _V.EVENT_GET_STUDENTS);
                            // getJSONObject throws if the request has no params member, and the
                            // catch turns that into an error box.
                            jsonRequest.getJSONObject("params").put("querycontent", queryContent.getText().toString());
                            // loginorgid comes from shared preferences and is 0 when no default
                            // organization was saved.
                            jsonRequest.getJSONObject("params").put("orgid", loginorgid);
                            ansmipHttpConnection.postJson(jsonRequest);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), e.getMessage());
                        }
                    }
                };
                ansmipTools.show(tHttp, null);
                tHttp.start();
                break;
        }
    }

    @Override
    public void initView() {
        //初始化工具条
        if (actionBar != null) {
            // The toolbar buttons are set up only when an action bar exists; the back button
            // finishes the activity through onClick.
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);
            //初始化工具条
            getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            getToolbarRightBtn().setVisibility(View.INVISIBLE);
        }
        //设置状态栏数据
        ansmipStatusLeftView = (TextView) findViewById(R.id.ansmipStatusLeftView);
        // loginUserrealname is already loaded here because onCreate calls initSharedPreferences
        // before initView.
        ansmipStatusLeftView.setText("姓名：" + loginUserrealname);

        ansmipStatusRightView = (TextView) findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校：" + loginorgname);

        //设置页面数据
        lvStudentList = (ListView) findViewById(R.id.lvStudentList);
        ivQuery = (ImageView) findViewById(R.id.ivQuery);
        ivQuery.setOnClickListener(this);
        queryContent = (EditText) findViewById(R.id.queryContent);
    }

    @Override
    public void initSharedPreferences() {
        try {
            /*进行保存的用户相关信息*/
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            // Missing keys fall back to empty strings, and to 0 for the ids, so the status labels
            // then show only their prefixes.
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid  = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
