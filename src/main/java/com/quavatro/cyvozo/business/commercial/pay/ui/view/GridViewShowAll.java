/*
 * Measures a GridView at its full content height, so all rows are laid out instead of the grid
 * scrolling by itself.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewShowAll extends GridView {
	
	public GridViewShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 用最大的 AT_MOST 高度测量，使所有条目都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The height is Integer.MAX_VALUE >> 2 because a MeasureSpec stores its mode in the top
		// two bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
