/*
 * Checks the SDK configuration singleton, the encrypted preference store and the gateway code
 * table against a vendor server on 127.0.0.1. The login helper turns the asynchronous listener
 * into a return value: the bean on success, or the error message on failure. One test depends on
 * call order. Before initSdkConfig the second account is refused. After switching to the cmcc
 * variant, the account is sent in AES form and the same login succeeds.
 */
package cn.quarovia.nativelibs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.quarovia.nativelibs.NetWork.UrlManganger;
import cn.quarovia.nativelibs.bean.BaseBean.NewBaseObtain;
import cn.quarovia.nativelibs.constant.HttpCode;
import cn.quarovia.nativelibs.retrofit_okhttp.NewRequestManager;
import cn.quarovia.nativelibs.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.quarovia.nativelibs.utils.Encryption.AESUtiles;
import cn.quarovia.server.VendorServer;

import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.RecordingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Before
    public void start() {
        CatEye.start();
    }

    /**
     * Waits up to 5000 ms for one answer from either listener method and returns it. Callers must
     * cast the result or compare it as a string.
     */
    private Object login(String account) {
        RecordingCallback answers = new RecordingCallback();
        NewRequestManager.getInstance().newLogin(account, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int result, Object response) {
                answers.invoke(response);
            }

            @Override
            public void onResponseError(Throwable throwable) {
                answers.invoke(throwable.getMessage());
            }
        });
        return answers.await(1, 5000).last();
    }

    @Test
    public void initSdkConfigPointsTheLibraryAtTheServer() {
        // VendorServer.start returns its port. The library's base URL is expected to already point
        // at that port with API version 2.0, before any explicit initSdkConfig call.
        String port = String.valueOf(VendorServer.start());
        assertEquals("http://127.0.0.1:" + port + "/cateye/api/2.0/", UrlManganger.baseUrl);
        assertEquals("authorize/equipments", UrlManganger.listDevice);
        assertFalse(SdkConfig.getInstance().isZhongYi());
        assertEquals(HttpCode.CODE_SUCCESS, ((NewBaseObtain) login("QV0120240501A7")).code);
        // Before the variant is switched, this account is rejected and the server's error message
        // comes back as a string.
        assertEquals("Login failed: unknown account or device", login("QV0320231120C9"));

        // Switching to cmcc with the same host, port and version changes the SDK prefix. From then
        // on, isAccountAES returns an encrypted account.
        SdkConfig.getInstance().initSdkConfig(SdkConfig.cmcc, "127.0.0.1", port, "2.0");
        assertEquals("my_cmcc_hisi_", SdkConfig.getInstance().getSDK_PREFIX());
        String account = SdkConfig.getInstance().isAccountAES("QV0320231120C9");
        assertNotEquals("QV0320231120C9", account);
        // Decrypting the value returned by isAccountAES gives the input account back.
        assertEquals("QV0320231120C9", AESUtiles.Decrypt(account));
        assertEquals(HttpCode.CODE_SUCCESS, ((NewBaseObtain) login("QV0320231120C9")).code);
    }

    @Test
    public void preferencesKeepStringsEncrypted() {
        SharedPreferenceUtiles prefs = SharedPreferenceUtiles.getInstance();
        // Strings, ints and longs all go through saveObj. Only the string is checked in its raw
        // stored form.
        prefs.saveObj("account", "QV0120240501A7");
        prefs.saveObj("count", 3);
        prefs.saveObj("time", 5L);
        // The raw preference holds ciphertext, while getString returns the decrypted value.
        String stored = prefs.getSharedPreference().getString("account", null);
        assertNotEquals("QV0120240501A7", stored);
        assertEquals("QV0120240501A7", AESUtiles.Decrypt(stored));
        assertEquals("QV0120240501A7", prefs.getString("account", ""));
        // For a missing key the default comes back exactly as given, not decrypted.
        assertEquals("plain default", prefs.getString("missing", "plain default"));
        assertEquals(3, prefs.getInt("count", 0));
        assertEquals(5L, prefs.getLong("time", 0));
        // clearData reports success, and afterwards the account key reads as the default.
        assertTrue(prefs.clearData());
        assertEquals("", prefs.getString("account", ""));
    }

    @Test
    public void httpCodeNamesGatewayCodes() {
        HttpCode codes = HttpCode.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Token expired", codes.getCodeString(HttpCode.TOKEN_EXPIRED));
        // A code with no entry maps to an empty string.
        assertEquals("", codes.getCodeString(12345));
        // The raw code 20001 counts as success, while CODE_LOGIN_ERROR does not.
        assertTrue(HttpCode.isSuccess(20001));
        assertFalse(HttpCode.isSuccess(HttpCode.CODE_LOGIN_ERROR));
    }
}
