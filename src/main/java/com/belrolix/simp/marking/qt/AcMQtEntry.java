/*
 * Shows one exam's marking overview. Header text comes from the launching intent's extras, then a
 * background request carrying the login org id, user id and tpid fetches the question-type list.
 * The reply reaches the handler built in createAnsmipHandler, which fills the overall progress bar
 * and percent text and hands the rows to AcMQtEntryAdapter, whose row buttons open AcMQtObjective.
 * onCreate has to run initSharedPreferences and initView before onStart, because onStart writes
 * into the views and the request reads the login fields. The request is sent from onStart, so it
 * repeats each time the screen becomes visible again.
 */
package com.belrolix.simp.marking.qt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class AcMQtEntry extends AnsmipActivity implements View.OnClickListener {
    /**
     * Filled from the intent extras in onStart; only tpid goes into the request, and the rest only
     * feed header text or are held.
     */
    private int examid, orgid ,lessonid, linid, tpid;
    private String year, gradetype, schoolyear, gradename, lessonname;

    private ListView lvQtList;
    private TextView ansmipStatusLeftView, ansmipStatusRightView,tvExamPlanDescrip;
    private TextView tvExamPlanCaption, tvOrgname, tvExamPlanCtreateTime,tvExamInfo,tvTip,abBtnBeginmarking;
    private ProgressBar pbTotal;
    private TextView itemPercent;

    private boolean isAllFinish = false;

    /***********************************************************
     * 方法区
     ***********************************************************/
    /**
     * 初始化权限
     */
    @Override
    public void initPermissions() {}

    /** 重载方法:onCreate * @param savedInstanceState 静态bundle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_qt_entry);
        initPermissions();                           // 初始化权限
        // Must come before initView, which writes loginUserrealname and loginorgname into the
        // status bar views.
        initSharedPreferences();                    // 初始化共享信息
        initView();



    }



    /** 重载方法:onStart */
    @Override
    protected void onStart() {
        super.onStart();
        // Extras are read again on every onStart, so the header is rewritten from the same intent
        // each time the screen returns.
        Bundle bundle = getIntent().getExtras();
        // With no extras the fields keep their defaults (tpid 0, strings null) and the header is
        // left untouched, but the request below is still sent.
        if (bundle != null) {
            examid = bundle.getInt("examid");
            orgid =  bundle.getInt("orgid");
            year = bundle.getString("year");
            gradetype = bundle.getString("gradetype");
            schoolyear = bundle.getString("schoolyear");

            lessonid = bundle.getInt("lessonid");
            linid = bundle.getInt("linid");
            tpid = bundle.getInt("tpid");

            gradename = bundle.getString("gradename");
            lessonname = bundle.getString("lessonname");

            // These views are only assigned in initView, so this block depends on onCreate having
            // run first.
            tvExamPlanCaption.setText(bundle.getString("examtitle"));
            tvOrgname.setText(bundle.getString("orgname"));
            tvExamPlanCtreateTime.setText("考试时间：" + bundle.getString("exambtime"));

            tvExamInfo.setText(gradename + " " + lessonname);
        }

        // The request runs off the main thread; its reply is delivered as a message to the handler
        // from createAnsmipHandler, not returned here.
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_QTLIST);
                    root.getJSONObject("params").put("orgid", loginorgid);
                    root.getJSONObject("params").put("userid", loginUserid);
                    root.getJSONObject("params").put("tpid", tpid);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcMQtEntry.this, e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp, null);
        tHttp.start();
    }



    /** onClick * @param v * @return void */
    @Override
    public void onClick(View v) {
        // Ids that match no case, including the begin-marking button registered in initView, fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.ansmipToolbarLeftBtn:
                finish();
            break;

            case R.id.tvExamPlanDescrip:
                _F.showInfoMsgBox(getAcContext(), "暂无信息。");
            break;
        }
    }
    // 初始化ansmipHandler消息句柄
    @Override
    public Handler createAnsmipHandler() {
        // Runs on the thread that created it, so the view updates below happen there rather than
        // on the request thread.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply is parsed before the status checks, so the error boxes below can show
                // the message text it carries.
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

                // Only EVENT_GET_QTLIST replies are acted on; replies with any other event type
                // are dropped.
                switch (eventType) {
                    case _V.EVENT_GET_QTLIST:

                        // A status other than 1 is ignored without any message, and the screen
                        // keeps whatever it showed before.
                        if (m.getStatus() == 1) {
                            try {
                                    // The bar's maximum is marked plus unmarked and its progress
                                    // is the marked count; for example, 30 marked and 10 unmarked
                                    // give max 40 and progress 30.
                                    pbTotal.setMax(m.getParams().getInt("markedcount") + m.getParams().getInt("nomarkcount"));
                                    pbTotal.setProgress(m.getParams().getInt("markedcount"));
                                    itemPercent.setText(m.getParams().getString("percent"));
                                    // The button is only ever made visible here; when expcount is
                                    // 0 it keeps whatever visibility the layout or an earlier
                                    // reply gave it.
                                    if(m.getParams().getInt("expcount") > 0){
                                        abBtnBeginmarking.setVisibility(View.VISIBLE);
                                    }
                                // Copies the rows into a list because the adapter takes a List of
                                // objects rather than the JSON array.
                                List<JSONObject> list = new ArrayList<>();
                                JSONArray vals = m.getValues();
                                for (int i = 0; i < vals.length(); i++) {
                                    list.add(vals.getJSONObject(i));
                                }

                                lvQtList.setDivider(new ColorDrawable(Color.WHITE));
                                lvQtList.setDividerHeight(2);
                                // A new adapter is built for each reply, so a repeated request
                                // replaces the rows instead of adding to them.
                                AcMQtEntryAdapter adapter = new AcMQtEntryAdapter(getAcContext(), R.layout.ac_m_qt_entry_adapter, list, null, new AcMQtEntryAdapter.Operation() {

                                });
                                lvQtList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // A missing key stops the update partway through, and the bar and
                                // text already set stay in place.
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /** 初始化资源 */
    @Override
    public void initView() {

        // The toolbar buttons are only set up when actionBar is present; otherwise the back button
        // gets no listener.
        if (actionBar != null) {
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);
            getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            getToolbarRightBtn().setVisibility(View.INVISIBLE);
        }

        ansmipStatusLeftView = (TextView)findViewById(R.id.ansmipStatusLeftView);
        ansmipStatusLeftView.setText("姓名：" + loginUserrealname);
        ansmipStatusRightView = (TextView)findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校：" + loginorgname);
        tvExamPlanCaption = (TextView)findViewById(R.id.tvExamPlanCaption);
        tvOrgname = (TextView)findViewById(R.id.tvOrgname);
        tvExamPlanCtreateTime = (TextView)findViewById(R.id.tvExamPlanCtreateTime);

        tvExamInfo = (TextView)findViewById(R.id.tvExamInfo);
        tvTip = (TextView)findViewById(R.id.tvTip);

        abBtnBeginmarking = (TextView) findViewById(R.id.abBtnBeginmarking);
        tvExamPlanDescrip = (TextView)findViewById(R.id.tvExamPlanDescrip);

        pbTotal = (ProgressBar) findViewById(R.id.itemPb);
        itemPercent = (TextView) findViewById(R.id.itemPercent);

        tvExamPlanDescrip.setOnClickListener(this);
        abBtnBeginmarking.setOnClickListener(this);

        lvQtList = (ListView)findViewById(R.id.lvQtList);
    }

    /** 初始化共享信息 */
    @Override
    public void initSharedPreferences() {
        // Missing keys fall back to an empty string or 0, so a user who never logged in sends org
        // id and user id 0.
        try {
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
}
