/*
 * Shows marking progress for each exam at the logged-in user's default school. onCreate reads the
 * login values from shared preferences and fills the header. It then posts an
 * EVENT_GET_PROGRESS_EXAMPLAN request carrying loginorgid on a background thread. The reply comes
 * back through the Handler built by createAnsmipHandler, which groups the returned rows by exam
 * and school and hands them to AcMProgressAdapterCaption; that adapter nests an
 * AcMProgressAdapterItem list inside each exam row.
 */
package com.belrolix.simp.progress;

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

import com.belrolix.simp.marking.AcMMarking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcMProgress extends AnsmipActivity implements View.OnClickListener {
	/** 顶部用户状态左侧信息 **/
	private TextView ansmipStatusLeftView;
	/** 顶部用户状态右侧信息 **/
	private TextView ansmipStatusRightView;
	
	/**
	 * 初始化系统默认的参数和设置
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_m_progress);
		
		initPermissions();
		// This must run before initView, which shows loginUserrealname and loginorgname, and
		// before the request thread, which sends loginorgid.
		initSharedPreferences();
		initView();
		
		// 通过线程显示数据
		Thread tHttp=new Thread(){
			public void run() {
				try {
					JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_PROGRESS_EVENT_ACTION, _V.EVENT_GET_PROGRESS_EXAMPLAN);
					// 查询参数
					JSONObject oParams = root.getJSONObject("params");
					// 学校ID
					oParams.put("orgid", loginorgid);
					// 通过POST请求传送数据
					ansmipHttpConnection.postJson(root);
				} catch (Exception e) {
					e.printStackTrace();
	                _F.showErrMsgBox(AcMProgress.this,e.getMessage());
				}
			}
		};
		ansmipTools.show(tHttp,null);
		tHttp.start();
	}
	
	protected void onStart() {
		super.onStart();
	}

	/**
     * 所有点击事件响应集中处理方法
     */
	public void onClick(View v) {
		// Only the toolbar back button is handled, and it closes the screen.
		switch (v.getId()) {
			case R.id.ansmipToolbarLeftBtn:
				finish();
				break;
		}
	}
		
	public void initPermissions() {
	}

	//创建参数处理
	@Override
	public Handler createAnsmipHandler() {
		return new Handler() {
			public void handleMessage(Message msg){
				_M m = _F.createResponseJsonObj(msg.obj.toString());
				// Network and failure replies show their message and return here, so only other
				// replies reach the event dispatch below.
				switch(msg.what) {
		        	case _V.HTTP_POST_RESPONSE_NET_PROBLEM:
		                _F.showErrMsgBox(getAcContext(),m.getMsg());
		                return;
		                
			        case _V.HTTP_POST_RESPONSE_FAIL:
			            _F.showErrMsgBox(getAcContext(),m.getMsg());
			            return;
				}
				String eventType = m.getEventType();
				switch (eventType) {
					// 获取考试阅卷进度
					case _V.EVENT_GET_PROGRESS_EXAMPLAN:
						try {
							if (m.getStatus()==1) {
								// Rows are grouped by the key "examid,orgid". examPlanMap only
								// records which keys have been seen. examPlanList keeps the first
								// row of each key as that exam's caption row, and lessonMap
								// collects every row for the key. LinkedHashMap keeps keys in
								// first-seen order. For example, rows for (7,3), (7,3) and (8,3)
								// give two caption rows and lessonMap {"7,3": 2 rows, "8,3": 1
								// row}.
								Map<String,List<JSONObject>> lessonMap=new LinkedHashMap<>();
								Map<String,Integer>examPlanMap=new LinkedHashMap<>();
								List<JSONObject> examPlanList = new ArrayList<>();
								JSONArray values = m.getValues();
								for(int i=0;i<values.length();i++){
									JSONObject val = values.getJSONObject(i);
									int examid=val.getInt("examid");
									int orgid=val.getInt("orgid");
									if(!examPlanMap.containsKey(examid+","+orgid)){
										examPlanMap.put(examid+","+orgid,1);
										examPlanList.add(val);

										List<JSONObject> list=new ArrayList<>();
										list.add(val);
										lessonMap.put(examid+","+orgid,list);
									}else{
										lessonMap.get(examid+","+orgid).add(val);
									}
								}

								ListView lvExamPlanList = (ListView)findViewById(R.id.lvExamPlanList);
								// AcMProgressAdapterCaption rebuilds the same "examid,orgid" key
								// to find each caption's rows in lessonMap.
								AcMProgressAdapterCaption adapter = new AcMProgressAdapterCaption(getAcContext(), R.layout.ac_m_progress_adapter_caption, examPlanList,lessonMap, AcMMarking.class, new AcMProgressAdapterCaption.Operation(){} );
								lvExamPlanList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							else {
								_F.showErrMsgBox(getAcContext(),m.getMsg());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							// Any JSON error while grouping rows or building the list lands here
							// and shows a generic message.
							_F.showErrMsgBox(getAcContext(),"系统发生错误，请与平台管理员联系解决。");
						}
						break;
				}
			};
		};
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		// 工具栏及状态栏
		if (actionBar!=null){
			// 左侧按钮
			getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
			getToolbarLeftBtn().setVisibility(View.VISIBLE);
			// 响应事件
			getToolbarLeftBtn().setOnClickListener(this);
			// 右侧按钮
			getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
			getToolbarRightBtn().setVisibility(View.INVISIBLE);
		}
		ansmipStatusLeftView = (TextView)findViewById(R.id.ansmipStatusLeftView);
		ansmipStatusLeftView.setText("姓名："+ loginUserrealname);
		ansmipStatusRightView = (TextView)findViewById(R.id.ansmipStatusRightView);
		ansmipStatusRightView.setText("学校：" + loginorgname);
	}

	/**
	 * 先读取系统存储的参数
	 */
	public void initSharedPreferences() {
		try {
		// Missing keys fall back to an empty string or 0, so with no stored login the request
		// carries orgid 0.
		loginTime=sharedPref.getString("LOGIN_TIME","");
		loginUserrealname=sharedPref.getString("LOGIN_USERREALNAME","");
		loginUsername=sharedPref.getString("LOGIN_USERNAME","");
		loginUserid=sharedPref.getInt("LOGIN_USERID",0);
		loginUserpassword=sharedPref.getString("LOGIN_USERPASSWORD","");
		// 默认选中学校ID
		loginorgid=sharedPref.getInt("LOGIN_DEFAULTORGID",0);
		// 默认选中学校name
		loginorgname=sharedPref.getString("LOGIN_DEFAULTORGNAME","");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
