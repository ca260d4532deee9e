/*
 * Extends the journeyapps scanner screen with an album button. The camera path is left to the base
 * class. A picked image is decoded to a Bitmap, searched for a QR code and answered in the same
 * intent shape the scanner uses. Both paths finish the activity with a result.
 */
package com.telnovik.ubase.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.telnovik.ubase.R;
import com.telnovik.ubase.utils.BitmapUtil;
import com.telnovik.ubase.utils.LogUtils;

import java.io.InputStream;

/**
 * 扫码界面：相机扫码，或从相册选一张二维码图片解析。
 * The result goes back the way the scanner answers: RESULT_OK with SCAN_RESULT, or RESULT_OK without
 * it when the picked image holds no QR code; back answers RESULT_CANCELED.
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {

    private static final String TAG = "CaptureActivity";
    /**
     * Tells the album pick apart from any other result the base class receives.
     */
    private static final int REQUEST_CODE_ALBUM = 1001;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_capture);
        findViewById(R.id.btn_album).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // The picker's answer returns to onActivityResult below under REQUEST_CODE_ALBUM.
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        });
        // The base class drives the returned view, so the layout must contain a
        // DecoratedBarcodeView with the id barcode_scanner.
        return findViewById(R.id.barcode_scanner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a missing URI all return early, which leaves the
        // camera scanner running.
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Stays empty unless a code is found, so any failure below still produces an answer.
        String qrcode = "";
        Uri uri = data.getData();
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not an image, and then parsing is
            // skipped.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                qrcode = BitmapUtil.parseQRcode(bitmap);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parse album image failed: " + e.getMessage());
        }
        // Uses the scanner library's action and extra keys, so callers read album and camera
        // results the same way.
        Intent result = new Intent(Intents.Scan.ACTION);
        if (!TextUtils.isEmpty(qrcode)) {
            result.putExtra(Intents.Scan.RESULT, qrcode);
            result.putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
