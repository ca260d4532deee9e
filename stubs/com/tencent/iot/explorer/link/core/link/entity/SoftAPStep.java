// Stand-in for Tencent's IoT link SDK: the steps of SoftAP provisioning.
package com.tencent.iot.explorer.link.core.link.entity;

public enum SoftAPStep {
    STEP_LINK_START,
    STEP_SEND_WIFI_INFO,
    STEP_GOT_DEVICE_INFO
}
