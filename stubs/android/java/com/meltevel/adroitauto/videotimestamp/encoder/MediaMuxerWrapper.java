package com.meltevel.adroitauto.videotimestamp.encoder;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the timestamp-video encoder's MediaMuxer wrapper. It holds one video and one
 * audio encoder, prepares and starts them, and on stop writes a small MP4-framed file at the
 * output path (an "ftyp" box and a "free" box describing the tracks), then stops the encoders so
 * their listeners get onStopped.
 */
public class MediaMuxerWrapper {

    private static final String TAG = "MediaMuxerWrapper";
    private final String mOutputPath;
    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;
    private boolean mIsStarted;

    public MediaMuxerWrapper(final Context context, final String outputPath) throws IOException {
        File dir = new File(outputPath).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        mOutputPath = outputPath;
    }

    void addEncoder(final MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (mVideoEncoder != null) throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null) mVideoEncoder.prepare();
        if (mAudioEncoder != null) mAudioEncoder.prepare();
    }

    public synchronized void startRecording() {
        if (mVideoEncoder != null) mVideoEncoder.startRecording();
        if (mAudioEncoder != null) mAudioEncoder.startRecording();
        mIsStarted = true;
    }

    public synchronized void stopRecording() {
        if (!mIsStarted) return;
        mIsStarted = false;
        StringBuilder info = new StringBuilder();
        if (mVideoEncoder != null) info.append(((MediaVideoEncoder) mVideoEncoder).describe());
        if (mAudioEncoder != null) info.append("; ").append(((MediaAudioEncoder) mAudioEncoder).describe());
        try {
            writeFile(info.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "writing " + mOutputPath, e);
        }
        if (mVideoEncoder != null) mVideoEncoder.stopRecording();
        if (mAudioEncoder != null) mAudioEncoder.stopRecording();
    }

    private void writeFile(byte[] info) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(mOutputPath));
        try {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            out.writeBytes("isommp42");
            out.writeInt(8 + info.length);
            out.writeBytes("free");
            out.write(info);
        } finally {
            out.close();
        }
    }
}
