/*
 * Wraps the IoTAuth singleton of the Tencent IoT Explorer link SDK for a uni-app bridge. The setup
 * calls pass app credentials, the log switch, the token and the expiry straight through to the
 * SDK. Each async call forwards one SDK request and turns its MyCallback reply into a JSON object
 * with code, msg and data for the JS callback. All async calls share one mapping: a failure
 * callback gives -1 with the SDK's message, a reply marked successful gives 200 with its data, and
 * any other reply gives -1 with its message and null data. Calls that take a token read the user
 * token last stored through setToken.
 */
package com.telnovik.ubase.utils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.iot.explorer.link.core.auth.IoTAuth;
import com.tencent.iot.explorer.link.core.auth.callback.MyCallback;
import com.tencent.iot.explorer.link.core.auth.response.BaseResponse;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class IoTAuthUtils {
    private static final String TAG = "IoTAuthUtils";

    /**
     * Switches only the SDK's own logging. It is independent of the ableLog flag in LogUtils.
     */
    public static void openLog(boolean isOpen){
        IoTAuth.INSTANCE.openLog(isOpen);
    }

    /**
     * Hands the app ID and key to the SDK singleton. Nothing here checks their values.
     */
    public static void init(String APP_ID,String APP_KEY){
        IoTAuth.INSTANCE.init(APP_ID, APP_KEY);
    }

    /**
     * Replaces the app key held by the SDK singleton without calling init again.
     */
    public static void setAppKey(String APP_KEY){
        IoTAuth.INSTANCE.setAPP_KEY(APP_KEY);
    }
    /**
     * Stores the token on the SDK's user object. getBindDevToken, checkDeviceBindTokenState and
     * wifiBindDevice read it back from there when they are called.
     */
    public static void setToken(String token){
        IoTAuth.INSTANCE.getUser().setToken(token);
    }
    /**
     * The expiry arrives as a decimal string and is parsed to a long. A null or non-numeric value
     * throws NumberFormatException before the SDK is touched.
     */
    public static void setExpireAt(String expireAt){
        IoTAuth.INSTANCE.getUser().setExpireAt(Long.parseLong(expireAt));
    }

    /**
     * 获取处于绑定模式令牌，结果通过callback返回
     */
    public static void getBindDevToken(UniJSCallback callback){

            // Without a callback the request is never sent, because its result would have nowhere
            // to go.
            if(callback == null){
                return;
            }

            // The token is read at call time, so a later setToken does not change a request
            // already sent.
            IoTAuth.INSTANCE.getDeviceImpl().getBindDevToken(IoTAuth.INSTANCE.getUser().getToken(), new MyCallback() {
                @Override
                public void fail(String msg, int reqCode) {
                    // reqCode is ignored, and every failure callback maps to -1 carrying the SDK's
                    // own message.
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",msg);
                    object.put("data",null);
                    callback.invoke(object);
                }
                @Override
                public void success(BaseResponse response, int reqCode) {
                    // isSuccess chooses between 200 with the response data and -1 with the
                    // response message and null data. A JS caller can tell the two apart only by
                    // code.
                    if(response.isSuccess()){
                        JSONObject object = new JSONObject();
                        object.put("code",200);
                        object.put("msg",response.getMsg());
                        object.put("data",response.getData());
                        callback.invoke(object);
                    }else{
                        JSONObject object = new JSONObject();
                        object.put("code",-1);
                        object.put("msg",response.getMsg());
                        object.put("data",null);
                        callback.invoke(object);
                    }
                }
            });

    }
    /**
     * 检查处于绑定模式Token状态
     * @param bindToken 绑定令牌
     */
    public static void checkDeviceBindTokenState(String bindToken , UniJSCallback callback){
        if(callback == null){
            return;
        }
        // Sends the stored user token together with the bind token being checked. The reply's data
        // is logged before it is mapped.
        IoTAuth.INSTANCE.getDeviceImpl().checkDeviceBindTokenState(IoTAuth.INSTANCE.getUser().getToken(), bindToken, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail" + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,String.valueOf(response.getData()));
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 获取家庭列表
     * @param offset 偏移量
     * @param limit  从该偏移量获取的列表长度
     */
    public static void getFamilyList(int offset,int limit , UniJSCallback callback){
        // Offset and limit go to the SDK unchanged, with no range check here.
        if(callback == null){
            return;
        }
        // Unlike the bind calls, no user token is passed here. The SDK call takes only the paging
        // arguments and the callback.
        IoTAuth.INSTANCE.getFamilyImpl().familyList(offset, limit, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail" + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,String.valueOf(response.getData()));
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 创建一个新的家庭
     *
     * @param familyName 家庭名称
     * @param remark     备注
     */
    public static void createFamily(String familyName, String remark, UniJSCallback callback){
        if(callback == null){
            return;
        }
        // The name and remark are forwarded unchecked. On success, data carries whatever the SDK
        // returns for the new family.
        IoTAuth.INSTANCE.getFamilyImpl().createFamily(familyName, remark,  new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail" + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,String.valueOf(response.getData()));
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });

    }

    /**
     * wifi 模式绑定
     */
    public static void wifiBindDevice(String bindDeviceToken, String familyId, DeviceInfo deviceInfo, UniJSCallback callback){
        if(callback == null){
            return;
        }

        // Combines the stored user token, the bind token, the target family and the DeviceInfo in
        // a single SDK request, using the same -1/200 mapping.
        IoTAuth.INSTANCE.getDeviceImpl().wifiBindDevice(IoTAuth.INSTANCE.getUser().getToken(), bindDeviceToken, familyId, deviceInfo, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail : " + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,"success : " + response.getData());
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });

    }

    /**
     * 获取家庭下的设备列表
     */
    public static void deviceList(String familyId, int offset, int limit, UniJSCallback callback){
        // This log line runs before the callback check, so the parameters are logged even when no
        // request is sent.
        LogUtils.e(TAG," deviceList familyId : "+familyId+" offset : "+offset+" limit : "+limit);

        if(callback == null){
            return;
        }
        IoTAuth.INSTANCE.getDeviceImpl().deviceList(familyId, "", offset, limit, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail : " + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,"success : " + response.getData());
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 删除指定设备
     */
    public static void deleteDevice(String productId, String deviceName, String familyId, UniJSCallback callback){

        if(callback == null){
            return;
        }

        // Identifies the device by product ID and device name within a family. On success the
        // reply's data is passed through unchanged.
        IoTAuth.INSTANCE.getDeviceImpl().deleteDevice(productId, deviceName, familyId, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail : " + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,"success : " + response.getData());
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });

    }

    /**
     * 获取设备数据
     */
    public static void deviceData(String productId, String deviceName, UniJSCallback callback){
        if(callback == null){
            return;
        }
        // deviceData and getDeviceInfo take the same product ID and device name pair. They differ
        // only in which SDK method they call.
        IoTAuth.INSTANCE.getDeviceImpl().deviceData(productId, deviceName, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail : " + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,"success : " + response.getData());
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(String productId, String deviceName, UniJSCallback callback){
        if(callback == null){
            return;
        }

        IoTAuth.INSTANCE.getDeviceImpl().getDeviceInfo(productId, deviceName, new MyCallback() {
            @Override
            public void fail(String msg, int reqCode) {
                LogUtils.e(TAG,"fail : " + msg);
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",msg);
                object.put("data",null);
                callback.invoke(object);
            }

            @Override
            public void success(BaseResponse response, int reqCode) {
                LogUtils.e(TAG,"success : " + response.getData());
                if(response.isSuccess()){
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",response.getMsg());
                    object.put("data",response.getData());
                    callback.invoke(object);
                }else{
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",response.getMsg());
                    object.put("data",null);
                    callback.invoke(object);
                }
            }
        });
    }

}
