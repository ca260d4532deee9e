/*
 * Plays a recorded clip from the device's SD card through the SD player component, then checks
 * drawing, seeking to the end and teardown. The order matters. The module first fetches the file
 * to learn its byte size, that size is handed to the view, and onInit then supplies the frame size
 * and starts playback. FrameShadows records each drawn frame, and the test polls that list with
 * idle until a condition holds or time runs out.
 */
package com.telnovik.ubase.component;

import static com.telnovik.ubase.testing.CatEye.idle;
import static com.telnovik.ubase.testing.CatEye.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.module.UCatEye;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.FrameShadows;
import com.telnovik.ubase.testing.Page;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameShadows.Rgb565.class, FrameShadows.Screen.class})
public class UCatEyeSDPlayerViewTest {

    @Test
    public void playsARecordingUntilSeekingToItsEnd() throws Exception {
        CatEye.start();
        Page page = new Page();
        UCatEye module = page.module(new UCatEye());
        int session = CatEye.session(module);
        JSONObject file = JSONObject.parseObject("{time:'20240501',videoName:'121500.h264',session:" + session + ",sessionId:3}");
        // The byteSize reported by the fetch is passed unchanged to the view, and the seek
        // position below is derived from it.
        int size = call(cb -> module.onDevGetBytesFromSdcard(file, cb)).getJSONObject("data").getIntValue("byteSize");
        UCatEyeSDPlayerView view = new UCatEyeSDPlayerView(page.instance, new AbsVContainer(), new AbsComponentData());
        view.createView();
        // The list is cleared after createView, so only frames from this clip are counted.
        FrameShadows.DRAWN.clear();
        view.getVideoFrameForSdcard(JSONObject.parseObject("{byteSize:" + size + ",session:" + session + ",sessionId:3}"));
        view.onInit(JSONObject.parseObject("{session:" + session + ",width:480,height:270,is200:true}"));
        SeekBar seekBar = (SeekBar) view.getHostView().getChildAt(1);
        // The seek bar maximum is 150 for this clip, set during onInit.
        assertEquals(150, seekBar.getMax());
        idle(5000, () -> FrameShadows.DRAWN.size() >= 3);
        assertTrue(FrameShadows.DRAWN.size() >= 3);
        // Element 1 of a drawn-frame record must equal the width passed to onInit.
        assertEquals(480, FrameShadows.DRAWN.get(0)[1]);
        // setProgress only moves the bar. The seek happens when onStopTrackingTouch reads the
        // position, here size - 2.
        seekBar.setProgress(size - 2);
        int beforeSeek = FrameShadows.DRAWN.size();
        view.onStopTrackingTouch(seekBar);
        // the clip ends 40 ms after the seek: one frame in flight and one after it at most
        idle(5000, () -> FrameShadows.last.isRecycled());
        int drawn = FrameShadows.DRAWN.size();
        assertTrue(drawn <= beforeSeek + 2);
        // Idling 300 ms more, with a condition that never holds, checks that no further frames are
        // drawn.
        idle(300, () -> false);
        assertEquals(drawn, FrameShadows.DRAWN.size());
        view.onActivityDestroy();
        // onActivityDestroy also ends the device session, so a battery query on that session
        // answers code -1.
        assertEquals(-1, call(cb -> module.onDevGetBattery(session, cb)).getIntValue("code"));
    }
}
