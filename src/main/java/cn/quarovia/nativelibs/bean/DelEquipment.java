/*
 * Carries a device serial number and account for removing a device as a non-admin user, with
 * appType copied from UrlManganger at construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

/**
 * 删除设备(非管理员)
 */
public class DelEquipment {

    private String appType = UrlManganger.appType;

    /**
     * 设备SN
     */
    private String equipment_sn;
    /**
     * 账号
     */
    private String account;

    public DelEquipment(String equipment_sn, String account) {
        this.equipment_sn = equipment_sn;
        this.account = account;
    }

}
