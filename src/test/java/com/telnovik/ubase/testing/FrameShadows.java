package com.telnovik.ubase.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What Robolectric's legacy graphics lack: RGB_565 pixels copied from a buffer, and a SurfaceView
 * with a valid surface that records each drawn frame (top-left colour, target width).
 */
public final class FrameShadows {

    /** Frames drawn on any Screen: {colour at (0,0), target width}. */
    public static final List<int[]> DRAWN = new CopyOnWriteArrayList<>();
    /** The bitmap drawn last: the loop that drew it recycles it when it ends. */
    public static volatile Bitmap last;

    @Implements(Bitmap.class)
    public static class Rgb565 extends ShadowLegacyBitmap {
        @Implementation
        protected void copyPixelsFromBuffer(Buffer src) {
            if (realBitmap.getConfig() != Bitmap.Config.RGB_565) {
                super.copyPixelsFromBuffer(src);
                return;
            }
            ByteBuffer in = ((ByteBuffer) src).duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int[] colors = new int[realBitmap.getWidth() * realBitmap.getHeight()];
            for (int i = 0; i < colors.length; i++) {
                int v = in.getShort() & 0xffff;
                colors[i] = Color.rgb((v >> 11) * 255 / 31, (v >> 5 & 63) * 255 / 63, (v & 31) * 255 / 31);
            }
            realBitmap.setPixels(colors, 0, realBitmap.getWidth(), 0, 0, realBitmap.getWidth(), realBitmap.getHeight());
            src.position(src.position() + colors.length * 2);
        }
    }

    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                return new Canvas() {
                    @Override
                    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                        DRAWN.add(new int[]{bitmap.getPixel(0, 0), (int) dst.width()});
                        last = bitmap;
                    }
                };
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A VideoView is a SurfaceView too: beside Screen it runs its own code on that screen. */
    @Implements(VideoView.class)
    public static class Video extends Screen {
    }
}
