/*
 * Carries the new name and the serial number for renaming a device, plus the appType that
 * UrlManganger held when the object was built.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

/**
 * 由管理员登录后,修改设备别名
 */
public class AdminModifyName {

    private String appType = UrlManganger.appType;

    /**
     * 新名称
     */
    private String equipment_name;

    /**
     * 设备SN
     */
    private String equipment_sn;

    public AdminModifyName(String equipment_name, String equipment_sn) {
        this.equipment_name = equipment_name;
        this.equipment_sn = equipment_sn;
    }
}
