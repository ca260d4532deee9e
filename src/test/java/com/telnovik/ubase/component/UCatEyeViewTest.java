/*
 * Checks that the live view draws decoded frames from a cat-eye session and stops once the
 * connection is closed. The module opens the session first. The view is then created and receives
 * the session and frame size through getVideoFrame. FrameShadows records every frame drawn.
 */
package com.telnovik.ubase.component;

import static com.telnovik.ubase.testing.CatEye.call;
import static com.telnovik.ubase.testing.CatEye.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.module.UCatEye;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.FrameShadows;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameShadows.Rgb565.class, FrameShadows.Screen.class})
public class UCatEyeViewTest {

    @Test
    public void drawsLiveFramesUntilClosed() throws Exception {
        CatEye.start();
        Page page = new Page();
        UCatEye module = page.module(new UCatEye());
        int session = CatEye.session(module);
        UCatEyeView view = new UCatEyeView(page.instance, new AbsVContainer(), new AbsComponentData());
        view.createView();
        // The list is cleared after createView, so only live frames are counted.
        FrameShadows.DRAWN.clear();
        RecordingCallback callback = new RecordingCallback();
        view.getVideoFrame(JSONObject.parseObject("{session:" + session + ",width:640,height:360}"), callback);
        idle(5000, () -> FrameShadows.DRAWN.size() >= 3);
        int drawn = FrameShadows.DRAWN.size();
        assertTrue(drawn >= 3);
        assertEquals(640, FrameShadows.DRAWN.get(0)[1]);
        // Element 0 differs between the first two records, so the view is drawing new frames
        // rather than repeating one.
        assertNotEquals(FrameShadows.DRAWN.get(0)[0], FrameShadows.DRAWN.get(1)[0]);
        view.closeConnect();
        idle(300, () -> false);
        // At most one frame that was in flight at close may still be drawn.
        assertTrue(FrameShadows.DRAWN.size() <= drawn + 1);
        // The callback passed to getVideoFrame gets no answer on this path.
        assertTrue(callback.answers.isEmpty());
        // closeConnect also ends the device session, so a later battery query answers -1.
        assertEquals(-1, call(cb -> module.onDevGetBattery(session, cb)).getIntValue("code"));
    }
}
