package com.meltevel.adroitauto.camera2;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;

import java.util.List;

/**
 * Puts a camera fragment into the host's container and gives it a CameraPresenter for the chosen
 * lens. Camera events are reported to the host's Callback.
 */
public class CameraAPIClient {
    static final String ARG_LENS_FACING = "camera_lens_facing";
    static final String ARG_MAX_SIZE = "camera_max_size_smaller_dim";

    private final AppCompatActivity activity;
    private final CameraAPI.LensFacing lensFacing;
    private final int maxSizeSmallerDimPixels;
    private CameraPresenter presenter;

    private CameraAPIClient(Builder builder) {
        activity = builder.activity;
        lensFacing = builder.lensFacing;
        maxSizeSmallerDimPixels = builder.maxSizeSmallerDimPixels;
    }

    /**
     * Replaces whatever containerId holds, so a host that launches again after being recreated
     * shows one camera fragment only. The lens and size also go into the fragment's arguments, so
     * a fragment restored without this call can build its own presenter.
     */
    public void start(Fragment fragment, int containerId, Callback callback) {
        presenter = new CameraPresenter(lensFacing, maxSizeSmallerDimPixels, callback);
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putString(ARG_LENS_FACING, lensFacing.name());
        args.putInt(ARG_MAX_SIZE, maxSizeSmallerDimPixels);
        fragment.setArguments(args);
        if (fragment instanceof CameraAPIFragment) {
            ((CameraAPIFragment) fragment).presenter = presenter;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the camera; safe to call when it is already closed.
     */
    public void stop() {
        if (presenter != null) {
            presenter.close();
        }
    }

    public interface Callback {
        void onCameraOpened();

        void onCameraClosed();

        void onPhotoTaken(byte[] data);

        void onBitmapProcessed(Bitmap bitmap);

        void onAspectRatioAvailable(AspectRatio desired, AspectRatio chosen, List<Size> availableSizes);
    }

    public static class Builder {
        private final AppCompatActivity activity;
        private CameraAPI.LensFacing lensFacing = CameraAPI.LensFacing.BACK;
        private int maxSizeSmallerDimPixels = 1000;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        /**
         * SURFACE_VIEW is the only type, so there is nothing to keep: the preview is always
         * utils.CameraPreview.
         */
        public Builder previewType(CameraAPI.PreviewType previewType) {
            return this;
        }

        /**
         * Upper limit for the smaller side of the saved picture, in pixels.
         */
        public Builder maxSizeSmallerDimPixels(int pixels) {
            this.maxSizeSmallerDimPixels = pixels;
            return this;
        }

        public Builder lensFacing(CameraAPI.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraAPIClient build() {
            return new CameraAPIClient(this);
        }
    }
}
