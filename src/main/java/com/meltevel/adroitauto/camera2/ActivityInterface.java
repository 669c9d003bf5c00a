package com.meltevel.adroitauto.camera2;

/**
 * What a camera host activity forwards to the fragment it shows: its own onResume and the back key.
 */
public interface ActivityInterface {
    void resume();

    void backPressed();
}
