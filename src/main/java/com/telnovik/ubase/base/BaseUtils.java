/*
 * A static, process-wide form of the subscription bookkeeping in BaseModule. Every caller shares
 * one CompositeDisposable, so unDisposable cancels subscriptions added by all callers, not just
 * the current one.
 */
package com.telnovik.ubase.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseUtils {

    private static CompositeDisposable compositeDisposable = null;

    public static void addSubscription(Disposable disposable) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }

    }

    public static void unDisposable() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

}
