// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch): told of each device
// that answered while the task runs.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
