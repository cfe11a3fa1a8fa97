/*
 * Base for row view holders; carries the layoutId that ABaseAdapter sets and compares when it
 * reuses views.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder {

	// 当listview中的某一项是复杂或者是比较大的view的话，convertView
	// 会有一闪而过的效果，因此需要根据不同的布局文件区分convertView
	int layoutId;

	public BaseViewHolder(View rootView) {}
	public BaseViewHolder(View rootView, Context context, int position) {}
}
