/*
 * Fills each list row with one student's JSON fields and makes the row's print label print a label
 * for that student. Every getView call inflates a new row and ignores convertView. Tapping print
 * encodes the student and organization ids in a 120-pixel QR code, opens the printer, prints
 * through AcMStudentPrinter and closes it again. Errors from the JSON or from printing show a
 * message box.
 */
package com.belrolix.simp.students;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.tools.BarcodeTools;
import cn.ralsavia.ansmip.util._F;

import com.google.zxing.BarcodeFormat;

import java.util.List;

import org.json.JSONObject;

public class AcMStudentsQueryAdapter extends ArrayAdapter {

    private int resourceId;
    private List<JSONObject> list;
    private Context context;


    /**
     * The Class and Operation arguments are accepted but not kept; rows are read only from list.
     */
    public AcMStudentsQueryAdapter(@NonNull Context context, int resource, List<JSONObject> list, Class activitycls, Operation operation) {
        super(context, resource, list);
        this.resourceId = resource;
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        try {
            // A missing or wrongly typed key throws, which skips the remaining fields but still
            // returns the partly filled row.
            final JSONObject val = list.get(position);
            TextView tvStuNo = (TextView) view.findViewById(R.id.tvStuNo);
            tvStuNo.setText(val.getString("studentno"));
            TextView tvStuName = (TextView) view.findViewById(R.id.tvStuName);
            tvStuName.setText(val.getString("studentname"));
            // The grade name is computed once per row and captured for the print click below.
            final String gname = _F.getSessionName(val.getInt("gradetype"), val.getInt("year"), val.getDouble("schoolyear"));
            TextView tvGrade = (TextView) view.findViewById(R.id.tvGrade);
            tvGrade.setText(gname + "年级");
            TextView tvClass = (TextView) view.findViewById(R.id.tvClass);
            tvClass.setText(val.getString("classname"));

            TextView tvSex = (TextView) view.findViewById(R.id.tvSex);
            // A sex value other than M or F leaves the layout's default text, since the row is
            // freshly inflated.
            if (val.getString("sex").equals("M")){
                tvSex.setText("男");
            }else if (val.getString("sex").equals("F")){
                tvSex.setText("女");
            }
            TextView tvIdcode = (TextView) view.findViewById(R.id.tvIdcode);
            tvIdcode.setText(val.getString("idcode"));
            TextView tvSN = (TextView) view.findViewById(R.id.tvSN);
            // Position is zero-based, so the first row shows NO.1.
            tvSN.setText("NO." + (position+1));

            TextView tvPrint = (TextView) view.findViewById(R.id.tvPrint);
            tvPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The values are read when print is tapped; for example, studentid 15 and
                        // orgid 3 give the payload "15,3".
                        final String code = val.getString("studentid") + "," + val.getString("orgid");
                        final String cname = val.getString("classname");
                        // The line printed as the name holds the student name, then, in full-width
                        // parentheses, the grade name followed by 年级, a space and the class name.
                        final String sinfo = val.getString("studentname") + "（" + gname + "年级 " + cname + "）";
                        final String sno = val.getString("studentno");
                        final String orgname = val.getString("orgname");
                        Bitmap bitmap = BarcodeTools.create2dBarcode(code, BarcodeFormat.QR_CODE, 120, 120);

                        AcMStudentPrinter printer = new AcMStudentPrinter();
                        int rst = AcMStudentPrinter.Open();
                        // Close is called only after Open returned 0, also when printing fails; any
                        // other result only shows the unsupported-device message.
                        if (rst == 0){//打印机打开成功
                            try {
                                printer.printStudentInfo(sinfo, orgname, sno, bitmap);
                            } finally {
                                AcMStudentPrinter.Close();
                            }
                        }else{
                            _F.showInfoMsgBox(context, "您的设备不支持手持打印。");
                        }


                    }catch(Exception e){
                        e.printStackTrace();
                        _F.showErrMsgBox(context, e.getMessage());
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
