/*
 * Carries a device serial number and an account for a partner query, with appType copied from
 * UrlManganger at construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class AdminQueryPartners {

    private String appType = UrlManganger.appType;

    /**
     * 设备号
     */
    private String equipment_sn;
    /**
     * 查询
     */
    private String account;

    public AdminQueryPartners(String equipment_sn, String account) {
        this.equipment_sn = equipment_sn;
        this.account = account;
    }

}
