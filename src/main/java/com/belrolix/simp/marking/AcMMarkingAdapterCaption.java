/*
 * Builds one list row per exam from a list of JSON objects, showing the exam title, the school and
 * the start time, with a nested list of that exam's subjects. The subjects come from lessonMap
 * under the key "examid,orgid" of the row. Only subjects with paper_count above zero are kept, and
 * they are handed to AcMMarkingAdapterItem together with the row's isabexam value. Any JSON or
 * lookup error is logged, and the partly filled row is still returned.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 试卷列表
public class AcMMarkingAdapterCaption extends ArrayAdapter {
    private int resourceId;
    private Context context;
    private List<JSONObject> list = null;
    private Map<String, List<JSONObject>> lessonMap;

    /**
     * objects and lessonMap are kept by reference, while extraCV and op are accepted but not
     * stored; lessonMap is expected to hold a subject list for every exam's "examid,orgid" key.
     */
    public AcMMarkingAdapterCaption(@NonNull Context context, int resource, List<JSONObject> objects, Map<String, List<JSONObject>> lessonMap,
                                    Class extraCV, AcMMarkingAdapterCaption.Operation op) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.list = objects;
        this.lessonMap = lessonMap;
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each exam row gets
        // its own nested list and adapter.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        try {
            JSONObject val = list.get(position);
            TextView tvExamPlanCaption = view.findViewById(R.id.tvExamPlanCaption); //试卷名称
            TextView tvSchool = view.findViewById(R.id.tvSchool); //考试学校
            TextView tvExamPlanCtreateTime = view.findViewById(R.id.tvExamPlanCtreateTime); //创建时间

            tvExamPlanCaption.setText(val.getString("examtitle"));
            tvSchool.setText(val.getString("orgname"));
            tvExamPlanCtreateTime.setText("考试时间：" + val.getString("exambtime"));

            TextView tvExamPlanDescrip = view.findViewById(R.id.tvExamPlanDescrip);
            tvExamPlanDescrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _F.showInfoMsgBox(context, "暂无信息。");
                }
            });


            // 过滤阅卷数量为0 的科目
            List<JSONObject> list = lessonMap.get(val.getInt("examid") + "," + val.getInt("orgid"));
            // For example, subjects with paper_count 0, 12 and 5 leave two entries. A key missing
            // from lessonMap gives null, which makes the loop throw into the catch below.
            List<JSONObject> cList = new ArrayList<JSONObject>();
            for (JSONObject o : list) {
                if (o.getInt("paper_count") > 0) {
                    cList.add(o);
                }
            }

            ListView lvExamPlanItem = view.findViewById(R.id.lvExamPlanItem); //列表

            // 白色分割线，高度 2px
            lvExamPlanItem.setDivider(new ColorDrawable(Color.WHITE)); // 列表分割线颜色
            lvExamPlanItem.setDividerHeight(2); // 列表分割线宽度


            // isabexam becomes the subject adapter's sensitiveData, which it copies into
            // _V.sensitiveData just before a marking screen opens.
            AcMMarkingAdapterItem acMMarkingAdapterItem = new AcMMarkingAdapterItem(context,
                    R.layout.ac_m_marking_adapter_item, cList,
                    val.getInt("isabexam"),
                    null, new AcMMarkingAdapterItem.Operation() {  });

            lvExamPlanItem.setAdapter(acMMarkingAdapterItem);

            acMMarkingAdapterItem.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    public interface Operation {
    }
}
