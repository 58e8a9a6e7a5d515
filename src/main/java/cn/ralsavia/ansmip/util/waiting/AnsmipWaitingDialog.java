/*
 * Builds a waiting dialog with no title from the ansmip_waiting_dialog layout, using its inner
 * ansmipWaitingLayout as content that fills the dialog; touches outside the dialog do not cancel
 * it.
 */
package cn.ralsavia.ansmip.util.waiting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import cn.ralsavia.ansmip.R;

public class AnsmipWaitingDialog {
    public static Dialog createWaitingDialog(Context context){
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ansmip_waiting_dialog, null);
        LinearLayout waitingContext = (LinearLayout) mainView.findViewById(R.id.ansmipWaitingLayout);
        //等待对话框
        final Dialog dialog = new Dialog(context);
        // Must be requested before setContentView, which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(waitingContext, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
