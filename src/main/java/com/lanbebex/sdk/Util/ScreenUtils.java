/*
 * Static helpers that read screen size and status bar height, capture the activity window as a
 * Bitmap, and save a Bitmap as a timestamped PNG under DCIM/sdkui. A typical flow is
 * snapShotWithStatusBar to get the image, then saveGoodBitmap to write it and have the media
 * scanner index it.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 获取屏幕长宽 快照相关工具 截图并存图到相册
 *
 */
public class ScreenUtils {

	/**
	 * The private constructor throws, so even reflection cannot create an instance.
	 */
	private ScreenUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		// The size comes from the default display's metrics in pixels.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * 获得屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * 获得状态栏的高度
	 *
	 * @param context
	 * @return
	 */
	public static int getStatusHeight(Context context) {
		// Stays -1 if any step of the reflective lookup below fails.
		int statusHeight = -1;
		try {
			// Reads the private framework dimension id for the status bar by reflection, then
			// turns that id into pixels through the context's resources.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer
					.parseInt(clazz.getField("status_bar_height").get(object)
							.toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * 获取当前屏幕截图，包含状态栏
	 * 
	 * @param activity
	 * @return
	 */
	public static Bitmap snapShotWithStatusBar(Activity activity) {
		// The decor view is the window's root, so the capture includes the status bar area.
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The returned bitmap is the view's own drawing cache, not a separate copy.
		return convertViewToBitmap(activity, view);
	}

	/**
	 *  保存Bitmap到SD卡
	 * @param bitmap
	 */
	public static void saveGoodBitmap(Context context,Bitmap bitmap){
		FileOutputStream fos = null ;
		File resultFile = null ;
		// Files go to DCIM/sdkui on external storage. The folder is created on first use with
		// mkdir, whose result is not checked.
		String path = Environment.getExternalStorageDirectory()+"/DCIM/";
		File file = new File(path ,"sdkui");
		if(!file.exists()){
			file.mkdir();
		}
		// The name has one-second resolution, so two saves within the same second produce the same
		// name, and the later file replaces the earlier one.
		String filename = "sdkui" + getCurrentTime() + ".png";
		resultFile = new File(file ,filename );
		try {
			fos = new FileOutputStream(resultFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// Asks the media scanner to index the file so it appears in the gallery, and shows a
			// toast saying the screenshot was saved to the album.
			notifyDICM(context ,resultFile);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  获取当前时间作为文件名
	 * @return
     */
	public static String getCurrentTime(){
		Date date = new Date() ;
		// The pattern gives year_month_day_hour_minute_second with zero-padded fields, so the
		// names sort in time order.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String format = simpleDateFormat.format(date);
		return format ;
	}


	/**
	 * view转换Bitmap
	 * 
	 * @param context
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(Context context, View view) {
		// 按窗口的宽和高布局
		view.layout(0, 0, getScreenWidth(context), getScreenHeight(context));
		view.buildDrawingCache();
		// 获取截图
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 通知图库更新
	 * @param context
	 * @param file
     */
	private static void notifyDICM(Context context ,File file){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		context.sendBroadcast(intent);
		Toast.makeText(context ,"您的账号密码已截图保存至相册",Toast.LENGTH_SHORT).show();
	}

}
