/*
 * Backs the paper grid in AcMQuestionType with one row per JSON object in list, each inflated from
 * resourceId. getView fills the student name with its classname, the number, the mark and a status
 * chip chosen by validsta. It masks the name and number when _V.sensitiveData is 1. It also
 * attaches a click listener that opens AcMSubjectiveMarking for that paper through context, so
 * context must be able to start activities.
 */
package com.belrolix.simp.marking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._V;

import java.util.List;

import org.json.JSONObject;

public class AcMQuestionTypeNavAdapter extends BaseAdapter {
    private int resourceId;
    private Context context;
    private List<JSONObject> list;
    private int currPosition;
    private ConstraintLayout gvNumMask;
    private Handler handler;
    /**
     * Sent as the "title" extra on every row click.
     */
    private String title;

    public AcMQuestionTypeNavAdapter(Context context, int resource,
                                     List<JSONObject> list, Handler handler,
                                     ConstraintLayout gvNumMask,String title) {
        this.resourceId = resource;
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.gvNumMask = gvNumMask;
        this.title = title;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an id stays tied to one paper only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row's views and click listener belong to
        // the current position.
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        // A missing key in the row object throws here. The catch prints it, and the partly filled
        // row is still returned.
        try {
            TextView itemStatus = view.findViewById(R.id.itemStatus);
            TextView itemStuname = view.findViewById(R.id.itemStuname);
            TextView itemStuno = view.findViewById(R.id.itemStuno);
            TextView itemMark = view.findViewById(R.id.itemMark);
            ImageView ivFlag = view.findViewById(R.id.ivFlag);
            LinearLayout llInfo = view.findViewById(R.id.llInfo);

            final JSONObject val = list.get(position);
            final String validsta = val.getString("validsta");
            itemStuname.setText(val.getString("studentname") + "(" + val.getString("classname") + ")");
            // The real text is set first and then replaced when masking is on, giving *** for the
            // name and ****** for the number. A click still sends the real values.
            if (_V.sensitiveData == 1){
                itemStuname.setText("***");
            }
            itemStuno.setText(val.getString("studentno"));
            if (_V.sensitiveData == 1){
                itemStuno.setText("******");
            }
            itemMark.setText(val.getString("stumark"));
            // Only 20 (completed), 10 (marking in progress) and 30 (exception handling) restyle
            // the chip and show the mark and flag. Any other validsta keeps the inflated layout's
            // defaults.
            if (validsta.equals("20")) {
                itemStatus.setBackgroundColor(Color.parseColor("#506F89"));
                itemStatus.setText("已完成");
                itemMark.setVisibility(View.VISIBLE);
                ivFlag.setVisibility(View.VISIBLE);
            } else if (validsta.equals("10")) {
                itemStatus.setBackgroundColor(Color.parseColor("#76C0CD"));
                itemStatus.setText("阅卷中");
                itemMark.setVisibility(View.VISIBLE);
                ivFlag.setVisibility(View.VISIBLE);
            } else if(validsta.equals("30")) {
                itemStatus.setBackgroundColor(Color.parseColor("#DC6141"));
                itemStatus.setText("异常处理");
                itemMark.setVisibility(View.VISIBLE);
                ivFlag.setVisibility(View.VISIBLE);
            }

            // val and validsta are final, so the listener captures this row's data. Unlike the
            // new-paper route in AcMQuestionType, this route also sends classname.
            llInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            Intent routerToRegPaperPreview = new Intent(context, AcMSubjectiveMarking.class);
                            routerToRegPaperPreview.putExtra("tacuid", val.getInt("tacuid"));
                            routerToRegPaperPreview.putExtra("title", title );
                            routerToRegPaperPreview.putExtra("studentname", val.getString("studentname"));
                            routerToRegPaperPreview.putExtra("studentno", val.getString("studentno"));
                            routerToRegPaperPreview.putExtra("stumark",val.getString("stumark"));
                            routerToRegPaperPreview.putExtra("examid",val.getInt("examid"));
                            routerToRegPaperPreview.putExtra("tpid",val.getInt("tpid"));
                            routerToRegPaperPreview.putExtra("lessonid",val.getInt("lessonid"));
                            routerToRegPaperPreview.putExtra("linid",val.getInt("linid"));
                            routerToRegPaperPreview.putExtra("validsta",validsta);
                            routerToRegPaperPreview.putExtra("classname", val.getString("classname"));
                            context.startActivity(routerToRegPaperPreview);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
