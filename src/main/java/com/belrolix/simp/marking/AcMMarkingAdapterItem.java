/*
 * Renders one subject row of an exam. Each row shows a grade label built by _F.getSessionName, the
 * lesson name, and a progress bar with a percentage of marked papers against the total. It also
 * has a button that opens a marking screen. On a press, the row's sensitiveData is stored in the
 * shared _V.sensitiveData. Then AcMQuestionType starts when sdid is 0, or AcMQtEntry when it is 1,
 * each with the same set of exam, school, grade, lesson and time extras; any other sdid does
 * nothing. JSON errors are logged, both while building the row and on click, instead of being
 * thrown.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._V;

import com.belrolix.simp.marking.qt.AcMQtEntry;

import java.util.List;

import org.json.JSONObject;

// 试卷科目列表
public class AcMMarkingAdapterItem extends ArrayAdapter {

    private int resourceId;
    private Context context;
    private List<JSONObject> list = null;
    /**
     * Receives the exam's isabexam from the caption adapter; it is only read on click, where it is
     * copied into _V.sensitiveData for the next screen to pick up.
     */
    private int sensitiveData = 0;

    public AcMMarkingAdapterItem(@NonNull Context context, int resource, List<JSONObject> objects,
                                 int sensitiveData,
                                 Class extraCV, AcMMarkingAdapterItem.Operation op) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.list = objects;
        this.sensitiveData = sensitiveData;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        try {
            final JSONObject val = list.get(position);
            TextView tvGrade = view.findViewById(R.id.tvGrade); //年级
            // schoolyear goes through _F.d2Zero before the label is built, and "年级" is appended to
            // whatever getSessionName returns.
            tvGrade.setText(_F.getSessionName(val.getInt("gradetype"),
                    val.getInt("year"), _F.d2Zero(val.getString("schoolyear"))) + "年级");

            TextView tvLesson = view.findViewById(R.id.tvLesson); //科目
            tvLesson.setText(val.getString("lessonname"));

            ProgressBar itemPb = view.findViewById(R.id.itemPb); //进度条
            // The maximum is set before the progress, so the progress value is checked against
            // this row's paper count rather than a previous maximum.
            itemPb.setMax(val.getInt("paper_count"));
            itemPb.setProgress(val.getInt("marking_count"));

            TextView itemPercent = view.findViewById(R.id.itemPercent); //百分比
            // The guard keeps a subject with no papers from dividing by zero. For example, 7
            // marked of 20 gives 0.35 × 100 = 35, shown as "35%", and 1 of 3 gives 33.33, which
            // rounds to "33%".
            if (val.getInt("paper_count") > 0) {
                itemPercent.setText(Math.round(val.getInt("marking_count") * 1.0f / val.getInt("paper_count") * 100) + "%");
            } else {
                itemPercent.setText("0%");
            }

            TextView itemTxt = view.findViewById(R.id.itemTxt); //描述
            // Both counts are wrapped in bold font tags with the highlight colour, so
            // Html.fromHtml shows them emphasised inside the plain text.
            itemTxt.setText(
                    Html.fromHtml("已阅<font color='#D0C546'><b>" +
                            val.getInt("marking_count") + "</b></font>份，共<font color='#D0C546'><b>" +
                            val.getInt("paper_count") + "</b></font>份")
            );

            TextView btnBeginMarking = view.findViewById(R.id.btnBeginMarking); //开始阅卷
            // Equal counts, including 0 of 0, only recolour and relabel the button; the click
            // listener below is still attached, so a finished subject can be opened again.
            if (val.getInt("marking_count") == val.getInt("paper_count")) {
                btnBeginMarking.setBackgroundColor(Color.parseColor("#506F89"));
                btnBeginMarking.setText("已完成");
            }

            btnBeginMarking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // sdid chooses the target screen: 0 for AcMQuestionType and 1 for
                        // AcMQtEntry. Each branch sets the shared value before startActivity so
                        // the new screen can read it.
                        int sdid = val.getInt("sdid");
                        if (sdid == 0) {
                            _V.sensitiveData = sensitiveData;
                            Intent intent = new Intent(context, AcMQuestionType.class);
                            // year, gradetype and schoolyear are passed as strings via getString,
                            // while the ids are passed as ints, so the receiving screen must read
                            // them with the matching types.
                            intent.putExtra("examid", val.getInt("examid"));
                            intent.putExtra("orgid", val.getInt("orgid"));
                            intent.putExtra("year", val.getString("year"));
                            intent.putExtra("gradetype", val.getString("gradetype"));
                            intent.putExtra("schoolyear", val.getString("schoolyear"));
                            intent.putExtra("gradename", val.getString("gradename"));
                            intent.putExtra("lessonid", val.getInt("lessonid"));
                            intent.putExtra("lessonname", val.getString("lessonname"));
                            intent.putExtra("tpid", val.getInt("tpid"));
                            intent.putExtra("linid", val.getInt("linid"));
                            intent.putExtra("examtitle", val.getString("examtitle"));
                            intent.putExtra("exambtime", val.getString("exambtime"));
                            intent.putExtra("exametime", val.getString("exametime"));
                            intent.putExtra("orgname", val.getString("orgname"));

                            context.startActivity(intent);
                        }else if(sdid == 1){
                            _V.sensitiveData = sensitiveData;
                            // Same extras as the branch above; only the activity class differs.
                            Intent intent = new Intent(context, AcMQtEntry.class);
                            intent.putExtra("examid", val.getInt("examid"));
                            intent.putExtra("orgid", val.getInt("orgid"));
                            intent.putExtra("year", val.getString("year"));
                            intent.putExtra("gradetype", val.getString("gradetype"));
                            intent.putExtra("schoolyear", val.getString("schoolyear"));
                            intent.putExtra("gradename", val.getString("gradename"));
                            intent.putExtra("lessonid", val.getInt("lessonid"));
                            intent.putExtra("lessonname", val.getString("lessonname"));
                            intent.putExtra("tpid", val.getInt("tpid"));
                            intent.putExtra("linid", val.getInt("linid"));
                            intent.putExtra("examtitle", val.getString("examtitle"));
                            intent.putExtra("exambtime", val.getString("exambtime"));
                            intent.putExtra("exametime", val.getString("exametime"));
                            intent.putExtra("orgname", val.getString("orgname"));

                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public interface Operation {
    }
}
