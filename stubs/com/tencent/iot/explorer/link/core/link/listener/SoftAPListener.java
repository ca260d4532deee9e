// Stand-in for Tencent's IoT link SDK: what SoftAP provisioning reports.
package com.tencent.iot.explorer.link.core.link.listener;

import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;

public interface SoftAPListener {

    void onStep(SoftAPStep step);

    void onSuccess(DeviceInfo info);

    void onFail(String error, String msg);

    void reconnectedSuccess(DeviceInfo info);

    void reconnectedFail(DeviceInfo info, String error);
}
