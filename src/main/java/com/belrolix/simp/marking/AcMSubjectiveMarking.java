/*
 * Lets a marker score one answer sheet, identified by tacuid, with one question group per
 * ViewPager page and a closing page at the end. onCreate reads the sheet details from the intent
 * and posts a navigation request on a worker thread. Replies come back through the handler from
 * createAnsmipHandler, which branches on event type. The navigation reply builds keyList, pqnoMap
 * and markTypeIdMap, and the pager adapter creates a fragment per key and records it in
 * fragmentMap. Leaving a page saves its marks in onPageSelected, then setPrimaryItem fills the new
 * page through initFragment once isRun is set; the two callbacks share isRun, currPosition and
 * lastPostion.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.dialog.AnsmipDialog;
import cn.ralsavia.ansmip.util.dialog.AnsmipPop;
import cn.ralsavia.ansmip.util.image_preview.AnsmipImagePreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity handles clicks on its header views itself. The pager adapter is an inner class, so
 * it can read keyList and write fragmentMap directly.
 */
public class AcMSubjectiveMarking extends AnsmipActivity implements View.OnClickListener {

    /**
     * True while the title bar and the small toolbar are visible; the ivCollap click flips it
     * together with their visibility.
     */
    private boolean isOpen = true;
    private TextView btnAnswer;
    private TextView btnException;
    private ImageView ivCollap;
    private TextView tvTotalMarking;
    /**
     * Set by onPageSelected and cleared by setPrimaryItem once it has filled the new page, so each
     * page change fills one page once.
     */
    private boolean isRun = false;
    /**
     * currPosition is the page last passed to onPageSelected, and lastPostion the one last passed
     * to setPrimaryItem while it was current. Saving on a page change uses lastPostion.
     */
    private int currPosition;
    private int lastPostion;
    /**
     * Read by initFragment to show or fold the question scroll view of a subjective page; nothing
     * in this class assigns it after start.
     */
    public boolean isSubjectiveOpen = true;
    private ImageView ivTipSlider;

    private TextView tvExamPlanCaption;
    private TextView tvSutno;
    private TextView tvStuname;
    private LinearLayout llMarkInput;
    private String studentname;
    private String studentno;
    private String stumark;
    private TextView tvMarking;
    private TextView tvDesensitization;
    private LinearLayout llTitle;
    private RelativeLayout rlToolbarSmall;
    private ProgressBar itemPb;

    /**
     * Number of pager pages: one per key of pqnoMap plus the closing page, set when the navigation
     * reply arrives.
     */
    private int total;

    //试卷标识
    private int examid;

    private String title;
    private int tpid;
    private int lessonid;
    private int linid;
    private int tacuid;

    /**
     * Mark of the subjective page on screen. initFragment sets it to the sum of the page's stumark
     * values, the keypad changes it, and onPageSelected saves it for the page being left.
     */
    private double qStuMark = 0.0;
    /**
     * Highest mark of the page on screen, the sum of its marking values; typed marks are clamped
     * to it and the full-mark key copies it.
     */
    private double qAnsMark = 0.0;
    /**
     * Text typed on the keypad; initFragment empties it on every subjective page, so typing never
     * carries over between items.
     */
    private String inputMark = "";


    private ViewPager viewPager;
    private AcMSubjectiveMarkingViewPagerAdapter acMSubjectiveMarkingViewPagerAdapter;

    private LinearLayout llToolbar;


    /**
     * Page key to marktypeid: 0 for a group of objective items sharing a pqno, 1 for a single
     * subjective item; the closing key "0,0" has no entry.
     */
    private Map<String, Integer> markTypeIdMap = new LinkedHashMap<String, Integer>();
    /**
     * Page key to the JSON rows of that page, in server order. The save code writes stumark back
     * into these same row objects, so caculateTotalMarking always sums the latest marks.
     */
    private Map<String, List<JSONObject>> pqnoMap = new LinkedHashMap<String, List<JSONObject>>();
    /**
     * Page keys by pager position, so position n reads keyList.get(n); "0,0" is appended last for
     * the closing page.
     */
    private List<String> keyList = new ArrayList<String>();

    private ConstraintLayout gvNavMask;
    private TextView tvNavTxt;
    private String classname = "";
    /**
     * When it equals "30", leaving a page saves nothing and the keypad stays hidden; it is null
     * when the intent carries no such extra, and null counts as savable.
     */
    public String validsta;

    /**
     * Pager position to the marking fragment made by getItem. onPageSelected looks up the page
     * being left, while the keypad and the image reply look up currPosition.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    /**
     * Whether the swipe tip is shown; initSharedPreferences reads it, and onCreate calls that
     * before initView checks it.
     */
    private boolean showGesticulation;

    /**
     * Login details loaded from shared preferences; the username and user id are sent with the
     * marking requests.
     */
    private String loginTime = "";
    private String loginUsername = "";
    private String loginUserrealname = "";
    private String loginorgname = "";
    private String loginUserpassword = "";
    private int loginUserid;
    private int loginorgid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_subjective_marking);

        // The order matters: initView reads showGesticulation, so preferences come first, and the
        // extras below write into views that initView binds.
        initPermissions();
        initSharedPreferences();
        initView();


        // With no extras the ids stay 0 and the texts stay as in the layout, yet the navigation
        // request below is still sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            validsta = bundle.getString("validsta");
            studentname = bundle.getString("studentname");
            studentno = bundle.getString("studentno");
            stumark = bundle.getString("stumark");
            tacuid = bundle.getInt("tacuid");
            examid = bundle.getInt("examid");
            tpid = bundle.getInt("tpid");
            lessonid = bundle.getInt("lessonid");
            linid = bundle.getInt("linid");
            classname = bundle.getString("classname");
            tvExamPlanCaption.setText(title);
            tvSutno.setText(studentno);
            // When _V.sensitiveData is 1 the number and name are masked; when it is 0
            // tvDesensitization is struck through instead.
            if (_V.sensitiveData == 1) {
                tvSutno.setText("******");
            }
            tvStuname.setText(studentname);
            if (_V.sensitiveData == 1) {
                tvStuname.setText("***");
            }
            if (_V.sensitiveData == 0) {
                tvDesensitization.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // The request runs off the main thread, and its reply reaches the
        // EVENT_GET_ALREADYMARKINGNAV case, which builds the pages; until then viewPager has no
        // adapter.
        Thread tHttp = new Thread() {
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_ALREADYMARKINGNAV);
                    root.getJSONObject("params").put("tacuid", tacuid);
                    root.getJSONObject("params").put("username", loginUsername);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp, null);
        tHttp.start();

        //初始化键盘按键数据
        List<Object> buttonData = new ArrayList<Object>();
        // Fourteen empty items, one per keypad code 0 to 13 that inputSubjectiveMarking accepts;
        // the items themselves carry no data.
        for (int i = 0; i < 14; i++) {
            Object gridButton = new Object();
            buttonData.add(gridButton);
        }
        GridView gvMarkInput = (GridView) this.findViewById(R.id.gvMarkInput);
        AcMSubjectiveMarkingGridViewInputAdapter acMSubjectiveMarkingGridViewInputAdapter = new AcMSubjectiveMarkingGridViewInputAdapter(AcMSubjectiveMarking.this, R.layout.ac_m_subjective_marking_gridview_input, buttonData);
        gvMarkInput.setAdapter(acMSubjectiveMarkingGridViewInputAdapter);
        gvMarkInput.deferNotifyDataSetChanged();

    }

    @Override
    public Handler createAnsmipHandler() {
        // The handler receives every reply. msg.obj is parsed before msg.what is checked, so
        // network-problem and failure replies still yield a message to show.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                _M m = _F.createResponseJsonObj(msg.obj.toString());
                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }

                if (msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }

                // Each case handles the reply to one request type sent from this class.
                switch (m.getEventType()) {
                    case _V.EVENT_GET_ALREADYMARKINGNAV:
                        try {
                            if (m.getStatus() == 1) {
                                // Objective rows whose pqno equals the previous row's join one
                                // page keyed "pqno,0", and each subjective row gets its own page
                                // "pqno,qno". For example, three rows (pqno 1, type 0) then (pqno
                                // 2, type 1, qno 1) and (pqno 2, type 1, qno 2) give "1,0" with
                                // three rows, then "2,1", "2,2" and "0,0", so total is 4.
                                int lastPQNO = -1;
                                JSONArray values = m.getValues();
                                for (int i = 0; i < values.length(); i++) {
                                    JSONObject val = values.getJSONObject(i);
                                    if (val.getInt("marktypeid") == 0) {
                                        String key = val.getInt("pqno") + "," + 0;
                                        if (lastPQNO != val.getInt("pqno")) {
                                            List<JSONObject> tmpList = new ArrayList<JSONObject>();
                                            tmpList.add(val);
                                            pqnoMap.put(key, tmpList);
                                            keyList.add(key);
                                            markTypeIdMap.put(key, val.getInt("marktypeid"));
                                        } else {
                                            pqnoMap.get(key).add(val);
                                        }
                                    } else if (val.getInt("marktypeid") == 1) {
                                        String key = val.getInt("pqno") + "," + val.getInt("qno");
                                        List<JSONObject> tmpList = new ArrayList<JSONObject>();
                                        tmpList.add(val);
                                        pqnoMap.put(key, tmpList);
                                        keyList.add(key);
                                        markTypeIdMap.put(key, val.getInt("marktypeid"));
                                    }
                                    // lastPQNO follows every row, subjective ones included, so
                                    // only adjacent objective rows are grouped.
                                    lastPQNO = val.getInt("pqno");
                                }
                                // One page per distinct key, plus the closing page whose key is
                                // appended next.
                                total = pqnoMap.size() + 1;
                                keyList.add("0,0");


                                // Shows the sum of the marks the server already holds for this
                                // sheet before any page is edited.
                                tvTotalMarking.setText("试卷总得分：" + caculateTotalMarking());

                                // The adapter gets the same list and map objects, so marks written
                                // back on saving are seen when a page is rebuilt.
                                acMSubjectiveMarkingViewPagerAdapter = new AcMSubjectiveMarkingViewPagerAdapter(getSupportFragmentManager(), total, keyList, markTypeIdMap, pqnoMap);
                                viewPager.setAdapter(acMSubjectiveMarkingViewPagerAdapter);

                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // isRun lets the next setPrimaryItem fill the new page.
                                        // Until that fill runs, qStuMark still holds the mark of
                                        // the page being left, which the subjective branch saves.
                                        isRun = true;
                                        try {
                                            currPosition = position;
                                            // The page being left is the closing page, so there is
                                            // nothing to save: the finish state is shown and the
                                            // method returns. setPrimaryItem makes the toolbar
                                            // visible again on a question page.
                                            if (lastPostion + 1 == total) {//完成页面
                                                llMarkInput.setVisibility(View.GONE);
                                                tvNavTxt.setText((position + 1) + "/" + total);
                                                itemPb.setMax(total);
                                                itemPb.setProgress(position + 1);
                                                llToolbar.setVisibility(View.GONE);
                                                return;
                                            } else {
                                                llToolbar.setVisibility(View.VISIBLE);
                                            }

                                            // Key, type and rows here all belong to the page being
                                            // left, not to the one just selected.
                                            String key = keyList.get(lastPostion);
                                            int markTypeId = markTypeIdMap.get(key);
                                            List<JSONObject> pqnoList = pqnoMap.get(key);
                                            if (markTypeId == 0) {//客观题
                                                // Skipped when validsta is "30", leaving the rows in
                                                // pqnoMap unchanged.
                                                if (validsta == null || !validsta.equals("30")) {
                                                    JSONObject req = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_UPDATE_MARK);
                                                    // Fragment of the page being left; its list rows
                                                    // hold the marks typed into them.
                                                    Fragment fragment = fragmentMap.get(lastPostion);
                                                    ListView lvList = (ListView) fragment.getView().findViewById(R.id.lvResultList);
                                                    // Entry k of pqnoList is child k - first of the list,
                                                    // first being the first visible item; a row out of
                                                    // view is built again by the adapter, which keeps
                                                    // each row's mark in its entry. Each row must be a
                                                    // LinearLayout holding these three views.
                                                    int first = lvList.getFirstVisiblePosition();
                                                    for (int k = 0; k < pqnoList.size(); k++) {
                                                        LinearLayout ll = (LinearLayout) lvList.getChildAt(k - first);
                                                        if (ll == null) ll = (LinearLayout) lvList.getAdapter().getView(k, null, lvList);
                                                        TextView tvItemId = (TextView) ll.findViewById(R.id.tvItemId);
                                                        EditText etItemStuMark = (EditText) ll.findViewById(R.id.etItemStuMark);
                                                        TextView tvItemQMark = (TextView) ll.findViewById(R.id.tvItemQMark);
                                                        // Each item becomes one extObjs entry holding its
                                                        // tacmid, the mark text and the sheet id.
                                                        JSONObject o = new JSONObject();
                                                        o.put("tacmid", tvItemId.getText().toString());
                                                        o.put("stumark", etItemStuMark.getText().toString());
                                                        o.put("tacuid", tacuid);
                                                        req.getJSONArray("extObjs").put(o);

                                                        //设置pqnoMap中对应的得分
                                                        pqnoList.get(k).put("stumark", etItemStuMark.getText().toString());
                                                        //二次校验本题总分是否小于本题分值，如果大于本题分值，则判定此为异常数据
                                                        Double mark = _F.d2Zero(etItemStuMark.getText().toString());
                                                        // Each mark must lie between 0 and the marking of
                                                        // its own item. On the first failure the pager goes
                                                        // back to lastPostion and the method returns before
                                                        // the request is posted, so nothing of this group is
                                                        // sent. Entries before the failing row already have
                                                        // their new stumark in pqnoList. An empty mark is an
                                                        // item not yet marked and is sent as it is; text that
                                                        // is no number is refused in the catch below.
                                                        if(mark < 0 || mark > Double.parseDouble(pqnoList.get(k).getString("marking"))){
                                                            _F.showErrMsgBox(AcMSubjectiveMarking.this, "评分不能小于0并且不能够大于本题设定分值！");
                                                            viewPager.setCurrentItem(lastPostion);
                                                            return;
                                                        }
                                                    }
                                                    // Reached only when every row passed the range
                                                    // check, so one request carries the whole group.
                                                    req.getJSONObject("params").put("username",loginUsername);
                                                    // Posted off the main thread; the reply lands in the
                                                    // EVENT_UPDATE_MARK case.
                                                    Thread tHttp = new Thread() {
                                                        public void run() {
                                                            try {
                                                                ansmipHttpConnection.postJson(req);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                                                            }
                                                        }
                                                    };
                                                    ansmipTools.show(tHttp, null);
                                                    tHttp.start();
                                                }
                                            } else if (markTypeId == 1) {//主观题
                                                if (validsta == null || !validsta.equals("30")) {
                                                    JSONObject req = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_UPDATE_MARK);
                                                    Fragment fragment = fragmentMap.get(lastPostion);
                                                    ListView lvList = (ListView) fragment.getView().findViewById(R.id.lvResultList);
                                                    // Every row of the page gets the same qStuMark; a
                                                    // subjective key names a single qno, so this is
                                                    // normally one row.
                                                    for (int k = 0; k < pqnoList.size(); k++) {
                                                        JSONObject val = pqnoList.get(k);
                                                        JSONObject o = new JSONObject();
                                                        o.put("tacmid", val.getInt("tacmid"));
                                                        o.put("stumark", qStuMark);
                                                        o.put("tacuid", tacuid);
                                                        req.getJSONArray("extObjs").put(o);
                                                        //设置pqnoMap中对应的得分
                                                        pqnoList.get(k).put("stumark", qStuMark);
                                                    }
                                                    req.getJSONObject("params").put("username",loginUsername);
                                                    Thread tHttp = new Thread() {
                                                        public void run() {
                                                            try {
                                                                ansmipHttpConnection.postJson(req);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                                                            }
                                                        }
                                                    };
                                                    ansmipTools.show(tHttp, null);
                                                    tHttp.start();
                                                }
                                                // Recomputed from pqnoMap, which now holds the saved
                                                // mark. It also runs when validsta is "30", when the
                                                // total stays the same.
                                                tvTotalMarking.setText("试卷总得分：" + caculateTotalMarking());
                                            }
                                        } catch (NumberFormatException e) {
                                            // The pager goes back to the page left so its mark can
                                            // be corrected; nothing of that page is posted.
                                            _F.showErrMsgBox(AcMSubjectiveMarking.this, "输入的分数不合法。");
                                            viewPager.setCurrentItem(lastPostion);
                                        } catch (Exception e) {
                                            // Any other failure is only printed, and the page
                                            // change stands.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });


                                // Page 0 gets no onPageSelected at start, so it is filled here
                                // directly. initFragment updates the header before its try, so if
                                // the page view is not there yet, only the header changes.
                                Fragment fragment = fragmentMap.get(0);
                                initFragment(fragment, 0);

                            } else {
                                // A status other than 1 shows the server's message, and no pages
                                // are built.
                                _F.showErrMsgBox(getAcContext(), m.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                        }
                        break;
                    // pqnoMap was already updated when the page was left; a failure is only shown.
                    case _V.EVENT_UPDATE_MARK:
                        if (m.getStatus() == 1) {

                        } else {
                            _F.showErrMsgBox(getAcContext(), m.getMsg());
                        }
                        break;
                    // A non-empty ERR is shown as information. Otherwise this screen is replaced
                    // by a new one for the returned tacuid, keeping only title; validsta and
                    // classname are not passed, so they read as null there.
                    case _V.EVENT_ADD_NEWPAPER:
                        if (m.getStatus() == 1) {
                            try {
                                JSONObject params = m.getParams();
                                if (!params.getString("ERR").equals("")) {//出错提示
                                    _F.showInfoMsgBox(getAcContext(), params.getString("ERR"));
                                } else {//打开新的界面
                                    Intent intent = new Intent(getAcContext(), AcMSubjectiveMarking.class);
                                    intent.putExtra("tacuid", params.getInt("tacuid"));
                                    intent.putExtra("title", title);
                                    intent.putExtra("studentname", params.getString("studentname"));
                                    intent.putExtra("studentno", params.getString("studentno"));
                                    intent.putExtra("stumark", params.getString("stumark"));
                                    intent.putExtra("examid", params.getInt("examid"));
                                    intent.putExtra("tpid", params.getInt("tpid"));
                                    intent.putExtra("lessonid", params.getInt("lessonid"));
                                    intent.putExtra("linid", params.getInt("linid"));
                                    getAcContext().startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // The activity closes once the exception report gets any reply, whatever its
                    // status.
                    case _V.EVENT_UPDATE_EXCEPTION:
                        finish();
                        break;
                    case _V.EVENT_GET_OBIMGPATH:
                        if (m.getStatus() == 1) {
                            try {
                                // The images go into the page that is current when the reply
                                // arrives, found by currPosition. Clearing both containers first
                                // makes a repeated request replace the images instead of adding to
                                // them.
                                View v = fragmentMap.get(currPosition).getView();
                                LinearLayout llAnswerImg = (LinearLayout) v.findViewById(R.id.llAnswerImg);
                                llAnswerImg.removeAllViews();
                                LinearLayout llQuestionImg = (LinearLayout) v.findViewById(R.id.llQuestionImg);
                                llQuestionImg.removeAllViews();
                                JSONArray values = m.getValues();
                                // Paths of all answer (A) and question (P) images are gathered
                                // first, so a click on any image can open the full set of its
                                // kind.
                                final List<String> pList = new ArrayList<String>();
                                final List<String> aList = new ArrayList<String>();
                                for (int i = 0; i < values.length(); i++) {
                                    JSONObject val = values.getJSONObject(i);
                                    if (val.getString("title").equals("A")) {
                                        String imgPath = val.getString("stucomment");
                                        aList.add(imgPath);
                                    } else if (val.getString("title").equals("P")) {
                                        String imgPath = val.getString("stucomment");
                                        pList.add(imgPath);
                                    }
                                }
                                for (int i = 0; i < values.length(); i++) {
                                    final JSONObject val = values.getJSONObject(i);
                                    ImageView imageView = new ImageView(AcMSubjectiveMarking.this);
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // sorepath carries the image itself as Base64, decoded here
                                    // into the bitmap shown.
                                    byte[] bitmapArray = Base64.decode(val.getString("sorepath"), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                                    imageView.setImageBitmap(bitmap);
                                    WindowManager wm = (WindowManager) getAcContext().getSystemService(Context.WINDOW_SERVICE);
                                    int width = wm.getDefaultDisplay().getWidth();
                                    // The height keeps the bitmap's aspect at screen width, in
                                    // integer arithmetic: width 1080 and an 800 by 600 bitmap give
                                    // 1080 * 600 / 800 = 810.
                                    int height = width * bitmap.getHeight() / bitmap.getWidth();
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                                    // A click opens the preview with every path that has the same
                                    // title, not just this image.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(AcMSubjectiveMarking.this, AnsmipImagePreview.class);
                                            try {
                                                if (val.getString("title").equals("A")) {
                                                    String[] pathArr = new String[aList.size()];
                                                    for (int i = 0; i < aList.size(); i++) {
                                                        pathArr[i] = aList.get(i);
                                                    }
                                                    intent.putExtra("imgPathArr", pathArr);
                                                } else if (val.getString("title").equals("P")) {
                                                    String[] pathArr = new String[pList.size()];
                                                    for (int i = 0; i < pList.size(); i++) {
                                                        pathArr[i] = pList.get(i);
                                                    }
                                                    intent.putExtra("imgPathArr", pathArr);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            getAcContext().startActivity(intent);
                                        }
                                    });
                                    // Rows titled anything other than A or P add no view.
                                    if (val.getString("title").equals("A")) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        llAnswerImg.addView(imageView);
                                    } else if (val.getString("title").equals("P")) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        llQuestionImg.addView(imageView);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure, such as data that does not decode into a bitmap,
                                // ends the loop; images already added stay.
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Asks the server for another sheet to mark, sending this sheet's exam, paper, lesson and
     * linid with the login user. The reply is handled in EVENT_ADD_NEWPAPER, which opens the new
     * sheet in a fresh screen.
     */
    public void addNewTestPaper() {
        Thread tHttp = new Thread() {
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_ADD_NEWPAPER);
                    root.getJSONObject("params").put("type", 1);
                    root.getJSONObject("params").put("tacuid", tacuid);
                    root.getJSONObject("params").put("username", loginUsername);
                    root.getJSONObject("params").put("userid", loginUserid);
                    root.getJSONObject("params").put("examid", examid);
                    root.getJSONObject("params").put("tpid", tpid);
                    root.getJSONObject("params").put("lessonid", lessonid);
                    root.getJSONObject("params").put("linid", linid);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp, null);
        tHttp.start();
    }


    /**
     * Fills one page from its rows in pqnoMap and updates the header. It must run on the main
     * thread after keyList is built. The header lines sit before the try, so they update even when
     * the page view is missing.
     */
    private void initFragment(final Fragment fragment, final int position) {

        tvTotalMarking.setText("试卷总得分：" + caculateTotalMarking());
        tvNavTxt.setText((position + 1) + "/" + total);
        itemPb.setMax(total);
        itemPb.setProgress(position + 1);

        try {
            View v = fragment.getView();
            String key = keyList.get(position);
            int markTypeId = markTypeIdMap.get(key);
            List<JSONObject> list = pqnoMap.get(key);

            String tmptitle = "";
            double totalMark = 0.0;
            double stuMark = 0.0;
            int qcount = 0;
            String tmppqno = "";
            String tmptacuid = "";
            String tmpqno = "";
            // Marks are summed over all rows, while title, pqno, tacuid and qno come from the last
            // row. Rows with marking 2, 2 and 3 and stumark 2, 1 and 3 give 6 of 7.
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.get(i);
                tmptitle = o.getString("title");
                totalMark += _F.d2Zero(o.getString("marking"));
                stuMark += _F.d2Zero(o.getString("stumark"));
                qcount++;
                tmppqno = o.getString("pqno");
                tmptacuid = o.getString("tacuid");
                tmpqno = o.getString("qno");
            }
            // These become the page's current and highest mark, used by the keypad and by the save
            // in onPageSelected.
            qStuMark = stuMark;
            qAnsMark = totalMark;

            // Objective pages use no keypad; their marks are edited in the list rows and read back
            // when the page is left.
            if(markTypeId == 0){//客观题
                llMarkInput.setVisibility(View.GONE);
                final String tacuid = tmptacuid;
                final String pqno = tmppqno;
                TextView tvQuestionCount = (TextView) v.findViewById(R.id.tvQuestionCount);
                tvQuestionCount.setText(tmppqno + "." + tmptitle + "（题量：" + qcount + "）");
                tvQuestionCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                final String title = tmppqno + "." + tmptitle + "（题量：" + qcount + "）";
                TextView tvScoreSum = (TextView) v.findViewById(R.id.tvScoreSum);
                tvScoreSum.setText(Html.fromHtml("得分" + "<font color='#D0C546'><b>" + stuMark + "</b></font>/<font color='#D0C546'><b>" + totalMark + "</b></font>"));
                final String score = "得分：" + "<font color='#D0C546'><b>" + stuMark + "</b></font>/<font color='#D0C546'><b>" + totalMark + "</b></font>";
                tvMarking.setText(stuMark + "");
                TextView tvShowAC = (TextView) v.findViewById(R.id.tvShowAC);
                // The detail screen gets the sheet id, the pqno and the heading and score HTML
                // built above.
                tvShowAC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AcMSubjectiveMarking.this, AcImgShow.class);
                        intent.putExtra("tacuid", tacuid);
                        intent.putExtra("pqno", pqno);
                        intent.putExtra("title", title);
                        intent.putExtra("score", score);
                        startActivity(intent);
                    }
                });
                ListView lvQuestionTypeList = (ListView) v.findViewById(R.id.lvResultList);
                lvQuestionTypeList.setDivider(new ColorDrawable(Color.WHITE));
                lvQuestionTypeList.setDividerHeight(2);
                // The adapter works on the same row objects held in pqnoMap.
                AcMObjectiveMarkingListViewAdapter adapter = new AcMObjectiveMarkingListViewAdapter(viewPager.getContext(), R.layout.ac_m_objective_marking_adapter, list, AcMObjectiveMarking.class, new AcMObjectiveMarkingListViewAdapter.Operation() {

                });
                lvQuestionTypeList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }else if(markTypeId == 1){//主观题
                // The keypad is shown only when marks may be saved.
                if (validsta == null || !validsta.equals("30")) {
                    llMarkInput.setVisibility(View.VISIBLE);
                }
                final String qno = tmpqno;
                final String tacuid = tmptacuid;
                final String pqno = tmppqno;

                TextView tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
                tvQuestion.setText(tmppqno + "." + tmptitle + "，第" + tmpqno + "小题");
                tvQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                TextView tvAnswer = (TextView) v.findViewById(R.id.tvAnswer);
                tvAnswer.setText(Html.fromHtml("得分：" + "<font color='#D0C546'><b>" + qStuMark + "</b></font>/<font color='#D0C546'><b>" + qAnsMark + "</b></font>"));
                TextView tvQMarking = (TextView) fragment.getView().findViewById(R.id.tvQMarking);
                tvQMarking.setText("得分：" + qStuMark);
                tvMarking.setText(qStuMark + "");
                // Typing starts from empty text on each page, while qStuMark keeps the stored mark
                // until a key changes it.
                inputMark = "";
                ScrollView svQuestion = (ScrollView) v.findViewById(R.id.svQuestion);
                ImageView ivCollapQuestion = (ImageView) v.findViewById(R.id.ivCollapQuestion);
                // The question area follows isSubjectiveOpen, so its folded state carries over
                // from page to page.
                if (!isSubjectiveOpen) {
                    svQuestion.setVisibility(View.GONE);
                    ivCollapQuestion.setImageResource(R.mipmap.to_bottom);
                } else {
                    svQuestion.setVisibility(View.VISIBLE);
                    ivCollapQuestion.setImageResource(R.mipmap.to_top);
                }
                // Images for this item are requested every time the page is filled; the reply
                // fills whichever page is at currPosition.
                Thread tHttp = new Thread() {
                    public void run() {
                        try {
                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_OBIMGPATH);
                            root.getJSONObject("params").put("tacuid", tacuid);
                            root.getJSONObject("params").put("pqno", pqno);
                            root.getJSONObject("params").put("qno", qno);
                            ansmipHttpConnection.postJson(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                        }
                    }
                };
                ansmipTools.show(tHttp, null);
                tHttp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one keypad code to inputMark and qStuMark for the current page, then validates the
     * text and shows it on the page and in tvMarking. Codes outside 0 to 13 change nothing but
     * still redraw.
     */
    public void inputSubjectiveMarking(int input) {
        if (input >= 0 && input <= 9) {
            inputMark += input;
        } else if (input == 10) {//小数点
            inputMark += ".";
        } else if (input == 11) {//清除
            inputMark = "";
        } else if (input == 12) {//置零
            inputMark = "0";
        } else if (input == 13) {//满分
            inputMark = qAnsMark + "";
        }

        // The fragment at currPosition must be a subjective page, since tvAnswer and tvQMarking
        // are looked up on it.
        Fragment fragment = fragmentMap.get(currPosition);
        TextView tvAnswer = (TextView) fragment.getView().findViewById(R.id.tvAnswer);
        TextView tvQMarking = (TextView) fragment.getView().findViewById(R.id.tvQMarking);
        try {
            // A second leading zero is folded: "00" parses to 0 and becomes "0.0", so one more
            // digit gives two decimals and is reset below.
            if(inputMark.startsWith("00")){
                qStuMark = Integer.parseInt(inputMark);
                inputMark = qStuMark + "";
            }
            // Empty text, as after the clear key, leaves qStuMark at its last value, and that
            // value is what leaving the page saves.
            if (!inputMark.equals("")) {
                qStuMark = Double.parseDouble(inputMark);
                // More than one digit after the point resets the mark to 0.0 and the text to
                // empty, so "2.55" shows nothing.
                String[] parts = inputMark.split("\\.");
                if(parts != null && parts.length > 1 && parts[1].length() > 1){
                    qStuMark = 0.0;
                    inputMark = "";
                }

                // Marks above the highest are clamped: with qAnsMark 10.0, typing 1 then 2 gives
                // "12", which is shown as "10.0".
                if (qStuMark > qAnsMark) {
                    qStuMark = qAnsMark;
                    inputMark = qAnsMark + "";
                }
            }
            tvQMarking.setText("得分：" + inputMark);
            tvMarking.setText(inputMark + "");
            tvAnswer.setText(Html.fromHtml("得分：" + "<font color='#D0C546'><b>" + inputMark + "</b></font>/<font color='#D0C546'><b>" + qAnsMark + "</b></font>"));
        } catch (Exception e) {
            // Text that does not parse, such as "." alone or "1..", resets the mark to zero and
            // shows a toast.
            Toast.makeText(this, "输入的分数不合法。", Toast.LENGTH_SHORT).show();
            inputMark = "";
            qStuMark = 0;
            tvAnswer.setText("作答");
        }
    }


    /**
     * Sums stumark over every row of every page, skipping empty text. A row without stumark makes
     * get throw, and the catch then returns the sum gathered so far.
     */
    public double caculateTotalMarking() {
        double marking = 0;
        try {
            Iterator it = pqnoMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                List<JSONObject> list = pqnoMap.get(key);
                for (JSONObject o : list) {
                    if (o.get("stumark") != null && !o.getString("stumark").equals("")) {
                        marking += _F.d2Zero(o.getString("stumark"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marking;
    }

    /**
     * Binds the views and registers this activity as click listener on four of them;
     * showGesticulation must already be loaded for the tip check.
     */
    @Override
    public void initView() {
        tvMarking = (TextView) findViewById(R.id.tvMarking);
        llMarkInput = (LinearLayout) findViewById(R.id.llMarkInput);
        tvExamPlanCaption = (TextView) findViewById(R.id.tvExamPlanCaption);
        tvSutno = (TextView) findViewById(R.id.tvSutno);
        tvStuname = (TextView) findViewById(R.id.tvStuname);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        rlToolbarSmall = (RelativeLayout) findViewById(R.id.rlToolbarSmall);
        gvNavMask = (ConstraintLayout) findViewById(R.id.gvNavMask);
        tvNavTxt = (TextView) findViewById(R.id.tvNavTxt);
        tvTotalMarking = (TextView) findViewById(R.id.tvTotalMarking);
        ivTipSlider = (ImageView) findViewById(R.id.ivTipSlider);
        if (showGesticulation) {
            ivTipSlider.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.container);
        itemPb = (ProgressBar) findViewById(R.id.itemPb);
        llToolbar = (LinearLayout) findViewById(R.id.llToolbar);
        tvDesensitization = (TextView) findViewById(R.id.tvDesensitization);
        btnAnswer = (TextView) findViewById(R.id.btnAnswer);
        btnException = (TextView) findViewById(R.id.btnException);
        ivCollap = (ImageView) findViewById(R.id.ivCollap);

        btnAnswer.setOnClickListener(this);
        btnException.setOnClickListener(this);
        ivCollap.setOnClickListener(this);
        ivTipSlider.setOnClickListener(this);
    }

    /**
     * Loads the login details and the tip flag from sharedPref, using empty text, 0 or true when a
     * key is missing.
     */
    @Override
    public void initSharedPreferences() {
        try {
            //登录时间
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");
            showGesticulation = sharedPref.getBoolean("SHOW_GESTICULATION", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initPermissions() {

    }

    /**
     * Dispatches clicks by view id for the header buttons, the collapse arrow and the swipe tip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAnswer:
                // The answer page is chosen by tpid alone, with the title for its header.
                Intent intent = new Intent(this, AcMAnswerPage.class);
                intent.putExtra("tpid", tpid);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            case R.id.ivNavExit:
                gvNavMask.setVisibility(View.GONE);
                break;
            case R.id.btnException:
                // Opens the exception popup. An empty reason only shows a toast; otherwise a
                // confirm dialog posts the reason with tacuid, and the reply case closes this
                // screen.
                AnsmipPop.Builder builder = new AnsmipPop.Builder(getAcContext(), R.layout.ac_m_subjective_exception);
                final AnsmipPop pop = builder.create();
                final EditText etReason = (EditText) pop.findViewById(R.id.etReason);
                Button ansmip_pop_ok = (Button) pop.findViewById(R.id.ansmip_pop_ok);
                ansmip_pop_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(etReason.getText().toString().equals("")) {
                            Toast.makeText(getAcContext(), "请输入异常原因。",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        AnsmipDialog.Builder builder = new AnsmipDialog.Builder(AcMSubjectiveMarking.this, AnsmipDialog.DIALOG_TYPE.QUESTION, "信息");
                        builder.setMessage("您是否确认提交异常信息？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The report is sent off the main thread, reading the reason text
                                // from the popup's field at that point.
                                Thread tHttp = new Thread() {
                                    public void run() {
                                        try {
                                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_UPDATE_EXCEPTION);
                                            root.getJSONObject("params").put("tacuid",tacuid);
                                            root.getJSONObject("params").put("reason", etReason.getText().toString());
                                            ansmipHttpConnection.postJson(root);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            _F.showErrMsgBox(AcMSubjectiveMarking.this, e.getMessage());
                                        }
                                    }
                                };
                                ansmipTools.show(tHttp, null);
                                tHttp.start();
                                pop.dismiss();
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AnsmipDialog dialog = builder.create();
                        // The dialog is not cancelable, so only Yes or No closes it.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
                Button ansmip_pop_cancel = (Button) pop.findViewById(R.id.ansmip_pop_cancel);
                ansmip_pop_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                pop.show();
                break;
            case R.id.ivCollap:
                // Folds or restores the title bar and the small toolbar together, with the arrow
                // icon showing the direction.
                if (isOpen) {
                    llTitle.setVisibility(View.GONE);
                    rlToolbarSmall.setVisibility(View.GONE);
                    ivCollap.setImageResource(R.mipmap.to_bottom);
                    isOpen = false;
                } else {
                    llTitle.setVisibility(View.VISIBLE);
                    rlToolbarSmall.setVisibility(View.VISIBLE);
                    ivCollap.setImageResource(R.mipmap.to_top);
                    isOpen = true;
                }
                break;
            case R.id.ivTipSlider:
                // Hiding the tip and storing false keeps it hidden on later visits, because
                // initView reads this flag; commit writes synchronously.
                ivTipSlider.setVisibility(View.GONE);
                SharedPreferences.Editor editorCommon = sharedPref.edit();
                //手势指导
                editorCommon.putBoolean("SHOW_GESTICULATION", false);
                editorCommon.commit();
                break;

            case R.id.btnPaper:
                Intent intentPaper = new Intent(this, AnsmipImagePreview.class);
                intentPaper.putExtra("imgPathArr", new String[]{"222A"});
                startActivity(intentPaper);
                break;
        }
    }


    /**
     * Builds one fragment per page: an objective or subjective marking fragment by the key's
     * marktypeid, and AcMSubjectiveFinishFragment for the last page. It reads the activity's
     * keyList and records fragments in fragmentMap.
     */
    public class AcMSubjectiveMarkingViewPagerAdapter extends FragmentPagerAdapter {
        private Map<String,Integer> markTypeIdMap;
        private Map<String,List<JSONObject>> pqnoMap;
        private int total;

        public AcMSubjectiveMarkingViewPagerAdapter(FragmentManager fm,
                                                    int total,
                                                    List<String> keyList,
                                                    Map<String,Integer> markTypeIdMap,
                                                    Map<String,List<JSONObject>> pqnoMap) {
            super(fm);
            this.markTypeIdMap = markTypeIdMap;
            this.pqnoMap = pqnoMap;
            this.total = total;
        }


        @Override
        public Fragment getItem(int position) {

            // The last position is the closing page, and it is not stored in fragmentMap.
            if((position + 1) == total){
                return new AcMSubjectiveFinishFragment();
            }

            String key = keyList.get(position);
            int markTypeId = markTypeIdMap.get(key);
            List<JSONObject> list = pqnoMap.get(key);

            if(markTypeId == 0) {//客观题
                AcMObjectiveMarkingFragment fragment = new AcMObjectiveMarkingFragment();
                // Stored so onPageSelected and the reply handler can reach this page's views.
                fragmentMap.put(position, fragment);
                return fragment;
            }else if(markTypeId == 1){//主观题
                AcMSubjectiveMarkingFragment fragment = new AcMSubjectiveMarkingFragment();
                fragmentMap.put(position, fragment);
                return fragment;
            }
            // A marktypeid other than 0 or 1 yields no fragment.
            return null;
        }

        @Override
        public int getCount() {
            // total already counts the closing page, so the pager shows every key of keyList.
            return total;
        }

        /**
         * The pager can call this many times for the same page. It records lastPostion only for the
         * page onPageSelected made current, since setCurrentItem calls this before onPageSelected;
         * it fills a page only when isRun is set and the view exists, and then it clears isRun.
         * Filling on every call would reset inputMark and request the images again while a mark is
         * being typed. If the view does not exist yet, isRun stays set for a later call.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment f = null;
            try {
                if (position == currPosition) lastPostion = position;
                //最后一页
                if((position + 1) == total){
                    llMarkInput.setVisibility(View.GONE);
                    tvNavTxt.setText((position + 1) + "/" + total);
                    itemPb.setMax(total);
                    itemPb.setProgress(position + 1);
                    llToolbar.setVisibility(View.GONE);
                }else{//主观题或者客观题
                    llToolbar.setVisibility(View.VISIBLE);
                    String key = keyList.get(position);
                    int markTypeId = markTypeIdMap.get(key);
                    if(markTypeId == 0) {//客观题
                        // The object is cast by the key's type, which matches the fragment getItem
                        // created for this position.
                        f = (AcMObjectiveMarkingFragment) object;
                        View v = f.getView();
                        if (isRun && v != null) {
                            initFragment(f,position);
                            isRun = false;
                        }
                    }else if(markTypeId == 1){//主观题
                        f = (AcMSubjectiveMarkingFragment) object;
                        View v = f.getView();
                        if (isRun && v != null) {
                            initFragment(f,position);
                            isRun = false;
                        }
                    }

                    View v = f.getView();
                    if (isRun && v != null) {
                        isRun = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
