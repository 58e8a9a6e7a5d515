/*
 * Shows one waiting dialog per instance and lets the user cancel it with a double back press. show
 * builds the dialog on first use and sets its caption; hide resets the shared flag and dismisses
 * it. The static flag gates show across all instances: show sets it false after running, so later
 * show calls do nothing until hide or a back-key cancel sets it true again.
 */
package cn.ralsavia.ansmip.util.waiting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.util._F;

public class AnsmipWaitingTools {

    private Context context;
    private Dialog dialog = null;
    /**
     * Time of the last back press that showed the hint; static, so every instance shares it.
     */
    private static long exitTime = 0;

    /**
     * True means show may display the dialog; static, so shared by all instances.
     */
    private static Boolean flag = true;

    public AnsmipWaitingTools(Context context) {
        this.context = context;
    }

    /**
     * Calls the handler's handleMessage directly on the calling thread with an empty message, so
     * the dismissal runs at once rather than through the message queue.
     */
    public void hide() {
        Message msg = new Message();
        handler.handleMessage(msg);
    }

    public void show(final Thread th, String message) {

        try {
            if (flag) {

                if (dialog == null) {

                    dialog = AnsmipWaitingDialog.createWaitingDialog(context);
                    // Uses the default caption when _F.dropNull(message) yields an empty string;
                    // the caption is only set when the dialog is first built, so later calls with
                    // another message keep the first text.
                    String text = _F.dropNull(message).equals("") ? "正在处理请稍后..." : message;
                    TextView ansmipWaitingTitle = (TextView) dialog.findViewById(R.id.ansmipWaitingTitle);
                    ansmipWaitingTitle.setText(text);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    try {
                                        //保存当前时间
                                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                                            Toast.makeText(context.getApplicationContext(), "再按一次取消等待", Toast.LENGTH_SHORT).show();
                                            exitTime = System.currentTimeMillis();
                                            return true;
                                        } else {
                                            if (th != null) {
                                                if (!th.isInterrupted()) {
                                                    th.interrupt();
                                                }
                                            }
                                            dialogInterface.dismiss();
                                            flag = true;
                                            // Returning false leaves this back event unconsumed,
                                            // unlike every other path in this listener.
                                            return false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                } else {
                                    // Other keys, and actions other than ACTION_DOWN, are
                                    // consumed, so they never reach the dialog's default handling.
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.show();
                    }
                }
            }
            flag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // flag is reset before touching the dialog, so the next show can run even if the
                // dismiss step throws.
                flag = true;
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
