/*
 * One SD card recording entry from the 'L' list reply, filled by Gson in
 * DevHelper.devGetSdcardRecord. Its videoName is what devGetBytesFromSdcard opens on a channel.
 */
package cn.quarovia.nativelibs.bean.Device;

/**
 * SD卡录像记录
 */
public class DeviceRecord {

    private int id;

    private String type;

    /**
     * HHmmss，或10位的秒级时间戳
     */
    private String dateTime;

    private String imageName;

    private String videoName;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getImageName() {
        return imageName;
    }

    public String getVideoName() {
        return videoName;
    }
}
