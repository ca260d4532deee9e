/*
 * Public-field holder for the device details the server returns after login; nothing here reads or
 * checks them.
 */
package cn.quarovia.nativelibs.bean;

/**
 * 登录后服务器返回的设备信息
 */
public class NewDeviceBean {

    public String sn;

    public String initString;

    public String did;

    public String cpuVersion;

    public String currentVersion;

    public String newVersion;

    public String appType;

    public String serverIp;

    public String type;
}
