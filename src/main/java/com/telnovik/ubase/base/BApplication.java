/*
 * Sets up process-wide services when the app starts and releases one of them when it ends.
 * onCreate runs the framework's own startup first, then the utility initialisers. It then widens
 * fastjson's autoType accept list, and finally opens logging on the IoT auth singleton and
 * initialises it.
 */
package com.telnovik.ubase.base;

import com.alibaba.fastjson.parser.ParserConfig;
import com.telnovik.ubase.utils.BleUtils;
import com.telnovik.ubase.utils.BuglyUtils;
import com.telnovik.ubase.utils.CatEyeUtils;
import com.tencent.iot.explorer.link.core.auth.IoTAuth;

import io.dcloud.application.DCloudApplication;

public class BApplication extends DCloudApplication {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APP_PRODUCT_ID = "YOUR_PRODUCT_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        BuglyUtils.onInit(this);
        CatEyeUtils.onInit(this);
        BleUtils.onInitBle(this);
        // Lets fastjson autoType create classes whose names start with "com.telnovik.".
        ParserConfig.getGlobalInstance().addAccept("com.telnovik.");
        IoTAuth.INSTANCE.openLog(true);

        // Logging is switched on one line earlier, before this init call. The product id constant
        // is not passed here.
        IoTAuth.INSTANCE.init(APP_KEY, APP_SECRET);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CatEyeUtils.onDestroy();
    }
}
