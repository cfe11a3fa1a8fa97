/*
 * Converts dp values to pixels from the screen density, caching the density and its ratio to 160
 * in static fields so later calls reuse the first reading, and reads the default display width on
 * each call.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 各种维度相关的计算类
 */
public final class Dimension {
	// 一像素除以一密度像素
	private static float _pxpdp = -1;
	private static int _dpi = -1;

	/*
	 * 一像素除以一密度像素
	 */
	private static float pxpdp(Context context) {
		if (_pxpdp < 0) {
			_pxpdp = dpi(context) / 160.0F;
		}
		return _pxpdp;
	}

	/*
	 * 密度像素法
	 */
	public static int dpi(Context context) {
		if (_dpi < 0) {
			final DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
			_dpi = dm.densityDpi;
		}
		return _dpi;
	}

	public static final int dp(int dp, Context context) {
		// The cast truncates toward zero: at 480 dpi the ratio is 3.0, so dp(16) is 48.
		return (int) (dp * pxpdp(context));
	}

	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
}
