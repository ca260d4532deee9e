/*
 * Turns frames from the native layer into Bitmaps on Observables and hands them to a DevCallBack.
 * Three loops share one pattern: they ask the native layer to write a frame into a direct
 * ByteBuffer, size a Bitmap once from the first result code, copy the pixels in and emit a copy.
 * When a loop ends, it recycles its Bitmap and passes its handle to FreeCodec. The SD-card loop
 * opens its own codec and paces itself, while the play and preview loops use a handle from the
 * caller and also stop when mStatus turns false. Each subscription's Disposable goes into
 * compositeDisposable, so close stops them.
 */
package cn.quarovia.nativelibs.command;

import android.graphics.Bitmap;
import android.util.Log;

import cn.quarovia.nativelibs.rx.RxSchedulerHelper;
import cn.quarovia.nativelibs.utils.LogUtil;

import com.application.Native;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;

public class DevModel {

    /**
     * Created on first use and again after it has been disposed; unDisposable only clears it, so
     * it keeps taking new subscriptions after close.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Written by setStatus and by the play and preview builders, and read by loops on other
     * threads; volatile lets a running loop see a written false at its next check.
     */
    private volatile boolean mStatus;
    /**
     * The buffer of the stream subscribed last; each loop fills and reads only the one it allocated.
     */
    private ByteBuffer mByteBuf = null;

    public DevModel() {
        // Starts true, but each play or preview builder overwrites it with its status argument.
        mStatus = true;
    }

    /**
     * Setting false ends every play and preview loop of this instance at its next check, since
     * they share the flag; the SD-card loop never reads it.
     */
    public void setStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public void addSubscription(Disposable disposable) {
        // A null or disposed container is replaced, because a disposed CompositeDisposable would
        // dispose anything added to it straight away.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }
    }

    private void unDisposable() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            // clear disposes every stored Disposable and empties the set, but leaves the container
            // itself undisposed.
            compositeDisposable.clear();
        }
    }

    /**
     * 获取SD卡视频
     */
    private Observable<Bitmap> devGetVideoFrameSdcard(int mSession, int socketID) {
        // A negative result from GetVideoFrameSD or disposing the subscription ends this loop.
        return Observable.<Bitmap>create(emitter -> {
            /**
             * 第一步 初始化编码器
             * 返回-1代表初始化失败
             */
            long mHandler = Native.InitCodec(1);//初始化解码器
            LogUtil.d("devGetVideoFrame", "mHandler-->>:" + mHandler);
            // A result of -1 from InitCodec skips the loop and reaches onError below, which
            // devVideoSdcard turns into devVideoFail.
            if (mHandler != -1) {
                /**
                 * 第二步 循环获取视频帧
                 *  mHandler  :InitCodec获得的值
                 *  负数          得不到数
                 *  0,1,2,3 分别对应 分辨率大小 320*240，640*360,1280*720,1920*1080
                 */
                LogUtil.d("devGetVideoFrame", "获取视频数据..");
                // One 1920 by 1080 frame at 2 bytes per RGB565 pixel is 4,147,200 bytes; adding
                // 480 times 270, or 129,600, gives 4,276,800 bytes.
                ByteBuffer mCodecBuf = ByteBuffer.allocateDirect(1920 * 1080 * 2 + 480 * 270);
                Bitmap bitmap = null;
                // mStatus plays no part here, unlike in the play and preview loops.
                while (!emitter.isDisposed()) {
                    // Taken before the native call, so the pacing below counts the time spent
                    // waiting for the frame.
                    long startTime = System.currentTimeMillis();
                    int resultCode = Native.GetVideoFrameSD(mCodecBuf, mHandler, mSession, socketID);
                    if (resultCode >= 0) {
                        // The Bitmap is sized once, from the first usable code, and later frames
                        // reuse it whatever code they return; a first code of 2 makes a 1280 by
                        // 720 Bitmap, which is filled from 1,843,200 bytes.
                        if (bitmap == null) {
                            if (resultCode == 0) {
                                bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                            } else if (1 == resultCode) { //640*360
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            } else if (2 == resultCode) { //1280*720
                                bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                            } else if (3 == resultCode) { //1920*1080
                                bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                            } else if (4 == resultCode) {
                                // Before any Bitmap exists, code 4 restarts the loop at once and
                                // skips both the copy and the pacing; once a Bitmap exists, a
                                // frame with code 4 is copied like any other.
                                continue;
                            } else {
                                // Any code above 4 falls back to 640 by 360.
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            }
                        }
                        /**
                         * 第三步 将缓冲区中的RGB565数据拷贝到bitmap中
                         */
                        bitmap.copyPixelsFromBuffer(mCodecBuf);
                        // copyPixelsFromBuffer moves the buffer position forward, so without this
                        // rewind the next copy would start after the previous frame's bytes.
                        mCodecBuf.position(0);
                        // A copy is emitted, so the next frame and the recycling below leave the
                        // consumer's bitmap alone.
                        emitter.onNext(bitmap.copy(Bitmap.Config.RGB_565, false));
                    } else {
                        // A negative code ends this stream with onComplete rather than onError, so
                        // the callback gets neither a frame nor devVideoFail.
                        if (emitter != null && !emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                        LogUtil.e("getVideoPlayFrame", "接收处理视频播放--->>线程(error)" + resultCode);
                        break;
                    }
                    long usedTime = System.currentTimeMillis() - startTime;
                    // Pads each pass to about 66 ms, close to 15 frames a second: a pass that took
                    // 20 ms sleeps 46 ms, and a pass of 0 ms, or of 66 ms or more, does not sleep.
                    if (usedTime > 0 && usedTime < 66) {
                        try {
                            Thread.sleep(66 - usedTime);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop goes on; throwing the
                            // exception has already cleared the thread's interrupt flag.
                            e.printStackTrace();
                        }
                    }
                }

                // Only this loop's own bitmap is recycled; the emitted copies stay usable.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Runs after every exit from the loop, whether by disposal or by a negative code;
                // an exception from FreeCodec is logged, not rethrown.
                try {
                    LogUtil.e("getVideoPlayFrame", "接收处理视频播放--->>FreeCodec(FreeCodec)04");
                    Native.FreeCodec(mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onError(new Throwable("InitCodec Error..-1"));
                }
            }
        }).compose(RxSchedulerHelper.newThreadToMain());
    }

    /**
     * Subscribing starts the loop, and onSubscribe registers the Disposable so close can stop it.
     */
    public void devVideoSdcard(int mSession, int socketID, final DevCallBack callBack) {
        this.devGetVideoFrameSdcard(mSession, socketID).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                callBack.devGetVideo(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                callBack.devVideoFail();
            }

            // After a negative code, the end of the SD stream reaches no callback.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 视频播放
     *
     * @param mSession
     * @param mHandler
     */
    private Observable<Bitmap> devGetVideoPlayFrame(int mSession, long mHandler, boolean status) {
        // Written when the Observable is built, not when it is subscribed; with status false the
        // loop body never runs, but subscribing still passes mHandler to FreeCodec.
        mStatus = status;
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // clear only resets the old buffer's position and limit; the old buffer is then
                // dropped, and a new 8,294,400-byte buffer (1920 by 1080 by 4) takes its place.
                if (mByteBuf != null) {
                    mByteBuf.clear();
                }
                mByteBuf = ByteBuffer.allocateDirect(1920 * 1080 * 4);
                // The local reference ties this subscription to its own buffer, so a later
                // subscription that replaces mByteBuf does not change what this loop fills.
                final ByteBuffer byteBuf = mByteBuf;
                Bitmap bitmap = null;
                LogUtil.i("mByteBuf:" + mByteBuf.toString() + "mHandler:" + mHandler + "session:" + mSession);
                LogUtil.i("mStatus:" + mStatus);
                // Stops when mStatus turns false, the subscription is disposed or the native call
                // returns a negative code, which is reported through onError.
                while (mStatus && !emitter.isDisposed()) {
                    // There is no pacing here, unlike the SD-card loop: the loop asks again as
                    // soon as a frame has been emitted.
                    int resultCode = Native.GetVideoFrame(byteBuf, mHandler, mSession);
                    if (resultCode >= 0) {
                        if (bitmap == null) {
                            if (resultCode == 0) {
                                bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                            } else if (1 == resultCode) { //640*360
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            } else if (2 == resultCode) { //1280*720
                                bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                            } else if (3 == resultCode) { //1920*1080
                                bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                            } else if (4 == resultCode) {
                                continue;
                            } else {
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            }
                        }
                        // The Bitmap's size, not this frame's code, sets how many bytes are read;
                        // a 640 by 360 Bitmap reads 460,800 bytes.
                        bitmap.copyPixelsFromBuffer(byteBuf);
                        byteBuf.position(0);
                        // Each emitted Bitmap is a new immutable copy, so recycling bitmap after
                        // the loop leaves it usable.
                        emitter.onNext(bitmap.copy(Bitmap.Config.RGB_565, false));
                    } else {
                        Log.e("getVideoPlayFrame", "接收处理视频播放--->>线程(error)" + resultCode);
                        if (!emitter.isDisposed()) {
                            // The observer turns this error into devVideoFail.
                            emitter.onError(new Throwable("GetVideoFrame Error..."));
                        }
                        break;
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                try {
                    Log.e("getVideoPlayFrame", "接收处理视频播放--->>FreeCodec(FreeCodec)");
                    // Every subscription ends by passing the caller's mHandler to FreeCodec, so
                    // two subscriptions given the same handle pass it twice.
                    Native.FreeCodec(mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).compose(RxSchedulerHelper.newThreadToMain());
    }

    /**
     * Wired the same way as devVideoSdcard, except that a negative code here reaches devVideoFail
     * through onError.
     */
    public void devVideoPlayFrame(int mSession, long mHandler, boolean status, final DevCallBack callBack) {
        this.devGetVideoPlayFrame(mSession, mHandler, status).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                callBack.devGetVideo(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                callBack.devVideoFail();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 视频预览
     *
     * @param mSession
     * @param mHandler
     */
    private Observable<Bitmap> devGetVideoFrame(int mSession, long mHandler, boolean status) {
        // Follows the same steps as devGetVideoPlayFrame: status is written at build time, and the
        // loop, the buffer handling and the FreeCodec call match it.
        mStatus = status;
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                if (mByteBuf != null) {
                    mByteBuf.clear();
                }
                mByteBuf = ByteBuffer.allocateDirect(1920 * 1080 * 4);
                final ByteBuffer byteBuf = mByteBuf;
                Bitmap bitmap = null;
                LogUtil.i("mByteBuf:" + mByteBuf.toString() + "mHandler:" + mHandler + "session:" + mSession);
                LogUtil.i("mStatus:" + mStatus);
                while (mStatus && !emitter.isDisposed()) {
                    int resultCode = Native.GetVideoFrame(byteBuf, mHandler, mSession);
                    if (resultCode >= 0) {
                        if (bitmap == null) {
                            if (resultCode == 0) {
                                bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                            } else if (1 == resultCode) { //640*360
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            } else if (2 == resultCode) { //1280*720
                                bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                            } else if (3 == resultCode) { //1920*1080
                                bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                            } else if (4 == resultCode) {
                                continue;
                            } else {
                                bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                            }
                        }
                        bitmap.copyPixelsFromBuffer(byteBuf);
                        byteBuf.position(0);
                        emitter.onNext(bitmap.copy(Bitmap.Config.RGB_565, false));
                    } else {
                        Log.e("getVideoPlayFrame", "接收处理视频播放--->>线程(error)" + resultCode);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("GetVideoFrame Error..."));
                        }
                        break;
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                try {
                    Log.e("getVideoPlayFrame", "接收处理视频播放--->>FreeCodec(FreeCodec)");
                    Native.FreeCodec(mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).compose(RxSchedulerHelper.newThreadToMain());
    }

    public void devVideoFrame(int mSession, long mHandler, boolean status, final DevCallBack callBack) {
        this.devGetVideoFrame(mSession, mHandler, status).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // Unlike the other two observers, this one makes no null or recycled check; each
                // item is already a fresh copy from the loop.
                callBack.devGetVideo(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                callBack.devVideoFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Disposes the current subscriptions, which also ends their loops.
     */
    public void close() {
        // Loops see the disposal at their next check, so a loop that is inside a native call ends
        // only after that call returns; mStatus is left unchanged.
        unDisposable();
    }
}
