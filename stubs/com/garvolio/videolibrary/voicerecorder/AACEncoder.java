// Stand-in for com.garvolio.videolibrary.voicerecorder.AACEncoder, whose native AAC encoder
// library is not here (no registry serves it, nor a Java AAC encoder). It does the same work with
// the platform's AAC encoder (MediaCodec, "audio/mp4a-latm", AAC-LC): PCM 16-bit in, ADTS-framed
// AAC out, so the written ".aac" file plays. Handles are small ints; 0 means failure.
package com.garvolio.videolibrary.voicerecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class AACEncoder {
    private static final String MIME = "audio/mp4a-latm";
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final Map<Integer, AACEncoder> encoders = new HashMap<Integer, AACEncoder>();
    private static int nextHandle = 1;

    private final MediaCodec codec;
    private final int rateIndex;
    private final int channels;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long presentationUs;
    private int pendingIndex = -1;
    private final int sampleRate;

    private AACEncoder(MediaCodec codec, int sampleRate, int channels) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.channels = channels;
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) index = i;
        }
        this.rateIndex = index;
    }

    public static synchronized int create(int sampleRate, int bitRate, int channels) {
        try {
            MediaCodec codec = MediaCodec.createEncoderByType(MIME);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            int handle = nextHandle++;
            encoders.put(handle, new AACEncoder(codec, sampleRate, channels));
            return handle;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Encodes len bytes of PCM; returns the bytes of ADTS frames written to out, or -1. */
    public static int encode(int handle, byte[] data, int len, byte[] out, int outLen) {
        AACEncoder encoder;
        synchronized (AACEncoder.class) {
            encoder = encoders.get(handle);
        }
        if (encoder == null) return -1;
        try {
            return encoder.encode(data, len, out, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void destroy(int handle) {
        AACEncoder encoder;
        synchronized (AACEncoder.class) {
            encoder = encoders.remove(handle);
        }
        if (encoder != null) {
            try {
                encoder.codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder.codec.release();
        }
    }

    private int encode(byte[] data, int len, byte[] out, int outLen) {
        int written = 0;
        int offset = 0;
        while (offset < len) {
            int inIndex = codec.dequeueInputBuffer(10000);
            if (inIndex < 0) break;
            ByteBuffer in = codec.getInputBuffer(inIndex);
            in.clear();
            int n = Math.min(in.remaining(), len - offset);
            in.put(data, offset, n);
            codec.queueInputBuffer(inIndex, 0, n, presentationUs, 0);
            presentationUs += 1000000L * (n / (2 * channels)) / sampleRate;
            offset += n;
            written = drain(out, outLen, written);
        }
        return drain(out, outLen, written);
    }

    /**
     * Moves finished frames into out, each behind a 7-byte ADTS header; a frame that does not fit
     * waits for the next call.
     */
    private int drain(byte[] out, int outLen, int written) {
        while (true) {
            int outIndex = pendingIndex >= 0 ? pendingIndex : codec.dequeueOutputBuffer(info, 0);
            pendingIndex = -1;
            if (outIndex < 0) {
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return written;
                continue;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                if (written + 7 + info.size > outLen) {
                    pendingIndex = outIndex;
                    return written;
                }
                ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                writeAdtsHeader(out, written, info.size + 7);
                buffer.position(info.offset);
                buffer.get(out, written + 7, info.size);
                written += 7 + info.size;
            }
            codec.releaseOutputBuffer(outIndex, false);
        }
    }

    private void writeAdtsHeader(byte[] out, int pos, int frameLength) {
        int profile = 2; // AAC LC
        out[pos] = (byte) 0xFF;
        out[pos + 1] = (byte) 0xF1;
        out[pos + 2] = (byte) (((profile - 1) << 6) + (rateIndex << 2) + (channels >> 2));
        out[pos + 3] = (byte) (((channels & 3) << 6) + (frameLength >> 11));
        out[pos + 4] = (byte) ((frameLength & 0x7FF) >> 3);
        out[pos + 5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        out[pos + 6] = (byte) 0xFC;
    }
}
