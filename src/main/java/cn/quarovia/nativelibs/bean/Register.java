/*
 * Carries the sign-up fields for a new account, with appType copied from UrlManganger at
 * construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;
import cn.quarovia.nativelibs.config.SdkConfig;

public class Register {

    private String appType = UrlManganger.appType;
    /**
     * 账号
     */
    private String account;

    /**
     * 设备验证码
     */
    private String check;

    /**
     * 密码
     */
    private String password;

    /**
     * 手机识别码(在设置中获取)
     */
    private String macAddr;

    /**
     * 账号
     */
    private String userName;

    public Register(String accountName, String check, String password, String macAddr, String userName) {
        // account holds what SdkConfig's isAccountAES returns for accountName, not the name as
        // passed; the other four fields are stored unchanged.
        account = SdkConfig.getInstance().isAccountAES(accountName);
        this.check = check;
        this.password = password;
        this.macAddr = macAddr;
        this.userName = userName;
    }
}
