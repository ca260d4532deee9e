/*
 * Holds the device configuration reply that DevHelper.devGetConfigInfo1 parses with a default
 * Gson, which fills the private fields by reflection from JSON keys with the same names. Every
 * value stays a String, so sizes, counts and times arrive as unparsed text. A key missing from the
 * reply leaves its getter returning null. There are only getters, so callers read the object but
 * never change it.
 */
package cn.quarovia.nativelibs.bean.Device;

/**
 * 设备固件配置信息
 */
public class DeviceConfig {

    /**
     * Capitalised unlike the other fields. With Gson's default field naming, the reply must use
     * the key VideoFlip exactly or this stays null.
     */
    private String VideoFlip;
    private String audioVol;
    private String devled;
    private String greyColor;
    private String infrared;
    private String language;
    private String localIp;
    private String localMac;
    private String mcuVersion;
    private String onlineTime;
    private String recordTime;
    /**
     * Kept as text like its neighbours, so any arithmetic on free or total space needs the caller
     * to parse it first.
     */
    private String sdcardFree;
    private String sdcardTotal;
    private String snapCount;
    private String speakType;
    private String theft;
    private String version;
    private String videoBitrate;
    private String wifiled;
    private String wled;

    public String getVideoFlip() {
        return VideoFlip;
    }

    public String getAudioVol() {
        return audioVol;
    }

    public String getDevled() {
        return devled;
    }

    public String getGreyColor() {
        return greyColor;
    }

    public String getInfrared() {
        return infrared;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalMac() {
        return localMac;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getSdcardFree() {
        return sdcardFree;
    }

    public String getSdcardTotal() {
        return sdcardTotal;
    }

    public String getSnapCount() {
        return snapCount;
    }

    public String getSpeakType() {
        return speakType;
    }

    public String getTheft() {
        return theft;
    }

    public String getVersion() {
        return version;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public String getWifiled() {
        return wifiled;
    }

    public String getWled() {
        return wled;
    }
}
