/*
 * A uni-app native component backed by a RelativeLayout that collects RxJava subscriptions so
 * subclasses can cancel them together. addSubscription creates the container lazily, and
 * unDisposable clears it.
 */
package com.telnovik.ubase.base;

import android.widget.RelativeLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseComponent extends UniComponent<RelativeLayout> {

    private CompositeDisposable compositeDisposable = null;

    public BaseComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    public void addSubscription(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so it is replaced
        // here rather than reused.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }

    }

    public void unDisposable() {
        // clear() disposes the held subscriptions but leaves the container open, so later
        // addSubscription calls keep working.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }
}
