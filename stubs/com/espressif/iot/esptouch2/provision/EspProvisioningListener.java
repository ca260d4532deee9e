// Stand-in for Espressif's EspTouch v2 library (com.espressif.iot.esptouch2.provision): told of a
// provisioning run's start, each device's answer, its stop and a failure.
package com.espressif.iot.esptouch2.provision;

public interface EspProvisioningListener {

    void onStart();

    void onResponse(EspProvisioningResult result);

    void onStop();

    void onError(Exception e);
}
