/*
 * Runs HTTP GET requests on the looper this handler is built with and hands each result to its
 * callback through LTUtil.runMainThread. A message carries the request type in what, the URL under
 * "url" in its data, and the callback in obj. Callbacks waiting for a result sit in a shared set;
 * disconnect removes one so its result is dropped. The result code is 0 on success and -1 on
 * failure.
 */
package com.lanbebex.sdk.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class LTHttpHandler extends Handler {
	private static HashSet<LTUtil.HttpCallback> s_requestSet = new HashSet<LTUtil.HttpCallback>();
	private static ReentrantLock s_lock = new ReentrantLock();
	
	LTHttpHandler(Looper looper){
		super(looper);
	}
	
	public static void disconnect(LTUtil.HttpCallback request){
		s_lock.lock();
		s_requestSet.remove(request);
		s_lock.unlock();
	}
	
	@Override
	public void handleMessage(Message message){
		super.handleMessage(message);
		
		Bundle bundle = message.getData();
		String url = bundle.getString("url");
		LTUtil.HttpCallback callback = (LTUtil.HttpCallback)message.obj;
		
		// Runs the request here, blocking this handler's thread until it completes.
		httpGet(message.what, url, callback);
	}
	
	public void httpGet(final int requestType, final String url, final LTUtil.HttpCallback callback){
		final String tag = "lanbebexSdk";
		int resultCode = 0;
		String resultStr = "";
		
		s_lock.lock();
		// The same callback used for two requests is stored once, so only the first result to
		// arrive reaches it.
		s_requestSet.add(callback);
		s_lock.unlock();
		
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection)u.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			InputStreamReader stream = new InputStreamReader(conn.getInputStream());
			
			int netCode = conn.getResponseCode();
			if(netCode != HttpURLConnection.HTTP_OK){
                Log.e(tag, "request net error \u9519\u8bef\u7801\uff1a" + netCode);
                resultCode = -1;
                resultStr = "\u9519\u8bef\u7801\uff1a" + netCode;
			}else{
				// A failure while reading gives the result code -1 with whatever was read so far
				try {
		            BufferedReader reader = new BufferedReader(stream);
		            String line;
		            while ((line = reader.readLine()) != null) 
		                resultStr += line;
				}catch (Exception e){
					resultCode = -1;
					e.printStackTrace();
		            Log.e(tag, "request connect fail " + e.getMessage());
				}
			}
		}catch (Exception e){
			resultCode = -1;
			e.printStackTrace();
            Log.e(tag, "request connect fail " + e.getMessage());
		}finally {
            if (conn != null) 
                conn.disconnect();
        }
		
		final int finalResultCode = resultCode;
		final String finalResultStr = resultStr;
		LTUtil.runMainThread(new Runnable(){
			@Override
			public void run() {
				// Checks and removes under the lock, then releases it before calling back. A
				// result is thus delivered at most once, and the callback runs without the lock
				// held.
				if(callback != null){
					s_lock.lock();
					if (s_requestSet.contains(callback)){
						s_requestSet.remove(callback);
						s_lock.unlock();
	                    callback.httpCallback(requestType, finalResultCode, finalResultStr);
					}else{
						s_lock.unlock();
					}
				}
			}
		});
	}
	
}
