/*
 * Exercises the XP2P video view. setXp2pInfo opens a link to the named device and starts an IJK
 * player on its stream URL, and the other calls act on that link and player. Results reach JS
 * through the message callback as JSON carrying a state string and a msg. The library layers
 * report their actions through log tags, which the tests read back. Each test places the view in
 * the activity's content first, connects where needed, and destroys the view afterwards.
 */
package com.telnovik.ubase.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.example.PhoneGallery;
import com.telnovik.ubase.example.PhoneScreen;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UTencentCatEyeViewTest {

    /**
     * The URL the player is expected to open for door1.
     */
    private static final String STREAM = "http://127.0.0.1:8085/door1/ipc.flv?action=live&quality=high";

    /**
     * Shared message callback; each test reads its answers in arrival order.
     */
    private final RecordingCallback js = new RecordingCallback();
    private Page page;
    private UTencentCatEyeView view;

    @Before
    public void placeTheView() {
        PhoneScreen.install(RuntimeEnvironment.getApplication());
        page = new Page();
        view = new UTencentCatEyeView(page.instance, new AbsVContainer(), new AbsComponentData());
        view.createView();
        ((ViewGroup) page.activity.findViewById(android.R.id.content)).addView(view.getHostView());
        shadowOf(Looper.getMainLooper()).idle();
        // The callback is set after placement, so the recorded answers start with the connect.
        view.setMessageCallback(js);
    }

    @After
    public void destroy() {
        // Runs after every test, including tests that already destroyed the view themselves.
        view.onActivityDestroy();
    }

    private void connect() {
        view.setXp2pInfo(JSON.parseObject("{\"xp2pInfo\":\"XP2P4bd7%2.4.31\",\"deviceName\":\"door1\"}"));
        // Waits for the two connect answers, state 1 and then state 0, both with msg xp2pInfo.
        js.await(2, 5000);
    }

    private static List<String> log(String tag) {
        // Keeps only the message text of each entry, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).toList();
    }

    /**
     * State is read from a JSON answer as a string such as "1", "0", "2" or "-1".
     */
    private static Object state(Object answer) {
        return ((JSONObject) answer).get("state");
    }

    @Test
    public void setXp2pInfoConnectsAndPlaysTheLiveStream() {
        connect();
        assertEquals(List.of("1", "0"), js.answers.stream().map(UTencentCatEyeViewTest::state).toList());
        assertEquals("xp2pInfo", ((JSONObject) js.last()).getString("msg"));
        // The player plays the stream at 1.5x speed onto the view's surface.
        assertTrue(log("IjkMediaPlayer").contains("playing " + STREAM + " at 1.5x on surface"));
    }

    @Test
    public void closeConnectStopsThePlayer() {
        connect();
        view.closeConnect();
        // A mute and a music volume change after close must not reach the released player, so stop
        // and release remain its last two entries.
        view.soundMute(true);
        sendVolume(AudioManager.STREAM_MUSIC, 9);
        List<String> player = log("IjkMediaPlayer");
        assertEquals(List.of("stopped " + STREAM, "released"), player.subList(player.size() - 2, player.size()));
    }

    @Test
    public void aSecondSetXp2pInfoEndsThePreviousPlayerAndLink() {
        connect();
        // Before connecting to door2, the second call stops door1's player and its P2P service.
        view.setXp2pInfo(JSON.parseObject("{\"xp2pInfo\":\"XP2P4bd7%2.4.31\",\"deviceName\":\"door2\"}"));
        assertTrue(log("IjkMediaPlayer").contains("stopped " + STREAM));
        assertTrue(log("XP2P").contains("service stopped for door1"));
    }

    @Test
    public void screensHotSavesAJpegToTheGallery() {
        // A MediaStore provider is registered so the saved image lands in a table the test can
        // query.
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        connect();
        view.screensHot();
        assertEquals("savaPhoto", ((JSONObject) js.last()).getString("msg"));
        assertEquals("0", state(js.last()));
        // Exactly one JPEG row with a size above zero is expected.
        try (Cursor rows = page.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("image/jpeg", rows.getString(rows.getColumnIndexOrThrow("mime_type")));
            assertTrue(rows.getLong(rows.getColumnIndexOrThrow("_size")) > 0);
        }
    }

    @Test
    public void soundMuteSilencesAndRestoresTheMusicVolume() {
        connect();
        AudioManager audio = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        // The music volume set here is the one restored on unmute. A volume of 6 shows as 6.0/6.0
        // for both channels, after 0.0/0.0 while muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        view.soundMute(true);
        view.soundMute(false);
        List<String> player = log("IjkMediaPlayer");
        assertEquals(List.of("volume 0.0/0.0", "volume 6.0/6.0"), player.subList(player.size() - 2, player.size()));
    }

    @Test
    public void deviceVoiceOpensTalkbackOnlyWithTheRecordPermission() {
        connect();
        RecordingCallback voice = new RecordingCallback();
        // Without RECORD_AUDIO the answer is state 2, and talkback does not start.
        view.deviceVoice(true, voice);
        assertEquals("2", state(voice.last()));

        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        view.deviceVoice(true, voice);
        assertEquals("1", state(voice.last()));
        // Once the permission is granted, recording runs at 16000 Hz and the talkback channel
        // opens to the connected device.
        assertTrue(log("AudioRecordUtil").contains("recording flv speech at 16000 Hz for door1"));
        assertTrue(log("XP2P").contains("talkback channel open to door1 (channel=0)"));

        // Closing talkback answers state 0 and stops both the recording and the channel.
        view.deviceVoice(false, voice);
        assertEquals("0", state(voice.last()));
        assertTrue(log("AudioRecordUtil").contains("recording stopped for door1"));
        assertTrue(log("XP2P").contains("talkback channel closed to door1"));
    }

    @Test
    public void playerVolumeFollowsTheMusicStreamOnly() {
        connect();
        sendVolume(AudioManager.STREAM_MUSIC, 9);
        // Only music stream changes reach the player, and only while the view is alive. The 9 is
        // applied, while the ring change and the later 2 are not.
        sendVolume(AudioManager.STREAM_RING, 4);
        view.onActivityDestroy();
        sendVolume(AudioManager.STREAM_MUSIC, 2);
        assertEquals(List.of("volume 9.0/9.0"), log("IjkMediaPlayer").stream().filter(m -> m.startsWith("volume")).toList());
    }

    /**
     * Sends the system volume-changed broadcast with a stream type and value. It then drains the
     * main looper so the receiver has run before anything is asserted.
     */
    private void sendVolume(int stream, int value) {
        page.activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkLossAndServiceStopReachJsAsMinusOne() {
        connect();
        // Event code 1005 for the connected device reaches JS as state -1.
        view.xp2pEventNotify("door1", "{}", 1005);
        assertEquals("-1", state(js.last()));
        view.onActivityDestroy();
        // Four answers in all: the two connect answers, the event answer, and the -1 sent on
        // destroy.
        assertEquals(4, js.answers.size());
        assertEquals("-1", state(js.last()));
        assertTrue(log("XP2P").contains("service stopped for door1"));
    }

    @Test
    public void withoutXp2pInfoNothingConnects() {
        view.setXp2pInfo(JSON.parseObject("{\"deviceName\":\"door1\"}"));
        // Without an xp2pInfo value, the only answer is state -1.
        assertEquals(List.of("-1"), js.await(1, 5000).answers.stream().map(UTencentCatEyeViewTest::state).toList());

        // no link: the camera gives no status entry, so talkback does not start
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingCallback voice = new RecordingCallback();
        view.deviceVoice(true, voice);
        assertEquals("2", state(voice.last()));
    }
}
