package com.meltevel.adroitauto.videotimestamp.encoder;

/**
 * Stand-in for the timestamp-video encoder's audio track (AudioRecord + AAC MediaCodec). The
 * microphone is a device; this track only records how long it was on.
 */
public class MediaAudioEncoder extends MediaEncoder {

    public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        super(muxer, listener);
    }

    String describe() {
        return "audio ms " + recordedMillis();
    }
}
