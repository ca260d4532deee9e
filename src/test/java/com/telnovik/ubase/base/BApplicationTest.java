/*
 * Checks what the application object sets up at start and releases at terminate, going through
 * uni-app modules on a test page. The Bluetooth module reports disabled, the cat-eye module logs
 * in against the device side, and the cloud module creates a family once a token is set. The
 * terminate test expects the library's Retrofit instance to exist until onTerminate runs.
 */
package com.telnovik.ubase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.quarovia.nativelibs.utils.NetLibApplication;

import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.module.UCatEye;
import com.telnovik.ubase.module.UFastBle;
import com.telnovik.ubase.module.UIoTAuth;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BApplicationTest {

    @Test
    public void appStartReadiesBleTheDeviceLibraryAndTheCloud() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BApplication);
        Page page = new Page();

        assertFalse(page.module(new UFastBle()).isBlueEnable());

        CatEye.start();
        UCatEye catEye = page.module(new UCatEye());
        // CatEye.call hands the module a callback and returns the JSON the module answered with;
        // code 200 means success here.
        assertEquals(200, CatEye.call(cb -> catEye.onLogin(Native.SN, cb)).getIntValue("code"));

        UIoTAuth cloud = page.module(new UIoTAuth());
        // The token is set before the family request is made.
        cloud.setToken("t1");
        JSONObject family = CatEye.call(cb -> cloud.createFamily("Home", "Hall", cb));
        assertEquals(200, family.getIntValue("code"));
        // the cloud client logs its requests with the app's key, as openLog and init set it up
        assertTrue(ShadowLog.getLogsForTag("IoTAuth").stream().anyMatch(log -> log.msg.contains(BApplication.APP_KEY)));
    }

    @Test
    public void terminateStopsTheDeviceLibrary() {
        // The test makes no init call of its own, yet the Retrofit instance must already exist.
        assertNotNull(NetLibApplication.getInstance().getRetrofit());
        RuntimeEnvironment.getApplication().onTerminate();
        // onTerminate clears the library's Retrofit instance.
        assertNull(NetLibApplication.getInstance().getRetrofit());
    }
}
