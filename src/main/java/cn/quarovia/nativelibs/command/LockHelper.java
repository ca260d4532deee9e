package cn.quarovia.nativelibs.command;

import cn.quarovia.nativelibs.rx.RxSchedulerHelper;
import cn.quarovia.nativelibs.utils.Encryption.SHA256;

import com.application.Native;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.URLEncoder;

/**
 * 智能锁相关命令集合类
 */
public class LockHelper extends BaseHelper{

    private static LockHelper instance;

    public static LockHelper getInstence() {
        if (instance == null) {
            instance = new LockHelper();
        }
        return instance;
    }

    /**用户注册,先将用户名和密码发送给设备
     * @param lockCurrentUserName 用户名
     * @param lockCurrentPassword 密码
     * @param sessionId 会话Id
     */
    public Observable<String> registerUserInfo(String lockCurrentUserName, String lockCurrentPassword, int sessionId) {
        return sendCommand('Q', getConfigXml(lockCurrentUserName,lockCurrentPassword), sessionId);
    }

    /**用户注册,发送给锁
     * @param xml xml
     * @param sessionId 会话Id
     */
    public Observable<String> getRandomNum8(String xml, int sessionId) {
        return sendCommand('Q', xml, sessionId);
    }

    /**获取开锁密码
     * @param unlockingPassword 开锁密码
     * @param srcStr srcStr
     * @param sessionId 会话Id
     */
    public Observable<String> getTurnOnLockPassWord(String unlockingPassword, String srcStr, int sessionId) {
        return sendCommand('Q', SHA256.sha256_HMAC(unlockingPassword, srcStr, 16), sessionId);
    }

    /**发送开锁口令
     * @param lockCurrentUserName lockCurrentUserName
     * @param unlockingPassword 开锁密码
     * @param srcStr srcStr
     * @param sessionId 会话Id
     */
    public Observable<String> turnOnLock(String lockCurrentUserName, String unlockingPassword, String srcStr, int sessionId) {
        return sendCommand('Q', SHA256.sha256_HMAC(lockCurrentUserName + unlockingPassword, srcStr, 16), sessionId);
    }

    /**控制开关门
     * @param sessionId 会话Id
     */
    public Observable<String> doorContorlOnLock(int sessionId) {
        return sendCommand('Q', "1", sessionId);
    }


    /**添加用户（本地处理）
     * @param newUserName    新用户名
     * @param lockPassword   锁的密钥
     * @param deviceSn       连接设备的sn码
     * @param sessionId  会话Id
     */
    public Observable<Integer> addLockUser(String newUserName, String lockPassword,
                                           String deviceSn, int sessionId) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                String srcStr = URLEncoder.encode(newUserName, "gb2312");
                e.onNext(Native.BaBaiAddUser(srcStr, srcStr.length(),
                    SHA256.sha256_HMAC(lockPassword, deviceSn, 16), sessionId));
                e.onComplete();
            }
        }).compose(RxSchedulerHelper.<Integer>newThreadToMain());
    }

    /**获取用户列表
     * @param sessionId 会话Id
     */
    public Observable<String> getLockUsers(int sessionId) {
        return sendCommand('P', "1", sessionId);
    }

    /**删除用户
     * @param userId 用户Id
     * @param sessionId 会话Id
     */
    public Observable<String> delLockUsers(String userId, int sessionId) {
        return sendCommand('Q',userId, sessionId);
    }

    /**绑定智能锁
     * @param sessionId 会话Id
     */
    public Observable<String> bindLock( int sessionId) {
        return sendCommand('Q',"0", sessionId);
    }

    /**解绑智能锁
     * @param sessionId 会话Id
     */
    public Observable<String> unbindLock( int sessionId) {
        return  sendCommand('Q',"0", sessionId);
    }

    // 是否要防拆报警
    public Observable<String> tamper(int sessionId, boolean newValue) {
        return sendCommand(':',newValue ?  "1": "0", sessionId);
    };

    /**获取本地解锁密码
     * @param sn sn码
     */
    public Observable<String> doOnGetUnlockPwd(String sn) {

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                 e.onNext(Native.GetJaJaCode(sn,sn.substring(2, sn.length() - 1)));
                 e.onComplete();
            }
        }).compose(RxSchedulerHelper.<String>newThreadToMain());
    }

}
