/*
 * Carries an account converted by SdkConfig's isAccountAES; appType is read from SdkConfig instead
 * of UrlManganger.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.config.SdkConfig;

public class Security {

    private String appType = SdkConfig.appType;

    private String account;

    public Security(String account) {
        this.account = SdkConfig.getInstance().isAccountAES(account);
    }

}
