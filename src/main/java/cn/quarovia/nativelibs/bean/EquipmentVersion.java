/*
 * Carries a device serial number for a version query, with appType copied from UrlManganger at
 * construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class EquipmentVersion {

    private String appType = UrlManganger.appType;

    /**
     * SN
     */
    private String equipment_sn;


    public EquipmentVersion(String equipment_sn) {
        this.equipment_sn = equipment_sn;
    }
}
