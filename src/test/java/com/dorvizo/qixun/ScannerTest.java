/*
 * Checks the QR scanner under Robolectric: synthetic camera preview frames go through the camera's
 * preview callback, and each test looks at which activity the capture screen starts; the two
 * result screens are then checked alone. frame builds the image data and awaitStarted pumps the
 * main looper until a start appears.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dorvizo.qixun.plugins.zxing.activity.CaptureActivity;
import com.dorvizo.qixun.plugins.zxing.activity.ResultActivity;
import com.dorvizo.qixun.plugins.zxing.activity.ScannerResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** A landscape NV21 preview frame that shows, upright in the portrait crop frame, a QR code (or nothing). */
    private static byte[] frame(Point resolution, Rect crop, String text) throws Exception {
        // Width is the landscape camera's long side; a 1920x1080 preview needs 1920*1080*3/2 =
        // 3110400 bytes, the luminance plane and half as much interleaved chroma, all set white by
        // the fill below.
        int width = resolution.x;
        int height = resolution.y;
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // The crop must fit the frame after the quarter turn (crop.top + size <= width,
            // crop.left + size <= height), or the index leaves the array.
            int size = Math.min(crop.width(), crop.height());
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    // portrait (col, row) is landscape x = row, y = height - 1 - col
                    int x = crop.top + row;
                    // Example: with crop.left 0 and height 1080, portrait column 0 lands on
                    // landscape row 1079 and column 10 on row 1069.
                    int y = height - 1 - (crop.left + col);
                    // Only luminance bytes change, as the index stays under width*height; a set
                    // module becomes 0, black.
                    data[x + y * width] = code.get(col, row) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    private static Intent awaitStarted(CaptureActivity activity) throws InterruptedException {
        // Up to 100 rounds 30 ms apart, about 3 seconds, then null; each round first runs what is
        // queued on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(30);
        }
        return null;
    }

    @Test
    public void decodesAQrCodeInThePreviewAndOpensItsResult() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface holder calls no callbacks itself, so each registered one is told by
        // hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the private field camera by reflection, so renaming that field breaks this test.
        Field cameraField = activity.getCameraManager().getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity.getCameraManager());
        Point resolution = activity.getCameraManager().getCameraResolution();
        Rect crop = activity.getFramingRect();

        shadowOf(camera).invokePreviewCallback(frame(resolution, crop, null));
        // A blank frame must start nothing, so the start checked next can only come from the QR
        // code.
        assertEquals(null, awaitStarted(activity));

        shadowOf(camera).invokePreviewCallback(frame(resolution, crop, "https://localhost/item/42"));
        Intent started = awaitStarted(activity);
        assertEquals(ScannerResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://localhost/item/42", started.getStringExtra(""));
    }

    @Test
    public void scannedPayloadLaunchesTheWechatMiniProgram() {
        Intent intent = new Intent().putExtra("", "https://localhost/item/42");
        ShadowLog.clear();
        Robolectric.buildActivity(ScannerResultActivity.class, intent).setup();
        // Passes only if some log line mentions sendReq; clearing first keeps lines logged before
        // this activity from counting.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("sendReq")));
    }

    @Test
    public void resultScreenShowsTheText() {
        Intent intent = new Intent().putExtra("", "hello");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("hello", activity.<TextView>findViewById(R.id.result_text).getText().toString());
    }
}
