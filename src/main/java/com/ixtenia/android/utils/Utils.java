/*
 * Static helpers shared across the app: request and result codes, process-wide flags that any
 * screen may read or write, storage paths, unit and date conversions, view measuring,
 * SharedPreferences access through parallel key and value arrays, and device queries. The mutable
 * static fields are plain, unsynchronized globals, so every caller sees whatever was written last.
 * getUAString combines getIMEI with telephony and connectivity services into one slash-joined
 * descriptor and caches it in UA_STRING. changTime and getDateString take timestamps in seconds
 * and format them in the device's default time zone.
 */
package com.ixtenia.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.beans.UserInfoUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Utils {

    /**selectImages*/
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int CUT_PHOTO_REQUEST_CODE = 2;
    public static final int SELECTIMG_SEARCH = 3;
    public static final int TAKE_PICTURE = 0;
    /**
     * REPLY and PUBLISH both equal 7, so a result handler that matches on one of these codes also
     * matches the other.
     */
    public static final int REPLY = 7;
    public static final int PUBLISH = 7;
    public static final int CLASSROOMUPDATE = 40;
    /** ****************内部调用**************** */
    public static final int DELETE_GROUND_OK = 34;
    public static final int LOGIN_OK = 35;
    public static final int LOGIN_CANCEL = 36;
    public static final int LOGINOUT_OK = 38;
    public static final int MISSIONCOMPLETE = 39;

    public static final int LOGIN_FAIL = 65573;

    /** isRefresh **/
    public static boolean isRefresh = true;
    /** needReload symptom  **/
    public static boolean symptomRefresh = false;
    public static boolean isInFahterMain = false;
    public static boolean isLogout = false;
    public static boolean isSessionOut = false;
    /*** UserAgent参数 */
    public static String UA_STRING = "";

    public static float xscale = 1;//X轴的缩放比例
    public static float yscale = 1;//Y轴的缩放比例
    public static float density = 1;

    public static boolean NOTICE_ENABLE = true;

    /** **************************** 文件系统路径 ******************************** */
    public static String app_rootpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ilove/";
    /**
     * Both paths are built once, when the class loads, so reassigning app_rootpath later does not
     * change them; cache_path has no trailing slash, unlike image_path.
     */
    public static String image_path = app_rootpath + "tempimages/";
    public static String cache_path = app_rootpath + "caches";

    /**
     * The session is cleared and committed before LoginActivity starts, so the login screen sees a
     * logged-out user. REORDER_TO_FRONT brings an existing LoginActivity instance forward instead
     * of stacking a new one. The caller's requestCode travels only as the FINISH_STATUS extra,
     * while the activity-result request code is always RESULT_LOAD_IMAGE (1).
     */
    public static void gotoLogin(Activity cxt, int requestCode) {
        UserInfoUtils.get(cxt).setSession(null);//清空session，退出登录
        UserInfoUtils.get(cxt).commit();
        Intent i = new Intent(cxt, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("FINISH_STATUS", requestCode);
        cxt.startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * 获取手机IMEI识别号
     */
    public static String getIMEI(Context mContext) {
        // 通过TelephonyManager的getDeviceId()方法获取该设备手机的IMEI号码
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null without the READ_PHONE_STATE permission or where there is no telephony.
        try {
            // A null result flows into getUAString's string concatenation, where it appears as the
            // text "null".
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
    /**
     * dp、sp 转换为 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 16dp at
        // density 1.5 gives 24.0 + 0.5 = 24.5, which becomes 24.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转换为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 25px at density 1.5 gives 16.67 + 0.5 = 17.17, which
        // becomes 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**计算视图高度*/
    public static void calcViewMeasure(View view) {
        // An UNSPECIFIED width lets the view choose its natural width. The AT_MOST height uses
        // Integer.MAX_VALUE >> 2 so the size fits in the bits MeasureSpec keeps for size and does
        // not spill into the mode bits, giving the view its full content height.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
    }

    /**获取视图高度
     * @param view 目标视图
     * @return 视图高度
     * */
    public static int getViewMeasuredHeight(View view) {
        // Measuring first ensures the returned height comes from this unbounded pass rather than
        // from an earlier layout.
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }

    /**
     * 时间戳转换为时间字符串
     *
     * @param pTime 时间戳
     * @return 时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String changTime(long pTime) {
        // The seconds are scaled to milliseconds, e.g. 86400 becomes 86,400,000 ms, which formats
        // as 1970-01-02 in a UTC zone.
        long times = pTime * 1000;
        String strs = "";
        Date date1 = new Date(times);
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        strs = sdr.format(date1);
        return strs;
    }

	/*
     * 判断微信是否被安装并支持API
	 */
    public static boolean isWXAppInstalledAndSupported(Context cxt, IWXAPI iwxapi) {

        // Both checks must pass; an installed app that does not support the API yields false.
        boolean isWXAppInstalledAndSupported = iwxapi.isWXAppInstalled()
                && iwxapi.isWXAppSupportAPI();

        return isWXAppInstalledAndSupported;
    }

    /**
     * unicode字符串转汉字
     */
    public static String unicode2String(String theString) {
        StringBuffer string = new StringBuffer();
        String[] hex = theString.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            if (hex[i].length() > 4) {
                String itemTemp = hex[i].substring(0, 4);
                String itemTail = hex[i].substring(4, hex[i].length());
                int data = Integer.parseInt(itemTemp, 16);
                string.append((char) data);
                string.append(itemTail);
            } else {
                int data = Integer.parseInt(hex[i], 16);
                string.append((char) data);
            }
        }
        return string.toString();
    }

    /**
     * 获取SharePrefenrece中存储的信息
     *
     * @param cxt
     * @param keyName
     * @param keyNames
     * @return
     */
    public static String[] getFromPrefrence(Context cxt, String keyName,
                                            String[] keyNames) {
        // keyName selects the preferences file. Missing keys come back as "", never null, and the
        // result array lines up index by index with keyNames.
        SharedPreferences pref = cxt.getSharedPreferences(keyName,
                cxt.MODE_PRIVATE);
        String[] keyValues = new String[keyNames.length];
        for (int i = 0; i < keyNames.length; i++) {
            keyValues[i] = pref.getString(keyNames[i], "");
        }
        return keyValues;
    }

    /**
     * 存储键值对信息到SharePrefenrece中存储的信息
     *
     * @param cxt
     * @param key
     * @param keyNames
     * @return
     */
    public static boolean addToPreference(Context cxt, String key,
                                          String[] keyNames, String[] keyValues) {
        SharedPreferences pref = cxt.getSharedPreferences(key,
                cxt.MODE_PRIVATE);
        // When the array lengths differ, nothing is written and the method returns false.
        if (keyNames.length == keyValues.length) {
            SharedPreferences.Editor editor = pref.edit();
            // Clearing first removes every key not listed in keyNames, so afterwards the file
            // holds exactly the given pairs; commit writes synchronously and reports success.
            editor.clear();
            for (int i = 0; i < keyNames.length; i++) {
                editor.putString(keyNames[i], keyValues[i]);
            }
            return editor.commit();
        }
        return false;

    }

    /**
     * 时间戳转换为日期字符串
     *
     * @param pTime
     *            时间戳
     * @param format
     *            日期格式
     * @return String 日期字符串
     */
    public static String getDateString(long pTime, String format) {
        // The seconds are scaled as in changTime, but the caller supplies the pattern; an invalid
        // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
        long times = pTime * 1000;
        String strs = "";
        Date date1 = new Date(times);
        SimpleDateFormat sdr = new SimpleDateFormat(format);
        strs = sdr.format(date1);
        return strs;
    }

    /**
     * 字符串转换为时间戳
     * @param time 字符串
     * @return 时间戳
     */
    public static long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // If parsing fails, date keeps the current instant. The result is in milliseconds, not
            // seconds, e.g. "1970-01-02" in UTC gives 86,400,000.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 获取系统当天的时间long值
     *
     * @return
     */
    public static long getCurrentDateLong() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date sss = null;
        try {
            // Formatting and then reparsing drops the time of day, leaving midnight of today in
            // the default time zone.
            sss = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sss.getTime();

    }

    /***
     * 获取 Android UA字符串
     *
     * @param cxt
     *            上下文
     * @return
     */
    public static String getUAString(Context cxt) {
        //TelephonyManager用于获取手机运营商信息和网络类型，
        //ConnectivityManager用于获取网络信息
        TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager mConnectivity = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and netWorkType then stays "".
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        String systemBuildRelease = "Android " + Build.VERSION.RELEASE;
        String phoneMode = Build.MODEL;
        String IMEI = getIMEI(cxt);
        String netWorkOperator = tm==null?"":tm.getNetworkOperatorName();
        String netWorkType = "";
        if(info != null){
            //判断网络类型
            if(info.getTypeName().equalsIgnoreCase("WIFI")){
                netWorkType = "WIFI";
            }else{
                // Network types not listed below leave netWorkType as "". HSPAP is labelled 4G
                // together with LTE.
                switch(tm.getNetworkType()){
                case (TelephonyManager.NETWORK_TYPE_UNKNOWN):netWorkType = "UNKNOWN";break;
                case (TelephonyManager.NETWORK_TYPE_GPRS):netWorkType = "GPRS";break;
                case (TelephonyManager.NETWORK_TYPE_LTE):
                case (TelephonyManager.NETWORK_TYPE_HSPAP):netWorkType = "4G";break;
                case(TelephonyManager.NETWORK_TYPE_EDGE):
                case(TelephonyManager.NETWORK_TYPE_CDMA):
                case(TelephonyManager.NETWORK_TYPE_1xRTT):
                case(TelephonyManager.NETWORK_TYPE_IDEN):netWorkType="2G";break;
                case(TelephonyManager.NETWORK_TYPE_UMTS):
                case (TelephonyManager.NETWORK_TYPE_EVDO_0):
                case(TelephonyManager.NETWORK_TYPE_EVDO_A):
                case(TelephonyManager.NETWORK_TYPE_HSDPA):
                case(TelephonyManager.NETWORK_TYPE_HSUPA):
                case(TelephonyManager.NETWORK_TYPE_HSPA):
                case(TelephonyManager.NETWORK_TYPE_EVDO_B):
                case(TelephonyManager.NETWORK_TYPE_EHRPD):netWorkType="3G";break;
                }

            }
        }
        // The fields are joined with "//" in a fixed order: release, model, two constant fields,
        // IMEI, an empty field, operator and network type. Each call overwrites the shared
        // UA_STRING.
        UA_STRING = systemBuildRelease + "//" + phoneMode + "//" + "8" + "//" + "2.0.2" + "//" +IMEI + "//" + "" + "//" + netWorkOperator + "//"+ netWorkType;
        return UA_STRING ;
    }
    /**
     * 获取手机分辨率
     * @param cxt
     * @return DisplayMetrics
     */
    public static DisplayMetrics getScreenMetrics(Activity cxt){
        DisplayMetrics dm = new DisplayMetrics();
        cxt.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     *手机号码正则表达式
     * @param mobiles
     * */
    public static boolean isMobileNO(String mobiles){
        // matches() must cover the whole string, so only exactly eleven digits starting with 1
        // pass, e.g. "12345678901" is true while "1234567890" is false.
        String telRegex = "[1]\\d{10}";//"[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    /**
     * 判断权限，返回结果
     * @param cxt
     * @param permission
     * @return boolean
     * */
    public static boolean alertPermission(Context cxt,int permission){
        boolean hasPermission = false;
        PackageManager pm = cxt.getPackageManager();
        String permissonStr = "";
        // Only code 1 checks a real permission (CAMERA) and shows a toast when it is denied; code
        // 2 and every other code return false without checking anything.
        switch(permission){
            case 1:
                permissonStr = Manifest.permission.CAMERA;
                hasPermission = (pm.checkPermission(permissonStr, cxt.getPackageName()) == PackageManager.PERMISSION_GRANTED);//摄像头权限
                if(!hasPermission){
                    Toast.makeText(cxt, "摄像头权限已被禁止，请在设置中打开访问摄像头权限。", 500).show();
                }
                break;
            case 2:
                hasPermission = false;
                break;
            default:
                hasPermission =false;
                break;
        }

        return hasPermission;
    }
}
