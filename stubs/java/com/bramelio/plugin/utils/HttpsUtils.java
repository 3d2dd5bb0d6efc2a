// Stand-in for the payment plugin's transport com.bramelio.plugin.utils.HttpsUtils: a real HTTP(S) POST.
package com.bramelio.plugin.utils;

import com.bramelio.plugin.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpsUtils {

    /**
     * POSTs body (UTF-8, form content type) and returns the reply body, null when the status is
     * not 200, or the failure text that the plugin checks for when the request fails.
     */
    public static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != 200) {
                LogUtils.w("post " + url + ": HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                buf.write(b, 0, len);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.w("post " + url + " failed: " + e);
            return "中小开发者HTTPS服务通讯失败";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
