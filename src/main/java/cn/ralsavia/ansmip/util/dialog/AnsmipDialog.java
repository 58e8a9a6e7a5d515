/*
 * Alert dialog assembled by its nested Builder. The Builder constructor fixes the context, type
 * and title, and optional setters add a message and up to two buttons. create inflates the
 * ansmip_dialog layout, picks an icon from the type, fills in the texts and shows only the buttons
 * that were given text. The dialog uses the Ansmip_Pop style and a touch outside it does not close
 * it.
 */
package cn.ralsavia.ansmip.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

/**
 * 信息提示框，带类型图标、标题、消息及确定/取消按钮
 */
public class AnsmipDialog extends Dialog {

	/** 提示框类型：信息、错误、询问、警告*/
	public enum DIALOG_TYPE {
		INFO, ERROR, QUESTION, WARING
	}

	/**
	 *	创建具有指定样式的对话框
	 * @param context
	 * @param theme
	 */
	public AnsmipDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls can be chained. Nothing is built until create, so a
	 * setter called after create has no effect on that dialog.
	 */
	public static class Builder {
		private Context context;
		/** 提示框类型*/
		private DIALOG_TYPE type;
		/** 对话框标题*/
		private String title;
		/** 对话框消息*/
		private String message;
		/** 确定按钮文字及事件*/
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		/** 取消按钮文字及事件*/
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;

		/**	以上下文、类型和标题创建构建器*/
		public Builder(Context context, DIALOG_TYPE type, String title) {
			this.context = context;
			this.type = type;
			this.title = title;
		}

		/**	设置消息*/
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**	设置确定按钮，未设置则不显示*/
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**	设置取消按钮，未设置则不显示*/
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**	返回AnsmipDialog*/
		public AnsmipDialog create() {
			final AnsmipDialog dialog = new AnsmipDialog(context, R.style.Ansmip_Pop);
			View layout = LayoutInflater.from(context).inflate(R.layout.ansmip_dialog, null);

			ImageView ivDialogIcon = (ImageView) layout.findViewById(R.id.ivDialogIcon);
			// Switching on a null enum throws NullPointerException, so type must be set; INFO and
			// any other value fall through to the default info icon.
			switch (type) {
				case ERROR:
					ivDialogIcon.setImageResource(R.mipmap.dialog_error);
					break;
				case QUESTION:
					ivDialogIcon.setImageResource(R.mipmap.dialog_question);
					break;
				case WARING:
					ivDialogIcon.setImageResource(R.mipmap.dialog_waring);
					break;
				default:
					ivDialogIcon.setImageResource(R.mipmap.dialog_info);
					break;
			}
			((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);
			((TextView) layout.findViewById(R.id.tvDialogMessage)).setText(message);

			// The listener receives the platform's BUTTON_POSITIVE or BUTTON_NEGATIVE constant as
			// which, so a single listener can tell the two buttons apart.
			bindButton((Button) layout.findViewById(R.id.btnDialogPositive), positiveText, positiveListener,
					dialog, DialogInterface.BUTTON_POSITIVE);
			bindButton((Button) layout.findViewById(R.id.btnDialogNegative), negativeText, negativeListener,
					dialog, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		/**	按钮有文字时显示，点击时以对话框和按钮标识回调*/
		private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
								final AnsmipDialog dialog, final int which) {
			// With no text, the button keeps the visibility the layout gives it and gets no click
			// handler.
			if (text == null)
				return;
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is not dismissed here, so a listener that should close it must
					// call dismiss itself.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
