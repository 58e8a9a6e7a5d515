/*
 * ArrayAdapter that turns each question-type row of the reply into a list item showing its title,
 * a coloured marked/total count and one of two buttons. Both buttons go through startIntent, which
 * copies ids from the row into an Intent for AcMQtObjective. The row objects come straight from
 * the list passed to the constructor.
 */
package com.belrolix.simp.marking.qt;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

import org.json.JSONObject;

public class AcMQtEntryAdapter extends ArrayAdapter{
    private int resourceId ;
    private Context context ;
    private List<JSONObject> list;

    public AcMQtEntryAdapter(@NonNull Context context, int resource, List<JSONObject> list, Class aClass, Operation operation) {
        super(context, resource,list);
        resourceId = resource;
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row view is inflated on every call and convertView is not reused.
        View view = inflater.inflate(resourceId,parent,false);

        try {
            final JSONObject val = list.get(position);

            TextView itemQusetionTypeName = (TextView) view.findViewById(R.id.itemQusetionTypeName);
            itemQusetionTypeName.setText(val.getString("title"));

            TextView itemExamQuestionPercent = (TextView) view.findViewById(R.id.itemExamQuestionPercent);
            // The marked and total counts are wrapped in bold coloured font tags, and
            // Html.fromHtml turns that markup into styled text.
            itemExamQuestionPercent.setText(Html.fromHtml("完成度：<font color='#D0C546'><b>" + val.getString("markedcount") + "</b></font>/<font color='#D0C546'><b>" + val.getString("total") + "</b></font>"));

            TextView btnBeginMarking = (TextView) view.findViewById(R.id.btnBeginMarking);
            TextView btnAlreadySubmit = (TextView) view.findViewById(R.id.btnAlreadySubmit);

            // A fully marked row shows the already-submitted button, and any other row shows the
            // begin button; for example 12/12 shows the submitted button, while 5/12 shows begin.
            if(val.getInt("markedcount") == val.getInt("total")){
                btnBeginMarking.setVisibility(View.GONE);
                btnAlreadySubmit.setVisibility(View.VISIBLE);
            } else {
                btnBeginMarking.setVisibility(View.VISIBLE);
                btnAlreadySubmit.setVisibility(View.GONE);
            }
            btnBeginMarking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons open the same screen; only their visibility tells the two
                    // states apart.
                    startIntent(val);
                }
            });
            btnAlreadySubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent(val);
                }
            });


        } catch (Exception e) {
            // A missing key leaves the rest of the row as the layout defines it, and the view is
            // still returned.
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Each extra is read with getInt, so a row lacking any of the four keys throws before
     * startActivity and nothing opens.
     */
    private void startIntent(JSONObject val){
        try {
            Intent intent = new Intent(context, AcMQtObjective.class);
            intent.putExtra("tpid", val.getInt("tpid"));
            intent.putExtra("tpqtypeid", val.getInt("tpqtypeid"));
            intent.putExtra("markingnum",val.getInt("markingnum"));
            intent.putExtra("qcount",val.getInt("qcount"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public interface Operation{}
}
