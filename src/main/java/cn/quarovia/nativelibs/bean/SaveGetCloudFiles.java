/*
 * Carries a cloud file query, with appType copied from UrlManganger at construction; its two
 * constructors fill separate sets of fields.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

import java.util.List;

public class SaveGetCloudFiles {

    private String appType = UrlManganger.appType;
    /**
     * sn
     */
    private String deviceSn;

    /**
     * 时间
     */
    private String dateFormat;

    /**
     * 描述
     */
    private String msgType;

    private String[] devIds;

    private String date;

    private String eventType;

    public SaveGetCloudFiles(String deviceSn, String dateFormat, String msgType) {
        this.deviceSn = deviceSn;
        this.dateFormat = dateFormat;
        this.msgType = msgType;
    }


    /**
     * Only devIds, date and eventType are filled here, so the first three fields stay null; a null
     * list throws NullPointerException, and an empty list gives an empty array.
     */
    public SaveGetCloudFiles( List<String> list, String date, String eventType) {
        this.date = date;
        this.eventType = eventType;

        devIds = list.toArray(new String[list.size()]);
    }
}
