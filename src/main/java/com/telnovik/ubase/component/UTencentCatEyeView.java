/*
 * Shows a live stream from a P2P-linked device inside a uni-app component and lets JS control it.
 * setXp2pInfo ends any earlier session, starts the XP2P service for deviceName and registers this
 * class as the XP2P callback. Playback then begins through displayLive, either from a short
 * one-shot timer or from event 1004 with mode "ready", and isConnectPlay lets only the first of
 * these build the player. The player reads from the proxy prefix returned by delegateHttpFlv plus
 * a quality path, and draws into the Surface that the TextureView hands over. Talkback, snapshots,
 * mute and volume changes act on the same player, recorder and deviceName, and onActivityDestroy
 * tears all of it down.
 */
package com.telnovik.ubase.component;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseComponent;
import com.telnovik.ubase.utils.LogUtils;
import com.telnovik.ubase.utils.StringUtil;
import com.telnovik.ubase.utils.tencentcat.DeviceStatusModel;
import com.telnovik.ubase.utils.tencentcat.VolumeChangeObserver;
import com.tencent.iot.video.link.util.audio.AudioRecordUtil;
import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class UTencentCatEyeView extends BaseComponent implements TextureView.SurfaceTextureListener, VolumeChangeObserver.VolumeChangeListener, XP2PCallback {


    private final static String TAG = "UTencentCatEyeView";

    // -------------------- play control --------------------
    private final static String quality_super = "ipc.flv?action=live&quality=super"; //超清
    /**
     * Of these quality paths only quality_high is used, by updateUrl, and each is appended to
     * urlPrefix to form the full stream URL.
     */
    private final static String quality_high = "ipc.flv?action=live&quality=high";   //高清
    private final static String quality_standard = "ipc.flv?action=live&quality=standard";//标清


    private final static String action_voice = "voice"; //调用对讲说话
    private final static String action_live = "live"; //播放直播流

    /**
     * Empty until updateUrl stores the proxy address from delegateHttpFlv, and setPlayerUrl puts
     * it in front of the quality path.
     */
    private String urlPrefix = "";
    /**
     * Reset to false by setXp2pInfo and set to true by displayLive, so the timer check and event
     * 1004 start playback at most once per connection.
     */
    private Boolean isConnectPlay = false;  //是否已经成功连接P2P

    private RelativeLayout relativeLayout;
    private TextureView textureView;
    private IjkMediaPlayer player;
    /**
     * Created in onSurfaceTextureAvailable, so it stays null until the TextureView is ready, and
     * setPlayerUrl passes whatever value it holds at that moment.
     */
    private Surface surface;
    private VolumeChangeObserver volumeChangeObserver;  //实现音量监听
    private AudioRecordUtil audioRecordUtil; //对讲工具类
    private String deviceName;
    /**
     * Set by setMessageCallback; each status message is sent with invokeAndKeepAlive so the
     * callback can fire many times, and sends are skipped while it is null.
     */
    private UniJSCallback jsCallback;

    public UTencentCatEyeView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Volume listening starts with the component and is unregistered only in
        // onActivityDestroy.
        init();
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        // setXp2pInfo later rotates and resizes this layout, and setPlayerUrl reorders the
        // TextureView inside it.
        relativeLayout = new RelativeLayout(context);
        textureView = new TextureView(context);
        // Registering this class lets onSurfaceTextureAvailable supply the Surface the player
        // draws into.
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        relativeLayout.addView(textureView, params);

        return relativeLayout;
    }

    private void init() {
        volumeChangeObserver = new VolumeChangeObserver(mUniSDKInstance.getContext());
        volumeChangeObserver.setVolumeChangeListener(this);
        volumeChangeObserver.registerReceiver();
    }

    /**
     * Releases the current player, if any, and replaces it. setXp2pInfo creates the first one.
     * The TextureView is re-added at index 0 so it draws behind any sibling views.
     */
    private void setPlayerUrl(String url) {
        if (player != null) {
            player.release();
        }
        relativeLayout.removeView(textureView);
        relativeLayout.addView(textureView, 0);
        player = new IjkMediaPlayer();

        player.reset();
        // The two format options shorten stream probing, and the player options below turn off
        // buffering and start sync and ask for hardware decoding.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 51200L);

        // 关闭播放器缓冲
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        //是否开启预缓冲，一般直播项目会开启，达到秒开的效果，不过带来了低延迟
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "threads", 1);
        // 禁止音视频同步
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0L);
        // 开启硬解码
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
        // 是否自动旋转
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
        //播放速度
        player.setFrameSpeed(1.5f);

        // surface can still be null here if the TextureView is not ready yet;
        // onSurfaceTextureAvailable then hands the new Surface to the player.
        player.setSurface(surface);
        try {
            // For example, the proxy prefix followed by quality_high gives a URL ending in
            // ipc.flv?action=live&quality=high.
            player.setDataSource(urlPrefix + url);
        } catch (IOException e) {
            LogUtils.i(TAG, "视频地址设置失败");
            // A bad source is rethrown unchecked, so the call from updateUrl fails instead of
            // going on with an unset source.
            throw new RuntimeException(e);
        }
        // The listeners below are empty hooks.
        player.prepareAsync();
        player.start();

        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Returning false reports the error as not handled by this listener.
                return false;
            }
        });
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The player and talkback stop first, then the service for the current device, and the
        // callback is cleared so later XP2P events no longer reach this component.
        finishPlayer();
        // 注销xp2p平台
        if (StringUtil.isNotNull(deviceName)) {
            XP2P.stopService(deviceName);
        }
        XP2P.setCallback(null);
        volumeChangeObserver.unregisterReceiver();
    }

    /**
     * This also ends talkback. The player field is cleared after release.
     */
    private void finishPlayer() {
        stopSpeak();
        if (player != null) {
            player.stopRecord();
            player.stop();
            player.release();
            // Clearing the field lets soundMute and onVolumeChanged skip the player after release.
            player = null;
        }
    }

    private void stopSpeak() {
        // Both steps are guarded, so this runs even when no recorder exists or no device has been
        // set.
        if (audioRecordUtil != null) {
            audioRecordUtil.stop();
        }
        if (StringUtil.isNotNull(deviceName)) {
            XP2P.stopSendService(deviceName, null);
        }
    }

    //js call android method
    //js world message callback.
    @UniJSMethod(uiThread = false)
    public void setMessageCallback(UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    //设置xp2p信息并连接设备
    @UniJSMethod(uiThread = true)
    public void setXp2pInfo(JSONObject json) {
        LogUtils.i(TAG, "======>" + json);
        String xp2pInfo = json.getString("xp2pInfo");
        // Ends the player and the link of a previous call before they are replaced.
        finishPlayer();
        // The old service must be stopped before deviceName is overwritten, because stopService
        // takes the previous name.
        if (StringUtil.isNotNull(deviceName)) {
            XP2P.stopService(deviceName);
        }
        deviceName = json.getString("deviceName");
        isConnectPlay = false;
        // Before layout both sizes are 0, so w < h is false and nothing is rotated.
        int w = relativeLayout.getWidth();
        int h = relativeLayout.getHeight();

        // A portrait layout is rotated 90 degrees, given swapped sizes and shifted by half the
        // difference. For example, w=400 and h=800 give translationX -200, translationY 200, and a
        // layout 800 wide and 400 high.
        if (w < h) {
            relativeLayout.setRotation(90);
            relativeLayout.setTranslationX((w - h) / 2);
            relativeLayout.setTranslationY((h - w) / 2);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = w;
            layoutParams.width = h;
            relativeLayout.requestLayout();
        }

        if (audioRecordUtil != null) {
            audioRecordUtil.stop();
        }

        // A fresh recorder is bound to the new deviceName for each connection, and deviceVoice
        // later starts it.
        audioRecordUtil = new AudioRecordUtil(mUniSDKInstance.getContext(), deviceName, 16000, 16, 2, true, true);
        audioRecordUtil.recordSpeakFlv(true);
        // A missing or empty xp2pInfo skips the connection and reports state -1; otherwise state 1
        // is sent before the service is started.
        if (StringUtil.isNotNull(xp2pInfo)) {

            JSONObject obj = new JSONObject();
            obj.put("msg", "xp2pInfo");
            obj.put("state", "1");
            if (this.jsCallback != null) {
                this.jsCallback.invokeAndKeepAlive(obj);
            }

            // This placeholder player is released and replaced by setPlayerUrl once the stream is
            // ready, and until then onSurfaceTextureAvailable and soundMute find a non-null
            // player.
            player = new IjkMediaPlayer();
            int result = XP2P.startService(deviceName, "YOUR_PRODUCT_ID", deviceName);
            LogUtils.i(TAG, "1======>" + result);

            // The callback is set after startService, so events for this connection arrive in
            // xp2pEventNotify.
            XP2P.setCallback(this);

            String secretId = "YOUR_SECRET_ID";
            String secretKey = "YOUR_SECRET_KEY";

            // Both result codes are only logged, and neither one stops the flow.
            int result2 = XP2P.setParamsForXp2pInfo(this.deviceName, secretId, secretKey, xp2pInfo);
            LogUtils.i(TAG, "2======>" + result2);

            // After 2 ms, checks once whether the proxy URL already exists, then ends the timer's
            // thread. If it does not, playback waits for event 1004. Both paths go through
            // displayLive on the UI thread because it changes views.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mUniSDKInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e(TAG, "url 2 ======> " + XP2P.delegateHttpFlv(deviceName));
                            if (StringUtil.isNotNull(XP2P.delegateHttpFlv(deviceName))) {
                                displayLive();
                            }
                        }
                    });
                }
            }, 2);
        } else {
            LogUtils.i(TAG, "获取xp2pInfo失败");
            JSONObject obj = new JSONObject();
            obj.put("msg", "xp2pInfo");
            obj.put("state", "-1");
            if (this.jsCallback != null) {
                this.jsCallback.invokeAndKeepAlive(obj);
            }
        }
    }

    private void displayLive() {
        // Called on the UI thread from either start path. The flag is set before updateUrl, so any
        // later call does nothing until setXp2pInfo resets it, and state 0 is sent to JS once.
        if (!isConnectPlay) {
            isConnectPlay = true;
            updateUrl();
            JSONObject obj = new JSONObject();
            obj.put("msg", "xp2pInfo");
            obj.put("state", "0");
            if (this.jsCallback != null) {
                this.jsCallback.invokeAndKeepAlive(obj);
            }
        }
    }

    private void updateUrl() {
        // The prefix is read again on each call, so it matches the current deviceName.
        urlPrefix = XP2P.delegateHttpFlv(deviceName);
        LogUtils.i(TAG, "3======>" + urlPrefix);
        setPlayerUrl(quality_high);
    }

    //关闭设备连接
    @UniJSMethod(uiThread = true)
    public void closeConnect() {
        // Only the player and talkback stop. The XP2P service keeps running until setXp2pInfo or
        // onActivityDestroy stops it, and isConnectPlay stays true.
        finishPlayer();
    }

    //截屏
    @UniJSMethod(uiThread = false)
    public void screensHot() {
        // getBitmap copies the frame currently shown in the TextureView, and saveImage writes it
        // out.
        Bitmap bitmap = textureView.getBitmap();
        saveImage(bitmap);
    }

    private void saveImage(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // Inserting empty values creates a new image entry and returns its Uri, which is then
        // opened for writing.
        Uri uri = mUniSDKInstance.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream outputStream;
        try {
            outputStream = mUniSDKInstance.getContext().getContentResolver().openOutputStream(uri, "rw");
            JSONObject obj = new JSONObject();
            obj.put("msg", "savaPhoto");

            // JPEG at quality 90. State 0 means compress succeeded and 1 means it returned false.
            // An IOException is only printed, and JS then gets no message.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                obj.put("state", "0");
            } else {
                obj.put("state", "1");
            }
            outputStream.close();
            if (this.jsCallback != null) {
                this.jsCallback.invokeAndKeepAlive(obj);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //静音开关
    @UniJSMethod(uiThread = true)
    public void soundMute(Boolean isMute) {
        if (player == null) {
            return;
        }
        // Unmuting sets the player volume to the current music-stream level read from
        // AudioManager.
        if (isMute) {
            player.setVolume(0, 0);
        } else {

            AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
            int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            player.setVolume(value, value);
        }
    }

    //对讲开关
    @UniJSMethod(uiThread = false)
    public void deviceVoice(Boolean isOpen, UniJSCallback success) {
        // Reply states: 1 means talkback started, 2 means refused for a missing microphone
        // permission or an empty device status list, and 0 means talkback stopped.
        JSONObject obj = new JSONObject();
        if (isOpen) {
            if (EasyPermissions.hasPermissions(mUniSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)) {

                String command = "action=inner_define&channel=0&cmd=get_device_st&type=voice&quality=high";
                // This call blocks while the device is asked for its voice status, with the
                // timeout argument 2000*1000, and the method is marked uiThread = false.
                String res = XP2P.postCommandRequestSync(deviceName, command.getBytes(), command.getBytes().length, 2000*1000);

                List<DeviceStatusModel> list = JSONArray.parseArray(res, DeviceStatusModel.class);
                // A missing or empty status list means the device is not ready for voice, so
                // recording is not started.
                if (list != null && list.size() > 0) {
                    audioRecordUtil.start();
                    XP2P.runSendService(deviceName, "channel=0", true);
                    obj.put("state", "1");
                } else {
                    obj.put("state", "2");
                }
                if (success != null) {
                    success.invokeAndKeepAlive(obj);
                }
            } else {
                obj.put("state", "2");
                if (success != null) {
                    success.invokeAndKeepAlive(obj);
                }
            }
        } else {
            stopSpeak();
            obj.put("state", "0");
            if (success != null) {
                success.invokeAndKeepAlive(obj);
            }
        }
    }


    //================== TEXTURE VIEW ==================
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The new texture is wrapped in a Surface. An existing player switches to it at once;
        // otherwise setPlayerUrl picks it up later.
        this.surface = new Surface(surface);
        if (player != null) {
            player.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    //================== VOLUME ==================
    @Override
    public void onVolumeChanged(int volume) {
        // Volume changes reach the player only while it exists, and a muted player becomes audible
        // again at the next change.
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    //================== XP2P CALLBACK ==================
    @Override
    public String onDeviceMsgArrived(String deviceId, byte[] msg, int len) {
        // The same fixed string is returned as the reply to every device message.
        return "app reply to device";
    }

    @Override
    public void avDataRecvHandle(String deviceId, byte[] data, int len) {

    }

    @Override
    public void avDataCloseHandle(String deviceId, String msg, int code) {

    }

    @Override
    public void xp2pEventNotify(String deviceId, String msg, int event) {
        LogUtils.e(TAG, "======> id= " + deviceId + "event=" + event + "msg=" + msg);
        // 收到1004事件且mode为ready后，开始播放直播流；
        // 收到1003或者1005事件后，表示P2P链路断开，通知js端;
        if (event == 1004) {
            // For 1004 the message is JSON whose mode must be "ready". Playback then starts on the
            // UI thread, and displayLive ignores it if the timer already started it.
            JSONObject data = JSON.parseObject(msg);
            String mode = data.getString("mode");
            if (StringUtil.isNotNull(mode) && mode.equals("ready")) {
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e(TAG, "url 1 ======> " + XP2P.delegateHttpFlv(deviceName));
                        displayLive();
                    }
                });
            }

        } else if (event == 1003 || event == 1005) {
            LogUtils.d(TAG, "====p2p链路断开, event=$event.");

            // Link loss reports state -1, the same state as a missing xp2pInfo, and the player is
            // not stopped here.
            JSONObject obj = new JSONObject();
            obj.put("msg", "xp2pInfo");
            obj.put("state", "-1");
            if (this.jsCallback != null) {
                this.jsCallback.invokeAndKeepAlive(obj);
            }
        }
    }

    @Override
    public void commandRequest(String deviceId, String msg) {

    }

    @Override
    public void fail(String deviceId, int type) {

    }
}
