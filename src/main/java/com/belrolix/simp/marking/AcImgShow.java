/*
 * Shows the images returned for a tacuid and pqno pair. onCreate reads tacuid, pqno, title and
 * score from the intent extras, and a background thread posts an EVENT_GET_SUBIMGPATH request
 * carrying tacuid and pqno in its "params" object. When a status-1 reply for that event reaches
 * the handler, it appends a grey caption row with title and score, then one full-width image for
 * each entry in the reply's values, each decoded from base64 in its "sorepath" field. The
 * toolbar's left button closes the screen.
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
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcImgShow extends AnsmipActivity implements  View.OnClickListener {

    private LinearLayout llContainer;

    /**
     * These stay null when the activity is started without extras, and the request is still sent
     * with them.
     */
    private String tacuid;
    private String pqno;
    private String title;
    private String score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_m_img_show);

        //申请权限
        initPermissions();

        //获取个人信息
        initSharedPreferences();

        //实例化控件
        initView();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tacuid = bundle.getString("tacuid");
            pqno = bundle.getString("pqno");
            title = bundle.getString("title");
            score = bundle.getString("score");
        }

        // The request is built and posted on a separate thread so that onCreate does not wait on
        // the network.
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_MARKING_EVENT_ACTION,_V.EVENT_GET_SUBIMGPATH);
                    root.getJSONObject("params").put("tacuid", tacuid);
                    root.getJSONObject("params").put("pqno", pqno);
                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(AcImgShow.this,e.getMessage());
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
                    case _V.EVENT_GET_SUBIMGPATH:
                        if(m.getStatus() == 1) {
                            try {
                                TextView tv = new TextView(AcImgShow.this);
                                // Caption row: full width and a fixed height of 100 pixels; the
                                // HTML non-breaking spaces indent the text, so title "Q3" and
                                // score "8" read as "  Q3，8".
                                tv.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        100));
                                tv.setBackgroundColor(Color.parseColor("#F6F6F6"));
                                tv.setText(Html.fromHtml("&nbsp;&nbsp;" + title + "，" + score));
                                tv.setTextSize(14.0f);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                llContainer.addView(tv);

                                // One image per array element, in array order, below the caption.
                                JSONArray values = m.getValues();
                                for(int i = 0; i < values.length(); i++){
                                    JSONObject o = values.getJSONObject(i);

                                    ImageView iv = new ImageView(AcImgShow.this);
                                    iv.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // FIT_START keeps the bitmap's aspect ratio and aligns it to
                                    // the top-left of its view.
                                    iv.setScaleType(ImageView.ScaleType.FIT_START);

                                    //base64转bitmap
                                    String bitMapStr = o.getString("sorepath");
                                    byte[] bitmapArray = Base64.decode(bitMapStr, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                                    iv.setImageBitmap(bitmap);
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
        // The toolbar buttons are set up only when actionBar is non-null; the right button gets an
        // icon but is INVISIBLE, so it keeps its space without being shown.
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
