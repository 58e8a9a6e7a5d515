/*
 * Shows the welcome layout and waits for a tap on tvEnter, which starts the login activity and
 * finishes this one so that Back from login does not come back here.
 */
package cn.ralsavia.ansmip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.ralsavia.ansmip.core.AnsmipActivity;

//欢迎页面，首次启动时由AcSysSplash打开一次
public class AcSysWelcome extends AnsmipActivity implements View.OnClickListener{

    private TextView tvEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sys_welcome);

        // initView has to run after setContentView, because findViewById only searches the layout
        // that has already been inflated.
        initView();
    }

    @Override
    public Handler createAnsmipHandler() {
        return null;
    }

    @Override
    public void onClick(View v) {
        //进入登录页面
        Intent intent = new Intent(this, AcSysLogin.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void initView() {
        tvEnter = (TextView) findViewById(R.id.tvEnter);
        tvEnter.setOnClickListener(this);
    }

    @Override
    public void initSharedPreferences() {

    }

    @Override
    public void initPermissions() {

    }
}
