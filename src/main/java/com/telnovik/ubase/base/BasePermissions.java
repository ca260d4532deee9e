/*
 * Lets JS request Android runtime permissions through EasyPermissions and answers a JS callback
 * with a JSON object holding code, msg and data. requestPermission replies at once with code 200
 * when the permission is already held. Otherwise it stores the callback and asks through the host
 * activity. onRequestPermissionsResult later reports 200 or -1 from the first grant result, then
 * forwards the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied.
 */
package com.telnovik.ubase.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.R;
import com.telnovik.ubase.utils.LogUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BasePermissions extends BaseModule implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    private UniJSCallback mCallback;
    private static final String TAG = "EasyPermissionsUtils";

    /**
     * Ties a result back to this module; results with any other code never touch the stored
     * callback.
     */
    private static final int REQUEST_CODE = 10086;

    public BasePermissions() {
    }

    public boolean hasPermissions(String perms) {
        if (mUniSDKInstance != null) {
            return EasyPermissions.hasPermissions(mUniSDKInstance.getContext(), perms);
        }

        return false;
    }

    /**
     * perms names a single permission. The SDK context is cast to Activity for the request. If no
     * SDK instance is bound, the callback is never invoked.
     */
    public void requestPermission(String desc, String perms, UniJSCallback mCallback) {
        if (this.hasPermissions(perms)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 200);
            Context context = getContext();
            Objects.requireNonNull(context);
            jsonObject.put("msg", context.getString(R.string.permission_granted_no_need_to_re_authorize));
            jsonObject.put("data", null);
            mCallback.invoke(jsonObject);
        } else {
            if (mUniSDKInstance != null) {
                // Held in a field because the answer arrives later in onRequestPermissionsResult;
                // a second request made before then overwrites it.
                this.mCallback = mCallback;
                EasyPermissions.requestPermissions((Activity) mUniSDKInstance.getContext(), desc, REQUEST_CODE, perms);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCallback != null && requestCode == REQUEST_CODE) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", null);
            // Only the first entry is read, which matches the single permission requested; an
            // empty array counts as denied (-1).
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsonObject.put("code", 200);
                Context context = getContext();
                Objects.requireNonNull(context);
                jsonObject.put("msg", context.getString(R.string.authorization_allowed));
            } else {
                jsonObject.put("code", -1);
                Context context = getContext();
                Objects.requireNonNull(context);
                jsonObject.put("msg", context.getString(R.string.authorization_denied));
            }

            mCallback.invoke(jsonObject);
        }
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on this
        // object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.e(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Context context = getContext();
        Activity activity = null;
        if (context != null) {
            activity = getActivityFromContext(context);
        }
        if (activity != null) {
            // Only a permanent denial opens the dialog leading to the app's system settings page;
            // an ordinary denial is reported by the JS callback alone.
            if (EasyPermissions.somePermissionPermanentlyDenied(activity, list)) {
                new AppSettingsDialog.Builder(activity).build().show();
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtils.e(TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtils.e(TAG, "onRationaleDenied:" + requestCode);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; Application and Service contexts
     * return null at once without unwrapping.
     */
    private Activity getActivityFromContext(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof Application || context instanceof Service) {
            return null;
        }
        while (context != null && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }
}
