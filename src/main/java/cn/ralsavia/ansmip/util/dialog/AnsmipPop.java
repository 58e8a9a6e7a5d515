/*
 * Builds modal popup dialogs in the Ansmip_Pop style. A Builder collects a title and either a
 * ready-made content view or a layout resource, and create() turns them into an AnsmipPop. The two
 * constructors let callers make one with the default theme or another theme without the builder.
 */
package cn.ralsavia.ansmip.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralsavia.ansmip.R;

/**
 * 页面弹窗
 */
public class AnsmipPop extends Dialog{
	
	/**
	 *	 使用默认主题创建模式对话框
	 *	@param context
	 */
	public AnsmipPop(Context context) {
		super(context);
	}

	/**
	 *	创建具有指定样式的对话框
	 * @param context
	 * @param theme
	 */
	public AnsmipPop(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder{
		private Context context;
		/** 对话框设置标题*/
		private String title;
		/** 对话框自定义内容*/
		private View contentView;
		/** 对话框加载的布局管理器*/
		@LayoutRes
		private int resourceId;
		/**	自定义布局*/
		private View view;
		/**	以上下文和布局资源id创建构建器*/
		public Builder(Context context, @LayoutRes int resourceId) {
			this.context=context;
			// The layout resource is inflated only if no content view has been set when create()
			// runs.
			this.resourceId=resourceId;
		}
		
		/**	参数为资源id*/
		public Builder setTitle(int title) {
			this.title=(String) context.getText(title);
			return this;
		}

		/**	参数为字符串*/
		public Builder setTitle(String title){
			this.title=title;
			return this;
		}

		/**	设置自定义布局*/
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		/**	返回AnsmipPop*/
		public AnsmipPop create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例化自定义样式对话框AnsmipPop
			AnsmipPop dialog = new AnsmipPop(context, R.style.Ansmip_Pop);
			// A view passed to setContentView takes priority. Otherwise the layout is inflated
			// with no parent, so its root layout parameters are not applied.
			View layout = contentView != null ? contentView : inflater.inflate(resourceId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The title is null if neither setTitle overload was called.
			dialog.setTitle(title);
			dialog.setContentView(layout);
			// Touching outside the dialog does not dismiss it, so it must be closed from code or
			// from a control in its content.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
