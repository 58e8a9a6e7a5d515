/*
 * Plain ImageView subclass with only the code-only constructor; it adds no behaviour of its own.
 */
package cn.ralsavia.ansmip.plugin;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片预览及答案页所用的图片控件
 */
public class AnsmipImageView extends ImageView {

	public AnsmipImageView(Context context) {
		super(context);
	}
}
