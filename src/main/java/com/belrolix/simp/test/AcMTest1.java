/*
 * Test screen on which tapping tvItemId prints a sample label through AcMPrinter, with a QR code
 * of a fixed payload. It also declares a pager adapter that hands out a new AcMTest1Fragment for
 * each page and writes the page index into the current page's text view.
 */
package com.belrolix.simp.test;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.tools.BarcodeTools;

import com.google.zxing.BarcodeFormat;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AcMTest1 extends AppCompatActivity {

    private int total = 3;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_test1);

        TextView tvItemId = (TextView) findViewById(R.id.tvItemId);
        tvItemId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap = BarcodeTools.create2dBarcode("1234,222", BarcodeFormat.QR_CODE, 120, 120);

                    AcMPrinter printer = new AcMPrinter();
                    // The result of Open is not checked, and Close in the finally block runs
                    // whether Open, the line setup or the print failed.
                    AcMPrinter.Open();
                    printer.PrintLineInit(30);
                    printer.printerTest("张三（六年级 三班）", "示例实验小学", "1000000000000000001", bitmap);
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    AcMPrinter.Close();
                }
            }
        });

    }

    public class AcViewPagerAdapter extends FragmentPagerAdapter {

        private List<Integer> keyList;

        private Map<Integer, List<JSONObject>> pqnoMap;
        private int total;
        private Map<Integer, Integer> markTypeIdMap;

        /**
         * Only keyList is set here; the other fields keep their default values.
         */
        public AcViewPagerAdapter(FragmentManager fm, List<Integer> keyList) {
            super(fm);
            this.keyList = keyList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a fresh fragment; the pages carry no data of their own.
            return new AcMTest1Fragment();
        }

        @Override
        public int getCount() {
            // With 100000 pages, the pager scrolls practically without end.
            return 100000;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            AcMTest1Fragment fragment = (AcMTest1Fragment) object;
            View view = fragment.getView();
            TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
            // The current page shows its index; for example, position 7 shows "===>7".
            tvQuestion.setText("===>" + position);
        }
    }



}
