package com.xs.common;

import android.content.Context;

public class DisplayUtil {
	/**
	 * Density-independent pixels to pixels, rounded: 5 dp at density 2.0 gives 10 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
