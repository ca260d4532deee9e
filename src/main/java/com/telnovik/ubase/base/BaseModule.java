/*
 * Base for uni-app native modules: the same subscription bookkeeping as BaseComponent, plus a
 * context lookup through the module's SDK instance.
 */
package com.telnovik.ubase.base;

import android.content.Context;

import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseModule extends UniModule {

    private CompositeDisposable compositeDisposable = null;

    public void addSubscription(Disposable disposable) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }

    }

    public void unDisposable() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    public Context getContext() {
        // Null until the module is bound to an SDK instance; BasePermissions guards against this
        // with Objects.requireNonNull before reading strings.
        if (mUniSDKInstance != null) {
            return mUniSDKInstance.getContext();
        }

        return null;
    }
}
