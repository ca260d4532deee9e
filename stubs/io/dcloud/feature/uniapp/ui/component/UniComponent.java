// Stand-in for the uni-app runtime (host program): base of every component. The host builds the
// host view with createView and ends it with onActivityDestroy.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public class UniComponent<T extends View> {

    public UniSDKInstance mUniSDKInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mUniSDKInstance = instance;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public void createView() {
        mHost = initComponentHostView(mUniSDKInstance.getContext());
    }

    public UniSDKInstance getUniInstance() {
        return mUniSDKInstance;
    }

    public T getHostView() {
        return mHost;
    }

    public void onActivityDestroy() {
    }
}
