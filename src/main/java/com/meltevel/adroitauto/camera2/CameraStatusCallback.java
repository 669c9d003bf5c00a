package com.meltevel.adroitauto.camera2;

import android.graphics.Bitmap;

import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;

import java.util.List;

/**
 * Callback for notifying the status of the camera(opened/closed) and when it captures a photo.
 */
interface CameraStatusCallback {
    /**
     * Called when the camera is ready to take photos.
     */
    void onCameraOpen();

    /**
     * Called when the camera is closed.
     */
    void onCameraClosed();

    /**
     * Called when a picture has been taken.
     * @param data The image data
     */
    void onPhotoTaken(byte[] data);

    /**
     * Called with the aspect ratio chosen for the preview, so the view showing it
     * can be sized to match.
     *
     * @param desired The desired aspect ratio.
     * @param chosen The aspect ratio we chose to present.
     * @param availableSizes A list of available sizes given the current configuration.
     */
    void onAspectRatioAvailable(AspectRatio desired, AspectRatio chosen, List<Size> availableSizes);

    /**
     * Counterpart of onPhotoTaken that hands over a Bitmap instead of the raw image bytes.
     */
    void onBitmapProcessed(Bitmap bitmap);
}
