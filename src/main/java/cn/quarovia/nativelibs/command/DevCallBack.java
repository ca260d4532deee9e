/*
 * Receives each decoded video frame as a Bitmap, or one signal that playback failed.
 */
package cn.quarovia.nativelibs.command;

import android.graphics.Bitmap;

/**
 * 视频帧回调
 */
public interface DevCallBack {

    void devGetVideo(Bitmap bitmap);

    void devVideoFail();
}
