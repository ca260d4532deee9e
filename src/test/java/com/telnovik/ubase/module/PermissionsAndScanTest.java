/*
 * Drives the permission and QR scan modules through the activity they are attached to, answering
 * their requests by hand. A permission request leaves its request code on the activity shadow.
 * answer reads that code back, optionally grants the permission, and feeds the result to the
 * module as the system would. The permission callbacks answer JSON code 200 for granted and -1 for
 * denied. Scan answers 0 for cancel, -2 for a result without text, and -1 for a foreign request
 * code.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;
import com.telnovik.ubase.ui.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAndScanTest {

    private final Page page = new Page();

    /**
     * Code of the latest answer; the answer must be a JSONObject.
     */
    private static int code(RecordingCallback callback) {
        return ((JSONObject) callback.last()).getIntValue("code");
    }

    private void answer(UPermissions module, String permission, boolean granted) {
        // Checks that the module asked for exactly this permission first, then replies with the
        // request's own code so the module accepts the result as its answer.
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (granted) {
            // The grant is also applied to the application shadow, so later permission checks
            // agree with the result passed to the module.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void permissionRequestsAnswerGrantedDeniedAndAlreadyGranted() {
        UPermissions module = page.module(new UPermissions());
        RecordingCallback camera = new RecordingCallback();
        module.requestPermissionsCamera("scan", camera);
        answer(module, Manifest.permission.CAMERA, true);
        assertEquals(200, code(camera));
        assertTrue(module.hasPermissionsCamera());

        RecordingCallback again = new RecordingCallback();
        // A second request for a permission already granted answers at once with a message,
        // without asking again.
        module.requestPermissionsCamera("scan", again);
        assertEquals("Permission granted, no need to re authorize", ((JSONObject) again.last()).getString("msg"));

        RecordingCallback audio = new RecordingCallback();
        module.requestPermissionRecordAudio("talk", audio);
        answer(module, Manifest.permission.RECORD_AUDIO, false);
        // A denied result answers code -1.
        assertEquals(-1, code(audio));
        // permanently denied: the app settings dialog is opened
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", settings.getComponent().getClassName());

        // a result for another request code is not the module's
        module.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The audio callback still holds only its single denial answer.
        assertEquals(1, audio.answers.size());
    }

    @Test
    public void scanAnswersTextCancelNotAQrImageAndFailure() {
        UScan module = page.module(new UScan());
        RecordingCallback callback = new RecordingCallback();
        module.onScanQrcode(callback);
        // onScanQrcode starts CaptureActivity for a result, and its request code is reused for
        // each reply below.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        // RESULT_OK with a Scan.RESULT extra answers the scanned text in data.
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "SN:1"));
        assertEquals("SN:1", ((JSONObject) callback.last()).getString("data"));
        module.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled scan answers code 0.
        assertEquals(0, code(callback));
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
        // RESULT_OK without the text extra answers -2.
        assertEquals(-2, code(callback));
        module.onActivityResult(IntentIntegrator.REQUEST_CODE + 1, Activity.RESULT_OK, new Intent());
        // A request code other than the scan's answers -1.
        assertEquals(-1, code(callback));
    }
}
