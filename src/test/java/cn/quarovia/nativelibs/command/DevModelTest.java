/*
 * Robolectric tests for DevModel's frame loops (devVideoFrame, devVideoPlayFrame, devVideoSdcard)
 * against the CatEye device, run with the Rgb565 frame shadows. Each test connects through
 * DevHelper by initialising P2P, connecting and initialising the player. It then starts a loop
 * with the shared callback and polls with idle for the expected frames or ending. The callback
 * records each bitmap, its size and its corner colour, so assertDeliveredIntact can later check
 * that no handed-out bitmap was recycled or overwritten.
 */
package cn.quarovia.nativelibs.command;

import static com.telnovik.ubase.testing.CatEye.idle;
import static com.telnovik.ubase.testing.CatEye.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.application.Native;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.FrameShadows;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameShadows.Rgb565.class)
public class DevModelTest {

    /**
     * Copy-on-write lists, so entries added by callbacks can be read while the test polls them.
     */
    private final List<String> frames = new CopyOnWriteArrayList<>();
    /** Each delivered bitmap with its colour at (0,0) on arrival. */
    private final List<Bitmap> bitmaps = new CopyOnWriteArrayList<>();
    /**
     * Colours are captured on arrival, so a later repaint of the same bitmap shows up as a
     * mismatch.
     */
    private final List<Integer> colors = new CopyOnWriteArrayList<>();
    /** The bitmap last shown: a loop recycles it when it ends. */
    private volatile Bitmap shown;

    private final DevCallBack callBack = new DevCallBack() {
        @Override
        public void devGetVideo(Bitmap bitmap) {
            // Set first, so a poll that sees a new shown bitmap never lacks its other records.
            shown = bitmap;
            bitmaps.add(bitmap);
            colors.add(bitmap.getPixel(0, 0));
            frames.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void devVideoFail() {
            // The literal fail entry lets tests count failures with Collections.frequency and
            // check that none occurred.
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
        // Waits for two frames before stopping; the assertion below checks the count actually
        // reached two.
        idle(5000, () -> frames.size() >= 2);
        // Same stop order as DevHelper.close: status off, then close.
        model.setStatus(false);
        model.close();
        assertTrue(frames.size() >= 2);
        // The first live frame must arrive at the device's 320x240 size.
        assertEquals("320x240", frames.get(0));

        // Clears all records, so the SD part is judged on its own frames.
        frames.clear();
        bitmaps.clear();
        colors.clear();
        shown = null;
        // Opening the file on channel 5 must report 50 blocks, and it has to happen before
        // devVideoSdcard plays that channel.
        assertEquals(50, dev.devGetBytesFromSdcard("20240501/093015.h264", s, 5));
        model.devVideoSdcard(s, 5, callBack);
        // The clip's end is seen through ended, not through a frame count.
        idle(5000, () -> shown != null && ended(shown));
        int played = frames.size();
        // A predicate that never holds only waits the 300 ms; an unchanged count afterwards proves
        // no frames came after the clip ended.
        idle(300, () -> false);
        assertEquals(played, frames.size());
        assertTrue(played >= 5 && !frames.contains("fail"));
        assertDeliveredIntact();
    }

    /** Whether the loop that made a delivered bitmap has ended: it recycles its own bitmap then. */
    private static boolean ended(Bitmap delivered) {
        // A delivered bitmap may be a copy. The shadow's source points back to the loop's own
        // bitmap, whose recycling marks the end, and when there is no source the delivered bitmap
        // itself is checked.
        Bitmap source = ((ShadowLegacyBitmap) Shadow.extract(delivered)).getCreatedFromBitmap();
        return (source != null ? source : delivered).isRecycled();
    }

    private void assertDeliveredIntact() {
        for (int i = 0; i < bitmaps.size(); i++) {
            // Each delivered bitmap must still be usable and keep its first corner colour, which
            // shows the loop did not reuse it for a later frame.
            assertFalse(bitmaps.get(i).isRecycled());
            assertEquals((int) colors.get(i), bitmaps.get(i).getPixel(0, 0));
        }
    }

    /**
     * The same connect sequence as the first test, returning the session id.
     */
    private static int connect() throws Exception {
        CatEye.start();
        DevHelper dev = DevHelper.getDevHelper();
        first(dev.devInitP2P1("phone-01"));
        int s = first(dev.devConnect1(Native.DID));
        first(dev.devInitPlayer1(s));
        return s;
    }

    @Test
    public void previewFramesStayAsDeliveredAfterTheLoopEnds() throws Exception {
        DevModel model = new DevModel();
        model.devVideoFrame(connect(), Native.InitCodec(1), true, callBack);
        idle(5000, () -> frames.size() >= 3);
        model.setStatus(false);
        // Only the status is cleared, without close, so the loop must end on its own.
        idle(5000, () -> ended(shown));
        assertTrue(ended(shown));
        assertDeliveredIntact();
    }

    @Test
    public void playAndPreviewReportTheSessionDropped() throws Exception {
        int s = connect();
        DevModel model = new DevModel();
        model.devVideoPlayFrame(s, Native.InitCodec(1), true, callBack);
        // Two loops share one session, and each must report the drop exactly once.
        model.devVideoFrame(s, Native.InitCodec(1), true, callBack);
        idle(5000, () -> frames.size() >= 2);
        // Disconnecting from outside the loops is what drops the session.
        DevHelper.getDevHelper().devDisconnect(s);
        idle(5000, () -> Collections.frequency(frames, "fail") == 2);
        assertEquals(2, Collections.frequency(frames, "fail"));
    }

    @Test
    public void closeEndsAnSdClipTheDeviceStillPlays() throws Exception {
        int s = connect();
        // The block count is ignored; the call only opens the file on channel 3 for the loop
        // below.
        DevHelper.getDevHelper().devGetBytesFromSdcard("20240501/121500.h264", s, 3);
        DevModel model = new DevModel();
        model.devVideoSdcard(s, 3, callBack);
        idle(5000, () -> frames.size() >= 2);
        // close alone, without setStatus(false), must end the SD loop.
        model.close();
        idle(5000, () -> {
            // Seeking back to 0 on every poll keeps the clip from running out, so an end seen by
            // ended comes from close.
            Native.SeekToPos(0, s);
            return ended(shown);
        });
        assertTrue(ended(shown));
    }
}
