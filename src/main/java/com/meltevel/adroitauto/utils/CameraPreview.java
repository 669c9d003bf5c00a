/*
 * Shows a legacy Camera preview on a SurfaceView and chooses the camera's picture and preview
 * sizes. The constructor stores the camera, sets its picture size from chooseOptimalSize, and
 * registers the view as its own surface callback. The surface callbacks attach the camera to the
 * holder and restart the preview on changes; on destroy they release the camera unless
 * MeltevelApplication.captureFlag is set. onMeasure picks a preview size close to the measured
 * view, and onLayout records a display orientation from the screen rotation and lays out the
 * camera overlay view. chooseOptimalSize reads mPreviewSize and displayOrientation, so its result
 * depends on whether measure and layout have already run.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.camera2.CameraAPI;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** A basic Camera preview class. */

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    // SurfaceHolder
    private SurfaceHolder mHolder;

    /**
     * Set to null once surfaceDestroyed releases it.
     */
    private Camera mCamera;
    private List<Camera.Size> mSupportedPreviewSizes , mSupportPictureSizes;
    /**
     * Chosen in onMeasure, then read by onLayout and chooseOptimalSize.
     */
    private Camera.Size mPreviewSize;
    private Context mContext;
    private View mCameraView;
    /**
     * Degrees recorded in onLayout from the screen rotation; a value of 90 or 270 makes
     * chooseOptimalSize swap the target width and height.
     */
    protected int displayOrientation;
    /**
     * Preferred picture aspect ratio; chooseOptimalSize replaces it when the camera offers no size
     * with this ratio.
     */
    protected AspectRatio aspectRatio = CameraAPI.DEFAULT_ASPECT_RATIO;

    public CameraPreview(Context context, Camera camera, View showCameraView) {
        super(context);
        mCameraView = showCameraView;
        mContext = context;
        // At this point mPreviewSize is still null, so the picture size is chosen against the
        // default 960x720 target.
        setCamera(camera);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder =getHolder();
        mHolder.addCallback(this);


    }

    /**
     * Restarts the preview on request; any failure, including a camera already released and set to
     * null, is only printed.
     */
    public void startCameraPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setCamera(Camera camera) {

        mCamera = camera;
        Camera.Parameters parameters = camera.getParameters();
        mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
        Size size = chooseOptimalSize(convertSizes(parameters.getSupportedPictureSizes()));
        try {
            parameters.setPictureSize(size.getWidth(), size.getHeight());
        } catch (Exception e) {
            // Fall back to the widest supported picture size
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPictureSizes();
            // Fallback when setPictureSize throws: the widest supported picture size is used, and
            // on a tie the first one found is kept.
            Camera.Size last = supportedPreviewSizes.get(0);
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                if (supportedPreviewSizes.get(i).width > last.width) {
                    last = supportedPreviewSizes.get(i);
                }
            }
            parameters.setPictureSize(last.width, last.height);
        }
        // The changed parameters take effect only once they are written back to the camera.
        mCamera.setParameters(parameters);

        // Requests a new measure and layout pass, so onMeasure can pick a preview size from
        // mSupportedPreviewSizes.
        requestLayout();
    }


    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release the camera unless a capture is in progress.
        if(!MeltevelApplication.captureFlag) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null){
          // preview surface does not exist
          return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e){
          // ignore: tried to stop a non-existent preview
        }

        try {
            // The holder is attached again and the preview restarted, so the preview follows the
            // new surface format and size.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SurfaceHolder getHolder() {
        return super.getHolder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the size its parent allows, and the preview size is then fitted to that
        // size, not the other way round.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mSupportedPreviewSizes != null) {
            new StringBuilder().append("onMeasure: w x h: ").append(width).append(" x ").append(height);
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int width = r - l;
            final int height = b - t;

            if (mPreviewSize != null) {
                WindowManager winMan = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int rotation = winMan.getDefaultDisplay().getRotation();
                int previewWidth;
                int previewHeight;

                // Only ROTATION_0 (90) and ROTATION_270 (180) call setDisplayOrientation on the
                // camera; the other two cases only record displayOrientation.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        previewWidth = mPreviewSize.height;
                        previewHeight = mPreviewSize.width;

                        displayOrientation = 90;
                        mCamera.setDisplayOrientation(90);
                        break;
                    case Surface.ROTATION_90:
                        previewWidth = mPreviewSize.width;
                        previewHeight = mPreviewSize.height;

                        displayOrientation = 90;
                        break;
                    case Surface.ROTATION_180:
                        previewWidth = mPreviewSize.height;
                        previewHeight = mPreviewSize.width;

                        displayOrientation = 180;
                        break;
                    case Surface.ROTATION_270:
                        previewWidth = mPreviewSize.width;
                        previewHeight = mPreviewSize.height;

                        displayOrientation = 180;
                        mCamera.setDisplayOrientation(180);
                        break;
                }
            }

            // The overlay view fills the new bounds but starts 40 pixels above the top edge.
            mCameraView.layout(0, -40, width, height);
        }
    }

    /**
     * The first pass keeps sizes whose width/height ratio is within 0.05 of w/h and picks the one
     * whose height is closest to h, keeping the earlier size on ties; for a 1080x1920 portrait
     * view (ratio 0.5625), any size wider than it is tall is skipped.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;

        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if ((Math.abs(size.height - targetHeight) < minDiff)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // The fallback ignores aspect ratio and takes the height nearest h: among the first six
        // sizes when there are more than seven, otherwise among all of them.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            if (sizes.size() > 7) {
                for (int i = 0; i < 6; i++) {
                    Camera.Size size = sizes.get(i);
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            } else {
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
        }
        new StringBuilder().append("getOptimalPreviewSize: ").append(optimalSize.width).append(" x HEIGHT: ")
                .append(optimalSize.height);
        return optimalSize;
    }


    /**
     * Groups the choices by aspect ratio and keeps the group for aspectRatio, or for the largest
     * ratio if that one is absent. It then returns the first size, in the set's sort order, that
     * covers w by h; if none does, it returns the last. For example, with 640x480, 1280x960 and
     * 4000x3000 against 960x720, 640x480 fails and 1280x960 is returned.
     */
    protected Size chooseOptimalSize(final List<Size> choices) {

        int w = 960;
        int h = 720;

        Map<AspectRatio, SortedSet<Size>> ratios = new HashMap<>();
        for (Size choice : choices) {
            AspectRatio ratio = AspectRatio.of(choice.getWidth(), choice.getHeight());
            SortedSet<Size> sizes = ratios.get(ratio);
            if (sizes == null) {
                sizes = new TreeSet<>();
                ratios.put(ratio, sizes);
            }
            sizes.add(choice);
        }
        SortedSet<Size> sizes = ratios.get(aspectRatio);
        if (sizes == null) { // Not supported
            aspectRatio = chooseAspectRatio(ratios.keySet());
            sizes = ratios.get(aspectRatio);
        }
        // Once layout has chosen a preview size, that size replaces 960x720; for orientation 90 or
        // 270 it is swapped, so 1920x1080 becomes 1080x1920.
        if(mPreviewSize!=null ) {

            w = mPreviewSize.width;
            h = mPreviewSize.height;
            if (displayOrientation == 90 || displayOrientation == 270) {
                int temp = w;
                w = h;
                h = temp;
            }
        }
        Size size_obj = null;
        int i = 1;
        for (Size option : sizes) {
            i+=1;

                if (w <= option.getWidth() && h <= option.getHeight()) {
                    return option;
                }else if(i != sizes.size())
                    size_obj = option;
        }

        return size_obj;
    }

    private AspectRatio chooseAspectRatio(Set<AspectRatio> ratios) {
        if (ratios.contains(aspectRatio)) {
            return aspectRatio;
        }
        // Return the largest one.
        return new TreeSet<>(ratios).last();
    }

    /**
     * Copies the camera's sizes into the Size type that chooseOptimalSize works on.
     */
    private static List<Size> convertSizes(List<Camera.Size> cameraSizes) {
        List<Size> sizes = new ArrayList<>();
        for (Camera.Size size : cameraSizes) {
            sizes.add(new Size(size.width, size.height));
        }
        return sizes;
    }
}
