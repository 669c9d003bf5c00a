package com.meltevel.adroitauto.camera2;

/**
 * The profile photo: like CameraFragmentAgent, one shot written to the "path" argument, then the
 * screen closes with RESULT_OK. ProfileCameraActivity opens it on the front lens when there is one.
 */
public class CameraFragmentProfile extends CameraFragmentAgent {
}
