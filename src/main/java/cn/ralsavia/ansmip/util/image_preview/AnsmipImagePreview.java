/*
 * Shows images fetched from the server, one per path passed in. onCreate reads an array of paths
 * from the launching intent, and a background thread packs them into a single request whose
 * "extObjs" array holds one {"path": ...} object per path. The handler from createAnsmipHandler
 * turns each status-1 EVENT_GET_IMAGE reply into a bitmap decoded from base64 and appends it as a
 * full-size image view to llContainer. initView must run before any reply arrives, because the
 * handler adds views to llContainer; the exit button simply finishes the activity.
 */
package cn.ralsavia.ansmip.util.image_preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.plugin.AnsmipImageView;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import org.json.JSONObject;

public class AnsmipImagePreview extends AnsmipActivity {

    /**
     * Vertical container that gets one image view per successful reply; assigned in initView.
     */
    private LinearLayout llContainer;
    private ImageView ivIPExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ansmip_image_preview_activity);

        //申请权限
        initPermissions();

        //获取个人信息
        initSharedPreferences();

        //实例化控件
        initView();

        //显示图片
        Bundle bundle = getIntent().getExtras();
        // Declared final so the anonymous thread below can read it; read from the extras under the
        // key "imgPathArr".
        final String[] imgPathArr = bundle.getStringArray("imgPathArr");
        Thread tHttp = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION,_V.EVENT_GET_IMAGE);

                    // Every path goes into the same request, so three paths give one POST with
                    // three entries in extObjs.
                    for(int i = 0; i < imgPathArr.length; i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("path", imgPathArr[i]);
                        root.getJSONArray("extObjs").put(obj);
                    }

                    ansmipHttpConnection.postJson(root);
                } catch (Exception e) {
                    e.printStackTrace();
                    _F.showErrMsgBox(getAcContext(),e.getMessage());
                }
            }
        };
        // The worker thread is handed to ansmipTools before it starts, so the waiting display is
        // shown before the request goes out.
        ansmipTools.show(tHttp,null);
        tHttp.start();

    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is parsed before the what code is checked so that the two error branches
                // can show m.getMsg().
                _M m = _F.createResponseJsonObj(msg.obj.toString());

                if(msg.what == _V.HTTP_POST_RESPONSE_NET_PROBLEM) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                if(msg.what == _V.HTTP_POST_RESPONSE_FAIL) {
                    _F.showErrMsgBox(getAcContext(), m.getMsg());
                    return;
                }
                // Only EVENT_GET_IMAGE is handled; other event types, and statuses other than 1,
                // leave the screen unchanged.
                switch(m.getEventType()){
                    case _V.EVENT_GET_IMAGE:
                        if(m.getStatus() == 1) {
                            try {
                                AnsmipImageView ivIP = new AnsmipImageView(AnsmipImagePreview.this);
                                // MATCH_PARENT in both directions gives each image the container's
                                // full area; MATRIX leaves placement to the view's image matrix
                                // instead of fitting the bitmap.
                                ivIP.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                ivIP.setScaleType(ImageView.ScaleType.MATRIX);

                                //base64转bitmap
                                String base64Str = m.getParams().getString("base64Str");
                                // Decodes the "base64Str" parameter into raw image bytes;
                                // BitmapFactory returns null when those bytes are not a decodable
                                // image.
                                byte[] bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                                ivIP.setImageBitmap(bitmap);
                                llContainer.addView(ivIP);

                            } catch (Exception e) {
                                e.printStackTrace();
                                _F.showErrMsgBox(getAcContext(), "系统发生错误，请与平台管理员联系解决。");
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initView() {
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
        ivIPExit = (ImageView) findViewById(R.id.ivIPExit);
        ivIPExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initSharedPreferences() {

    }

    @Override
    public void initPermissions() {

    }
}
