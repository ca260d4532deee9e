// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch): a provisioning task.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until the devices answered, the task timed out or it was interrupted. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
