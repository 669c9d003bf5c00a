package com.meltevel.adroitauto.videotimestamp.encoder;

/**
 * Stand-in for the timestamp-video encoder's video track (MediaCodec surface encoder). It keeps
 * the frame size and counts the preview frames CameraGLView hands it while recording.
 */
public class MediaVideoEncoder extends MediaEncoder {

    private final int mWidth;
    private final int mHeight;
    private int mFrames;

    public MediaVideoEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final int width, final int height) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    /** Called by CameraGLView for each preview frame; counts it while recording. */
    public boolean frameAvailableSoon() {
        if (mIsCapturing) mFrames++;
        return mIsCapturing;
    }

    String describe() {
        return "video " + mWidth + "x" + mHeight + " frames " + mFrames + " ms " + recordedMillis();
    }
}
