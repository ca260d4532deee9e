/*
 * Shows live video for a session on a translucent SurfaceView placed on top of the window.
 * getVideoFrame sets up a codec and passes the session and codec handle to DevHelper. DevHelper's
 * callback then delivers decoded bitmaps, each drawn scaled into the surface, or reports failure
 * to the JS callback. closeConnect clears the draw rect and tears down the connection, and
 * onActivityDestroy calls it before the base cleanup. Unlike the SD player, all state here is per
 * instance.
 */
package com.telnovik.ubase.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quarovia.nativelibs.command.DevCallBack;
import cn.quarovia.nativelibs.command.DevHelper;

import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.base.BaseComponent;
import com.telnovik.ubase.utils.CatEyeUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

/**
 * 猫眼视频播放
 */
public class UCatEyeView extends BaseComponent {

    private static final String TAG = "UCatEyeView";
    private RectF mRectF;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Stays -1 until getVideoFrame sets it. closeConnect uses it to disconnect.
     */
    private int mSession = -1;

    public UCatEyeView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicData) {
        super(instance, parent, basicData);
    }

    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        layout.addView(surfaceView);
        return layout;
    }

    @UniJSMethod(
            uiThread = true
    )
    public void getVideoFrame(@NonNull JSONObject jaObj, @Nullable UniJSCallback callback) {
        // getInteger returns a boxed value, so a missing key throws NullPointerException before
        // any codec work starts.
        int session = jaObj.getInteger("session");
        int width = jaObj.getInteger("width");
        int height = jaObj.getInteger("height");
        this.mSession = session;
        Native.FreeCodec(-1);
        // Always uses codec argument 1. The handle is passed on to DevHelper.
        long handler = Native.InitCodec(1);

        DevHelper.getDevHelper().startVideoPlay(session, handler, new DevCallBack() {
            @Override
            public void devGetVideo(Bitmap map) {
                // Null or recycled bitmaps are skipped, because drawing a recycled bitmap throws.
                if (map != null && !map.isRecycled()) {
                    if (mSurfaceHolder != null) {
                        if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                            Canvas canvas = mSurfaceHolder.lockCanvas();
                            if (canvas != null) {
                                // One rect is reused for every frame and reset to the width and
                                // height from this call. It is read once, as closeConnect may
                                // clear the field from another thread.
                                RectF rectF = mRectF;
                                if (rectF == null) {
                                    mRectF = rectF = new RectF();
                                }
                                rectF.set(0, 0, width, height);
                                canvas.drawBitmap(map, null, rectF, null);
                                mSurfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
            }

            @Override
            public void devVideoFail() {
                if (callback != null) {
                    // Signals failure with a null argument. Nothing is sent if no callback was
                    // given.
                    callback.invoke(null);
                }
            }
        });
    }

    @UniJSMethod(
            uiThread = false
    )
    public void closeConnect() {
        // Clearing the rect makes the next frame callback build a new one.
        if (mRectF != null) mRectF = null;
        CatEyeUtils.onDevDisconnect(mSession);
        CatEyeUtils.onDevDeInitP2P();
        CatEyeUtils.onDestroyVoice();
        CatEyeUtils.onClose();
        unDisposable();
    }

    @Override
    public void onActivityDestroy() {
        // Runs the full connection teardown before the base class cleanup.
        closeConnect();
        super.onActivityDestroy();
    }
}
