package com.lanbebex.sdk.ysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WeChat sharing through the WeChat open SDK: an image, or a web page with a title and a thumb.
 * isSharingTimeLine 1 shares to the timeline (朋友圈), anything else to a chat. Images are given
 * as a file path or an http(s) URL and are loaded off the calling thread.
 */
public class WxSharing {
	private static final String TAG = "WxSharing";
	private static final int THUMB_SIZE = 150;

	/** True once registerApp succeeded; LanbeBexManager then skips init. */
	public static boolean isRegister = false;
	private static IWXAPI s_api = null;

	public static void init(Context context, String appId) {
		s_api = WXAPIFactory.createWXAPI(context, appId, true);
		isRegister = s_api.registerApp(appId);
		Log.i(TAG, "registerApp " + appId + ": " + isRegister);
	}

	public static void wxSharingImg(Context context, final int isSharingTimeLine, final String img) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = loadBitmap(img);
				if (bmp == null) {
					Log.e(TAG, "share image not loaded: " + img);
					return;
				}
				WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
				msg.setThumbImage(thumb(bmp));
				send("img", msg, isSharingTimeLine);
			}
		}).start();
	}

	public static void wxSharingUrl(Context context, final int isSharingTimeLine, final String titleImg,
			final String title, final String webUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(webUrl));
				msg.title = title;
				Bitmap bmp = loadBitmap(titleImg);
				if (bmp != null) {
					msg.setThumbImage(thumb(bmp));
				}
				send("webpage", msg, isSharingTimeLine);
			}
		}).start();
	}

	private static void send(String type, WXMediaMessage msg, int isSharingTimeLine) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = isSharingTimeLine == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		boolean sent = s_api.sendReq(req);
		Log.i(TAG, "sendReq " + req.transaction + " scene=" + req.scene + ": " + sent);
	}

	private static Bitmap thumb(Bitmap bmp) {
		int height = Math.max(1, THUMB_SIZE * bmp.getHeight() / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, THUMB_SIZE, height, true);
	}

	/**
	 * Decodes an http(s) URL or a local file; null when it cannot be read.
	 */
	private static Bitmap loadBitmap(String src) {
		try {
			if (src.startsWith("http://") || src.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
				return bmp;
			}
			return BitmapFactory.decodeFile(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
