/*
 * Checks the video component. The autoplay and src props load a file into its VideoView, and
 * callBack reports the current state as JSON. Playback starts only once the player reports it is
 * prepared. canPlay answers as a string: "false" before preparation and "true" after.
 */
package com.telnovik.ubase.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.VideoView;

import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UVideoTest {

    @Test
    public void propsLoadTheVideoAndAutoplayStartsItWhenPrepared() throws Exception {
        UVideo video = new UVideo(new Page().instance, new AbsVContainer(), new AbsComponentData());
        video.createView();
        video.autoplay(true);
        video.src("file:///sdcard/demo.mp4");
        RecordingCallback callback = new RecordingCallback();
        video.callBack(callback);
        // The state answer carries src and canPlay. canPlay is false because nothing is prepared
        // yet.
        JSONObject state = (JSONObject) callback.last();
        assertEquals("file:///sdcard/demo.mp4", state.getString("src"));
        assertFalse(state.getBoolean("canPlay"));
        assertEquals("false", video.canPlay());

        VideoView view = (VideoView) video.getHostView().getChildAt(0);
        // Firing the VideoView's prepared listener by hand makes canPlay true and, with autoplay
        // on, starts playback.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals("true", video.canPlay());
        assertTrue(view.isPlaying());
        // pause stops the underlying VideoView.
        video.pause();
        assertFalse(view.isPlaying());
    }
}
