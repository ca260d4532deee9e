/*
 * Carries a device serial number and the account to be granted access, with appType copied from
 * UrlManganger when the object is built.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

/**
 * 授权获取权限
 */
public class AdminPartners {

    private String appType = UrlManganger.appType;

    /**
     * 设备SN
     */
    private String equipment_sn;
    /**
     * 要授权的账号
     */
    private String account;

    public AdminPartners(String equipment_sn, String account) {
        this.equipment_sn = equipment_sn;
        this.account = account;
    }
}
