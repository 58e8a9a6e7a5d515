/*
 * Helpers for updating the app. One static method hands a download address to whatever activity
 * handles ACTION_VIEW for it, and another asks the system package installer to open an apk file
 * and reports the outcome through InstallCallBack. The constructor only stores its arguments.
 */
package cn.ralsavia.ansmip.util.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 应用更新安装工具
 */
public class AnsmipInstallUtils {
    private Context context;
    /** 下载地址*/
    private String url;
    /** 保存的文件名*/
    private String fileName;
    /** 下载回调*/
    private DownloadCallBack downloadCallBack;

    public AnsmipInstallUtils(Context context, String url, String fileName, DownloadCallBack downloadCallBack) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.downloadCallBack = downloadCallBack;
    }

    /**
     * 通过浏览器打开下载地址进行更新
     */
    public static void installAPKWithBrower(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 调用系统安装器安装已下载的apk
     */
    public static void installAPK(Context context, String path, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK allows the install screen to be started from a context that is not an
            // activity, such as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // onSuccess only means the installer intent was started, not that the installation
            // finished; an exception from startActivity, such as no matching activity, goes to
            // onFail instead.
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    /**
     * 下载回调
     */
    public interface DownloadCallBack {
        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    /**
     * 安装回调
     */
    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }
}
