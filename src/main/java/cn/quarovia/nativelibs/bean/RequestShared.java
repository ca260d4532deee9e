/*
 * Carries a device ID for a share request, with appType copied from UrlManganger at construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class RequestShared {

    private String appType = UrlManganger.appType;

    /**
     * 设备ID
     */
    private String devId;

    public RequestShared(String devId) {
        this.devId = devId;
    }

}
