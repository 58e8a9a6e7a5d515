/*
 * Shows the start screen and decides where the app goes next. On the first run (IS_SHOW_WELCOME
 * missing or true), it clears that flag and hands over to AcSysWelcome at once. Otherwise it posts
 * EVENT_LOAD_ANDROID_SPLASH with the code of the last stored picture. The handler shows either a
 * new Base64 picture sent by the server or the one stored earlier, and then startTimer runs a skip
 * countdown and opens AcSysLogin after three seconds. Tapping the skip text opens AcSysLogin at
 * once and cancels the delayed jump.
 */
package cn.ralsavia.ansmip;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._F;
import cn.ralsavia.ansmip.util._M;
import cn.ralsavia.ansmip.util._V;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//前置页面
public class AcSysSplash extends AnsmipActivity implements View.OnClickListener{

    private WebView wvSplash;
    private TextView tvTip;
    private ImageView wvSplashImg;
    /**
     * runnable and handler hold the delayed login jump so that onClick can cancel it. Both are
     * null until startTimer assigns them together.
     */
    private Runnable runnable;
    private Handler handler;

    //计时属性
    private int recLen = 3; //跳过倒计时提示3秒
    /**
     * Timer and task are single-use: once the timer is cancelled or the task is scheduled, neither
     * can be scheduled again.
     */
    private Timer timer = new Timer();
    private boolean isShowWelcome;
    private String serverIp;
    private String serverPort;
    private String serverProtocol;
    private String serverPrjName;
    private String requestUrl;
    private int splashCode;

    /**
     * The timer thread only posts to the UI thread, since views may be touched only there. Ticks
     * at 1 s, 2 s and 3 s show 2, 1 and 0. The fourth tick takes recLen to -1, hides tvTip and
     * cancels the timer.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    recLen--;
                    tvTip.setText("跳过 " + recLen);
                    if (recLen < 0) {
                        timer.cancel();
                        tvTip.setVisibility(View.GONE);//倒计时结束隐藏tvTip
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sys_splash);

        initPermissions();
        initSharedPreferences();
        initView();
        // On the first run the countdown is never started, so the timer is cancelled to let its
        // thread end.
        if(isShowWelcome){
            SharedPreferences.Editor editor= sharedPref.edit();
            editor.putBoolean("IS_SHOW_WELCOME",false); //更改为false只显示一次
            editor.commit();
            timer.cancel();
            Intent intent = new Intent(this, AcSysWelcome.class);
            startActivity(intent);
            finish();
        }else{
            Thread tHttp=new Thread(){
                public void run(){
                    try
                    {
                        JSONObject jo= _F.createRequestJsonObj(_V.ANSMIP_FRM_EVENT_ACTION,
                                _V.EVENT_LOAD_ANDROID_SPLASH);
                        // The code sent is that of the picture saved last, 0 if none, and it is
                        // sent as a string.
                        jo.getJSONObject("params").put("splashCode", splashCode+"");
                        ansmipHttpConnection.postJson(jo);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            ansmipTools.show(tHttp, "正在连接服务，请稍后...");
            tHttp.start();
        }
    }

    @Override
    public Handler createAnsmipHandler() {
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be non-null, because it is parsed before msg.what is checked.
                _M m=_F.createResponseJsonObj(msg.obj.toString());
                String eventType;

                // On a network problem or a failed post, no picture is set, but the countdown and
                // the jump to login still run.
                if(msg.what== _V.HTTP_POST_RESPONSE_NET_PROBLEM){
                    startTimer();
                    return;
                }else if(msg.what== _V.HTTP_POST_RESPONSE_FAIL){
                    startTimer();
                    return;
                }
                eventType=m.getEventType();
                switch (eventType){
                    case _V.EVENT_LOAD_ANDROID_SPLASH: {
                        try {
                            // A message of "Y" means the first value holds a new picture,
                            // Base64-encoded in splashBitmap, and its splashCode. Any other
                            // message falls back to the picture saved in a file.
                            if(m.getMsg().equals("Y")){
                                String bitMapStr= m.getValues().getJSONObject(0).getString("splashBitmap");
                                byte[] arrBitmap = Base64.decode(bitMapStr,Base64.DEFAULT); //将字符串转换为byte数组
                                // BitmapFactory returns null for bytes that are not an image, and
                                // that null then clears the image view.
                                Bitmap ivBitmap =BitmapFactory.decodeByteArray(arrBitmap, 0, arrBitmap.length);
                                wvSplashImg.setImageBitmap(ivBitmap);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("IS_SHOW_WELCOME", false); //更改为false只显示一次
                                // The new code is stored so the next start sends it with the
                                // request.
                                editor.putInt("SPLASH_CODE", m.getValues().getJSONObject(0).getInt("splashCode"));
                                editor.commit();
                                _F.storePic(AcSysSplash.this,"SPLASH_BITMAP",ivBitmap);//保存到文件中
                            }else{
                                Bitmap ivBitmap= _F.getStorePic(AcSysSplash.this,"SPLASH_BITMAP");//从文件中读取图片
                                wvSplashImg.setImageBitmap(ivBitmap);
                            }
                        }catch(Exception e){
                            // Errors here are only logged, and the countdown below still starts.
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                // Every event type reaches this call, matched or not, so the screen always moves
                // on to login.
                startTimer();
            }
        };
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AcSysLogin.class);
        startActivity(intent);
        finish();
        //停止handler延时
        if(runnable!=null)handler.removeCallbacks(runnable);
    }

    @Override
    public void initView() {
        //实例化控件资源
        wvSplashImg=(ImageView)findViewById(R.id.wvSplashImg);
        wvSplash = (WebView) findViewById(R.id.wvSplash);
        tvTip=(TextView)findViewById(R.id.tvTip);
        tvTip.setText("跳过 " + recLen);
        tvTip.setOnClickListener(this);
    }

    @Override
    public void initSharedPreferences() {
        // sharedPref is replaced here with the "SYSTEM_CONFIG" file before any key is read.
        sharedPref = this.getSharedPreferences("SYSTEM_CONFIG", MODE_PRIVATE);
        serverIp= sharedPref.getString("SERVER_IP","app-server.example");
        serverPort = sharedPref.getString("SERVER_PORT",_V.SERVER_PORT);
        serverProtocol = sharedPref.getString("SERVER_PROTOCOL",_V.SERVER_PROTOCOL);
        serverPrjName = sharedPref.getString("SERVER_PRJ_NAME",_V.SERVER_PRJ_NAME);
        // No separator is added between protocol and host, so the stored protocol value must
        // already end with one.
        requestUrl=serverProtocol+serverIp+":"+serverPort+"/"+serverPrjName+"/"+_V.ANSMIP_FRM_WEB_ACTION+"?eventType="+_V.EVENT_LOAD_ANDROID_SPLASH;

        splashCode = sharedPref.getInt("SPLASH_CODE",0);
        // A fresh install has no key, so the default of true sends the first start to the welcome
        // screen.
        isShowWelcome = sharedPref.getBoolean("IS_SHOW_WELCOME",true); //是否需要显示欢迎界面
    }

    /**
     * This may run only once per instance and never after timer.cancel(), because Timer.schedule
     * throws IllegalStateException for a cancelled timer or an already scheduled task.
     */
    private void startTimer(){
        //计时开始
        timer.schedule(task, 1000, 1000);       // timeTask
        //3秒后执行代码
        handler = new Handler();
        // The 3000 ms delay matches three countdown ticks, so the jump comes as the text reaches
        // 0.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                //正常登录
                Intent intent = new Intent(AcSysSplash.this, AcSysLogin.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    public void loadWebSplash(){
        //WebViewClient主要帮助WebView处理各种通知、请求事件
        wvSplash.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                super.onReceivedError(view, request, error);
                Toast.makeText(AcSysSplash.this, "网络连接出现问题", Toast.LENGTH_LONG).show();
                wvSplash.setVisibility(View.GONE);
            }
        });

        WebSettings webSettings = wvSplash.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //服务器连接
        wvSplash.loadUrl(requestUrl);
    }

    @Override
    public void initPermissions() {
        // 权限检查
        List<String> permissionList = new ArrayList<>();
        // Each permission not yet granted is collected, and all of them are asked for in one
        // request with code 1. onCreate does not wait for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

}
