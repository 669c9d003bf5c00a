package com.meltevel.adroitauto.lightcompressorlibrary;

/**
 * Stand-in for the video compressor library's quality levels (VideoCompressor stand-in: the
 * input is handed on unchanged, so the level is carried but not applied).
 */
public enum VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
