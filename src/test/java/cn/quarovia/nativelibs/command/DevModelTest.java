package cn.quarovia.nativelibs.command;

import static com.telnovik.ubase.testing.CatEye.idle;
import static com.telnovik.ubase.testing.CatEye.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.application.Native;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.FrameShadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameShadows.Rgb565.class)
public class DevModelTest {

    private final List<String> frames = new CopyOnWriteArrayList<>();
    /** The bitmap last shown: a loop recycles it when it ends. */
    private volatile Bitmap shown;

    private final DevCallBack callBack = new DevCallBack() {
        @Override
        public void devGetVideo(Bitmap bitmap) {
            shown = bitmap;
            frames.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void devVideoFail() {
            frames.add("fail");
        }
    };

    @Test
    public void streamsLiveFramesAndSdClipsToTheirEnd() throws Exception {
        CatEye.start();
        DevHelper dev = DevHelper.getDevHelper();
        first(dev.devInitP2P1("phone-01"));
        int s = first(dev.devConnect1(Native.DID));
        first(dev.devInitPlayer1(s));
        DevModel model = new DevModel();
        model.devVideoFrame(s, Native.InitCodec(1), true, callBack);
        idle(5000, () -> frames.size() >= 2);
        model.setStatus(false);
        model.close();
        assertTrue(frames.size() >= 2);
        assertEquals("320x240", frames.get(0));

        frames.clear();
        shown = null;
        assertEquals(50, dev.devGetBytesFromSdcard("20240501/093015.h264", s, 5));
        model.devVideoSdcard(s, 5, callBack);
        idle(5000, () -> shown != null && shown.isRecycled());
        int played = frames.size();
        idle(300, () -> false);
        assertEquals(played, frames.size());
        assertTrue(played >= 5 && !frames.contains("fail"));
    }
}
