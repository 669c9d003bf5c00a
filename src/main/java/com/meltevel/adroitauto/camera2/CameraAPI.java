package com.meltevel.adroitauto.camera2;

import com.meltevel.adroitauto.camera2.dimension.AspectRatio;

/**
 * Settings shared by the camera client, its presenter and utils.CameraPreview.
 */
public final class CameraAPI {
    /**
     * The picture ratio CameraPreview asks for first; it falls back to the widest supported one.
     */
    public static final AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

    private CameraAPI() {
    }

    public enum LensFacing {
        BACK, FRONT
    }

    /**
     * SURFACE_VIEW is shown through utils.CameraPreview, a SurfaceView.
     */
    public enum PreviewType {
        SURFACE_VIEW
    }
}
