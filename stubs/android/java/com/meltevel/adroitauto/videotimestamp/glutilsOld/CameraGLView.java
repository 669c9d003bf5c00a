package com.meltevel.adroitauto.videotimestamp.glutilsOld;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meltevel.adroitauto.videotimestamp.encoder.MediaVideoEncoder;

import java.util.List;

/**
 * Stand-in for the timestamp-video encoder's GL camera preview (a GLSurfaceView that renders the
 * camera into the preview and the video encoder's surface). This one shows the back camera's
 * preview on a plain SurfaceView and hands each preview frame to the video encoder while one is
 * set. The camera is a device: android.hardware.Camera (shadowed under Robolectric).
 */
public class CameraGLView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    private boolean mResumed;
    private boolean mHasSurface;
    private volatile MediaVideoEncoder mVideoEncoder;

    public CameraGLView(Context context) {
        this(context, null);
    }

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void onResume() {
        mResumed = true;
        if (mHasSurface) CameraThread.start(getHolder(), this, mVideoWidth, mVideoHeight);
    }

    public void onPause() {
        mResumed = false;
        CameraThread.stop();
    }

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        mVideoEncoder = encoder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mResumed) CameraThread.start(holder, this, mVideoWidth, mVideoHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        CameraThread.stop();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        MediaVideoEncoder encoder = mVideoEncoder;
        if (encoder != null) encoder.frameAvailableSoon();
    }

    /** Owns the one open camera, so the torch can be switched from anywhere. */
    public static final class CameraThread {
        private static Camera sCamera;

        static synchronized void start(SurfaceHolder holder, Camera.PreviewCallback callback, int width, int height) {
            if (sCamera != null) return;
            try {
                sCamera = Camera.open();
                if (sCamera == null) return;
                Camera.Parameters params = sCamera.getParameters();
                Camera.Size best = null;
                List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                if (sizes != null) {
                    for (Camera.Size s : sizes) {
                        if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) best = s;
                    }
                }
                if (best != null) {
                    params.setPreviewSize(best.width, best.height);
                    sCamera.setParameters(params);
                }
                sCamera.setPreviewDisplay(holder);
                sCamera.setPreviewCallback(callback);
                sCamera.startPreview();
            } catch (Exception e) {
                Log.e("CameraGLView", "camera start failed", e);
                stop();
            }
        }

        static synchronized void stop() {
            if (sCamera == null) return;
            sCamera.setPreviewCallback(null);
            sCamera.stopPreview();
            sCamera.release();
            sCamera = null;
        }

        /** Sets the flash mode ("torch" or "off") when the open camera supports it. */
        public static synchronized void requestFlash(String mode) {
            if (sCamera == null) return;
            try {
                Camera.Parameters params = sCamera.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                if (modes != null && modes.contains(mode)) {
                    params.setFlashMode(mode);
                    sCamera.setParameters(params);
                }
            } catch (RuntimeException e) {
                Log.e("CameraGLView", "flash " + mode, e);
            }
        }
    }
}
