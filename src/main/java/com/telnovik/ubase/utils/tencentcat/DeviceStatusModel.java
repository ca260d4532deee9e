package com.telnovik.ubase.utils.tencentcat;

/**
 * One entry of the camera's get_device_st reply (a JSON array), e.g. {"status":0}.
 * status: 0 = the requested channel (live / voice) is free, otherwise it is busy.
 */
public class DeviceStatusModel {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
