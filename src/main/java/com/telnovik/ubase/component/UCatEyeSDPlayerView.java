/*
 * Plays back a recording from a native session on a SurfaceView, with a SeekBar pinned to the
 * bottom that shows and sets the playback position. onInit stores the session and starts a
 * short-lived thread that sets up a codec, starts native receiving, raises the shared run flag and
 * launches one audio thread and one video thread. getVideoFrameForSdcard sets the session ids and
 * the seek range, and both threads re-read these on every pass. Playback state lives in static
 * fields shared by every instance: the run and pause flags, the progress counter, the surface
 * holder, the lock and the target rect. onActivityDestroy clears the run flag so both loops exit
 * at their next check and release their own resources, then tears down the connection.
 */
package com.telnovik.ubase.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.base.BaseComponent;
import com.telnovik.ubase.utils.CatEyeUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UCatEyeSDPlayerView extends BaseComponent implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "UCatEyeSDPlayerView";

    /**
     * Target rect for drawing frames. The video thread builds it on its first drawn frame from the
     * width and height given to onInit, and destroy sets it back to null.
     */
    private static RectF mRectF;
    private SeekBar mSeekBar;
    // 播放状态
    private static boolean isClickPlayStop = false;
    /**
     * Number of audio chunks written since the last reset. The seek bar shows it, and the seek bar
     * range and the native seek position use the same unit.
     */
    private static int index = 0;
    /**
     * Loop condition for both playback threads. It is set to true only after StartVeoRecv returns
     * without throwing.
     */
    private static volatile boolean doOnVideoPlayThread = false;
    private static SurfaceHolder mSurfaceHolder;

    /**
     * Guards the lazy creation of mRectF. Each constructor replaces it.
     */
    private static Lock mLock = null;
    /**
     * Stays -1 until onInit or getVideoFrameForSdcard sets it. Every native read and seek passes
     * it.
     */
    private static int mSession = -1;
    private static int mSessionId = -1;

    public UCatEyeSDPlayerView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicData) {
        super(instance, parent, basicData);
        mLock = new ReentrantLock();
    }

    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        SurfaceView surfaceView = new SurfaceView(context);
        // Places the surface above the window so the frames drawn on it are not hidden.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);

        mSurfaceHolder = surfaceView.getHolder();
        // With a translucent format, the areas left undrawn show what lies beneath.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        layout.addView(surfaceView);

        // seekBar
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mSeekBar.getId());
        layout.addView(mSeekBar, layoutParams);

        return layout;
    }

    /**
     * 初始化及开始播放
     * @param jaObj session 会话id  width 视频宽度 height 视频高度 is200 是否200
     */
    @UniJSMethod(
            uiThread = false
    )
    public void onInit(@NonNull JSONObject jaObj) {
        // getInteger returns a boxed value, so a missing key throws NullPointerException on
        // unboxing before any state changes.
        int session = jaObj.getInteger("session");
        int width = jaObj.getInteger("width");
        int height = jaObj.getInteger("height");
        boolean is200 = jaObj.getBoolean("is200");
        mSession = session;
        // Returns at once, because setup and playback run on their own threads.
        doOnStartPlayThread(width, height, is200);
    }

    /**
     * 获取sd卡视频帧
     * @param jaObj session 会话id  sessionId 会话id byteSize 进度条最大值
     */
    @UniJSMethod(
            uiThread = false
    )
    public void getVideoFrameForSdcard(@NonNull JSONObject jaObj) {
        // Sets the seek range in audio-chunk units, which are the same units index counts.
        int byteSize = jaObj.getInteger("byteSize");
        int session = jaObj.getInteger("session");
        int sessionId = jaObj.getInteger("sessionId");
        mSession = session;
        mSessionId = sessionId;
        // Needs the host view to exist already, since mSeekBar is created in
        // initComponentHostView.
        mSeekBar.setMax(byteSize);
        // The counter and the progress are reset together so a new recording starts at zero.
        index = 0;
        mSeekBar.setProgress(0);
    }


    // 接收处理视频播放
    private void doOnStartPlayThread(int width, int height, boolean is200) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called with -1 before a codec is created for this playback.
                Native.FreeCodec(-1);
                long handler;
                // is200 picks argument 1 or 0. The video thread takes over the returned handle and
                // frees it when it exits.
                if (is200) {
                    handler = Native.InitCodec(1);
                } else {
                    handler = Native.InitCodec(0);
                }
                try {
                    // If this throws, the flag stays false and neither playback thread starts.
                    Native.StartVeoRecv();
                    // Set before the threads start, so their loops do not exit at once.
                    doOnVideoPlayThread = true;
                    // 接收处理音频播放
                    new PlayVoiceThread().start();
                    // 接收处理视频播放
                    new PlayVideoThread(width, height, handler).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Asks the native side to jump to the chosen position, then moves index there so later
        // audio chunks count on from it.
        Native.SeekToPos(seekBar.getProgress(), mSession);
        seekBar.setProgress(seekBar.getProgress());
        index = seekBar.getProgress();
    }

    // 接收处理音频播放
    private class PlayVoiceThread extends Thread {
        @Override
        public void run() {
            super.run();
            // 8000 Hz mono 16-bit PCM is 16000 bytes per second, so each 320-byte chunk holds 160
            // samples, or 20 ms of audio.
            int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, min, AudioTrack.MODE_STREAM);
            ByteBuffer buffer = ByteBuffer.allocateDirect(320);
            audioTrack.play();
            while (doOnVideoPlayThread) {
                // While paused, the loop keeps re-checking the flags and reads no audio.
                if (isClickPlayStop) continue;
                // A result of 0 means a chunk was filled and is played. -20 is retried. Any other
                // code ends the thread.
                int errorCode = Native.AoutBufRecvSD(buffer, 320, mSession, mSessionId);
                if (errorCode == 0) {
                    audioTrack.write(buffer.array(), 0, 320);
                    // Each chunk advances index by one. The view update is posted to the UI
                    // thread.
                    ++index;
                    if (getUniInstance() != null) {
                        getUniInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSeekBar != null) {
                                    mSeekBar.setProgress(index);
                                }
                            }
                        });
                    }
                } else if (-20 != errorCode) {
                    break;
                }
            }
            // Reached when the run flag clears or a read fails. The track is stopped and released
            // either way.
            audioTrack.stop();
            audioTrack.release();
        }
    }


    // 接收处理视频播放
    private class PlayVideoThread extends Thread {
        private final int mWidth;
        private final int mHeight;
        /**
         * Codec handle owned by this thread and freed when it finishes.
         */
        private final long mHandler;

        public PlayVideoThread(int width, int height, long handler) {
            this.mWidth = width;
            this.mHeight = height;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            super.run();
            // A single direct buffer is reused for every frame, and the native call fills it each
            // time.
            ByteBuffer buf = ByteBuffer.allocateDirect(2592 * 1600);
            Bitmap mCurMap = null;
            while (doOnVideoPlayThread) {
                if (isClickPlayStop) {
                    Log.e(TAG, "run: 视频暂停状态");
                    continue;
                }
                long t1 = System.currentTimeMillis();
                Log.e(TAG, "t1 : " + t1);
                // A result of -20 is retried and any other negative value ends the loop. Codes 0
                // to 3 select the bitmap size and 4 is skipped without drawing.
                int getVideoFrameResultCode = Native.GetVideoFrameSD(buf, mHandler, mSession, mSessionId);
                Log.e(TAG, "getVideoFrameResultCode : " + getVideoFrameResultCode);
                if (-20 == getVideoFrameResultCode) continue;
                if (getVideoFrameResultCode < 0) {
                    Log.e(TAG, "接收处理视频播放--->>线程(error)" + getVideoFrameResultCode);
                    break;
                }
                // The bitmap is created once, from the first usable code, and is reused for every
                // later frame. For example, code 2 gives 1280x720 RGB_565, which is 1,843,200
                // bytes. Codes above 4 fall back to 1280x720.
                if (mCurMap == null) {
                    if (0 == getVideoFrameResultCode) {
                        mCurMap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                    } else if (1 == getVideoFrameResultCode) {
                        mCurMap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                    } else if (2 == getVideoFrameResultCode) {
                        mCurMap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                    } else if (3 == getVideoFrameResultCode) {
                        mCurMap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                    } else if (4 == getVideoFrameResultCode) {
                        continue;
                    } else {
                        mCurMap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                    }
                }
                // Code 4 is skipped even once the bitmap exists.
                if (4 == getVideoFrameResultCode) continue;
                if (mCurMap != null) {
                    mCurMap.copyPixelsFromBuffer(buf);
                }
                // copyPixelsFromBuffer advances the position, so it is rewound here before the
                // next frame is copied.
                buf.position(0);
                // The lock is read once, so the one locked is the one unlocked even if another
                // instance or destroy replaces the field meanwhile.
                Lock lock = mLock;
                if (lock != null) lock.lock();
                // Built once from this thread's size. A later onInit with another size still draws
                // into the old rect until destroy clears it.
                if (mRectF == null) {
                    mRectF = new RectF();
                    mRectF.set(0, 0, mWidth, mHeight);
                }
                if (lock != null) lock.unlock();
                if (mSurfaceHolder != null) {
                    // Locking on the holder serializes drawing with any other code that locks the
                    // same holder object.
                    synchronized (mSurfaceHolder) {
                        try {
                            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                                Canvas canvas = mSurfaceHolder.lockCanvas();
                                if (canvas != null) {
                                    // A null source rect draws the whole bitmap, scaled into
                                    // mRectF.
                                    canvas.drawBitmap(mCurMap, null, mRectF, null);
                                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "接收处理视频播放--->>线程(Exception)");
                            e.printStackTrace();
                        }
                    }
                }
                long t2 = System.currentTimeMillis();
                long delta = t2 - t1;
                // 单位是毫秒
                if (delta > 0 && delta < 66) {
                    try {
                        sleep(66 - delta);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After the loop, the bitmap is recycled and this thread's codec handle is freed.
            if (mCurMap != null) mCurMap.recycle();
            try {
                Log.e(TAG, "接收处理视频播放--->>FreeCodec(FreeCodec)");
                Native.FreeCodec(mHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // Clearing the flag first lets both playback threads leave their loops and release their
        // own resources.
        doOnVideoPlayThread = false;
        if (mRectF != null) {
            mRectF = null;
        }
        // With the lock null, the video thread skips locking, since it checks for null.
        if (mLock != null) {
            mLock = null;
        }
        // This teardown sequence is the same one UCatEyeView.closeConnect uses, applied to the
        // shared session.
        CatEyeUtils.onDevDisconnect(mSession);
        CatEyeUtils.onDevDeInitP2P();
        CatEyeUtils.onDestroyVoice();
        CatEyeUtils.onClose();
        unDisposable();
        super.onActivityDestroy();
    }
}
