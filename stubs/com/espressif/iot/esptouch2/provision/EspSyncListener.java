// Stand-in for Espressif's EspTouch v2 library (com.espressif.iot.esptouch2.provision): told when
// the sync packets (which wake the device's listening) start, stop or fail.
package com.espressif.iot.esptouch2.provision;

public interface EspSyncListener {

    void onStart();

    void onStop();

    void onError(Exception e);
}
