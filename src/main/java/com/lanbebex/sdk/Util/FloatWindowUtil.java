/*
 * Manages one floating view per process, shown in its own window over the app; all state is
 * static. show refuses if a view is already up or no user has logged in, builds the view and
 * layout params on first use, then adds the view. removeView takes it down and drops the view and
 * window manager, so the next show rebuilds both from the context it is given.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanbebex.sdk.AVCallFloatView;

public class FloatWindowUtil {
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams mParams;
	private static AVCallFloatView floatView;
	private static boolean isWindowDismiss = true;
	
	/**
	 * Creates the layout params once, then picks the window manager and type from the context. An
	 * Activity uses its own window with an application type. Any other context uses the
	 * application's window manager, with a toast type on KitKat through M and a phone type
	 * otherwise.
	 */
	private static void init(Context context){
		try{
			if(mParams == null)
				mParams = new WindowManager.LayoutParams();
			if (context instanceof Activity) {
				windowManager = ((Activity) context).getWindowManager();
				mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			} else {
				windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
						mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					else
						mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {
					mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				}
			}
			floatView = new AVCallFloatView(context);
			mParams.packageName = context.getPackageName();
			mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Not focusable and not touch modal, so keys stay with the app and touches outside the
			// view reach windows below.
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			mParams.format = PixelFormat.RGBA_8888;
			mParams.gravity = Gravity.TOP | Gravity.START;
			
			Point point = new Point();
	    	windowManager.getDefaultDisplay().getSize(point);
	    	int screenWidth = point.x;
	    	int screenHeight = point.y;
			mParams.x = 0;
			mParams.y = screenHeight / 2;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void show(Context context){
		try{
			if (!isWindowDismiss) {
				Log.e("Tag", "view is already added here");
				return;
			}

			if(!LTUserData.s_hasLogin) {
				Log.e("Tag", "please login first");
				return;
			}

			// If init failed, floatView stays null and the next line throws into the catch below.
			if (floatView == null)
				init(context);

			floatView.setParams(mParams);
			floatView.setIsShowing(true);
			isWindowDismiss = false;
			windowManager.addView(floatView, mParams);
		}catch (Exception e){
			e.printStackTrace();
			// Nothing was added, so a later show may try again.
			isWindowDismiss = true;
		}
	}

	public static void removeView() {
		if (floatView != null) {
			floatView.setIsShowing(false);
			isWindowDismiss = true;
			floatView.onDestroy();
			windowManager.removeViewImmediate(floatView);
			windowManager = null;
			floatView = null;
		}
	}
}
