/*
 * Overlays a splash image on the Unity player view while a background thread asks a server whether
 * a maintenance splash should be shown. The server's base address is read from a bundled Lua
 * asset. onCreate adds a plain black view at once, then starts a worker thread that picks a bitmap
 * (the bundled drawable, a cached PNG, or a freshly downloaded image that is then cached) and
 * posts message 1 to a Handler. The handler removes the placeholder and calls onShowSplash to
 * attach a view with the chosen bitmap. State passes between the threads through static fields,
 * and onCreate must run first because the other methods use mUnityPlayer.
 */
package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.telvotec.x3dgame.R;
import com.telvotec.x3dgame.X3DGameActivity;
import com.telvotec.x3dgame.X3DGameAppCompatActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySplashSDK
{
    private static String TAG = UnitySplashSDK.class.getName();
    private static UnitySplashSDK mInstance;
    private static Activity mActivity = null;
    /**
     * Only the value 1 selects a server-supplied splash; any other value leads to the bundled
     * drawable.
     */
    private static int in_maintain = 0;
    /**
     * Used as a prefix: the package name, a slash and image_name are appended to form the download
     * address.
     */
    private static String image_url = "";
    /**
     * Comes from the server and doubles as the file name inside the splashCache directory.
     */
    private static String image_name = "";
    /**
     * Written by the worker thread before it sends message 1, and read by onShowSplash when the
     * handler runs.
     */
    private static Bitmap splashBitmap = null;
    private static Handler handler = null;

    /**
     * Null means no splash view is attached; onShowSplash relies on this to avoid adding a second
     * view.
     */
    private ImageView bgView = null;    // 闪屏资源
    private UnityPlayer mUnityPlayer = null;


    public static UnitySplashSDK getInstance() {
        if (mInstance == null) {
            //多线程保护
            synchronized (UnitySplashSDK.class) {
                if (mInstance == null) {
                    mInstance = new UnitySplashSDK();
                }
            }
        }
        return mInstance;
    }

    public void onCreate(Activity activity, Bundle bundle)
    {
        mActivity = activity;
        if(activity instanceof X3DGameAppCompatActivity){
            mUnityPlayer = ((X3DGameAppCompatActivity)activity).getUnityPlayer();
        }else{
            mUnityPlayer = ((X3DGameActivity)activity).getUnityPlayer();
        }
        if (X3DGameActivity.sdkVersion >= 23){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
        }

        // The placeholder has no image; it stays black until the worker finishes and the handler
        // replaces it.
        bgView = new ImageView(UnityPlayer.currentActivity);
        bgView.setBackgroundColor(Color.parseColor("#000000"));
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUnityPlayer.addView(bgView); //add bgImage to the activity

        // A Handler built with no arguments binds to the calling thread's Looper, so onCreate must
        // be called on a thread that has one, normally the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If handleMessage runs on the UI thread, runOnUiThread inside onHideSplash
                // removes the view at once, so bgView is already null when onShowSplash checks it.
                if (msg.what == 1) {
                    onHideSplash();
                    onShowSplash();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Null when the request fails or the response code is not 200.
                String result = askForNewSplash();
                Log.i(TAG, result + ".");

                if(result != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // If the key is missing, getInt throws and in_maintain keeps its earlier
                        // value, which is 0 on the first run.
                        in_maintain = json.getInt("in_maintain");
                        if(in_maintain == 1){
                            if(json.has("image_url") && json.has("image_name")) {
                                image_url = json.getString("image_url");
                                image_name = json.getString("image_name");
                            }else{
                                // Both keys are needed to locate the image; without them the
                                // default splash is used.
                                in_maintain = 0;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, in_maintain + image_url + image_name);
                }else{
                    in_maintain = 0;
                }

                if(in_maintain == 1){
                    String fileDir = mActivity.getExternalCacheDir().getAbsolutePath() +"/splashCache/";
                    File dirFile = new File(fileDir);
                    if(!dirFile.isDirectory()){
                        dirFile.mkdirs();
                    }

                    String fileName = fileDir + image_name;
                    File file = new File(fileName);
                    // Canonical paths resolve segments such as "../", so a name like "../x.png"
                    // lands outside splashCache and the bundled drawable is used instead.
                    if(!isInsideDir(dirFile, file)){
                        Log.i(TAG, "use default splash file");
                        splashBitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.splash2);
                    }else if(!file.isFile()){
                        Log.i(TAG, image_url + mActivity.getPackageName() +"/"+ image_name);
                        Log.i(TAG, "need update new splash file!");
                        // For example, with prefix P, package q and name s.png, the request goes
                        // to P + "q/s.png".
                        splashBitmap = Unity3DHelper.getHttpBitmap(image_url + mActivity.getPackageName() +"/"+ image_name);
                        try {
                            // If saving fails, the error is only logged and the downloaded bitmap
                            // is still shown; the next launch downloads it again.
                            saveBitmap(splashBitmap, file);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Log.i(TAG, fileName);
                        Log.i(TAG, "don't need update new splash file!");
                        splashBitmap = Unity3DHelper.getLoacalBitmap(fileName);
                    }
                }else{
                    Log.i(TAG, "use default splash file");
                    splashBitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.splash2);
                }

                // what = 1 is the only code the handler acts on.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Returns early while a splash view is attached, so repeated calls never stack views.
     */
    public void onShowSplash() {
        Log.i(TAG, image_url + image_name);
        if(bgView != null)
            return;
        try {
            bgView = new ImageView(UnityPlayer.currentActivity);
            bgView.setBackgroundColor(Color.parseColor("#000000"));
            bgView.setImageBitmap(splashBitmap);
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mUnityPlayer.addView(bgView); //add bgImage to the activity
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The removal and the clearing of bgView both happen on the UI thread, where the view
     * hierarchy may be changed.
     */
    public void onHideSplash() {
        Log.i(TAG, "onHideSplash");
        try {
            if(bgView==null)
                return;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to HOST/api/api_audit.php with the package name and versionName. It returns the
     * whole body as a string on HTTP 200 and null for any other code or on any exception.
     */
    private String askForNewSplash(){
        HttpURLConnection conn = null;
        try {
            String HOST = readUrlFromPlatformLua();
            Log.i(TAG, "serverUrl="+HOST);
            PackageManager mPackageManager = mActivity.getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(mActivity.getPackageName(), 0);
            String appVersion = mPackageInfo.versionName;
            String urlPath = HOST + "/api/api_audit.php?ac=android&package_name="+ mActivity.getPackageName() + "&version="+appVersion;
            Log.i(TAG, urlPath + ".");
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The read timeout is 5 * 1000 = 5000 ms.
            conn.setReadTimeout(5 * 1000);
            String result = null;
            int code = conn.getResponseCode(); //请求成功为200
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                //将数据读入到缓冲区中
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                //关闭输入流
                inputStream.close();
                //转换为字符串
                result = outputStream.toString();
                outputStream.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting also closes the stream left open by a failed read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Scans the asset line by line until the first line containing "plat_url" and returns the last
     * double-quoted text on it, without the quotes. For example, the line plat_url = "abc" gives
     * abc.
     */
    private String readUrlFromPlatformLua(){
        String url = "";
        try {
            InputStream inputStream = mActivity.getAssets().open("platform/platform.lua");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // If no line contains the key, the loop ends with url set to null; askForNewSplash
            // then cannot build a URL, catches the exception and returns null.
            while ((url = bufferedReader.readLine()) != null) {
                if(url.contains("plat_url")){
                    String regex = "\"(.*?)\"";
                    Pattern p = Pattern.compile(regex); //regex为匹配规则
                    Matcher m = p.matcher(url);
                    //检索字符串是否存在正则表达式
                    while (m.find()) {
                        // Each match overwrites the last, so only the final quoted string on the
                        // line is kept.
                        url = m.group().replace("\"","");
                    }
                    break;
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The base path gets a trailing separator so that a sibling directory such as splashCacheX
     * does not pass the prefix test. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void saveBitmap(Bitmap bitmap, File file) throws Exception{
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
    }
}
