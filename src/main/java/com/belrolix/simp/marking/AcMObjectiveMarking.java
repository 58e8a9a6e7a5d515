/*
 * Objective-question marking screen, built around a ViewPager of total pages, each an
 * AcMObjectiveMarkingFragment. The screen also has a collapsible header, a question-card grid
 * overlay, a preview of the original paper, and a submit confirmation. Page content is not built
 * in getItem but in the pager adapter's setPrimaryItem, and only while isRun is set.
 * onPageSelected sets isRun and setPrimaryItem clears it after filling, so each page is filled
 * once per selection. The card grid receives the handler and posts a tapped index as msg.what;
 * handleMessage then moves the pager and records currPosition.
 */
package com.belrolix.simp.marking;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util.dialog.AnsmipDialog;
import cn.ralsavia.ansmip.util.image_preview.AnsmipImagePreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AcMObjectiveMarking extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page count; getCount and the "n/total" progress text both read this field. It must be set
     * before the pager adapter is attached.
     */
    private int total;
    private AcMObjectiveMarkingViewPagerAdapter acMObjectiveMarkingViewPagerAdapter;
    private ViewPager viewPager;
    private ImageView ivTipSlider; //左边提示
    private LinearLayout llTitle; //头部
    private ImageView ivCollap; //顶部控制收起展开
    private ImageView ivNavExit;//关闭导航
    private TextView btnSumbit; //提交
    private TextView btnPaper; //原卷
    private TextView btnNav; //题卡
    private TextView btnException; //异常
    private TextView tvNavTxt; //当前题目进度
    private ConstraintLayout gvNavMask;

    /**
     * Whether llTitle is shown; ivCollap flips it and swaps its arrow icon to match.
     */
    private boolean isOpen = true;



    // 翻页后是否还需刷新页面内容（在setPrimaryItem中处理后复位）
    // Set at first, so that the first page is filled too.
    private boolean isRun = true;


    /**
     * The page shown, set on every page change. The card highlights it.
     */
    private int currPosition;

    /**
     * Created while the activity is constructed on the main thread, so messages from the card grid
     * run here on that thread. msg.what is a zero-based page index. When the page actually
     * changes, setCurrentItem also fires onPageSelected, which sets isRun so the new page is
     * filled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                viewPager.setCurrentItem(msg.what);
                currPosition = msg.what;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_objective_marking);
        // 自定义顶部栏

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the custom view is shown, which hides the default title and home button in
            // favour of common_toolbar_small.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.common_toolbar_small);
        }


        // Set before the adapter is created, because getCount reads this field directly.
        total = 41; //题目数量
        ivTipSlider = findViewById(R.id.ivTipSlider);
        tvNavTxt = findViewById(R.id.tvNavTxt);
        llTitle = findViewById(R.id.llTitle);
        ivCollap = findViewById(R.id.ivCollap);
        ivNavExit = findViewById(R.id.ivNavExit);
        btnSumbit = findViewById(R.id.btnSumbit);
        btnPaper = findViewById(R.id.btnPaper);
        btnNav = findViewById(R.id.btnNav);
        btnException = findViewById(R.id.btnException);
        gvNavMask = findViewById(R.id.gvNavMask);
        ivNavExit.setOnClickListener(this);
        ivCollap.setOnClickListener(this);
        ivTipSlider.setOnClickListener(this);
        btnSumbit.setOnClickListener(this);
        btnPaper.setOnClickListener(this);
        btnNav.setOnClickListener(this);
        btnException.setOnClickListener(this);

        acMObjectiveMarkingViewPagerAdapter = new AcMObjectiveMarkingViewPagerAdapter(getSupportFragmentManager(), total);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(acMObjectiveMarkingViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setPrimaryItem consumes this flag, which starts set for the first page.
                isRun = true;
                currPosition = position;
                // Positions are zero-based, so the first of 41 pages shows "1/41".
                tvNavTxt.setText((position + 1) + "/" + total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavExit:
                gvNavMask.setVisibility(View.GONE);
                break;
            case R.id.ivTipSlider:
                ivTipSlider.setVisibility(View.GONE);
                break;
            case R.id.btnNav: //题卡
                // The grid adapter only uses the size of this list, so one plain Object per
                // question is enough to get total cells.
                List list = new ArrayList();
                for (int i = 0; i < total; i++) {
                    list.add(new Object());
                }
                // 标记的题号
                Set<Integer> markSet = new HashSet<Integer>();
                // The numbers are zero-based positions compared against grid positions, so 8 marks
                // the cell labelled 9.
                markSet.add(8);
                markSet.add(2);
                markSet.add(33);
                markSet.add(17);


                GridView gvNav = findViewById(R.id.gvNav);
                // currPosition is copied into the adapter when the card opens. It is rebuilt on
                // every open, so the highlighted cell follows the page shown at that moment.
                AcMObjectiveMarkingGridViewNavAdapter acMObjectiveMarkingGridViewNavAdapter = new AcMObjectiveMarkingGridViewNavAdapter(this,
                        R.layout.ac_m_qt_navigator_adapter, list, currPosition, markSet, handler, gvNavMask);
                gvNav.setAdapter(acMObjectiveMarkingGridViewNavAdapter);
                gvNav.deferNotifyDataSetChanged();
                // The overlay is hidden again by ivNavExit or by tapping a cell in the grid.
                gvNavMask.setVisibility(View.VISIBLE);
                break;
            case R.id.ivCollap: //收起展开提示
                if (isOpen) {
                    llTitle.setVisibility(View.GONE);
                    ivCollap.setImageResource(R.mipmap.to_bottom);
                    isOpen = false;
                } else {
                    llTitle.setVisibility(View.VISIBLE);
                    ivCollap.setImageResource(R.mipmap.to_top);
                    isOpen = true;
                }
                break;
            case R.id.btnPaper: //原卷
                // AnsmipImagePreview receives an array of image paths under the "imgPathArr"
                // extra.
                Intent intent = new Intent(this, AnsmipImagePreview.class);
                intent.putExtra("imgPathArr", new String[]{"222A"});
                startActivity(intent);
                break;
            case R.id.btnSumbit: //提交阅卷
                // Both buttons only dismiss the dialog; nothing else happens on confirm.
                AnsmipDialog.Builder builder = new AnsmipDialog.Builder(this, AnsmipDialog.DIALOG_TYPE.WARING, "信息");
                builder.setMessage("确认提交所有已评分试卷吗？");
                builder.setPositiveButton("确定1", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消2", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }


    /**
     * FragmentPagerAdapter keeps fragments in the FragmentManager and calls getItem only for
     * positions that have none yet. For this reason, per-page content is applied in setPrimaryItem
     * instead.
     */
    public class AcMObjectiveMarkingViewPagerAdapter extends FragmentPagerAdapter {
        public AcMObjectiveMarkingViewPagerAdapter(FragmentManager fm, int total) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return new AcMObjectiveMarkingFragment();

        }

        @Override
        public int getCount() {
            return total;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem runs many times during layout and scrolling. If the fragment's view
            // does not exist yet, isRun stays set and a later call fills the page.
            AcMObjectiveMarkingFragment f = (AcMObjectiveMarkingFragment) object;
            View v = f.getView();
            if (isRun && v != null) {
                TextView tvQuestionCount = (TextView) v.findViewById(R.id.tvQuestionCount); // 题量
                // The count text shows the zero-based page position.
                tvQuestionCount.setText("题量合计：" + position);


                // 分值
                TextView tvScoreSum = v.findViewById(R.id.tvScoreSum); // 得分
                tvScoreSum.setText(Html.fromHtml("得分<font color='#D0C546'><b>" + 18 + "</b></font>/<font color='#D0C546'><b>" + 20 + "</b></font>"));


                // Four integers form the rows handed to the result list adapter.
                List list = new ArrayList();
                list.add(10);
                list.add(10);
                list.add(10);
                list.add(10);

                ListView lvQuestionTypeList = (ListView) v.findViewById(R.id.lvResultList);
                // 白色分割线，高度 2px
                lvQuestionTypeList.setDivider(new ColorDrawable(Color.WHITE)); // 列表分割线颜色
                lvQuestionTypeList.setDividerHeight(2); // 列表分割线宽度
                AcMObjectiveMarkingListViewAdapter acMObjectiveMarkingListViewAdapter = new AcMObjectiveMarkingListViewAdapter(
                        AcMObjectiveMarking.this,
                        R.layout.ac_m_objective_marking_adapter, list, AcMObjectiveMarking.class,
                        new AcMObjectiveMarkingListViewAdapter.Operation() {  });
                lvQuestionTypeList.setAdapter(acMObjectiveMarkingListViewAdapter);
                acMObjectiveMarkingListViewAdapter.notifyDataSetChanged();


                // Cleared only after a fill, so repeated setPrimaryItem calls for the same page do
                // no further work until the next page change.
                isRun = false;
            }
        }

    }
}
