/*
 * Sets the Bugly Beta upgrade options and then starts Bugly with APPKEY; the Beta fields are
 * assigned first so Bugly.init picks them up.
 */
package com.telnovik.ubase.utils;

import android.content.Context;
import android.os.Environment;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

/**
 * bugly初始化工具类
 */
public class BuglyUtils {

    private static String TAG = "BuglyUtils";
    //bugly appid
    private static String APPKEY = "YOUR_BUGLY_APP_ID";
    private static boolean canLog;

    /**
     * 初始化bugly
     */
    public static void onInit(Context context) {
        LogUtils.e(TAG, "onInit");
        Beta.autoInit = false;//自动初始化开关
        Beta.autoCheckUpgrade = false;//是否自动检查APP更新
        // 60 * 1000 = 60000 ms, a one-minute delay.
        Beta.initDelay = 60 * 1000;//初始化延迟，毫秒
        // Upgrade packages are stored in the public Downloads folder.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);//设置更新包存放路径
        Beta.showInterruptedStrategy = false;
        Bugly.init(context, APPKEY, canLog);
    }

}
