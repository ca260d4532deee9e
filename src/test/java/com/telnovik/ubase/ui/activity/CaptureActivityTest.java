/*
 * Checks CaptureActivity's album path. image() writes a 300x300 PNG, plain white or with a QR code
 * drawn pixel by pixel. pickFromAlbum clicks the album button, answers the pick request with that
 * file and expects the activity to finish; each test then reads the result it set. Native graphics
 * mode gives real bitmap pixels and PNG encoding, so the decoder sees an actual image.
 */
package com.telnovik.ubase.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telnovik.ubase.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    private File image(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A null text leaves a plain white image with no code to find.
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // A true cell in the matrix is a dark module, drawn black on the white ground.
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // The file's URI is what the activity receives as the picked image.
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ShadowActivity pickFromAlbum(File file) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.findViewById(R.id.btn_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click must have started an activity for result, and it must be ACTION_PICK before a
        // result is fed back.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns RESULT_OK with the file URI, as an album app would.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.isFinishing());
        return shadow;
    }

    @Test
    public void albumImageIsDecodedAsTheScanResult() throws Exception {
        ShadowActivity shadow = pickFromAlbum(image("SN:TK0001"));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The decoded text comes back in zxing's Scan.RESULT extra.
        assertEquals("SN:TK0001", shadow.getResultIntent().getStringExtra(Intents.Scan.RESULT));
    }

    @Test
    public void albumImageWithoutQrCodeAnswersAnEmptyResult() throws Exception {
        ShadowActivity shadow = pickFromAlbum(image(null));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Still RESULT_OK, but with no result extra when no code is found.
        assertFalse(shadow.getResultIntent().hasExtra(Intents.Scan.RESULT));
    }
}
