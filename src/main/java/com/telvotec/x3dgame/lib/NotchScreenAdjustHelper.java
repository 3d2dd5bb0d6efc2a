/*
 * Decides whether the activity's screen has a notch and how many pixels of top inset to reserve
 * for it. hasNotchScreen returns false below Android 8.0 and uses the window's DisplayCutout on
 * 9.0 and later. Otherwise it falls back to vendor probes made through reflection, each of which
 * returns false when its class or method is missing. Those probes read the static mContext, which
 * hasNotchScreen stores, so they depend on it having run; getNotchSize calls it first and then
 * reports the status bar height. The vendor size helpers and getDeviceBrand are separate public
 * queries.
 */
package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchScreenAdjustHelper {
    public static final int DEVICE_BRAND_OPPO = 1;
    public static final int DEVICE_BRAND_HUAWEI = 2;
    public static final int DEVICE_BRAND_VIVO = 3;
    public static final int DEVICE_BRAND_XIAOMI = 4;
    /**
     * Feature code passed to FtFeature.isFeatureSupport by hasNotchAtVivo.
     */
    private static final int VIVO_NOTCH = 0x00000020;//是否有凹槽
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * Fixed value returned by getNotchSizeAtOppo; nothing else reads it.
     */
    private static int default_notch_size = 80;
    private static Context mContext;

    public static boolean hasNotchScreen(Activity mainActivity) {
        // Stored before the version check, so the vendor probes and getNotchSize have a context to
        // use.
        mContext = mainActivity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        // 9.0及以上用原生API判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null while the decor view is not attached, and in that case
            // the vendor probes below decide instead.
            WindowInsets rootWindowInsets = mainActivity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    LogHelper.e("NotchScreenAdjustHelper", "displayCutout is null!");
                    return false;
                }
                // A cutout exists, but with mode NEVER the window is kept out of it, so no inset
                // is needed and the answer is false.
                if (mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                    LogHelper.e("NotchScreenAdjustHelper", "layoutInDisplayCutoutMode is " + mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode);
                    return false;
                }
                return true;
            }
        }
        // Short-circuits on the first vendor that reports true, checking Xiaomi, Huawei, OPPO,
        // then Vivo.
        return hasNotchAtXiaomi() ||
                hasNotchAtHuawei()||
                hasNotchAtOPPO()||
                hasNotchAtVivo();

    }

    public static int getNotchSize(Activity activity) {
        int brand = getDeviceBrand();
        if (hasNotchScreen(activity) == false)
        {
            Log.i("NotchScreenAdjustHelper", "NoNotchScreen!" + "---" + "brand=" + brand + "\n");
            LogHelper.i("NotchScreenAdjustHelper", "NoNotchScreen!" + "---" + "brand=" + brand + "\n");
            return 0;
        }

        // A global setting force_black equal to 1 also yields 0; an absent setting reads as the
        // default 0 and does not.
        if (Settings.Global.getInt(mContext.getContentResolver(), "force_black", 0) == 1)
        {
            return 0;
        }

        // The notch size reported is the system status_bar_height dimension. A missing resource id
        // is 0 and gives 0; for example, 24 dp at density 3.0 gives 72 px.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.i("NotchScreenAdjustHelper", "HasNotchScreen!" + "---" + "brand=" + brand + "\nNotchSize=" + statusBarHeight + "!");
        LogHelper.i("NotchScreenAdjustHelper", "HasNotchScreen!" + "---" + "brand=" + brand + "\nNotchSize=" + statusBarHeight + "!");
        return statusBarHeight;
    }

    // 是否有刘海
    private static boolean hasNotchAtXiaomi() {
        int result = 0;
        // Runs only for manufacturer Xiaomi. It calls the hidden static
        // SystemProperties.getInt("ro.miui.notch", 0) by reflection, where the receiver argument
        // is ignored because the method is static. Any reflection failure leaves result at 0, so
        // the answer is false.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            try {
                ClassLoader cl = mContext.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String("ro.miui.notch");
                params[1] = new Integer(0);
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (result == 1) {
            Log.e("NotchAdjustHelper", "hasNotchAtXiaomi:true");
        } else {
            Log.e("NotchAdjustHelper", "hasNotchAtXiaomi:false");
        }
        return result == 1;
    }

    /**
     * Same status_bar_height lookup as getNotchSize, returning 0 when the resource is absent.
     */
    private static int getNotchSizeAtXiaomi(Context context) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Calls the static HwNotchSizeUtil.hasNotchInScreen by reflection without checking the
     * manufacturer. The return in finally overrides every caught failure, giving false on devices
     * without that class.
     */
    private static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchAdjustHelper", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Returns element 1 of the int array from HwNotchSizeUtil.getNotchSize, or 0 from the default
     * {0, 0} when the reflective call fails.
     */
    public static int getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchScreenUtil", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchScreenUtil", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "getNotchSize Exception");
        } finally {
            return ret[1];
        }
    }

    /**
     * Asks FtFeature.isFeatureSupport(VIVO_NOTCH) by reflection; as with Huawei, the return in
     * finally turns every failure into false.
     */
    private static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader classLoader = mContext.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchAdjustHelper", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 通过 FtFeature 可以判断是否是刘海屏手机，但是不知道刘海屏有多高
     */
    public static int getNotchSizeAtVivo(Context context) {
        // Returns a fixed 32 dp converted for this display, for example 64 px at density 2.0,
        // because only presence, not height, is known.
        return dp2px(context, 32);
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates toward zero: 32 dp
     * at 2.625 gives 84.0 and so 84.
     */
    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static boolean hasNotchAtOPPO() {
        String notchFeature = "com.oppo.feature.screen.heteromorphism";
        String packageName = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();
        // Without the vendor feature flag the device counts as notch-free, and no reflection is
        // attempted.
        boolean ret = packageManager.hasSystemFeature(notchFeature);
        if (!ret) {
            return false;
        }
        boolean isCompat;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class ColorDisplayCompatUtils = cl.loadClass("com.color.util.ColorDisplayCompatUtils");
            Method get = ColorDisplayCompatUtils.getMethod("inInstalledCompatPkgList", int.class);
            isCompat = (boolean) get.invoke(ColorDisplayCompatUtils, packageName);
        } catch (ClassNotFoundException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtOppo ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("NotchAdjustHelper", "hasNotchAtOppo NoSuchMethodException");
            return false;
        } catch (Exception e) {
            Log.e("NotchAdjustHelper", "hasNotchAtOppo Exception");
            return false;
        }
        // The notch counts only when the app is not on the vendor's compatibility list; any
        // reflection failure has already returned false.
        return !isCompat;
    }

    public static int getNotchSizeAtOppo() {
        return default_notch_size;
    }

    /**
     * Trims and upper-cases Build.BRAND, then matches substrings in order, so "honor " becomes
     * HONOR and maps to DEVICE_BRAND_HUAWEI; an unmatched brand returns 0.
     */
    public static  int getDeviceBrand() {
        String brand = android.os.Build.BRAND;
        brand = brand.trim().toUpperCase();
        LogHelper.i("NotchScreenAdjustHelper", "getDeviceBrand()->" + brand);
        if (brand.contains("HUAWEI")) {
            Log.d("device brand", "HUAWEI");
            return DEVICE_BRAND_HUAWEI;
        }else if(brand.contains("HONOR")){
            Log.d("device brand", "HONOR");
            return DEVICE_BRAND_HUAWEI;
        }
        else if(brand.contains("OPPO")){
            Log.d("device brand", "OPPO");
            return DEVICE_BRAND_OPPO;
        }
        else if(brand.contains("VIVO")){
            Log.d("device brand", "VIVO");
            return DEVICE_BRAND_VIVO;
        }
        else if(brand.contains("XIAOMI")){
            Log.d("device brand", "XIAOMI");
            return DEVICE_BRAND_XIAOMI;
        }
        else
            return 0;
    }
}
