package com.meltevel.adroitauto.lightcompressorlibrary;

/**
 * Stand-in for the video compressor library's listener. onStart, onSuccess, onFailure and
 * onCancelled come on the main thread, onProgress on the worker thread, as in the library.
 */
public interface CompressionListener {
    void onStart(int index);

    void onSuccess(int index, long size, String path);

    void onFailure(int index, String failureMessage);

    void onProgress(int index, float percent);

    void onCancelled(int index);
}
