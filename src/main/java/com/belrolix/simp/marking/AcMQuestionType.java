/*
 * Shows the marking progress of one exam paper set and lets the user open a student's paper or add
 * a new one. onStart reads the exam ids from the launching intent, then posts an
 * EVENT_GET_STUDENTSMARK request on a background thread. The handler from createAnsmipHandler
 * switches on the same event constants: it fills the progress bar and the paper grid and sets
 * isAllFinish. The add button posts EVENT_ADD_NEWPAPER only when isAllFinish is true, and a
 * successful reply opens AcMSubjectiveMarking for the new paper. Login fields come from sharedPref
 * and must be loaded before initView writes them into the status bar.
 */
package com.belrolix.simp.marking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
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

public class AcMQuestionType extends AnsmipActivity implements View.OnClickListener {
    private TextView ansmipStatusLeftView; //LOGIN_USERREALNAME
    private TextView ansmipStatusRightView;//LOGIN_DEFAULTORGNAME
    private TextView tvExamPlanCaption;//考试名称
    private TextView tvOrgname;
    private TextView tvExamPlanCtreateTime;//考试时间
    private TextView tvExamPlanDescrip;
    private TextView tvExamInfo;//考试年级信息(年级加科目)
    private TextView tvTip;//提示信息
    private TextView abBtnBeginmarking;//新增试卷
    private TextView itemPercent;//完成度

    /**
     * Ids read from the intent extras in onStart and sent unchanged as params of both requests.
     * They stay 0 when no extras were given, since int fields and Bundle.getInt both default to 0.
     */
    private int examid;
    private int tpid;
    private int lessonid;
    private int linid;
    private int orgid;
    private int loginUserid;
    private int loginorgid;

    /**
     * Filled by initSharedPreferences, with "" or 0 when a key is absent. loginUsername and
     * loginUserid go into every request.
     */
    private String loginTime = "";
    private String loginUserrealname = "";
    private String loginUsername = "";
    private String loginUserpassword = "";
    private String loginorgname = "";
    private String year;
    private String schoolyear;
    private String gradetype;
    private String lessonname;
    private String gradename;

    private ProgressBar pbTotal;
    /**
     * Starts false, so the add button refuses until a list reply has been handled.
     */
    private boolean isAllFinish = false;//是否全部通过初评完成


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_question_type);
        this.initPermissions();
        // Must run before initView, which writes loginUserrealname and loginorgname into the
        // status views. In the other order both labels would show only their prefixes.
        this.initSharedPreferences();
        this.initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, for example on returning from
        // AcMSubjectiveMarking. So the extras are re-read and the list is fetched afresh every
        // time.
        Bundle extras = getIntent().getExtras();
        // Without extras the ids keep their earlier values and the header views are left
        // unchanged.
        if (extras != null) {
            examid = extras.getInt("examid");
            orgid = extras.getInt("orgid");
            year = extras.getString("year");
            gradetype = extras.getString("gradetype");
            schoolyear = extras.getString("schoolyear");
            lessonid = extras.getInt("lessonid");
            linid = extras.getInt("linid");
            tpid =extras.getInt("tpid");

            gradename = extras.getString("gradename");
            lessonname = extras.getString("lessonname");

            tvExamPlanCaption.setText(extras.getString("examtitle"));
            tvOrgname.setText(extras.getString("orgname"));
            tvExamPlanCtreateTime.setText("考试时间：" + extras.getString("exambtime"));
            tvExamInfo.setText(gradename + " "+ lessonname);
        }

        // The request is built and posted off the main thread. The EVENT_GET_STUDENTSMARK case of
        // handleMessage handles that event.
        final Thread tHttp = new Thread() {
            public void run() {
                try {
                    JSONObject jsonObj = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_STUDENTSMARK);
                    // Each put writes into the same nested params object, so the order of these
                    // calls does not matter.
                    jsonObj.getJSONObject("params").put("username", loginUsername);
                    jsonObj.getJSONObject("params").put("userid", loginUserid);
                    jsonObj.getJSONObject("params").put("examid",examid);
                    jsonObj.getJSONObject("params").put("tpid",tpid);
                    jsonObj.getJSONObject("params").put("lessonid",lessonid);
                    jsonObj.getJSONObject("params").put("linid",linid);
                    ansmipHttpConnection.postJson(jsonObj);
                }catch (Exception ex) {
                    ex.printStackTrace();
                    _F.showErrMsgBox(AcMQuestionType.this, ex.getMessage());
               }
            }
        };
        ansmipTools.show(tHttp , null);
        tHttp.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ansmipToolbarLeftBtn:
                this.finish();
                break;
            case R.id.tvExamPlanDescrip:
                _F.showInfoMsgBox(getAcContext(), "暂无信息。");
                break;
            case R.id.abBtnBeginmarking://新增试卷
                // Blocked before the first list reply and while any listed paper has a validsta
                // other than 20 or 30; the list case in handleMessage sets the flag.
                if (!isAllFinish){
                    _F.showInfoMsgBox(getAcContext(), "请先将当前试卷评分完成后再增加新试卷。");
                }else {
                    final Thread tHttp = new Thread() {
                        public void run() {
                            try {
                                JSONObject jsonObj = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_ADD_NEWPAPER);
                                // Besides the same params as the list request, this one adds type
                                // and tacuid, both sent as 0.
                                jsonObj.getJSONObject("params").put("type", 0);
                                jsonObj.getJSONObject("params").put("tacuid", 0);//默认新增为0
                                jsonObj.getJSONObject("params").put("username", loginUsername);
                                jsonObj.getJSONObject("params").put("userid", loginUserid);
                                jsonObj.getJSONObject("params").put("examid",examid);
                                jsonObj.getJSONObject("params").put("tpid",tpid);
                                jsonObj.getJSONObject("params").put("lessonid",lessonid);
                                jsonObj.getJSONObject("params").put("linid",linid);

                                ansmipHttpConnection.postJson(jsonObj);
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                _F.showErrMsgBox(AcMQuestionType.this, ex.getMessage());
                            }
                        }
                    };
                    ansmipTools.show(tHttp , null);
                    tHttp.start();
                }
                break;
        }
    }

    @Override
    public void initSharedPreferences() {
        try {
            // An exception part way through leaves the remaining login fields at their initial
            // values.
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID",0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID",0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME","");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initPermissions() {

    }

    @Override
    public void initView() {
        // Toolbar buttons are set up only when an action bar exists. The left one becomes a back
        // button that onClick handles by finishing. The right one is INVISIBLE, so it still takes
        // up its space.
        if (actionBar != null) {
            this.getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            this.getToolbarLeftBtn().setVisibility(View.VISIBLE);
            this.getToolbarLeftBtn().setOnClickListener(this);
            this.getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            this.getToolbarRightBtn().setVisibility(View.INVISIBLE);
        }
        ansmipStatusLeftView = findViewById(R.id.ansmipStatusLeftView);
        ansmipStatusLeftView.setText("姓名：" + loginUserrealname);
        ansmipStatusRightView = findViewById(R.id.ansmipStatusRightView);
        ansmipStatusRightView.setText("学校：" + loginorgname);
        tvExamPlanCaption = findViewById(R.id.tvExamPlanCaption);
        tvOrgname = findViewById(R.id.tvOrgname);
        tvExamPlanCtreateTime = findViewById(R.id.tvExamPlanCtreateTime);
        tvExamInfo = findViewById(R.id.tvExamInfo);
        tvTip = findViewById(R.id.tvTip);
        abBtnBeginmarking = findViewById(R.id.abBtnBeginmarking);
        tvExamPlanDescrip = findViewById(R.id.tvExamPlanDescrip);
        pbTotal = findViewById(R.id.itemPb);
        itemPercent = findViewById(R.id.itemPercent);
        // Only these two views and the toolbar's left button use this listener, so onClick handles
        // just those ids.
        tvExamPlanDescrip.setOnClickListener(this);
        abBtnBeginmarking.setOnClickListener(this);
    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is parsed before msg.what is checked, so every message type is expected
                // to carry a non-null obj. Both error codes show the parsed message and return
                // before the event switch.
                _M jsonObj = _F.createResponseJsonObj(msg.obj.toString());
                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM){
                    _F.showErrMsgBox(getAcContext(), jsonObj.getMsg());
                    return;
                }else if(msg.what == _V.HTTP_POST_RESPONSE_FAIL){
                    _F.showErrMsgBox(getAcContext(), jsonObj.getMsg());
                    return;
                }
                //event check
                String eventType = jsonObj.getEventType();
                // Any other event type matches no case and is ignored.
                switch (eventType) {
                    case _V.EVENT_GET_STUDENTSMARK://获取学生试卷列表
                        try {
                            if (jsonObj.getStatus() == 1) {
                                String classname = "";
                                JSONArray values = jsonObj.getValues();
                                GridView gvNav = findViewById(R.id.gvNav);
                                List<JSONObject> countDataList = new ArrayList<>();
                                // Each element is one student paper. All elements are collected
                                // for the grid, and classname is overwritten each time, so the
                                // grid title uses the last element's value.
                                for (int i = 0; i < values.length(); i++) {
                                    JSONObject jobj = values.getJSONObject(i);
                                    countDataList.add(jobj);
                                    classname = jobj.getString("classname");
                                    // Only element 0 sets the bar and the percent. Example:
                                    // marking_count 7 and paper_count 9 give 7*1.0f/9*100 = 77.8,
                                    // rounded to 78%; without the float factor 7/9 would be 0. A
                                    // paper_count of 0 skips the division and shows 0%.
                                    if (i == 0) {
                                        pbTotal.setMax(jobj.getInt("paper_count"));
                                        pbTotal.setProgress(jobj.getInt("marking_count"));
                                        if (jobj.getInt("paper_count")>0) {
                                            itemPercent.setText(Math.round(jobj.getInt("marking_count")*1.0f/(jobj.getInt("paper_count"))*100f) + "%");
                                        }else {
                                            itemPercent.setText("0%");
                                        }
                                    }
                                }
                                // An empty list shows the tip, hides the grid, and still sets
                                // isAllFinish, so adding a paper is allowed.
                                if (countDataList.size() == 0) {
                                    //没有相关数据
                                    tvTip.setVisibility(View.VISIBLE);
                                    gvNav.setVisibility(View.GONE);
                                    isAllFinish = true;
                                } else {
                                    tvTip.setVisibility(View.GONE);
                                    gvNav.setVisibility(View.VISIBLE);
                                    // isAllFinish starts true and drops to false on any validsta
                                    // outside 20 and 30. Example: statuses 20, 30, 10 end as false
                                    // because of the 10.
                                    isAllFinish = true;
                                    for (JSONObject countDataItem : countDataList) {
                                        String validsta = countDataItem.getString("validsta");
                                        if (!(validsta.equals("20") || validsta.equals("30"))){
                                            isAllFinish = false;//存在待阅卷，阅卷中，批量禁止添加试卷
                                        }
                                    }
                                    // Gets the same list and a title such as gradename "G7",
                                    // classname "3" and lessonname "Math" giving "G7(3) Math". The
                                    // handler and mask arguments are null.
                                    AcMQuestionTypeNavAdapter navAdapter = new AcMQuestionTypeNavAdapter(AcMQuestionType.this,
                                            R.layout.ac_m_question_type_nav, countDataList, null, null, gradename + "(" + classname + ") " + lessonname);
                                    gvNav.setAdapter(navAdapter);
                                    gvNav.deferNotifyDataSetChanged();
                                }
                            } else {
                                _F.showErrMsgBox(getAcContext(), jsonObj.getMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                        }
                        break;
                    case _V.EVENT_ADD_NEWPAPER://新增一份试卷（调转）
                        try {
                            // A status other than 1, or a reply that cannot be read, shows an error.
                            if (jsonObj.getStatus() == 1) {
                                // The new paper's ids come from the reply params rather than from
                                // this activity's fields. ERR decides the outcome: when blank, the
                                // marking screen opens; otherwise ERR's text is shown.
                                JSONObject jobj = jsonObj.getParams();
                                if (jobj.getString("ERR").equals("")) {
                                    Intent routerToRegPaperPreview = new Intent(getAcContext(), AcMSubjectiveMarking.class);
                                    routerToRegPaperPreview.putExtra("tacuid", jobj.getInt("tacuid"));
                                    routerToRegPaperPreview.putExtra("title", gradename + " "+lessonname);
                                    routerToRegPaperPreview.putExtra("studentname", jobj.getString("studentname"));
                                    routerToRegPaperPreview.putExtra("studentno", jobj.getString("studentno"));
                                    routerToRegPaperPreview.putExtra("stumark",jobj.getString("stumark"));
                                    routerToRegPaperPreview.putExtra("validsta",jobj.getString("validsta"));
                                    routerToRegPaperPreview.putExtra("examid",jobj.getInt("examid"));
                                    routerToRegPaperPreview.putExtra("tpid",jobj.getInt("tpid"));
                                    routerToRegPaperPreview.putExtra("lessonid",jobj.getInt("lessonid"));
                                    routerToRegPaperPreview.putExtra("linid",jobj.getInt("linid"));
                                    getAcContext().startActivity(routerToRegPaperPreview);
                                }else {
                                    _F.showErrMsgBox(getAcContext(), jobj.getString("ERR"));
                                }
                            } else {
                                _F.showErrMsgBox(getAcContext(), jsonObj.getMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                        }
                        break;
                }
            }
        };
    }
}
