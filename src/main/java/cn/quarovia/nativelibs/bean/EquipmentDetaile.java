/*
 * Carries one device identifier, stored twice as deviceId and equipment_sn, with appType copied
 * from UrlManganger at construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class EquipmentDetaile {

    /**
     * DI
     */
    private String deviceId;

    private String equipment_sn;

    private String appType = UrlManganger.appType;

    public EquipmentDetaile(String deviceId) {
        this.deviceId = deviceId;
        this.equipment_sn = deviceId;
    }
}
