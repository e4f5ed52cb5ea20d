/*
 * Registers fake media with Robolectric's MediaExtractor and MediaCodec shadows for tests. install
 * must run first: it initializes SdkContext and adds a pass-through decoder for the raw audio mime
 * type, so samples written by addAudio come back unchanged when decoded. addAudio and addVideo
 * each add a track to a uri's data source, in call order, and ramp builds sample arrays whose
 * values are easy to predict.
 */
package ly.img.android.pesdk.backend.decoder;

import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.sdkcore.SdkContext;

/**
 * Media files made for Robolectric's extractor: tracks of raw 16-bit PCM, which a pass-through
 * "audio/raw" decoder hands on unchanged, and an H.264 video track with its format only.
 */
public final class FakeMedia {
    /**
     * Every audio track is written at this rate, and tests turn frames into time with it.
     */
    public static final int SAMPLE_RATE = 44100;

    private FakeMedia() {
    }

    public static void install() {
        SdkContext.initialize(RuntimeEnvironment.getApplication());
        // The two 4096s are the input and output buffer sizes in bytes; the lambda copies each
        // input buffer straight to the output.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    /** Adds a stereo PCM track whose frame i holds left[i] and right[i]. */
    public static void addAudio(Uri uri, short[] left, short[] right) {
        // Four bytes a frame, a 16-bit left then right sample, little-endian as raw PCM is read;
        // right must be at least as long as left.
        ByteBuffer pcm = ByteBuffer.allocate(left.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < left.length; i++) {
            pcm.putShort(left[i]).putShort(right[i]);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", SAMPLE_RATE, 2);
        // Duration in microseconds from the frame count: 5,000 frames give 5,000,000,000 / 44,100
        // = 113,378 µs, rounded down.
        format.setLong(MediaFormat.KEY_DURATION, left.length * 1_000_000L / SAMPLE_RATE);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), format, pcm.array());
    }

    public static void addVideo(Uri uri, int width, int height, int rotation, long durationUs) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger("rotation-degrees", rotation);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        // The payload is 1024 zero bytes; only the format is read from this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), format, new byte[1024]);
    }

    /** A ramp: value i * step at frame i. */
    public static short[] ramp(int frames, int step) {
        short[] samples = new short[frames];
        for (int i = 0; i < frames; i++) {
            // The cast wraps past 32767, so frames times step must fit a short; 5,000 frames at
            // step 3 reach 14,997.
            samples[i] = (short) (i * step);
        }
        return samples;
    }
}
