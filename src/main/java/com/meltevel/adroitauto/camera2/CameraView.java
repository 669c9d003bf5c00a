package com.meltevel.adroitauto.camera2;

/**
 * Camera view abstraction to connect the various cameras and bridge the {@link CameraPresenter}
 * with the Fragment.
 */
interface CameraView {
    /**
     * Tells the view who the presenter is.
     * @param cameraPresenter The presenter.
     */
    void setPresenter(CameraPresenter cameraPresenter);

    /**
     * Called by the presenter for notifying of a focus event, mostly to notify the view to refresh.
     */
    void focus();

    /**
     * Determines which type of view to create.
     * @param previewType The preview type.
     */
    void setPreviewType(CameraAPI.PreviewType previewType);

    /**
     * These carry user actions from the controls to the view: changing lens, taking a photo and
     * changing flash.
     */
    void switchCameraClicked();

    void shutterClicked();

    void switchFlashClicked();
}
