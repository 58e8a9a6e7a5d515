/*
 * Builds one row per objective question from a JSON object. Each row shows the id, the question
 * number, the student and standard answers, the full mark and the student's mark, with a
 * right/wrong flag and buttons. Mark edits are written back into the row's JSON object, so a
 * rebuilt row shows them. Whether editing is allowed comes from the validsta field of the hosting
 * context. When it is "30" the row is read-only: the edit box is hidden, plain text shows the
 * mark, and both buttons are made invisible.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

import org.json.JSONObject;

public class AcMObjectiveMarkingListViewAdapter extends ArrayAdapter {
    private int resourceId;
    private Context context;
    private List<JSONObject> list = null;

    public AcMObjectiveMarkingListViewAdapter(@NonNull Context context, int resource,
                                              List<JSONObject> objects, Class extraCV,
                                              AcMObjectiveMarkingListViewAdapter.Operation op) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.list = objects;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        try {
            // 是否可编辑标识
            String validsta = ((AcMSubjectiveMarking) context).validsta;

            final JSONObject val = list.get(position);
            TextView tvItemId = view.findViewById(R.id.tvItemId); // ID
            tvItemId.setText(val.getString("tacmid"));

            TextView tvItemSn = view.findViewById(R.id.tvItemSn); // 题号
            tvItemSn.setText(val.getString("qno"));

            String stuanswer = val.getString("stuanswer");
            String subanswer = val.getString("subanswer");
            TextView tvItemAnswer = view.findViewById(R.id.tvItemAnswer); // 答案
            // Shown as the student's answer, a slash, then the standard answer, for example "A/B".
            tvItemAnswer.setText(stuanswer +
                    "/" + subanswer);


            TextView tvItemQMark = view.findViewById(R.id.tvItemQMark); // 总分
            // The trailing slash makes the full mark read as "5/" in front of the student's mark
            // field.
            tvItemQMark.setText(val.getString("marking") + "/");


            final EditText etItemStuMark = view.findViewById(R.id.etItemStuMark); // 得分
            etItemStuMark.setText(val.getString("stumark"));
            // The row's view goes when it scrolls out of the list, so each change of the mark is
            // kept in val, from which the row is built again.
            etItemStuMark.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    try {
                        val.put("stumark", s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            TextView tvItemStuMark = view.findViewById(R.id.tvItemStuMark); // 得分
            tvItemStuMark.setText(val.getString("stumark"));

            final String correctMark = val.getString("marking");
            final ImageView ivItemFlag = view.findViewById(R.id.ivItemFlag); // 正确错误标志


            // The first flag comes from a string comparison: "5" against "5" shows right, but "5"
            // against "5.0" shows wrong. Later typing does not update the flag; only the two
            // buttons do.
            if (val.getString("marking").equals(val.getString("stumark"))) {
                ivItemFlag.setImageResource(R.mipmap.symbol_right);
            } else {
                ivItemFlag.setImageResource(R.mipmap.symbol_wrong);
            }


            final TextView btnTvRight = view.findViewById(R.id.btnTvRight); // 正确按钮
            btnTvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivItemFlag.setImageResource(R.mipmap.symbol_right);
                    // The right button writes the full mark and the wrong button writes "0"; the
                    // watcher above keeps it in val.
                    etItemStuMark.setText(correctMark);
                }
            });

            final TextView btnTvWrong = view.findViewById(R.id.btnTvWrong);  // 错误按钮
            btnTvWrong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivItemFlag.setImageResource(R.mipmap.symbol_wrong);
                    // Writing "0" through the edit box goes through the watcher, so the JSON
                    // object also holds "0".
                    etItemStuMark.setText("0");
                }
            });


            // 是否可编辑标识 不可编辑
            if (validsta.equals("30")) {
                etItemStuMark.setVisibility(View.GONE);
                // The plain text view was filled with the same stumark value above, so it replaces
                // the edit box without further work.
                tvItemStuMark.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the buttons' space in the row, so the layout
                // does not shift.
                btnTvRight.setVisibility(View.INVISIBLE);
                btnTvWrong.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    public interface Operation {
    }
}
