/*
 * A GridView that measures its height to fit all its rows, rather than the height its parent
 * offers.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context){
		super(context);
	}
	
	public CustomGridView(Context context, AttributeSet arrts){
		super(context, arrts);
	}
	
	public CustomGridView(Context context, AttributeSet arrts, int param){
		super(context, arrts, param);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The size is shifted right by two because the top two bits of a measure spec hold the
		// mode. AT_MOST with this size lets the grid take its full content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
