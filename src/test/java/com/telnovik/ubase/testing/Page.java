package com.telnovik.ubase.testing;

import android.app.Activity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;

/** The page a uni-app places modules on: an activity and its SDK instance, as the runtime gives them. */
public final class Page {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final UniSDKInstance instance = new UniSDKInstance(activity);

    public <T extends UniModule> T module(T module) {
        module.mUniSDKInstance = instance;
        return module;
    }
}
