/*
 * Runs the scan loop between the camera and zxing. The constructor starts the preview and asks for
 * one frame; each frame is posted to a background decode thread, which rotates the luminance
 * plane, decodes only the scan box and reports back to this main-thread handler. A failure asks
 * the camera for the next frame, so exactly one frame is in flight at a time, and the first
 * success ends the loop and goes to the activity. stop ends the loop, the preview and the decode
 * thread.
 */
package com.dorvizo.qixun.scanner.core.support;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvizo.qixun.plugins.zxing.activity.CaptureActivity;
import com.dorvizo.qixun.scanner.core.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * 开始预览, 在解码线程中用 zxing 解码扫描框内的预览帧, 识别成功后在主线程调用 handleDecode.
 */
public class CaptureHandler extends Handler {
    /** 解码模式: 条形码. */
    public static final int MODE_BARCODE = 256;
    /** 解码模式: 二维码. */
    public static final int MODE_QRCODE = 512;
    /** 解码模式: 二维码与条形码. */
    public static final int MODE_ALL = MODE_BARCODE | MODE_QRCODE;

    /**
     * Message codes sent from the decode thread to this handler on the main thread.
     */
    private static final int DECODED = 1;
    private static final int DECODE_FAILED = 2;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Read and written only on the main thread; once false, messages still queued or sent later
     * are dropped.
     */
    private boolean running = true;

    /**
     * Runs on the camera's callback thread and only hands the frame to the decode thread, so
     * decoding never blocks the preview.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Point resolution = cameraManager.getCameraResolution();
            // The resolution is read for each frame, so it always matches the camera that
            // delivered it.
            decodeHandler.post(() -> decode(data, resolution.x, resolution.y));
        }
    };

    /**
     * mode is a bit mask: MODE_QRCODE alone reads QR codes only, MODE_BARCODE alone reads the
     * listed 1D formats only, and MODE_ALL (768) reads both.
     */
    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int mode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((mode & MODE_QRCODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((mode & MODE_BARCODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        // The thread has to be started before getLooper() is called, or there is no looper to bind
        // the decode handler to.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The preview is started before the frame request, because requestPreviewFrame ignores
        // requests while no preview runs.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(previewCallback);
    }

    /**
     * 预览是横向的, 扫描框按竖屏计算: 先把亮度平面顺时针转 90 度, 再只解码框内部分.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes are used, the luminance plane that NV21 places before
        // its colour data. Example with width 4 and height 3: the pixel at x=0, y=0 lands at index
        // 0*3+3-0-1 = 2, the last column of the first row of an image 3 wide and 4 tall.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The scan box is in the rotated, portrait coordinates; the source below takes it as a
        // crop.
        Rect rect = activity.getFramingRect();
        Result result = null;
        try {
            // Width and height are swapped because the rotated image is height pixels wide and
            // width pixels tall.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException ignored) {
            // 这一帧没有可识别的码, 或扫描框超出画面
        } finally {
            // Resets the reader after every frame, success or not, so no state from one frame
            // carries into the next.
            reader.reset();
        }
        // Both results go back to the main thread; a failure there asks for the next frame, which
        // keeps the loop going.
        if (result != null) {
            obtainMessage(DECODED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Drops messages that arrive after stop or after the first success.
        if (!running) {
            return;
        }
        if (message.what == DECODED) {
            // Cleared before handleDecode, so a second result still queued is dropped and the
            // activity gets only one.
            running = false;
            activity.handleDecode((Result) message.obj, new Bundle());
        } else if (message.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(previewCallback);
        }
    }

    /**
     * 停止预览与解码.
     */
    public void stop() {
        // Clearing running first makes a decode already in progress end as a dropped message; the
        // queued messages are removed after the thread is told to quit.
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        removeMessages(DECODED);
        removeMessages(DECODE_FAILED);
    }
}
