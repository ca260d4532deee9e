// Stand-in for Tencent's IoT link SDK IoTAuth together with the IoT Explorer cloud behind it, kept
// in memory: sign-in by the user token (getUser().setToken), which expires at the time set with
// setExpireAt (Unix seconds, 0 = never). Families and the devices bound to them live per token.
// Bind tokens are issued by getBindDevToken and become bound (State 2) once a device provisioned
// with that token has gone online (deviceOnline, called by the SoftAPService stand-in).
// openLog(true) logs each request and reply (tag IoTAuth) with the app key given to init/setAPP_KEY.
package com.tencent.iot.explorer.link.core.auth;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.iot.explorer.link.core.auth.callback.MyCallback;
import com.tencent.iot.explorer.link.core.auth.response.BaseResponse;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class IoTAuth {

    public static final IoTAuth INSTANCE = new IoTAuth();

    private static final String TAG = "IoTAuth";
    private static final int REQ_BIND_TOKEN = 1, REQ_BIND_STATE = 2, REQ_WIFI_BIND = 3, REQ_DEVICE_LIST = 4,
            REQ_DELETE_DEVICE = 5, REQ_DEVICE_DATA = 6, REQ_DEVICE_INFO = 7, REQ_FAMILY_LIST = 8, REQ_CREATE_FAMILY = 9;

    private boolean mLog;
    private String mAppKey;
    private final User mUser = new User();
    private final DeviceImpl mDeviceImpl = new DeviceImpl();
    private final FamilyImpl mFamilyImpl = new FamilyImpl();

    // The cloud: families per user token, bound devices by "productId/deviceName", bind tokens.
    private final Map<String, List<JSONObject>> mFamilies = new HashMap<>();
    private final Map<String, JSONObject> mDevices = new LinkedHashMap<>();
    private final Map<String, JSONObject> mBindTokens = new HashMap<>();
    private int mNextFamily;
    private int mNextBindToken;

    private IoTAuth() {
    }

    public void openLog(boolean isOpen) {
        mLog = isOpen;
    }

    /**
     * The appSecret argument is ignored in this stub, unlike the SDK, which keeps it to sign each
     * request it sends to the IoT Explorer cloud.
     */
    public void init(String appKey, String appSecret) {
        mAppKey = appKey;
    }

    public void setAPP_KEY(String appKey) {
        mAppKey = appKey;
    }

    public User getUser() {
        return mUser;
    }

    public DeviceImpl getDeviceImpl() {
        return mDeviceImpl;
    }

    public FamilyImpl getFamilyImpl() {
        return mFamilyImpl;
    }

    /** The device side: a device provisioned with bindToken reaches the cloud and tells who it is. */
    public synchronized void deviceOnline(String bindToken, DeviceInfo info, String ssid) {
        JSONObject bind = mBindTokens.get(bindToken);
        log("device online " + info.getProductId() + "/" + info.getDeviceName() + " bindToken " + bindToken);
        if (bind != null) {
            bind.put("State", 2);
            bind.put("ProductId", info.getProductId());
            bind.put("DeviceName", info.getDeviceName());
            bind.put("Ssid", ssid);
            bind.put("Timestamp", info.getTimestamp());
        }
    }

    public static final class User {
        private String mToken;
        private long mExpireAt;

        public void setToken(String token) {
            mToken = token;
        }

        public String getToken() {
            return mToken;
        }

        public void setExpireAt(long expireAt) {
            mExpireAt = expireAt;
        }
    }

    public final class DeviceImpl {

        public void getBindDevToken(String userToken, MyCallback callback) {
            request("getBindDevToken", userToken, REQ_BIND_TOKEN, callback, user -> {
                String token = "bindtoken_" + (++mNextBindToken);
                JSONObject bind = new JSONObject();
                bind.put("Owner", user);
                bind.put("State", 1);
                mBindTokens.put(token, bind);
                return data("Token", token);
            });
        }

        public void checkDeviceBindTokenState(String userToken, String bindToken, MyCallback callback) {
            request("checkDeviceBindTokenState", userToken, REQ_BIND_STATE, callback,
                    user -> data("State", bindToken(user, bindToken).getIntValue("State")));
        }

        public void wifiBindDevice(String userToken, String bindToken, String familyId, DeviceInfo deviceInfo,
                                   MyCallback callback) {
            request("wifiBindDevice", userToken, REQ_WIFI_BIND, callback, user -> {
                family(user, familyId);
                JSONObject bind = bindToken(user, bindToken);
                if (bind.getIntValue("State") != 2) {
                    throw new IllegalStateException("no device has come online with this bind token");
                }
                if (!bind.getString("ProductId").equals(deviceInfo.getProductId())
                        || !bind.getString("DeviceName").equals(deviceInfo.getDeviceName())) {
                    throw new IllegalStateException("device info does not match the device of this bind token");
                }
                String deviceId = deviceInfo.getProductId() + "/" + deviceInfo.getDeviceName();
                if (mDevices.containsKey(deviceId)) {
                    throw new IllegalStateException("device already bound: " + deviceId);
                }
                JSONObject device = new JSONObject(true);
                device.put("DeviceId", deviceId);
                device.put("ProductId", deviceInfo.getProductId());
                device.put("DeviceName", deviceInfo.getDeviceName());
                device.put("FamilyId", familyId);
                device.put("BindTime", System.currentTimeMillis() / 1000);
                device.put("Ssid", bind.getString("Ssid"));
                device.put("Timestamp", bind.getLongValue("Timestamp"));
                mDevices.put(deviceId, device);
                return (JSONObject) device.clone();
            });
        }

        public void deviceList(String familyId, String roomId, int offset, int limit, MyCallback callback) {
            request("deviceList", mUser.mToken, REQ_DEVICE_LIST, callback, user -> {
                family(user, familyId);
                List<JSONObject> devices = new ArrayList<>();
                for (JSONObject device : mDevices.values()) {
                    if (familyId.equals(device.getString("FamilyId"))) {
                        devices.add(device);
                    }
                }
                return page("DeviceList", devices, offset, limit);
            });
        }

        public void deleteDevice(String productId, String deviceName, String familyId, MyCallback callback) {
            request("deleteDevice", mUser.mToken, REQ_DELETE_DEVICE, callback, user -> {
                family(user, familyId);
                JSONObject device = mDevices.get(productId + "/" + deviceName);
                if (device == null || !familyId.equals(device.getString("FamilyId"))) {
                    throw new IllegalStateException("device not in family " + familyId + ": " + productId + "/" + deviceName);
                }
                mDevices.remove(device.getString("DeviceId"));
                return data("DeviceId", device.getString("DeviceId"));
            });
        }

        public void deviceData(String productId, String deviceName, MyCallback callback) {
            request("deviceData", mUser.mToken, REQ_DEVICE_DATA, callback, user -> {
                JSONObject device = boundDevice(user, productId, deviceName);
                JSONObject ssid = new JSONObject();
                ssid.put("Value", device.getString("Ssid"));
                ssid.put("LastUpdate", device.getLongValue("Timestamp") * 1000);
                return data("Data", data("wifi_ssid", ssid));
            });
        }

        public void getDeviceInfo(String productId, String deviceName, MyCallback callback) {
            request("getDeviceInfo", mUser.mToken, REQ_DEVICE_INFO, callback, user -> {
                JSONObject device = (JSONObject) boundDevice(user, productId, deviceName).clone();
                device.put("Online", 1);
                return device;
            });
        }
    }

    public final class FamilyImpl {

        public void familyList(int offset, int limit, MyCallback callback) {
            request("familyList", mUser.mToken, REQ_FAMILY_LIST, callback,
                    user -> page("FamilyList", families(user), offset, limit));
        }

        public void createFamily(String familyName, String remark, MyCallback callback) {
            request("createFamily", mUser.mToken, REQ_CREATE_FAMILY, callback, user -> {
                if (TextUtils.isEmpty(familyName)) {
                    throw new IllegalStateException("family name is empty");
                }
                JSONObject family = new JSONObject(true);
                family.put("FamilyId", "f_" + (++mNextFamily));
                family.put("FamilyName", familyName);
                family.put("Remark", remark);
                family.put("CreateTime", System.currentTimeMillis() / 1000);
                families(user).add(family);
                return (JSONObject) family.clone();
            });
        }
    }

    /**
     * One request: refused (fail) without a token or once it has expired; otherwise the handler's
     * data, or its IllegalStateException's message as an unsuccessful reply, which, as the cloud's
     * error replies, carries no data.
     */
    private void request(String name, String userToken, int reqCode, MyCallback callback,
                         Function<String, JSONObject> handler) {
        String refused = null;
        BaseResponse response = null;
        synchronized (this) {
            if (TextUtils.isEmpty(userToken)) {
                refused = "user not signed in: no token";
            } else if (mUser.mExpireAt > 0 && System.currentTimeMillis() / 1000 >= mUser.mExpireAt) {
                refused = "token expired at " + mUser.mExpireAt;
            } else {
                try {
                    response = new BaseResponse(0, "success", handler.apply(userToken));
                } catch (IllegalStateException e) {
                    response = new BaseResponse(1, e.getMessage(), null);
                }
            }
        }
        if (refused != null) {
            log(name + " fail: " + refused);
            callback.fail(refused, reqCode);
        } else {
            log(name + " -> " + response.getMsg() + " " + response.getData());
            callback.success(response, reqCode);
        }
    }

    private List<JSONObject> families(String user) {
        List<JSONObject> families = mFamilies.get(user);
        if (families == null) {
            families = new ArrayList<>();
            mFamilies.put(user, families);
        }
        return families;
    }

    private JSONObject family(String user, String familyId) {
        for (JSONObject family : families(user)) {
            if (family.getString("FamilyId").equals(familyId)) {
                return family;
            }
        }
        throw new IllegalStateException("family not found: " + familyId);
    }

    private JSONObject bindToken(String user, String bindToken) {
        JSONObject bind = mBindTokens.get(bindToken);
        if (bind == null || !user.equals(bind.getString("Owner"))) {
            throw new IllegalStateException("bind token not found: " + bindToken);
        }
        return bind;
    }

    private JSONObject boundDevice(String user, String productId, String deviceName) {
        JSONObject device = mDevices.get(productId + "/" + deviceName);
        for (JSONObject family : families(user)) {
            if (device != null && family.getString("FamilyId").equals(device.getString("FamilyId"))) {
                return device;
            }
        }
        throw new IllegalStateException("device not bound: " + productId + "/" + deviceName);
    }

    private static JSONObject page(String key, List<JSONObject> all, int offset, int limit) {
        JSONArray list = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && list.size() < limit; i++) {
            list.add(all.get(i).clone());
        }
        JSONObject data = data(key, list);
        data.put("Total", all.size());
        return data;
    }

    private static JSONObject data(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return data;
    }

    private void log(String msg) {
        if (mLog) {
            Log.d(TAG, "[" + mAppKey + "] " + msg);
        }
    }
}
