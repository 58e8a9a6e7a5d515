/*
 * Lists the answer pages for one tpid. onCreate reads tpid and title from the intent extras, then
 * a background thread posts an EVENT_GET_ANSWERPAGE request with tpid in its "params" object. A
 * status-1 reply's values array is shown in order, each entry as a numbered grey caption followed
 * by an AnsmipImageView holding the bitmap decoded from its base64 "storepath" field. Images
 * shorter than 500 pixels get a view 500 pixels tall. The toolbar's left button closes the screen.
 */
package com.belrolix.simp.marking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.plugin.AnsmipImageView;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcMAnswerPage extends AnsmipActivity implements  View.OnClickListener {

    private LinearLayout llContainer;

    /**
     * Read with getInt, so it is 0 when the extras lack the key; it is put into the request as a
     * number.
     */
    private int tpid;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_answer_page);

        //申请权限
        initPermissions();

        //获取个人信息
        initSharedPreferences();

        //实例化控件
        initView();

        // Without extras, tpid stays 0 and title stays null, and the request still goes out.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tpid = bundle.getInt("tpid");
            title = bundle.getString("title");
        }

        // The request is posted on a separate thread so that onCreate does not wait on the
        // network.
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION,_V.EVENT_GET_ANSWERPAGE);
                    root.getJSONObject("params").put("tpid", tpid);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(getAcContext(),e.getMessage());
                }
            }
        };
        ansmipTools.show(tHttp,null);
        tHttp.start();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left button gets this listener, in initView; any other id is ignored.
        switch(v.getId()){
            case R.id.ansmipToolbarLeftBtn:
                finish();
                break;
        }
    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Parsed before the what code is checked so the two error branches can show
                // m.getMsg().
                _M m = _F.createResponseJsonObj(msg.obj.toString());

                if(msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                if(msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                // Replies for other events, and status values other than 1, add nothing to the
                // screen.
                switch(m.getEventType()){
                    case _V.EVENT_GET_ANSWERPAGE:
                        if(m.getStatus() == 1) {
                            try {
                                JSONArray values = m.getValues();
                                // Example: a values array of three entries adds six children in
                                // this order: caption 1, image 1, caption 2, image 2, caption 3,
                                // image 3.
                                for(int i = 0; i < values.length(); i++){
                                    JSONObject o = values.getJSONObject(i);

                                    TextView tv = new TextView(AcMAnswerPage.this);
                                    tv.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            100));
                                    tv.setBackgroundColor(Color.parseColor("#F6F6F6"));
                                    // Labels count from 1, so entry i=0 is captioned as page 1;
                                    // the leading non-breaking spaces indent the text.
                                    tv.setText(Html.fromHtml("&nbsp;&nbsp;答案页" + (i + 1)));
                                    tv.setTextSize(14.0f);
                                    tv.setGravity(Gravity.CENTER_VERTICAL);
                                    llContainer.addView(tv);

                                    AnsmipImageView iv = new AnsmipImageView(AcMAnswerPage.this);
                                    iv.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // MATRIX leaves placement to the view's image matrix instead
                                    // of fitting the bitmap to the view.
                                    iv.setScaleType(ImageView.ScaleType.MATRIX);

                                    //base64转bitmap
                                    String bitMapStr = o.getString("storepath");
                                    byte[] bitmapArray = Base64.decode(bitMapStr, Base64.DEFAULT);
                                    // Returns null if the bytes are not a decodable image;
                                    // getHeight below then throws, and the catch ends the loop
                                    // with the pages already added still shown.
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                                    iv.setImageBitmap(bitmap);
                                    // Heights are in pixels: a 320-pixel bitmap gets a 500-pixel
                                    // view, while an 800-pixel one keeps the WRAP_CONTENT params
                                    // set above.
                                    if(bitmap.getHeight() < 500){
                                        iv.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                500));
                                    }
                                    // The view is added only after its final layout params are
                                    // set.
                                    llContainer.addView(iv);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initView() {
        // The toolbar buttons are set up only when actionBar is non-null; the right button is
        // INVISIBLE, so it keeps its space without being shown.
        if (actionBar != null) {
            getToolbarLeftBtn().setImageResource(R.mipmap.btn_back);
            getToolbarLeftBtn().setVisibility(View.VISIBLE);
            getToolbarLeftBtn().setOnClickListener(this);

            getToolbarRightBtn().setImageResource(R.mipmap.btn_config);
            getToolbarRightBtn().setVisibility(View.INVISIBLE);
        }

        // Must be assigned before a reply arrives, since the handler adds views to it.
        llContainer = (LinearLayout)findViewById(R.id.llContainer);
    }

    @Override
    public void initSharedPreferences() {

    }

    @Override
    public void initPermissions() {

    }
}
