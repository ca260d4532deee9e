/*
 * Wraps the native P2P camera interface in a process-wide singleton with a fixed order of use:
 * initialise P2P, connect to get a session id, initialise the player, then send one-character
 * commands on that session. Each text reply is mapped to a boolean, a number or a bean. The init
 * and connect Observables run the native call on an io thread and deliver on the main thread.
 * Methods without the 1 suffix call Native.Command directly and block their caller. Live frames go
 * through the single shared DevModel, which close stops. Wi-Fi setup is separate and talks to the
 * device hotspot over a plain TCP socket.
 */
package cn.quarovia.nativelibs.command;

import cn.quarovia.nativelibs.NetWork.UrlManganger;
import cn.quarovia.nativelibs.bean.Device.DeviceConfig;
import cn.quarovia.nativelibs.bean.Device.DeviceRecord;
import cn.quarovia.nativelibs.config.NetConfig;
import cn.quarovia.nativelibs.rx.RxSchedulerHelper;
import cn.quarovia.nativelibs.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 猫眼相关命令集合类
 * 指令类型: 'I' 初始化播放, 'R' 继续直播(旋转), 'S' SD卡状态, 'F' 格式化SD卡, 'L' 录像列表(日期),
 * 'B' 打开录像文件(通道:文件名), 'C' 配置信息, 'E' 电量, 'U' 远程升级, 'V' 红外模式
 */
public class DevHelper extends BaseHelper {

    private static final String TAG = "DevHelper";

    /**
     * 配网地址(设备热点)为固定值，此系统属性可将其指向其它主机(如127.0.0.1)
     */
    public static final String WIFI_HOST_PROPERTY = "nativelibs.wifi.host";

    private static final String OK = "OK";

    private static DevHelper instance;

    /**
     * One model per helper, so startVideoPlay and close always act on the same frame loop.
     */
    private final DevModel mDevModel = new DevModel();

    private final Gson mGson = new Gson();

    public static synchronized DevHelper getDevHelper() {
        if (instance == null) {
            instance = new DevHelper();
        }
        return instance;
    }

    /**
     * 同步发送指令，返回设备应答
     */
    public String devSendCommand(char serviceType, String command, int session) {
        // Blocking native round trip. The command length is passed explicitly as the string's
        // character count.
        return Native.Command(serviceType, command, command.length(), session);
    }

    /**
     * P2P初始化
     *
     * @param did 本机uid
     */
    public Observable<Boolean> devInitP2P1(String did) {
        return Observable.<Boolean>create(e -> {
            // Uses whatever NetConfig holds at subscribe time, so setTmsAddress must run first. A
            // native result of 0 maps to true and any other value to false. Exactly one value is
            // emitted before completion.
            e.onNext(Native.InitP2P(did, NetConfig.getTmsAddress()) == 0);
            e.onComplete();
        }).compose(RxSchedulerHelper.ioToMain());
    }

    /**
     * 连接设备，返回会话ID(负数为失败)
     */
    public Observable<Integer> devConnect1(String did) {
        return Observable.<Integer>create(e -> {
            // The raw session id is passed through unchecked, so the caller must treat a negative
            // value as failure before using it.
            e.onNext(Native.Connect(did));
            e.onComplete();
        }).compose(RxSchedulerHelper.ioToMain());
    }

    public void devDisconnect(int session) {
        Native.Disconnect(session);
    }

    public void devDeInitP2P() {
        Native.DeInitP2P();
    }

    public Observable<Boolean> devInitPlayer1(int session) {
        // True only for the exact reply OK; a null or differently cased reply gives false.
        return sendCommand('I', "1", session).map(OK::equals);
    }

    public Observable<Boolean> devRestorePlayVideo1(int session) {
        // Rotation defaults to "0".
        return devRestorePlayVideo1(session, "0");
    }

    public Observable<Boolean> devRestorePlayVideo1(int session, String rotate) {
        return sendCommand('R', rotate, session).map(OK::equals);
    }

    /**
     * 播放直播帧，close()停止
     */
    public void startVideoPlay(int session, long handler, DevCallBack callBack) {
        mDevModel.devVideoPlayFrame(session, handler, true, callBack);
    }

    public void close() {
        // Clears the model's status before closing it, the same order DevModelTest uses to end a
        // frame loop.
        mDevModel.setStatus(false);
        mDevModel.close();
    }

    public boolean settingWifiUp(String ssid, String password, String deviceAppType, String serverIp) {
        // The two setup methods differ only in their default hotspot address; the port and the
        // protocol are the same.
        return settingWifi(System.getProperty(WIFI_HOST_PROPERTY, UrlManganger.WIFI_HOST_IP), ssid, password, deviceAppType, serverIp);
    }

    public boolean settingWifiUpForHi3861L(String ssid, String password, String deviceAppType, String serverIp) {
        return settingWifi(System.getProperty(WIFI_HOST_PROPERTY, UrlManganger.WIFI_HI3861L_HOST_IP), ssid, password, deviceAppType, serverIp);
    }

    /**
     * 连接设备热点上的配网端口，发送一行JSON，设备应答OK或FAIL
     */
    private boolean settingWifi(String host, String ssid, String password, String deviceAppType, String serverIp) {
        JSONObject request = new JSONObject();
        request.put("ssid", ssid);
        request.put("password", password);
        request.put("appType", deviceAppType);
        request.put("serverIp", serverIp);
        // Try-with-resources closes the socket on success, on a FAIL reply and on every
        // IOException.
        try (Socket socket = new Socket()) {
            // Gives up connecting after 5 seconds.
            socket.connect(new InetSocketAddress(host, UrlManganger.WIFI_PROT_NUMBER), 5000);
            // Bounds the wait for the reply line to 10 seconds; a timeout is an IOException and so
            // returns false.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            // The trailing newline ends the single request line. UTF-8 encoding sends a non-ASCII
            // SSID or password as multibyte sequences.
            out.write((request.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // readLine returns null if the device closes without answering, which then compares
            // unequal to OK.
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            LogUtil.d(TAG, "settingWifi:" + reply);
            // Only an exact OK counts; FAIL, lowercase ok or trailing spaces all give false.
            return OK.equals(reply);
        } catch (IOException e) {
            LogUtil.e(TAG, "settingWifi:" + e);
            return false;
        }
    }

    public Observable<Boolean> devCheckSdcardStatus1(int session) {
        // True only when the reply is exactly "1"; any other text, including OK, gives false.
        return sendCommand('S', "0", session).map("1"::equals);
    }

    public boolean devFormatSdcard(int session) {
        // Runs on the calling thread and blocks it for the whole native round trip.
        return OK.equals(devSendCommand('F', "0", session));
    }

    /**
     * @param date yyyyMMdd
     */
    public List<DeviceRecord> devGetSdcardRecord(String date, int session) {
        // Parses the reply as a JSON array of records. A null or empty reply makes Gson return
        // null rather than an empty list, and malformed JSON throws JsonSyntaxException to the
        // caller.
        return mGson.fromJson(devSendCommand('L', date, session), new TypeToken<List<DeviceRecord>>() {
        }.getType());
    }

    /**
     * 在通道channel上打开录像文件，返回其大小(音频块数，每块320字节)，失败为-1
     */
    public int devGetBytesFromSdcard(String videoName, int session, int channel) {
        try {
            // The command text is channel, a colon, then the file name. For example, channel 5
            // with 20240501/093015.h264 sends "5:20240501/093015.h264". A null or non-numeric
            // reply throws NumberFormatException, which becomes -1.
            return Integer.parseInt(devSendCommand('B', channel + ":" + videoName, session));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Observable<DeviceConfig> devGetConfigInfo1(int session) {
        // A reply that is not valid JSON fails the Observable with Gson's exception instead of
        // emitting a bean.
        return sendCommand('C', "0", session).map(reply -> mGson.fromJson(reply, DeviceConfig.class));
    }

    public Observable<String> devGetBattery1(int session) {
        // Parsing and reformatting normalises the reply, so "085" becomes "85". Text that is not
        // an integer, including one with spaces, fails the Observable with NumberFormatException.
        return sendCommand('E', "0", session).map(reply -> String.valueOf(Integer.parseInt(reply)));
    }

    /**
     * @return "0" 成功, "1" 失败, "2" 电量低, "3" 升级中
     */
    public String devUpgrade(int session) {
        // Returns the raw reply text unchanged, with no mapping or checking.
        return devSendCommand('U', "0", session);
    }

    /**
     * @param status "0"到"3"
     */
    public boolean devSetIRStatus(int session, String status) {
        // The status text is sent as is, so only an exact OK reply gives true.
        return OK.equals(devSendCommand('V', status, session));
    }
}
