/*
 * Transformers that move subscription onto a background scheduler and deliver results on the
 * Android main thread. DevHelper and NewRequestManager apply ioToMain.
 */
package cn.quarovia.nativelibs.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：上游在后台线程执行，结果回到Android主线程
 */
public class RxSchedulerHelper {

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts a fresh thread for each subscription instead of using the shared io pool.
     */
    public static <T> ObservableTransformer<T, T> newThreadToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
