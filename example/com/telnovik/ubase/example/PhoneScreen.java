// Stand-in for the phone's screen (its hardware renderer), which Robolectric does not run: once a
// page has been laid out, every TextureView on it with a size and no surface yet gets the
// SurfaceTexture the renderer would create, and its listener hears onSurfaceTextureAvailable, so
// the view is available (getBitmap gives a blank frame of its size). The host calls
// PhoneScreen.install(application) once, before the page (activity) is created.
package com.telnovik.ubase.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public final class PhoneScreen {

    private PhoneScreen() {
    }

    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                final View decor = activity.getWindow().getDecorView();
                decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> show(decor));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void show(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            int width = textureView.getWidth();
            int height = textureView.getHeight();
            if (!textureView.isAvailable() && width > 0 && height > 0) {
                SurfaceTexture texture = new SurfaceTexture(false);
                texture.setDefaultBufferSize(width, height);
                textureView.setSurfaceTexture(texture);
                if (textureView.getSurfaceTextureListener() != null) {
                    textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                show(group.getChildAt(i));
            }
        }
    }
}
