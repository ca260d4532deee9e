/*
 * Starts a QR-code scan for the uni-app JavaScript side and turns the returned activity result
 * into a JSON reply. onScanQrcode stores the callback in mCallback and launches CaptureActivity
 * through the ZXing IntentIntegrator. The host then delivers the outcome to onActivityResult,
 * which builds a code/msg/data object and invokes the stored callback. Starting a second scan
 * before the first returns replaces the stored callback.
 */
package com.telnovik.ubase.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telnovik.ubase.R;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.ui.activity.CaptureActivity;
import com.telnovik.ubase.utils.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Objects;

public class UScan extends BaseModule {
    /**
     * Holds the callback from the latest onScanQrcode call across the activity round trip, so
     * onActivityResult can reply to it.
     */
    private UniJSCallback mCallback;
    private static final String TAG = "UScan";

    /**
     * 扫描二维码
     */
    @UniJSMethod(uiThread = false)
    public void onScanQrcode(UniJSCallback callback) {
        LogUtils.e(TAG, "onScanQrcode");
        mCallback = callback;
        // The context is cast to Activity because IntentIntegrator launches the scanner with
        // startActivityForResult from it.
        IntentIntegrator intentIntegrator = new IntentIntegrator((Activity) getContext());
        //设置自定义扫描界面
        intentIntegrator.setCaptureActivity(CaptureActivity.class);
        //设置扫描类型为二维码
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        //设置弹框上的提示信息
        intentIntegrator.setPrompt(Objects.requireNonNull(getContext()).getString(R.string.please_align_the_center_scan_frame_of_the_screen_with_the_qr_code_on_the_back_of_the_device));
        //设置使用的相机ID
        intentIntegrator.setCameraId(0);
        //设置扫描成功后是否启用声音提示
        intentIntegrator.setBeepEnabled(true);
        //设置扫描结果是否生成扫描的图片
        intentIntegrator.setBarcodeImageEnabled(true);
        //设置扫描类型
        intentIntegrator.addExtra("SCAN_TYPE", 2);
        //开始扫描
        intentIntegrator.initiateScan();
    }

    /**
     * Reply codes are 200 with the scanned text in data, 0 when the user cancelled, -2 for any
     * other result with empty contents, and -1 when the result is not a scan result. data is null
     * in every case but 200.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null when requestCode is not IntentIntegrator's request
        // code. A result from another activity therefore takes the -1 branch and still invokes
        // mCallback.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        //扫码的结果，如果为null，则扫码失败
        JSONObject jsonObject = new JSONObject();
        if (intentResult != null) {
            String qrcode = intentResult.getContents();
            if (!TextUtils.isEmpty(qrcode)) {
                jsonObject.put("code", 200);
                jsonObject.put("msg", Objects.requireNonNull(getContext()).getString(R.string.scan_success));
                jsonObject.put("data", qrcode);
            } else {
                // With empty contents, a cancel answers 0; any other result is a non-QR image.
                if (resultCode == Activity.RESULT_CANCELED) {
                    jsonObject.put("code", 0);
                    jsonObject.put("msg", Objects.requireNonNull(getContext()).getString(R.string.user_cancels));
                    jsonObject.put("data", null);
                } else {
                    jsonObject.put("code", -2);
                    jsonObject.put("msg", Objects.requireNonNull(getContext()).getString(R.string.the_image_selected_from_the_gallery_is_not_a_qr_code_image));
                    jsonObject.put("data", null);
                }
            }
        } else {
            jsonObject.put("code", -1);
            jsonObject.put("msg", Objects.requireNonNull(getContext()).getString(R.string.scan_fail));
            jsonObject.put("data", null);
        }

        // invoke sends a single reply. Unlike invokeAndKeepAlive, it does not keep the JS callback
        // for later use.
        if (mCallback != null) {
            mCallback.invoke(jsonObject);
        }

    }
}
