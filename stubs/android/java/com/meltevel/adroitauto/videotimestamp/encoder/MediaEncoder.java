package com.meltevel.adroitauto.videotimestamp.encoder;

import android.os.SystemClock;

/**
 * Stand-in for the timestamp-video encoder's track encoder (a MediaCodec encoder feeding
 * MediaMuxerWrapper). Encoding video is device work that no served package does here, so this
 * only keeps the recording state of one track and reports it through the listener: onPrepared
 * when the muxer prepares, onStopped when the muxer stops.
 */
public abstract class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected volatile boolean mIsCapturing;
    private long mStartTime;
    private long mStopTime;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    void prepare() {
        if (mListener != null) mListener.onPrepared(this);
    }

    void startRecording() {
        mIsCapturing = true;
        mStartTime = SystemClock.elapsedRealtime();
    }

    void stopRecording() {
        if (!mIsCapturing) return;
        mIsCapturing = false;
        mStopTime = SystemClock.elapsedRealtime();
        if (mListener != null) mListener.onStopped(this);
    }

    /** Milliseconds this track was recording. */
    long recordedMillis() {
        return (mIsCapturing ? SystemClock.elapsedRealtime() : mStopTime) - mStartTime;
    }
}
