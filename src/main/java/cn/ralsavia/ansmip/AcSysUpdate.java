/*
 * Fetches a newer app package for the update screen. onCreate shows a waiting message and reads
 * the "maxVersion" extra. It then builds the package URL from the stored server settings, falling
 * back to defaults, and hands that URL to AnsmipInstallUtils.installAPKWithBrower. The activity
 * also serves as the download and install callback: onComplete passes a downloaded file's path to
 * installAPK, and the other callbacks do nothing. The back key needs two presses within two
 * seconds and then ends the whole process.
 */
package cn.ralsavia.ansmip;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.ralsavia.ansmip.core.AnsmipActivity;
import cn.ralsavia.ansmip.util._V;
import cn.ralsavia.ansmip.util.install.AnsmipInstallUtils;

public class AcSysUpdate extends AnsmipActivity implements AnsmipInstallUtils.DownloadCallBack, AnsmipInstallUtils.InstallCallBack
{
    private String url = "";
    private String serverIp;
    private String serverPort;
    private String serverProtocol;
    private String serverPrjName;

    /**
     * Starting at 0 makes the first back press always show the hint, since the current time is far
     * more than 2000 ms past it.
     */
    long exitTime = 0;

    @Override
    public Handler createAnsmipHandler() {
        return null;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initSharedPreferences() {

    }

    @Override
    public void initPermissions() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sys_update);

        ansmipTools.show(null, "正在更新请稍后...");

        int maxVersion = getIntent().getExtras().getInt("maxVersion");

        serverIp = sharedPref.getString("SERVER_IP", "www.server.example");
        serverPort = sharedPref.getString("SERVER_PORT", _V.SERVER_PORT);
        serverProtocol = sharedPref.getString("SERVER_PROTOCOL", _V.SERVER_PROTOCOL);
        serverPrjName = sharedPref.getString("SERVER_PRJ_NAME", _V.SERVER_PRJ_NAME);

        url = serverProtocol + serverIp + ":" + serverPort + "/" + serverPrjName + "/res/app/SimpV" + maxVersion + ".apk";

        AnsmipInstallUtils ansmipInstallUtils = new AnsmipInstallUtils(this, url, "simp.apk", this);

        AnsmipInstallUtils.installAPKWithBrower(this, url);
    }

    @Override
    public void onStart()
    {
        super.onStart();


    }

    @Override
    public void onComplete(String path)
    {
        AnsmipInstallUtils.installAPK(AcSysUpdate.this, path, this);
    }

    @Override
    public void onLoading(long total, long current) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail(Exception e) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Returning false without calling super keeps the default back handling from finishing
            // the screen on the first press.
            return false;
        }
        return super.onKeyDown(keyCode, evt);
    }

    public void exit(){
        // Press at t shows the hint and stores t; a press at t+1500 ms exits, while a press at
        // t+2500 ms shows the hint again.
        if ((System.currentTimeMillis()-exitTime) > 2000){
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            // finish alone would leave the process alive; System.exit ends it at once.
            System.exit(0);
        }
    }

}
