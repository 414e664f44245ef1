/*
 * Owns one camera for the scanner: open configures it and binds it to a surface, startPreview and
 * stopPreview switch the preview, and requestPreviewFrame asks for exactly one frame while
 * previewing. Every camera-touching method is synchronized and checks the camera and the
 * previewing flag, so calls in the wrong order are ignored. close stops the preview and releases
 * the camera; open has to run again before any other call does anything.
 */
package com.dorvizo.qixun.scanner.core.camera;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 打开后置相机, 把预览画到 SurfaceHolder 上, 并按需交出单帧预览数据 (NV21, 横向).
 */
public class CameraManager {
    private Camera camera;
    private Point cameraResolution;
    /**
     * True between startPreview and stopPreview; it keeps startPreview from starting twice and
     * stops frame requests when no preview runs.
     */
    private boolean previewing;

    /** The application is what the scanner hands in; opening the camera needs nothing from it. */
    public CameraManager(Application application) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void open(SurfaceHolder holder) throws IOException {
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, which is turned into an IOException here.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        Camera.Parameters parameters = theCamera.getParameters();
        // Some devices return null for the focus list, hence the check before contains; without
        // continuous focus the camera's own default mode stays.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            theCamera.setParameters(parameters);
        }
        // Rotates only what is shown on the surface; the preview frames delivered to callbacks
        // stay landscape.
        theCamera.setDisplayOrientation(90);
        theCamera.setPreviewDisplay(holder);
        // The size is read back after the parameters are set, so it is the size the camera will
        // actually deliver.
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        // Assigned only after every earlier step succeeds, so isOpen stays false when
        // setPreviewDisplay throws.
        camera = theCamera;
    }

    /**
     * 预览的分辨率, 相机横向: x 为宽, y 为高.
     */
    public Point getCameraResolution() {
        // Not synchronized; null until open has succeeded. Example: a 1920x1080 preview gives x =
        // 1920 and y = 1080.
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is cleared before the preview stops, so none stays registered.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 下一帧预览交给 callback.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        // Nothing is registered when the preview is off, so no frame arrives until startPreview
        // runs and the request is made again.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void close() {
        if (camera != null) {
            // Stopping first clears the callback and the previewing flag before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
