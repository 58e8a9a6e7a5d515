/*
 * Shows one student's marks for the paper and tpqtypeid passed in as ViewPager pages, and sends
 * mark changes back to the server. onCreate reads the launch extras and stored login values, then
 * posts a load request. The handler's reply fills the header through updateSummary and builds
 * keyList, pqnoMap and markTypeIdMap through updateDataSet. It then builds the pager and draws the
 * current page with initFragment. Each page change runs pageSelected, which gathers the marks of
 * the page being left and posts them. The reply redraws the new page. Pages share state through
 * currPosition, lastPostion and validsta, and typed scores through qStuMark, qAnsMark and
 * inputMark.
 */
package com.belrolix.simp.marking.qt;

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

import com.belrolix.simp.marking.AcImgShow;
import com.belrolix.simp.marking.AcMAnswerPage;
import com.belrolix.simp.marking.AcMObjectiveMarking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客观题试卷评阅页面的主类
 */
public class AcMQtObjective extends AnsmipActivity implements View.OnClickListener {
    private TextView btnAnswer;        // 标准答案按钮
    private TextView btnException;        // 异常按钮
    private TextView btnNav;        // 导航按钮

    private String title;
    private String studentname;
    private String studentno;
    private String stumark;
    private int examid;
    private int tpid;
    private int lessonid;
    private int linid;
    private String classname = "";
    private ViewPager viewPager;
    private ProgressBar itemPb;
    private int maxPaperCount;        // 总的题量
    private int perQCount;// 每题
    /**
     * Takes the marktypeid of the last row read by updateDataSet. getCount and initFragment use it
     * to size the pager, so the last row's type decides the page count for every page.
     */
    private int markTypeId;// 评阅类型
    private TextView tvNavTxt;
    /**
     * Set by initFragment to the sum of the current page's stumark values, and changed by
     * inputSubjectiveMarking as keys are pressed. When a type 1 page is left, pageSelected writes
     * this value as the stumark of its row, so it must still hold the left page's score at that
     * moment.
     */
    private double qStuMark = 0;// 额外添加学生的分数，如果是填空则要<=题目分数
    /**
     * Sum of the current page's marking values, set by initFragment. inputSubjectiveMarking clamps
     * typed scores to it and uses it for the full-mark code 13.
     */
    private double qAnsMark = 0;
    /**
     * Text of the score being typed on a type 1 page. inputSubjectiveMarking builds it one key at
     * a time, and initFragment resets it to empty whenever a type 1 page is drawn.
     */
    private String inputMark = "";

    private AcViewPagerAdapter acViewPagerAdapter;// 适配器
    /**
     * Position of the page now shown. pageSelected sets it first, and the handler, the exception
     * submit and inputSubjectiveMarking look up their fragment or key at this position.
     */
    private int currPosition;// 当前页码
    /**
     * Position of the page whose marks are still to be sent. setPrimaryItem and onActivityResult
     * set it. pageSelected reads it to find the page being left, and failed checks move the pager
     * back to it.
     */
    private int lastPostion;

    private ConstraintLayout gvNavMask;// 整个导航蒙版
    private LinearLayout llMarkInput;// 整个输入框的布局
    private TextView tvExceptionInfo;// 异常信息提示

    /**
     * Read by initFragment on each type 1 page to show or hide svQuestion and to pick the matching
     * arrow icon.
     */
    public boolean isSubjectiveOpen = true;// 默认展开

    private ConstraintLayout clMarking;// 整个评阅试卷登分层
    private LinearLayout llToolbar;// 答案层
    private RelativeLayout rlToolbarSmall;// 小层，仅仅显示名称和得分
    private TextView tvTotalMarking;// 小试卷得分
    private ImageView ivCollap;// 展开或者折叠图标

    private TextView tvMarking;// 用于显示登分的数字
    private LinearLayout llTitle;

    private TextView tvExamPlanCaption;
    private TextView tvSutno;
    private TextView tvStuname;
    private TextView tvDesensitization;

    /**
     * Refreshed from every server summary and from the navigator result. The value "30" marks
     * exception handling: pageSelected then sends update 0 with no marks, and initFragment shows
     * the exception text and keeps the input panel hidden.
     */
    public String validsta;        // 状态

    private ImageView ivTipSlider;

    /**
     * Read from SHOW_GESTICULATION in initSharedPreferences with default true, and stored as false
     * once the hint image is tapped.
     */
    private boolean showGesticulation;//是否显示提示手势

    // 用户信息
    private int loginUserid;
    private String loginTime = "";
    private String loginUsername = "";
    private String loginUserrealname = "";
    private int loginorgid;
    private String loginorgname = "";
    private String loginUserpassword = "";

    private int tpqtypeid;

    /**
     * Starts true, so the first tap on ivCollap hides the title and small toolbar, and the next
     * tap shows them again.
     */
    private boolean isOpen = true;
    private boolean isRun = false;

    /**
     * Index in this list equals pager position. Entries are tacuid values for type 0 pages and
     * tacmid values for type 1 pages. updateDataSet only appends, so rows returned later for a
     * placeholder page land at the end.
     */
    private List<Integer> keyList = new ArrayList<>(); // 相关页码对齐的题目主键列表
    /**
     * Holds 0 or 1 for each key, as written by updateDataSet. getItem picks the fragment class
     * from it and initFragment picks the drawing branch.
     */
    private Map<Integer, Integer> markTypeIdMap = new LinkedHashMap<>(); // 相关主键对应的题目评阅种类
    /**
     * Rows of each page in server order. A type 0 list may hold several rows with one tacuid, and
     * a type 1 list holds one row. The type 0 list adapter receives the same list, and
     * pageSelected writes stumark back into its rows.
     */
    private Map<Integer, List<JSONObject>> pqnoMap = new LinkedHashMap<>(); // 相关主键对应的小题列表

    /**
     * Filled only in AcViewPagerAdapter.getItem and keyed by position. A position whose fragment
     * has not been built yet has no entry.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>(); // 保留每页对应的页面

    /**
     * 生命周期-创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -----------------------------------------------------------------------------------------
        // 1.构建界面和初始化
        // -----------------------------------------------------------------------------------------
        setContentView(R.layout.ac_m_qt_objective);


        // -----------------------------------------------------------------------------------------
        // 2.权限和数据初始化
        // -----------------------------------------------------------------------------------------
        initPermissions();
        // Must run before initView, since initView reads showGesticulation to decide whether the
        // gesture hint is made visible.
        initSharedPreferences();


        // -----------------------------------------------------------------------------------------
        // 3.UI初始化
        // -----------------------------------------------------------------------------------------

        initView();


        // -----------------------------------------------------------------------------------------
        // 4.事件初始化
        // -----------------------------------------------------------------------------------------

        // 获取参数
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its declared default, so the ids and counts stay 0.
        if (bundle != null) {
            title = bundle.getString("title");// 名称
            studentname = bundle.getString("studentname");// 学生姓名
            studentno = bundle.getString("studentno");// 学号
            stumark = bundle.getString("stumark");// 学生分数

            examid = bundle.getInt("examid");// 考试计划主键
            tpid = bundle.getInt("tpid");// 试卷编号
            lessonid = bundle.getInt("lessonid");// 科目编号
            linid = bundle.getInt("linid");// 考生编号

            classname = bundle.getString("classname");// 班级名称
            tpqtypeid = bundle.getInt("tpqtypeid");
            maxPaperCount = bundle.getInt("markingnum");// 总的题量
            perQCount = bundle.getInt("qcount");// 每题
        }

        // 展示首页信息
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_QTSTUDENTMARK);
                    // loginUsername is already set here because initSharedPreferences ran earlier
                    // in onCreate.
                    root.getJSONObject("params").put("username", loginUsername);
                    root.getJSONObject("params").put("tpqtypeid", tpqtypeid);
                    root.getJSONObject("params").put("tpid", tpid);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(getAcContext(), e.getMessage());

                }
            }
        };

        // The reply is handled in createAnsmipHandler under EVENT_GET_QTSTUDENTMARK, which builds
        // the pages. Until then the pager has no adapter.
        ansmipTools.show(tHttp, null);
        tHttp.start();


        //构建GridView适配器
        // 准备要添加的数据
        List<Object> data = new ArrayList<>();
        // Fourteen empty entries; inputSubjectiveMarking handles the fourteen input codes 0 to 13.
        for (int i = 0; i < 14; i++) {
            data.add(new Object());
        }

        GridView gvMarkInput = (GridView) findViewById(R.id.gvMarkInput);
        AcMQtSubjectiveMarkingGridViewInputAdapter adapter = new AcMQtSubjectiveMarkingGridViewInputAdapter(getAcContext(), R.layout.ac_m_subjective_marking_gridview_input, data);
        gvMarkInput.setAdapter(adapter);
        gvMarkInput.deferNotifyDataSetChanged();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    // 获取子页面传回来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择题目返回
        if (requestCode == 101 && resultCode == 102) {
            // requestCode 101 comes from the navigation button, and 102 is the navigator's result
            // code. lastPostion is taken from the result before the page moves, so pageSelected
            // saves the page the navigator was opened from. The chosen card's validsta is taken
            // only after the move, so pageSelected decides by the page being left, as on a swipe.
            lastPostion = data.getExtras().getInt("currPosition");
            int position = data.getExtras().getInt("position");
            setCurrentItem(position);// 将页面定位到该页面
            validsta = data.getExtras().getString("validsta");// 评阅状态
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the hint and stores false, so initSharedPreferences leaves it hidden on later
            // launches.
            case R.id.ivTipSlider:// 找不到手势提示
                ivTipSlider.setVisibility(View.GONE);

                SharedPreferences.Editor editorCommon = sharedPref.edit();
                editorCommon.putBoolean("SHOW_GESTICULATION", false);
                editorCommon.commit();

                break;
            case R.id.ivCollap:// 点击层打开或者关闭
                if (isOpen) {
                    rlToolbarSmall.setVisibility(View.GONE);
                    llTitle.setVisibility(View.GONE);
                    ivCollap.setImageResource(R.mipmap.to_bottom);
                    isOpen = false;
                } else {
                    llTitle.setVisibility(View.VISIBLE);
                    rlToolbarSmall.setVisibility(View.VISIBLE);
                    ivCollap.setImageResource(R.mipmap.to_top);
                    isOpen = true;
                }
                break;
            case R.id.btnAnswer: {

                // 跳入标准答案
                Intent intent = new Intent(getAcContext(), AcMAnswerPage.class);
                // The answer page receives only the paper id and title, nothing about the student
                // or the current page.
                intent.putExtra("tpid", tpid);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            }
            case R.id.btnException: {
                // 将异常信息提交到服务
                AnsmipPop.Builder builder = new AnsmipPop.Builder(getAcContext(), R.layout.ac_m_subjective_exception);
                AnsmipPop pop = builder.create();
                EditText etReason = (EditText) pop.findViewById(R.id.etReason);

                Button ansmip_pop_ok = (Button) pop.findViewById(R.id.ansmip_pop_ok);
                ansmip_pop_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 点击修改功能
                        // 获取用户确认
                        if (etReason.getText().toString().equals("")) {
                            // An empty reason is refused with a toast, and the popup stays open
                            // for another try.
                            Toast.makeText(getAcContext(), "请输入异常原因。", Toast.LENGTH_LONG).show();
                            return;
                        }

                        AnsmipDialog.Builder builder = new AnsmipDialog.Builder(getAcContext(), AnsmipDialog.DIALOG_TYPE.QUESTION, "信息");
                        builder.setMessage("您是否确认提交异常信息？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Thread tHttp = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 获取主键
                                            int listKey = keyList.get(currPosition);
                                            // Runs on the worker thread after confirming, so the
                                            // page is the one shown at that moment. For a type 0
                                            // page the key is already the tacuid and its rows
                                            // carry the same one. For a type 1 page the key is a
                                            // tacmid, so the tacuid is read from the row.
                                            List<JSONObject> list = pqnoMap.get(listKey);
                                            int tacuid = list.get(0).getInt("tacuid");

                                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_UPDATE_EXCEPTION);
                                            root.getJSONObject("params").put("tacuid", tacuid);
                                            root.getJSONObject("params").put("reason", etReason.getText().toString());
                                            ansmipHttpConnection.postJson(root);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            _F.showErrMsgBox(getAcContext(), e.getMessage());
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


                // -----------------------------------------------------------------------------------------
                // 生成弹窗
                // -----------------------------------------------------------------------------------------
                pop.show();

                break;
            }
            case R.id.btnPaper:

                // 跳入测试界面
                Intent intent = new Intent(getAcContext(), AnsmipImagePreview.class);
                intent.putExtra("imgPathArr", new String[]{"222A"});
                startActivity(intent);
                break;
            case R.id.btnNav: {
                // 导航到选择题目
                Intent intent2 = new Intent(getAcContext(), AcMQtNavigator.class);
                // Request code 101 and result code 102 are matched in onActivityResult, which
                // reads this currPosition back as the page being left.
                intent2.putExtra("tpqtypeid", tpqtypeid);
                intent2.putExtra("tpid", tpid);
                intent2.putExtra("currPosition", currPosition);
                startActivityForResult(intent2, 101);
                break;
            }
            case R.id.ivNavExit:// 取消导航页面
                gvNavMask.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                // The reply is parsed before the message kind is checked, so the two error
                // branches show m.getMsg() from the same parsed object.
                _M m = _F.createResponseJsonObj(msg.obj.toString());

                if (msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                } else if (msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                } else {


                    // Each case matches the event type of one request built in this class: the
                    // first load, the mark update from pageSelected, the exception submit and the
                    // image load for type 1 pages.
                    switch (m.getEventType()) {
                        case _V.EVENT_UPDATE_QTMARK: {
                            try {
                                if (m.getStatus() != 1) {
                                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                                    break;
                                } else {// 绘图
                                    // optype echoes the flag pageSelected sent, which is -1 when
                                    // the page moved to is a placeholder beyond keyList. Only in
                                    // that case can a reply other than success send the pager back
                                    // to lastPostion.
                                    int op = m.getParams().getInt("optype");
                                    if (op == -1) {
                                        if (!m.getParams().getString("msg").equals("操作成功")) {// 提示错误
                                            _F.showInfoMsgBox(getAcContext(), m.getParams().getString("msg"));
                                            viewPager.setCurrentItem(lastPostion);
                                            return;
                                        }
                                    }


                                    // The summary refreshes validsta before initFragment reads it
                                    // below.
                                    updateSummary(m);

                                    if (op == -1) {// 更新操作
                                        // For a placeholder page the reply carries its rows, and
                                        // updateDataSet appends them. Example: with keyList of
                                        // size 3 and 5 pages, moving to position 3 sends optype
                                        // -1. Once at least one page is appended, keyList.get(3)
                                        // exists.
                                        updateDataSet(m);
                                    }


                                    Fragment fragment = fragmentMap.get(currPosition);
                                    int key = keyList.get(currPosition);
                                    // Rewrites the page's key argument. A placeholder built by
                                    // getItem with key -1 now points at its real key, which
                                    // initFragment reads from this argument.
                                    fragment.getArguments().putInt("key", key);

                                    initFragment(fragment, currPosition);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                            }
                            break;
                        }
                        case _V.EVENT_UPDATE_EXCEPTION: {
                            if (m.getStatus() == 1) {
                                // 重新回去数据
                                validsta = "30";
                                // Sends a request for the current page with validsta now "30". Its
                                // reply runs the EVENT_UPDATE_QTMARK case, which redraws the page.
                                pageSelected(currPosition);
                            }
                            break;
                        }
                        case _V.EVENT_GET_OBIMGPATH: {
                            if (m.getStatus() == 1) {

                                // 获取关联图片

                                try {
                                    Fragment fragment = fragmentMap.get(currPosition);
                                    final View v = fragment.getView();

                                    // 获取答案层
                                    final LinearLayout llAnswerImg = (LinearLayout) v.findViewById(R.id.llAnswerImg);
                                    // Both layers are cleared first, so a repeated reply for the
                                    // same page does not stack images.
                                    llAnswerImg.removeAllViews();

                                    // 获取问题层
                                    final LinearLayout llQuestionImg = (LinearLayout) v.findViewById(R.id.llQuestionImg);
                                    llQuestionImg.removeAllViews();


                                    JSONArray values = m.getValues();

                                    final List<String> pList = new ArrayList<>();
                                    final List<String> aList = new ArrayList<>();

                                    // The first pass gathers the stucomment values per kind, so a
                                    // tap on any image opens the preview with every value of its
                                    // kind, in reply order. Rows whose title is neither "A" nor
                                    // "P" are not shown.
                                    for (int i = 0; i < values.length(); i++) {
                                        JSONObject val = values.getJSONObject(i);

                                        if (val.getString("title").equals("A")) {
                                            final String imgPath = val.getString("stucomment");
                                            aList.add(imgPath);
                                        } else if (val.getString("title").equals("P")) {
                                            final String imgPath = val.getString("stucomment");
                                            pList.add(imgPath);
                                        }
                                    }


                                    for (int i = 0; i < values.length(); i++) {
                                        final JSONObject val = values.getJSONObject(i);

                                        ImageView imageView = new ImageView(getAcContext());
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                        byte[] bitmapArray;
                                        // The image comes Base64-encoded in sorepath, while
                                        // stucomment holds the value handed to the preview.
                                        bitmapArray = Base64.decode(val.getString("sorepath"), Base64.DEFAULT);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                                        imageView.setImageBitmap(bitmap);

                                        WindowManager wm = (WindowManager) getAcContext().getSystemService(Context.WINDOW_SERVICE);
                                        int width = wm.getDefaultDisplay().getWidth();
                                        // Scales the image to the screen width and keeps its
                                        // aspect ratio, multiplying before the integer division.
                                        // Example: an 800x600 bitmap on a 1080-pixel screen gets
                                        // height 600*1080/800 = 810.
                                        int height = bitmap.getHeight() * width / bitmap.getWidth();
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getAcContext(), AnsmipImagePreview.class);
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

                                        // 设置图片展示格式
                                        if (val.getString("title").equals("A")) {
                                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            llAnswerImg.addView(imageView);
                                        } else if (val.getString("title").equals("P")) {
                                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            llQuestionImg.addView(imageView);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        }
                        case _V.EVENT_GET_QTSTUDENTMARK: {

                            try {
                                if (m.getStatus() != 1) {// 提示错误
                                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                                    break;
                                } else {// 绘图
                                    // A reply other than success hides the header, toolbar and
                                    // marking layers, and builds the pager with keyList still
                                    // empty. getCount then gives 1 and getItem returns the finish
                                    // fragment.
                                    if (!m.getParams().getString("msg").equals("操作成功")) {
                                        llTitle.setVisibility(View.GONE);
                                        llMarkInput.setVisibility(View.GONE);
                                        llToolbar.setVisibility(View.GONE);
                                        clMarking.setVisibility(View.GONE);

                                        initViewPager();
                                        return;
                                    }

                                    // Order matters: updateDataSet fills keyList before
                                    // initViewPager, because the adapter reads keyList for its
                                    // count and pages. initFragment then draws the page at
                                    // currPosition, which is 0 on first load.
                                    updateSummary(m);
                                    // 绘图
                                    updateDataSet(m);

                                    // 绘制主页面
                                    initViewPager();

                                    //更新分页层
                                    Fragment fragment = fragmentMap.get(currPosition);
                                    initFragment(fragment, currPosition);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                            }

                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * 更新主层
     */
    public void updateSummary(_M m) {
        // 读取数据更新上层的多个内容
        try {
            tvExamPlanCaption.setText(m.getParams().getString("gradename") + "(" + m.getParams().getString("classname") + ") " + m.getParams().getString("lessonname"));// 获取年级班级科目
            tvSutno.setText(m.getParams().getString("studentno"));// 获取学号
            // When sensitiveData is 1, the number and name are overwritten with asterisks right
            // after being set. When it is 0, the tvDesensitization text is struck through.
            if (_V.sensitiveData == 1) {
                tvSutno.setText("******");
            }
            tvStuname.setText(m.getParams().getString("studentname"));// 获取学生姓名
            if (_V.sensitiveData == 1) {
                tvStuname.setText("***");
            }

            if (_V.sensitiveData == 0) {// 增加横杠
                tvDesensitization.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The pattern "#.0" prints one decimal with no leading zero, so a total of 0 is
            // special-cased to avoid ".0". Example: 87.36 shows as 87.4 and 0.5 as .5.
            DecimalFormat df = new DecimalFormat("#.0");
            if (_F.d2Zero(m.getParams().getString("totalmark")) == 0) {
                tvTotalMarking.setText("试卷总得分：0");
            } else {
                tvTotalMarking.setText("试卷总得分：" + df.format(_F.d2Zero(m.getParams().getString("totalmark"))));// 学生总分
            }

            // pageSelected and initFragment read validsta after this, so each summary sets the
            // exception state for the pages drawn next.
            validsta = m.getParams().getString("validsta");// 评阅状态       
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新数据
     */
    public void updateDataSet(_M m) {
        try {
            // Only a success reply adds rows; any other reply leaves all three collections as they
            // were.
            if (!m.getParams().getString("msg").equals("操作成功")) {
                return;
            }
            // 生成多个列表
            int lastKey = -1;
            // Rows are appended to the existing collections, not cleared here. Example: type 0
            // rows with tacuid 7, 7, then a type 1 row with tacmid 20, then a type 0 row with
            // tacuid 9 give keyList [7, 20, 9]. pqnoMap then maps 7 to two rows, and 20 and 9 to
            // one row each.
            JSONArray values = m.getValues();
            for (int i = 0; i < values.length(); i++) {
                JSONObject val = values.getJSONObject(i);

                // 判断题目类型
                markTypeId = val.getInt("marktypeid");// 获取题目评阅类型
                if (val.getInt("marktypeid") == 0) {// 客观题
                    int key = val.getInt("tacuid");
                    // Only rows after the same tacuid's type 0 rows, type 1 rows between them
                    // aside, are merged. A tacuid that appears again after a different one adds a
                    // second page and replaces the earlier list in pqnoMap.
                    if (lastKey != val.getInt("tacuid")) {
                        List<JSONObject> tmpList = new ArrayList<>();
                        tmpList.add(val);
                        keyList.add(key);
                        pqnoMap.put(key, tmpList);
                        markTypeIdMap.put(key, val.getInt("marktypeid"));
                    } else {
                        pqnoMap.get(key).add(val);
                    }
                    lastKey = val.getInt("tacuid");
                } else if (val.getInt("marktypeid") == 1) {// 主观题
                    // Each type 1 row is a page of its own, keyed by tacmid, with no merging.
                    int key = val.getInt("tacmid");
                    List<JSONObject> tmpList = new ArrayList<>();
                    tmpList.add(val);
                    pqnoMap.put(key, tmpList);
                    keyList.add(key);
                    markTypeIdMap.put(key, val.getInt("marktypeid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化页面
     */
    public void initViewPager() {
        // 创建适配器
        acViewPagerAdapter = new AcViewPagerAdapter(getSupportFragmentManager());
        // A new adapter is built on each call. getItem fills fragmentMap as the pager creates
        // pages.
        viewPager.setAdapter(acViewPagerAdapter);

        // 监听页面
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 页面选中滑动事件
     *
     * @param position
     */
    public void pageSelected(int position) {
        try {
            // currPosition is set first, while lastPostion still names the page being left. Below,
            // lastPostion is used for the old page and position for the new one.
            currPosition = position;

            // 获取上一页对应题目分值或者难点分值
            int key = keyList.get(lastPostion);
            // This local holds the left page's type and shadows the field of the same name. It
            // decides how the marks are gathered and how currTacuid is found below.
            int markTypeId = markTypeIdMap.get(key);

            int lastTacuid = 0;
            int currTacuid = 0;

            // 封装发送给后台的对象
            JSONObject req = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_UPDATE_QTMARK);

            if (markTypeId == 0) {// 客观题type=0,只更新上一题就好,对主观题type=1,更新上一题中所有小题
                // For type 0 the key itself is the tacuid.
                lastTacuid = keyList.get(lastPostion);

                // 对所有小题进行重新赋值
                List<JSONObject> pqnoList = pqnoMap.get(key);

                if (currPosition == lastPostion) {// 页码没有动，不用刷新
                    req.getJSONObject("params").put("update", 0);
                } else {
                    // Marks are only gathered outside exception state. With validsta "30" the
                    // request goes with update 0 and no extObjs entries.
                    if (!validsta.equals("30")) {// 非异常
                        Fragment fragment = fragmentMap.get(lastPostion);
                        ListView lvList = (ListView) fragment.getView().findViewById(R.id.lvResultList);
                        // pqnoList entry k is list child k - first, because getChildAt counts
                        // visible rows only. A row out of view is built again by the adapter,
                        // which keeps each row's mark in its entry.
                        int first = lvList.getFirstVisiblePosition();
                        for (int k = 0; k < pqnoList.size(); k++) {
                            LinearLayout ll = (LinearLayout) lvList.getChildAt(k - first);
                            if (ll == null) ll = (LinearLayout) lvList.getAdapter().getView(k, null, lvList);
                            TextView tvItemId = (TextView) ll.findViewById(R.id.tvItemId);
                            EditText etItemStuMark = (EditText) ll.findViewById(R.id.etItemStuMark);
                            TextView tvItemQMark = (TextView) ll.findViewById(R.id.tvItemQMark);

                            JSONObject o = new JSONObject();
                            // The text of tvItemId is sent as tacmid. Each extObjs entry holds
                            // that id, the typed stumark and the page's tacuid.
                            o.put("tacmid", tvItemId.getText().toString());
                            o.put("stumark", etItemStuMark.getText().toString());
                            o.put("tacuid", lastTacuid);
                            req.getJSONArray("extObjs").put(o);

                            // The typed mark is stored in the shared row, so initFragment and the
                            // list adapter show it when the page is drawn again.
                            pqnoList.get(k).put("stumark", etItemStuMark.getText().toString());
                            // 校验得分不能大于题分值
                            double mark = _F.d2Zero(etItemStuMark.getText().toString());
                            // Allowed range is 0 to the row's "marking", both ends included. For a
                            // 5-point item, 5 passes and 5.5 fails. On failure the pager returns
                            // to the old page and no request is sent. An empty mark is an item not
                            // yet marked and is sent as it is; text that is no number is refused
                            // in the catch below in the same way.
                            if (mark < 0 || mark > Double.parseDouble(pqnoList.get(k).getString("marking"))) {
                                _F.showErrMsgBox(getAcContext(), "评分不能小于0并且不能够大于本题设定分值！");
                                setCurrentItem(lastPostion);
                                return;
                            }
                        }

                        req.getJSONObject("params").put("update", 1);
                    } else {
                        req.getJSONObject("params").put("update", 0);
                    }
                }
            } else if (markTypeId == 1) {// 主观题，更新上一页的分数
                // For type 1 the key is a tacmid, so the tacuid comes from the page's single row.
                int listKey = keyList.get(lastPostion);
                List<JSONObject> list = pqnoMap.get(listKey);
                lastTacuid = list.get(0).getInt("tacuid");

                List<JSONObject> pqnoList = pqnoMap.get(key);
                if (currPosition == lastPostion) {// 页码没有动，不用刷新
                    req.getJSONObject("params").put("update", 0);
                } else {
                    if (!validsta.equals("30")) {// 非异常            
                        // 对所有小题进行重新赋值
                        Fragment fragment = fragmentMap.get(lastPostion);

                        ListView view = (ListView) fragment.getView().findViewById(R.id.lvResultList);

                        // Every row gets qStuMark, which still holds the left page's score:
                        // initFragment only replaces it after this request's reply. Example:
                        // typing 7.5 on the left page sends stumark 7.5 for its row.
                        for (int k = 0; k < pqnoList.size(); k++) {
                            JSONObject val = pqnoList.get(k);


                            JSONObject o = new JSONObject();
                            o.put("tacmid", val.getInt("tacmid"));
                            o.put("stumark", qStuMark);
                            o.put("tacuid", val.getInt("tacuid"));
                            req.getJSONArray("extObjs").put(o);

                            pqnoList.get(k).put("stumark", qStuMark);

                        }

                        // 修改
                        req.getJSONObject("params").put("update", 1);
                    } else {
                        req.getJSONObject("params").put("update", 0);
                    }
                }
            }


            // 获取本次页面信息
            Fragment fragment = fragmentMap.get(position);
            // The new page's key argument is -1 for a placeholder page. currTacuid then stays 0,
            // and optype -1 tells the reply case to append the returned rows.
            int flag = fragment.getArguments().getInt("key");

            if (flag != -1) {
                if (markTypeId == 0) { // 客观题           
                    currTacuid = keyList.get(currPosition);
                } else if (markTypeId == 1) { // 主观题   

                    int listKey = keyList.get(currPosition);
                    List<JSONObject> list = pqnoMap.get(listKey);
                    currTacuid = list.get(0).getInt("tacuid");
                }
            }


            req.getJSONObject("params").put("lastTacuid", lastTacuid);// 或者上一页主键
            req.getJSONObject("params").put("currTacuid", currTacuid);// 获取主键，默认为题目主键
            req.getJSONObject("params").put("username", loginUsername);
            req.getJSONObject("params").put("tpid", tpid);
            req.getJSONObject("params").put("tpqtypeid", tpqtypeid);
            req.getJSONObject("params").put("optype", flag);

            // The request goes out on a worker thread. Its reply is handled in the
            // EVENT_UPDATE_QTMARK case, which draws the page at currPosition.
            Thread tHttp = new Thread() {
                @Override
                public void run() {
                    try {
                        ansmipHttpConnection.postJson(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        _F.showErrMsgBox(getAcContext(), e.getMessage());

                    }
                }
            };
            ansmipTools.show(tHttp, null);
            tHttp.start();
        } catch (NumberFormatException e) {
            _F.showErrMsgBox(getAcContext(), "输入的分数不合法。");
            setCurrentItem(lastPostion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 初始化分页主层
     *
     * @param fragment
     */
    private void initFragment(Fragment fragment, int position) {
        int count = 0;// 总题量
        // Uses the field markTypeId, the type of the last row loaded, not this page's type.
        // Example: maxPaperCount 40 and perQCount 3 with a last row of type 1 give 120 pages, and
        // position 0 shows 1/120.
        if (markTypeId == 0) {// 客观题设置总题量
            count = maxPaperCount;
        } else if (markTypeId == 1) {// 考虑主观题
            count = maxPaperCount * perQCount;// 受限于多个变量
        } else {
            // 保持不变
            count = maxPaperCount;
        }
        final int key = fragment.getArguments().getInt("key");

        // 导航处显示实时数字（无论是客观题还是主观题都需要显示）
        tvNavTxt.setText((position + 1) + "/" + count);

        // 进度条
        itemPb.setMax(count);
        itemPb.setProgress(position + 1);

        try {
            // 绘制每一小题
            final View v = fragment.getView();// 获取主页面
            // type is this page's own type, unlike the count above.
            int type = markTypeIdMap.get(key);// 获取类型标记

            // 初始化主页面
            final List<JSONObject> list = pqnoMap.get(key);

            double totalMark = 0;// 用于存储总分值
            double stuMark = 0;
            int qcount = 0;
            String tmppqno = "";
            String tmptitle = "";
            String tmptacuid = "";
            String tmpqno = "";
            // Sums marking and stumark over the page's rows. The title, pqno, tacuid and qno kept
            // are those of the last row. Example: rows marked 2 of 3 and 1.5 of 2 give stuMark 3.5
            // and totalMark 5.0.
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.get(i);
                tmptitle = o.getString("title");// 标题
                totalMark += _F.d2Zero(o.getString("marking"));// 分值
                stuMark += _F.d2Zero(o.getString("stumark"));// 学生得分
                qcount++;
                tmppqno = o.getString("pqno");// 题目名称
                tmptacuid = o.getString("tacuid");// 题目主键
                tmpqno = o.getString("qno");
            }

            // These become the base for typed input and for the score pageSelected sends when a
            // type 1 page is left.
            qStuMark = stuMark;// 额外
            qAnsMark = totalMark;

            if (type == 0) { // 客观题            
                // 异常判断
                if (!validsta.equals("30")) {// 是否是异常状态
                    tvExceptionInfo.setText("");
                } else {
                    tvExceptionInfo.setText("异常处理中");
                }

                llMarkInput.setVisibility(View.GONE);
                final String tacuid = tmptacuid;
                final String pqno = tmppqno;
                TextView tvQuestionCount = (TextView) v.findViewById(R.id.tvQuestionCount);
                tvQuestionCount.setText(tmppqno + "." + tmptitle + "（题量：" + qcount + "）");
                tvQuestionCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


                final String title = tmppqno + "." + tmptitle + "（题量：" + qcount + "）";
                TextView tvScoreSum = (TextView) v.findViewById(R.id.tvScoreSum);
                // Doubles print through Java's default conversion, so a whole 5-point total shows
                // as 5.0.
                tvScoreSum.setText(Html.fromHtml("得分<font color='#D0C546'><b>" + stuMark + "</b></font>/<font color='#D0C546'><b>" + totalMark + "</b></font>"));
                final String score = "得分：" + "<font color='#D0C546'><b>" + stuMark + "</b></font>" + "/" + "<font color='#D0C546'><b>" + totalMark + "</b></font>";

                tvMarking.setText("" + stuMark);// 更新分数层
                TextView tvShowAC = (TextView) v.findViewById(R.id.tvShowAC);
                // The listener uses final copies of this page's tacuid, pqno, title and score, so
                // it opens the image page for this page even after other pages are drawn.
                tvShowAC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 点击修改功能
                        // 跳入标准答案
                        Intent intent = new Intent(getAcContext(), AcImgShow.class);
                        intent.putExtra("tacuid", tacuid);
                        intent.putExtra("pqno", pqno);
                        intent.putExtra("title", title);
                        intent.putExtra("score", score);
                        getAcContext().startActivity(intent);
                    }
                });


                // listview
                ListView lvQuestionTypeList = (ListView) v.findViewById(R.id.lvResultList);
                lvQuestionTypeList.setDivider(new ColorDrawable(Color.WHITE));
                lvQuestionTypeList.setDividerHeight(2);// 后期注意适配

                // The adapter receives the same row objects as pqnoMap, so marks written back by
                // pageSelected appear when the page is drawn again. The Operation callback has no
                // body.
                AcMQtObjectiveMarkingListViewAdapter adapter = new AcMQtObjectiveMarkingListViewAdapter(viewPager.getContext(), R.layout.ac_m_objective_marking_adapter, list, AcMObjectiveMarking.class, new AcMQtObjectiveMarkingListViewAdapter.Operation() {
                });

                lvQuestionTypeList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (type == 1) { // 主观题
                // 异常判断
                if (!validsta.equals("30")) {// 是否是异常状态	
                    // On type 1 pages the shared input panel is shown unless the paper is in
                    // exception state; type 0 pages hide it in both states.
                    llMarkInput.setVisibility(View.VISIBLE);
                    tvExceptionInfo.setText("");
                } else {
                    llMarkInput.setVisibility(View.GONE);// 关闭层
                    tvExceptionInfo.setText("异常处理中");
                }

                final String tacuid = tmptacuid;
                final String pqno = tmppqno;
                final String qno = tmpqno;


                // 问题定义
                final TextView tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
                tvQuestion.setText(tmppqno + "." + tmptitle + "，第" + tmpqno + "小题");
                tvQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // 作答分数定义
                final TextView tvAnswer = (TextView) v.findViewById(R.id.tvAnswer);
                tvAnswer.setText(Html.fromHtml("得分：<font color='#D0C546'><b>" + qStuMark + "</b></font>/<font color='#D0C546'><b>" + qAnsMark + "</b></font>"));
                tvMarking.setText("" + qStuMark);// 更新分数层

                final TextView tvQMarking = (TextView) fragment.getView().findViewById(R.id.tvQMarking);
                tvQMarking.setText("得分：" + qStuMark);// 更新小分数层		

                // Starts a fresh entry for this page, while qStuMark keeps the loaded score until
                // a key is pressed.
                inputMark = "";// 记录输入分（恢复初始）


                final ScrollView svQuestion = (ScrollView) v.findViewById(R.id.svQuestion);// 获取上层用于控制隐藏
                final ImageView ivCollapQuestion = (ImageView) v.findViewById(R.id.ivCollapQuestion);// 获取下层用于控制隐藏
                if (!isSubjectiveOpen) {
                    svQuestion.setVisibility(View.GONE);
                    ivCollapQuestion.setImageResource(R.mipmap.to_bottom);
                } else {
                    svQuestion.setVisibility(View.VISIBLE);
                    ivCollapQuestion.setImageResource(R.mipmap.to_top);
                }


                // 发送请求
                Thread tHttp = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION, _V.EVENT_GET_OBIMGPATH);
                            root.getJSONObject("params").put("tacuid", tacuid);
                            root.getJSONObject("params").put("pqno", pqno);
                            root.getJSONObject("params").put("qno", qno);
                            ansmipHttpConnection.postJson(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _F.showErrMsgBox(getAcContext(), e.getMessage());
                        }
                    }
                };
                // Loads this page's images. The EVENT_GET_OBIMGPATH case fills the answer and
                // question layers of the fragment at currPosition.
                ansmipTools.show(tHttp, null);
                tHttp.start();


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 监听手动输入分数，用于主动获取到主观题各层数据
     *
     * @param input
     */
    public void inputSubjectiveMarking(int input) {
        // 获取布局
        if (input >= 0 && input <= 9) {
            // Codes 0 to 9 append a digit, 10 a point, 11 clears, 12 sets 0 and 13 sets the page's
            // full mark. Any other code changes nothing but still runs the checks below.
            inputMark += input;
        } else if (input == 10) {// 输入小数
            inputMark += ".";
        } else if (input == 11) {// 清空
            inputMark = "";
        } else if (input == 12) {// 清零
            inputMark = "0";
        } else if (input == 13) {// 满分
            inputMark = "" + qAnsMark;
        }


        // 检测输入数据是否合理
        Fragment fragment = fragmentMap.get(currPosition);
        TextView tvAnswer = (TextView) fragment.getView().findViewById(R.id.tvAnswer);// 更新小层

        TextView tvQMarking = (TextView) fragment.getView().findViewById(R.id.tvQMarking);// 更新小层

        try {

            // 判断开头是否是00
            if (inputMark.startsWith("00")) {
                // A leading "00" is collapsed through an int parse. Example: "00" becomes 0, and
                // inputMark becomes "0.0" because qStuMark is a double.
                qStuMark = Integer.parseInt(inputMark);
                inputMark = "" + qStuMark;
            }


            // 首先判断合法性，是否是小数或者大数
            if (!inputMark.equals("")) {
                // parseDouble rejects text such as "." alone, which lands in the catch. "1."
                // parses as 1.0 and passes, since split drops the trailing empty part.
                qStuMark = Double.parseDouble(inputMark);// 必须转化为数字来判错
                String[] parts = inputMark.split("\\.");// 判断是否有小数点

                // More than one decimal resets the entry. Example: 1, point, 5 gives "1.5" and is
                // kept; a further 5 gives "1.55", which sets qStuMark to 0 and clears the text.
                if (parts != null && parts.length > 1) {// 有小数点
                    // 判断小数点后是否只有一位数
                    if (parts[1].length() <= 1) {
                        // 合法

                    } else {
                        qStuMark = 0;
                        inputMark = "";
                    }
                }

                // 左右边界
                if (qStuMark > qAnsMark) {
                    // Clamped to the page's full mark. Example: with qAnsMark 10.0, typing 1 then
                    // 2 gives 12, which becomes 10.0 in both qStuMark and the shown text.
                    qStuMark = qAnsMark;
                    inputMark = "" + qAnsMark;
                }
            }

            // 赋值
            tvQMarking.setText("得分：" + inputMark);// 更新测层
            // All three score views show inputMark, so a clamped or collapsed value appears
            // exactly as rewritten above.
            tvMarking.setText("" + inputMark);// 更新主层
            tvAnswer.setText(Html.fromHtml("得分：<font color='#D0C546'><b>" + inputMark + "</b></font>/<font color='#D0C546'><b>" + qAnsMark + "</b></font>"));
        } catch (Exception e) {
            // Text that fails to parse resets the entry and qStuMark to 0, and puts the prompt
            // back in tvAnswer.
            Toast.makeText(AcMQtObjective.this, "输入的分数不合法。", Toast.LENGTH_SHORT).show();
            inputMark = "";
            qStuMark = 0;
            tvAnswer.setText("作答");
        }
    }


    /**
     * 界面初始化
     */
    @Override
    public void initView() {
        tvMarking = (TextView) findViewById(R.id.tvMarking);// 更新、显示分数主层
        llMarkInput = (LinearLayout) findViewById(R.id.llMarkInput);// 更新输入层

        // 上层
        tvExamPlanCaption = (TextView) findViewById(R.id.tvExamPlanCaption);// 年级班级名称
        tvSutno = (TextView) findViewById(R.id.tvSutno);// 学号
        tvStuname = (TextView) findViewById(R.id.tvStuname);// 学生姓名
        llTitle = (LinearLayout) findViewById(R.id.llTitle);// 上层


        // 小层
        rlToolbarSmall = (RelativeLayout) findViewById(R.id.rlToolbarSmall);// 小答案层

        // 面板
        gvNavMask = (ConstraintLayout) findViewById(R.id.gvNavMask);// 导航蒙版
        tvNavTxt = (TextView) findViewById(R.id.tvNavTxt);// 负责显示页码

        clMarking = (ConstraintLayout) findViewById(R.id.clMarking);// 评阅试卷登分层
        tvExceptionInfo = (TextView) findViewById(R.id.tvExceptionInfo);// 异常信息提示
        btnNav = (TextView) findViewById(R.id.btnNav);// 导航

        // 得分
        tvTotalMarking = (TextView) findViewById(R.id.tvTotalMarking);// 小小得分

        // 手势层
        ivTipSlider = (ImageView) findViewById(R.id.ivTipSlider);// 隐藏手势层
        // The hint is only made visible here. The tap handler in onClick hides it and stores
        // false.
        if (showGesticulation) {
            ivTipSlider.setVisibility(View.VISIBLE);
        }// 非主动打开不显示

        // 其他
        viewPager = (ViewPager) findViewById(R.id.container);
        itemPb = (ProgressBar) findViewById(R.id.itemPb);

        llToolbar = (LinearLayout) findViewById(R.id.llToolbar);


        tvDesensitization = (TextView) findViewById(R.id.tvDesensitization);


        btnAnswer = (TextView) findViewById(R.id.btnAnswer);// 标准答案
        btnException = (TextView) findViewById(R.id.btnException);// 异常
        ivCollap = (ImageView) findViewById(R.id.ivCollap);// 折叠按钮

        // These five views get this activity as click listener, and onClick has a case for each.
        btnAnswer.setOnClickListener(AcMQtObjective.this);
        btnException.setOnClickListener(AcMQtObjective.this);
        ivCollap.setOnClickListener(AcMQtObjective.this);
        ivTipSlider.setOnClickListener(AcMQtObjective.this);
        btnNav.setOnClickListener(AcMQtObjective.this);
    }


    /**
     * 属性及配置信息初始化
     */
    @Override
    public void initSharedPreferences() {
        try {
            // 用户信息
            loginTime = sharedPref.getString("LOGIN_TIME", "");
            // Every read has a fallback, so missing keys give empty text, 0, or true for
            // SHOW_GESTICULATION.
            loginUserrealname = sharedPref.getString("LOGIN_USERREALNAME", "");
            loginUsername = sharedPref.getString("LOGIN_USERNAME", "");
            loginUserid = sharedPref.getInt("LOGIN_USERID", 0);
            loginUserpassword = sharedPref.getString("LOGIN_USERPASSWORD", "");
            loginorgid = sharedPref.getInt("LOGIN_DEFAULTORGID", 0);
            loginorgname = sharedPref.getString("LOGIN_DEFAULTORGNAME", "");
            // 取得是否显示手势
            showGesticulation = sharedPref.getBoolean("SHOW_GESTICULATION", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 权限初始化
     */
    @Override
    public void initPermissions() {

    }


    /**
     * When the position differs from the one shown, ViewPager fires onPageSelected, so
     * pageSelected runs and sends the marks of the page being left.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }


    /**
     * 重新绘制子层
     */
    public class AcViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter calls getItem only for positions with no fragment yet. Each call
         * also records its fragment in fragmentMap.
         */
        public AcViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With no keys the single page is the finish fragment, matching getCount's 1.
            if (keyList.size() <= 0) {// 没有数据，
                return new AcMQtFinishFragment();
            } else {
                int key = 0;// 非配对主键		
                int markTypeId = 0;
                // Positions past keyList become placeholders with key -1, using the first key's
                // type to pick the fragment class. Example: with keyList of size 3, position 3
                // gives 4 > 3, so the page gets key -1.
                if ((position + 1) > keyList.size()) {// 判读超出原界面范围,全部置空传过去做展示:特殊题型（-1 代表历史数据）
                    key = keyList.get(0);
                    markTypeId = markTypeIdMap.get(key);
                    key = -1;
                } else {// 正常逻辑
                    key = keyList.get(position);// 取得主键
                    markTypeId = markTypeIdMap.get(key);
                }


                Bundle bundle = new Bundle();
                bundle.putInt("key", key);

                if (markTypeId == 0) {// 客观题
                    AcMQtObjectiveMarkingFragment fragment = new AcMQtObjectiveMarkingFragment();
                    fragment.setArguments(bundle);
                    fragmentMap.put(position, fragment);// 保留分页
                    return fragment;
                } else if (markTypeId == 1) {// 主观题
                    AcMQtSubjectiveMarkingFragment fragment = new AcMQtSubjectiveMarkingFragment();
                    fragment.setArguments(bundle);
                    fragmentMap.put(position, fragment);// 保留分页
                    return fragment;
                } else {
                    return null;
                }
            }

        }

        @Override
        public int getCount() {
            if (keyList.size() <= 0) {
                return 1;
            } else {
                // 容错处理（区分客观题还是主观题），如果是主观题，则需要还需计算在内
                if (markTypeId == 0) {
                    // With keys loaded the count comes from the field markTypeId. Positions beyond
                    // keyList's size are the placeholders that getItem builds.
                    return maxPaperCount;
                } else if (markTypeId == 1) {// 考虑主观题
                    return maxPaperCount * perQCount;// 受限于多个变量
                } else {
                    // 保持不变
                    return maxPaperCount;
                }
            }
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // A swipe calls this after onPageSelected, but setCurrentItem calls it before. Only
            // a page that pageSelected has made current is taken, so pageSelected still finds the
            // page being left in lastPostion and its scores are saved.
            if (position == currPosition) lastPostion = position;// 保存上一页
        }
    }
}
