/*
 * A TextView that always reports itself focused, so behaviour that runs only while focused, such
 * as marquee scrolling, keeps running when focus is elsewhere.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocuTextView extends TextView {

	public FocuTextView(Context context){
		super(context);
	}
	
	public FocuTextView(Context context, AttributeSet arrs){
		super(context, arrs);
	}
	
	public FocuTextView(Context context, AttributeSet attrs, int param){
		super(context, attrs, param);
	}
	
	@Override
	public boolean isFocused(){
		return true;
	}
}
