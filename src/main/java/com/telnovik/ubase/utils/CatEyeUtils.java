/*
 * Exposes a set of static device operations to a JavaScript layer: login, P2P set-up and
 * connection, video playback, two-way voice, Wi-Fi set-up, SD card access, firmware configuration,
 * battery level, remote upgrade and the IR switch. Each call with a UniJSCallback answers with a
 * JSON object of code, msg and data. The code is 200 for success, -1 for a failed result or an
 * error, and -2 for a rejected session or a login transport error; an upgrade uses -2 for low
 * battery and 0 for in progress. Device work runs either as an Observable from DevHelper or as a
 * blocking DevHelper call wrapped in Observable.create, and each subscription is handed to
 * addSubscription from BaseUtils. onDevConnect returns the session that the player, playback and
 * voice methods take. Voice state lives in one static VoiceHelper, which onDestroyVoice tears
 * down.
 */
package com.telnovik.ubase.utils;

import android.app.Application;
import android.content.Context;

import cn.quarovia.nativelibs.bean.BaseBean.NewBaseObtain;
import cn.quarovia.nativelibs.bean.Device.DeviceConfig;
import cn.quarovia.nativelibs.bean.Device.DeviceRecord;
import cn.quarovia.nativelibs.bean.NewDeviceBean;
import cn.quarovia.nativelibs.command.DevHelper;
import cn.quarovia.nativelibs.command.VoiceHelper;
import cn.quarovia.nativelibs.retrofit_okhttp.NewRequestManager;
import cn.quarovia.nativelibs.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.quarovia.nativelibs.rx.RxSchedulerHelper;
import cn.quarovia.nativelibs.utils.NetLibApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.R;
import com.telnovik.ubase.base.BaseUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state. mVoiceHelper is the only field that changes, and Rx subscriptions are
 * passed to BaseUtils through addSubscription instead of being kept here.
 */
public class CatEyeUtils extends BaseUtils {
    private static final String TAG = "CatEyeUtils";
    /**
     * A single helper shared by every session. It is created lazily by playPhoneVoice or
     * startSendVoice and cleared by onDestroyVoice.
     */
    private static VoiceHelper mVoiceHelper;

    /**
     * Sets up the shared NetLibApplication with the Application, and installs the process-wide
     * RxJava error handler. setErrorHandler replaces any handler already installed by other code.
     */
    public static void onInit(Application application) {
        NetLibApplication.getInstance().init(application);
        //setErrorHandler静态方法会得到一个Consumer类型的值，如果上游有异常则会进入到Comsumer中的accept方法
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // This handler is process-wide. The subscribe calls below answer their failures
                // through onFail, except the two whose doOnError step sends the reply; their
                // failures end up here and are printed instead of crashing the app.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Shuts down the same NetLibApplication instance that onInit set up. It does not touch the
     * voice helper, the device or the subscriptions; those have their own teardown methods.
     */
    public static void onDestroy() {
        NetLibApplication.getInstance().onDestroy();
    }

    /**
     * Verifies an account with the server and answers the callback asynchronously from the
     * listener. The reply is 200 with the device fields, -1 when the response body yields no
     * NewDeviceBean, or -2 when the request fails. No local state is stored; the caller gets did
     * and the other fields only through the callback.
     */
    public static void onLogin(final Context context, String account, final UniJSCallback callback) {
        // account.trim() runs before the request is made, so a null account throws here in the
        // caller's thread and the callback is never answered.
        NewRequestManager.getInstance().newLogin(account.trim(), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int result, Object response) {
                NewBaseObtain base = (NewBaseObtain) response;
                // base.data is serialised to JSON and parsed back as NewDeviceBean, which turns
                // whatever object type the response holds into the bean by matching field names. A
                // body with no usable data leads to the -1 branch below.
                NewDeviceBean bean = JSON.parseObject(JSON.toJSONString(base.data), NewDeviceBean.class);
                if (bean != null) {
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg",context.getString(R.string.successful_device_verification));
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("sn",bean.sn);
                    dataObject.put("initString",bean.initString);
                    dataObject.put("did",bean.did);
                    dataObject.put("cpuVersion",bean.cpuVersion);
                    dataObject.put("currentVersion",bean.currentVersion);
                    dataObject.put("newVersion",bean.newVersion);
                    dataObject.put("appType",bean.appType);
                    dataObject.put("serverIp",bean.serverIp);
                    dataObject.put("type",bean.type);
                    object.put("data",dataObject);

                    if (callback != null) {
                        callback.invoke(object);
                    }
                } else {
                    JSONObject object = new JSONObject();
                    object.put("code",-1);
                    object.put("msg",context.getString(R.string.device_verification_failed));
                    object.put("data",null);

                    if (callback != null) {
                        callback.invoke(object);
                    }
                }

            }

            @Override
            public void onResponseError(Throwable throwable) {
                JSONObject object =new JSONObject();
                object.put("code",-2);
                // A failure's own message is preferred. The localized verification text is used
                // only when the throwable or its message is null, so the msg field is never null.
                object.put("msg",throwable!=null&&throwable.getMessage()!=null?throwable.getMessage():context.getString(R.string.device_verification_failed));
                object.put("data",null);

                if (callback!=null){
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * Starts P2P for a device id through the Observable from devInitP2P1. true gives 200 and false
     * gives -1, both with null data. A stream error goes to onFail, which also answers -1 but
     * appends the error's message.
     */
    public static void onDevInitP2P(final Context context, String did, final UniJSCallback callback) {
        addSubscription(DevHelper.getDevHelper().devInitP2P1(did)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        JSONObject object = new JSONObject();
                        // The whole reply is built only when a callback exists. With a null
                        // callback, a successful emission does nothing visible.
                        if (callback != null) {
                            if (aBoolean) {
                                object.put("code", 200);
                                object.put("msg", context.getString(R.string.successful_device_p2p_initialization));
                            } else {
                                object.put("code", -1);
                                object.put("msg", context.getString(R.string.device_p2p_initialization_failed));
                            }
                            object.put("data", null);

                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.device_p2p_initialization_failed, callback)));
    }

    public static void onDevConnect(final Context context, final String did, final UniJSCallback callback){
        addSubscription(DevHelper.getDevHelper().devConnect1(did)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        JSONObject object = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        // The raw value is returned as "session" whether or not it counts as
                        // success. onDevInitPlayer, onDevRestorePlayVideo and the voice methods
                        // only act on sessions greater than 0.
                        dataObject.put("session",result);
                        if (callback != null) {
                            // 0 and negative values count as a failed connection.
                            if (result>0) {
                                object.put("code", 200);
                                object.put("msg", context.getString(R.string.successful_device_p2p_connection));
                            } else {
                                object.put("code", -1);
                                object.put("msg", context.getString(R.string.device_p2p_connection_failed));
                            }
                            object.put("data", dataObject);

                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.device_p2p_connection_failed, callback)));
    }

    /**
     * Starts the video player for a session. A sessionId of 0 or below is rejected before any
     * device call; a valid one subscribes to devInitPlayer1 and returns its boolean as initResult.
     */
    public static void onDevInitPlayer(final Context context, int sessionId, final UniJSCallback callback) {
        if (sessionId > 0) {
            addSubscription(DevHelper.getDevHelper().devInitPlayer1(sessionId)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            JSONObject object = new JSONObject();
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("initResult", aBoolean);

                            if (aBoolean) {
                                object.put("code", 200);
                                object.put("msg", context.getString(R.string.successfully_initialized_video_connection));
                            } else {
                                object.put("code", -1);
                                object.put("msg", context.getString(R.string.failed_to_initialize_video_connection));
                            }
                            object.put("data", dataObject);

                            if (callback != null) {
                                callback.invoke(object);
                            }
                        }
                    }, onFail(context, R.string.failed_to_initialize_video_connection, callback)));
        } else {
            // For a rejected session the -2 reply is sent synchronously, before this method
            // returns. No subscription is created, so there is nothing for unDisposable to cancel.
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("msg", context.getString(R.string.failed_to_initialize_video_connection_session_is_less_than_or_equal_to_0));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        }
    }

    /**
     * 继续直播
     *
     * @param callback
     */
    public static void onDevRestorePlayVideo(final Context context, int sessionId, final UniJSCallback callback) {
        // Applies the same session > 0 guard as onDevInitPlayer. For example, sessionId 0 answers
        // -2 at once, and sessionId 3 subscribes to devRestorePlayVideo1(3), which replies 200 or
        // -1 with its boolean under "result".
        if (sessionId > 0) {
            addSubscription(DevHelper.getDevHelper().devRestorePlayVideo1(sessionId)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            JSONObject object = new JSONObject();
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("result", aBoolean);

                            if (aBoolean) {
                                object.put("code", 200);
                                object.put("msg", context.getString(R.string.successfully_resume_video_playback));
                            } else {
                                object.put("code", -1);
                                object.put("msg", context.getString(R.string.failed_to_resume_video_playback));
                            }
                            object.put("data", dataObject);

                            if (callback != null) {
                                callback.invoke(object);
                            }
                        }
                    }, onFail(context, R.string.failed_to_resume_video_playback, callback)));
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("msg", context.getString(R.string.failed_to_resume_video_playback_session_is_less_than_or_equal_to_0));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        }
    }

    /**
     * 继续直播
     *
     * @param rotate
     * @param callback
     */
    public static void onDevRestorePlayVideo(final Context context, int sessionId, final String rotate, final UniJSCallback callback) {
        // Does the same as the two-argument overload, with the same codes and messages, but passes
        // rotate through unchanged to devRestorePlayVideo1. A null rotate is not checked here.
        if (sessionId > 0) {
            addSubscription(DevHelper.getDevHelper().devRestorePlayVideo1(sessionId, rotate)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            JSONObject object = new JSONObject();
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("result", aBoolean);

                            if (aBoolean) {
                                object.put("code", 200);
                                object.put("msg", context.getString(R.string.successfully_resume_video_playback));
                            } else {
                                object.put("code", -1);
                                object.put("msg", context.getString(R.string.failed_to_resume_video_playback));
                            }
                            object.put("data", dataObject);

                            if (callback != null) {
                                callback.invoke(object);
                            }
                        }
                    }, onFail(context, R.string.failed_to_resume_video_playback, callback)));
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("msg", context.getString(R.string.failed_to_resume_video_playback_session_is_less_than_or_equal_to_0));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        }
    }

    public static void playPhoneVoice(int sessionId) {
        if (sessionId>0){

            // The helper is created and initialised once until onDestroyVoice clears it. init runs
            // with the session given on that first call. Later calls, even with a different
            // session, reuse the same helper and do not initialise it again.
            if (mVoiceHelper == null) {
                mVoiceHelper = new VoiceHelper();
                mVoiceHelper.init(sessionId);
            }

            // Playback uses the sessionId given to this call, even if the shared helper was
            // initialised with another session by an earlier call.
            mVoiceHelper.playPhoneVoice(sessionId);
        }
    }

    /**
     * Does nothing when no helper exists. It stops playback only and keeps the helper, so a later
     * playPhoneVoice reuses it without calling init again.
     */
    public static void stopPhoneVoice() {
        if (mVoiceHelper == null)
            return;
        mVoiceHelper.stopPhoneVoice();
    }

    /**
     * Shares the same lazy create-and-init rule as playPhoneVoice. Whichever of the two runs first
     * after onDestroyVoice decides the session passed to init.
     */
    public static void startSendVoice(int sessionId) {
        if (sessionId>0){

            if (mVoiceHelper == null) {
                mVoiceHelper = new VoiceHelper();
                mVoiceHelper.init(sessionId);
            }

            // startSendVoice takes no session. Sending therefore uses the session the helper was
            // initialised with. For example, after playPhoneVoice(5) and then startSendVoice(7),
            // the helper keeps session 5 from init, because 7 is used only to pass the > 0 check.
            mVoiceHelper.startSendVoice();
        }
    }

    /**
     * Does nothing when no helper exists. It does not clear mVoiceHelper; only onDestroyVoice does
     * that.
     */
    public static void stopSendVoice() {
        if (mVoiceHelper == null)
            return;
        mVoiceHelper.stopSendVoice();
    }

    /**
     * Returns the handle from Native.InitCodec, called with the fixed argument 1. The caller must
     * keep this handle and later pass it to onFreeCodec.
     */
    public static long onInitCodec() {
        return Native.InitCodec(1);
    }

    public static void onFreeCodec(long listenId) {
        // Any handle of -1 or below is ignored, so passing -1 for "no codec" is harmless. A handle
        // of 0 or above is passed to Native.FreeCodec.
        if (listenId>-1){
            Native.FreeCodec(listenId);
        }
    }

    /**
     * Calls DevHelper synchronously, with no session check and no callback. It does not touch
     * mVoiceHelper, so call onDestroyVoice first if voice is running on this session.
     */
    public static void onDevDisconnect(int sessionId) {
        DevHelper.getDevHelper().devDisconnect(sessionId);
    }

    /**
     * Undoes onDevInitP2P through the shared DevHelper. It runs synchronously and reports nothing
     * back.
     */
    public static void onDevDeInitP2P() {
        DevHelper.getDevHelper().devDeInitP2P();
    }

    public static void onDestroyVoice() {
        // Both directions are stopped before destroyVoice. An exception in any step skips the
        // remaining steps and is only printed. mVoiceHelper is cleared afterwards, so the next
        // voice call creates and initialises a new helper for its session.
        if (mVoiceHelper != null) {
            try {
                mVoiceHelper.stopPhoneVoice();
                mVoiceHelper.stopSendVoice();
                mVoiceHelper.destroyVoice();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVoiceHelper = null;
        }
    }

    /**
     * Forwards to the shared DevHelper's close. It runs synchronously and reports nothing back,
     * and it leaves the voice helper and the subscriptions as they are.
     */
    public static void onClose() {
        DevHelper.getDevHelper().close();
    }

    /**
     * Hands over to unDisposable in BaseUtils, the same base that every addSubscription call in
     * this class registers with.
     */
    public static void onUnDisposable() {
        unDisposable();
    }

    /**
     * Sends Wi-Fi settings to a device. The blocking settingWifiUp call is wrapped in
     * Observable.create, so it runs only on subscription, on the schedulers that newThreadToMain
     * applies. The callback gets 200 or -1 with the boolean under "status", or onFail's -1 if the
     * call throws.
     */
    public static void onSettingWifiUp(final Context context, final String SSID, final String password, final String deviceAppType, final String serviceIp, final UniJSCallback callback) {
        addSubscription(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // SSID and password are trimmed here, inside subscribe, so a null value throws
                // inside Observable.create. That exception reaches onFail as a -1 reply instead of
                // escaping from this method. deviceAppType and serviceIp are passed untrimmed.
                boolean status = DevHelper.getDevHelper().settingWifiUp(SSID.trim(), password.trim(), deviceAppType, serviceIp);
                e.onNext(status);
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Boolean>newThreadToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean status) throws Exception {
                        JSONObject object = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("status", status);
                        // Unlike onDevInitP2P, the reply is built even when the callback is null;
                        // only the invoke step is skipped.
                        if (status) {
                            object.put("code", 200);
                            object.put("msg", context.getString(R.string.network_configuration_is_successful));
                        } else {
                            object.put("code", -1);
                            object.put("msg", context.getString(R.string.network_configuration_failed));
                        }
                        object.put("data", dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.network_configuration_failed, callback)));
    }

    /**
     * Has the same flow, messages and reply shape as onSettingWifiUp. The only difference is the
     * DevHelper call, settingWifiUpForHi3861L, which gets the same trimmed SSID and password.
     */
    public static void onSettingWifiUpForHi3861L(final Context context, final String SSID, final String password, final String deviceAppType, final String serviceIp, final UniJSCallback callback) {
        addSubscription(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean status = DevHelper.getDevHelper().settingWifiUpForHi3861L(SSID.trim(), password.trim(), deviceAppType, serviceIp);
                e.onNext(status);
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Boolean>newThreadToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean status) throws Exception {
                        JSONObject object = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("status", status);
                        if (status) {
                            object.put("code", 200);
                            object.put("msg", context.getString(R.string.network_configuration_is_successful));
                        } else {
                            object.put("code", -1);
                            object.put("msg", context.getString(R.string.network_configuration_failed));
                        }
                        object.put("data", dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.network_configuration_failed, callback)));
    }

    /**
     * 检测sd卡是否存在
     *
     * @param context
     * @param callback
     */
    public static void onDevCheckSdcardStatus(final Context context, int sessionId, final UniJSCallback callback) {
        // Takes the boolean from devCheckSdcardStatus1 as it is. Unlike the player methods, it
        // does not check that sessionId is above 0 before the request.
        addSubscription(DevHelper.getDevHelper().devCheckSdcardStatus1(sessionId)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        JSONObject object=new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        // The result is stored under the key "it". JS callers must read data.it to
                        // get the true or false value.
                        dataObject.put("it", aBoolean);
                        if (aBoolean) {
                            //sd卡存在
                            object.put("code",200);
                            object.put("msg",context.getString(R.string.sdcard_exist));
                        } else {
                            //sd卡丢失
                            object.put("code",-1);
                            object.put("msg",context.getString(R.string.failed_to_check_sdcard));
                        }

                        object.put("data",dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.failed_to_check_sdcard, callback)));
    }

    /**
     * 格式化sd卡
     *
     * @param callback
     */
    public static void onDevFormatSdcard(final Context context, final int sessionId, final UniJSCallback callback) {
        // Runs the blocking devFormatSdcard off the calling path in the same create/compose
        // pattern as Wi-Fi set-up. A thrown exception becomes onFail's -1 with the format failure
        // text.
        addSubscription(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean isSuccess = DevHelper.getDevHelper().devFormatSdcard(sessionId);
                e.onNext(isSuccess);
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Boolean>newThreadToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        JSONObject object=new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("isSuccess",aBoolean);
                        if (aBoolean){
                            //格式化成功
                            object.put("code",200);
                            object.put("msg",context.getString(R.string.formatting_the_sd_card_succeeded));
                        }else {
                            //格式化失败
                            object.put("code",-1);
                            object.put("msg",context.getString(R.string.failed_to_format_the_sd_card));
                        }
                        object.put("data",dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.failed_to_format_the_sd_card, callback)));
    }

    /**
     * 获取SD卡里视频记录表中所有结果
     *
     * @param dateTime
     * @param callback
     */
    public static void onDevGetSdcardRecord(final Context context, final String dateTime, final int sessionId, final UniJSCallback callback) {
        // Loads the video records for one dateTime and converts each one into a JS object. Records
        // are added in the order of the returned list, and each time is rewritten by
        // converSdcardTime.
        addSubscription(Observable.create(new ObservableOnSubscribe<List<DeviceRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceRecord>> e) throws Exception {
                List<DeviceRecord> list = DevHelper.getDevHelper().devGetSdcardRecord(dateTime, sessionId);
                // RxJava 2 does not allow null items. A null list from devGetSdcardRecord is
                // therefore turned into an error and answered by onFail, not by the consumer
                // below.
                e.onNext(list);
                e.onComplete();
            }
        })
                .compose(RxSchedulerHelper.<List<DeviceRecord>>newThreadToMain())
                .subscribe(new Consumer<List<DeviceRecord>>() {
                    @Override
                    public void accept(List<DeviceRecord> deviceRecords) throws Exception {
                        JSONObject object=new JSONObject();
                        JSONArray dataArray=new JSONArray();
                        // A successful emission always gives code 200, even for an empty list. For
                        // example, a day with no records answers 200 with data [].
                        object.put("code",200);
                        object.put("msg",context.getString(R.string.successful_checking_on_sd_card_video_record));
                        if (deviceRecords.size()>0){
                            for (DeviceRecord record:deviceRecords){
                                JSONObject dataObject=new JSONObject();
                                // Null entries are skipped, so the array can be shorter than the
                                // list. For example, three records with one null give two objects.
                                if (record!=null){
                                    dataObject.put("id",record.getId());
                                    dataObject.put("type",record.getType());
                                    // If converSdcardTime throws, for example when a 10-character
                                    // time is not a number, the exception leaves this consumer.
                                    // The subscriber then sends it to onFail, which answers -1
                                    // with failed_to_check_sdcard.
                                    dataObject.put("time",converSdcardTime(record.getDateTime()));
                                    dataObject.put("imageName",record.getImageName());
                                    dataObject.put("name",record.getVideoName());
                                    dataArray.add(dataObject);
                                }
                            }
                        }
                        object.put("data",dataArray);

                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.failed_to_check_sdcard, callback)));
    }

    /**
     * 获取SD卡录像文件的字节大小
     *
     * @param videoName
     * @param session
     * @param sessionId
     * @param callback
     */
    public static void onDevGetBytesFromSdcard(final Context context, final String videoName, final int session, final int sessionId, final UniJSCallback callback) {
        // Gets the byte size of one recorded video by running the blocking call in the
        // create/compose pattern. The integer is returned under "byteSize" in both the success
        // reply and the failure reply.
        addSubscription(Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Both session and sessionId are passed to DevHelper in this order. This method
                // does not check either one.
                int byteCode = DevHelper.getDevHelper().devGetBytesFromSdcard(videoName, session, sessionId);
                e.onNext(byteCode);
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Integer>newThreadToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer byteCode) throws Exception {
                        JSONObject object=new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("byteSize",byteCode);
                        // Only a positive size counts as success. For example, 0 gives code -1
                        // with byteSize 0, and a negative value is returned unchanged with -1.
                        if (byteCode>0){
                            //获取到视频大小
                            object.put("code",200);
                            object.put("msg",context.getString(R.string.successfully_obtained_sd_card_video_size));
                        }else {
                            //获取失败
                            object.put("code",-1);
                            object.put("msg",context.getString(R.string.failed_to_obtain_sd_card_video_size));
                        }
                        object.put("data",dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.failed_to_obtain_sd_card_video_size, callback)));
    }

    /**
     * 获取固件配置信息
     *
     * @param context
     * @param sessionId
     * @param callback
     */
    public static void onDevGetConfigInfo(final Context context, int sessionId, final UniJSCallback callback) {
        // Reads the firmware configuration and copies twenty named getters into data. The error
        // reply comes from the doOnError step, because subscribe gets only a success consumer, so
        // no onFail is attached. The error then also goes on to the process-wide handler from
        // onInit.
        addSubscription(DevHelper.getDevHelper().devGetConfigInfo1(sessionId)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JSONObject object=new JSONObject();
                        object.put("code",-1);
                        object.put("msg",context.getString(R.string.failed_to_obtain_firmware_configuration_information)+"  "+throwable.getMessage());
                        object.put("data",null);
                        if (callback!=null){
                            callback.invoke(object);
                        }
                    }
                })
                .subscribe(new Consumer<DeviceConfig>() {
                    @Override
                    public void accept(DeviceConfig deviceConfig) throws Exception {
                        JSONObject object=new JSONObject();
                        JSONObject dataObject=new JSONObject();
                        if (deviceConfig!=null){
                            object.put("code",200);
                            object.put("msg",context.getString(R.string.successfully_obtained_firmware_configuration_information));
                            dataObject.put("VideoFlip",deviceConfig.getVideoFlip());
                            dataObject.put("audioVol",deviceConfig.getAudioVol());
                            dataObject.put("devled",deviceConfig.getDevled());
                            dataObject.put("greyColor",deviceConfig.getGreyColor());
                            dataObject.put("infrared",deviceConfig.getInfrared());
                            dataObject.put("language",deviceConfig.getLanguage());
                            dataObject.put("localIp",deviceConfig.getLocalIp());
                            dataObject.put("localMac",deviceConfig.getLocalMac());
                            dataObject.put("mcuVersion",deviceConfig.getMcuVersion());
                            dataObject.put("onlineTime",deviceConfig.getOnlineTime());
                            dataObject.put("recordTime",deviceConfig.getRecordTime());
                            dataObject.put("sdcardFree",deviceConfig.getSdcardFree());
                            dataObject.put("sdcardTotal",deviceConfig.getSdcardTotal());
                            dataObject.put("snapCount",deviceConfig.getSnapCount());
                            dataObject.put("speakType",deviceConfig.getSpeakType());
                            dataObject.put("theft",deviceConfig.getTheft());
                            dataObject.put("version",deviceConfig.getVersion());
                            dataObject.put("videoBitrate",deviceConfig.getVideoBitrate());
                            dataObject.put("wifiled",deviceConfig.getWifiled());
                            dataObject.put("wled",deviceConfig.getWled());

                        }else {
                            // dataObject was created before this check and is still put below, so
                            // this branch answers -1 with an empty object as data, not null.
                            object.put("code",-1);
                            object.put("msg",context.getString(R.string.failed_to_obtain_firmware_configuration_information));
                        }

                        object.put("data",dataObject);
                        if (callback!=null){
                            callback.invoke(object);
                        }
                    }
                }));
    }

    /**
     * 获取猫眼的电池电量
     * @param context
     * @param sessionId
     * @param callback
     */
    public static void onDevGetBattery(final Context context, int sessionId, final UniJSCallback callback) {
        // Reads the battery level. As with onDevGetConfigInfo, the error reply is built in
        // doOnError and the subscribe call has no error consumer.
        addSubscription(DevHelper.getDevHelper().devGetBattery1(sessionId).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                JSONObject object=new JSONObject();
                object.put("code",-1);
                object.put("msg",context.getString(R.string.failed_to_obtain_remaining_battery_level_of_the_device)+"  "+throwable.getMessage());
                object.put("data",null);

                if (callback!=null){
                    callback.invoke(object);
                }
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String battery) throws Exception {
                JSONObject object=new JSONObject();
                JSONObject dataObject=new JSONObject();
                // The battery value is passed on as the device's string without being parsed or
                // checked. Every emitted value, whatever its content, answers code 200.
                dataObject.put("battery",battery);
                object.put("code",200);
                object.put("msg",context.getString(R.string.successfully_obtained_remaining_battery_level_of_the_device));
                object.put("data",dataObject);
                if (callback!=null){
                    callback.invoke(object);
                }
            }
        }));
    }

    /**
     * 对猫眼进行远程升级
     * @param context
     * @param sessionId
     * @param callback
     */
    public static void onDevUpgrade(final Context context, final int sessionId, final UniJSCallback callback) {
        // Starts a remote firmware upgrade through the blocking devUpgrade call. The returned
        // string code is mapped as "0" to 200, "1" to -1, "2" to -2 (low battery) and "3" to 0 (in
        // progress). A thrown exception goes to onFail.
        addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The returned string is emitted directly. Because RxJava 2 rejects null items, a
                // null result from devUpgrade reaches onFail before the switch below.
                e.onNext(DevHelper.getDevHelper().devUpgrade(sessionId));
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<String>newThreadToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String code) throws Exception {
                JSONObject object=new JSONObject();
                object.put("data",null);
                // A code outside "0" to "3", such as a device error, is answered as a failure.
                switch (code) {
                    case "0":
                        object.put("code",200);
                        object.put("msg",context.getString(R.string.the_remote_firmware_upgrade_succeeded));
                        if (callback!=null){
                            callback.invoke(object);
                        }
                        break;
                    case "1":
                        object.put("code",-1);
                        object.put("msg",context.getString(R.string.description_failed_to_remotely_upgrade_the_firmware));
                        if (callback!=null){
                            callback.invoke(object);
                        }
                        break;
                    case "2":
                        object.put("code",-2);
                        object.put("msg",context.getString(R.string.battery_level_of_the_device_is_low_failed_to_remotely_update_firmware));
                        if (callback!=null){
                            callback.invoke(object);
                        }
                        break;
                    case "3":
                        // 升级进行中，保留回调以接收后续结果
                        object.put("code",0);
                        object.put("msg",context.getString(R.string.the_firmware_is_being_upgraded_remotely));
                        if (callback!=null){
                            // Unlike invoke in every other branch, invokeAndKeepAlive leaves the
                            // JS callback registered, so the caller can be answered again later.
                            callback.invokeAndKeepAlive(object);
                        }
                        break;
                    default:
                        object.put("code",-1);
                        object.put("msg",context.getString(R.string.description_failed_to_remotely_upgrade_the_firmware));
                        if (callback!=null){
                            callback.invoke(object);
                        }
                        break;
                }

            }
        }, onFail(context, R.string.description_failed_to_remotely_upgrade_the_firmware, callback)));
    }

    /**
     * 设置红外开关
     * @param context
     * @param sessionId
     * @param irType
     * @param callback
     */
    public static void onDevSetIRStatus(final Context context, final int sessionId, int irType, final UniJSCallback callback) {
        // Maps irType to the string the device call expects. 1, 2 and 3 map to themselves, and
        // every other value, including 0, negative numbers and 4, sends "0". For example, irType 7
        // sends "0".
        String irTypeStr = "0";
        switch (irType) {
            case 1:
                irTypeStr = "1";
                break;
            case 2:
                irTypeStr = "2";
                break;
            case 3:
                irTypeStr = "3";
                break;
        }
        // irTypeStr is reassigned in the switch, so it is not effectively final and cannot be used
        // inside the anonymous ObservableOnSubscribe. This final copy can.
        final String finalIrTypeStr = irTypeStr;
        addSubscription(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(DevHelper.getDevHelper().devSetIRStatus(sessionId, finalIrTypeStr));
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Boolean>newThreadToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        JSONObject object=new JSONObject();
                        if (aBoolean) {
                            object.put("code",200);
                            object.put("msg",context.getString(R.string.successfully_set));
                        }else {
                            object.put("code",-1);
                            object.put("msg",context.getString(R.string.setup_failed));
                        }

                        object.put("data",null);
                        if (callback!=null){
                            callback.invoke(object);
                        }
                    }
                }, onFail(context, R.string.setup_failed, callback)));
    }

    /**
     * Error consumer for the subscriptions above: answers the JS callback with -1, the failure
     * text and the error's message, as the doOnError steps do.
     */
    private static Consumer<Throwable> onFail(final Context context, final int msgId, final UniJSCallback callback) {
        // Each call builds a new consumer with its own message id and callback, so one
        // subscription's failure never answers another's callback. A null throwable message is
        // joined as the text "null".
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                JSONObject object=new JSONObject();
                object.put("code",-1);
                object.put("msg",context.getString(msgId)+"  "+throwable.getMessage());
                object.put("data",null);
                if (callback!=null){
                    callback.invoke(object);
                }
            }
        };
    }

    /**
     * Turns a record time into HH:mm:ss. A 10-character string is read as epoch seconds, and any
     * other string is parsed as HHmmss. A new pair of formatters is made for each call, so no
     * SimpleDateFormat instance is shared between the threads these callbacks run on.
     */
    private static String converSdcardTime(String time) {
        // 把字符串转换为日期
        SimpleDateFormat dformat= new SimpleDateFormat("HHmmss", Locale.getDefault());
        // Uses the default locale. For the epoch branch, the device's default time zone also
        // decides the hour shown.
        SimpleDateFormat dformat2= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String dateStr ="";
        try {
            // Example: "093015" is not 10 characters, so it is parsed as 09:30:15 and returned as
            // "09:30:15". A 10-digit value is multiplied by 1000 to get milliseconds for Date, so
            // "0000003600" is one hour after the epoch, shown in local time.
            dateStr=dformat2.format(time.length()==10?new Date(Long.parseLong(time)*1000) : dformat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

}
