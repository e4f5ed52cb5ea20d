/*
 * Tests PcmAudioData reading decoded audio from fake media. readData fills an interleaved buffer
 * from a start frame at the asked rate and channel count, and returns the frame after the last one
 * it read.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.FakeMedia;

@RunWith(RobolectricTestRunner.class)
public class PcmAudioDataTest {

    @Test
    public void decodedSamplesAreReadAtTheAskedRateAndChannelCount() {
        FakeMedia.install();
        Uri uri = Uri.parse("file:///sdcard/song.wav");
        // The assertions below show that frame i holds i on the left and 2 * i on the right, with
        // 10 000 frames in all.
        FakeMedia.addAudio(uri, FakeMedia.ramp(10_000, 1), FakeMedia.ramp(10_000, 2));
        PcmAudioData data = AudioSource.create(uri).createPCMAudioData();

        short[] stereo = new short[200];
        // 200 shorts in stereo make 100 frames, so reading from 0 returns 100.
        assertEquals(100, data.readData(stereo, 0, FakeMedia.SAMPLE_RATE, 2));
        for (int i = 0; i < 100; i++) {
            assertEquals(i, stereo[2 * i]);
            assertEquals(2 * i, stereo[2 * i + 1]);
        }

        // At half the rate every second frame is taken, and mono mixes both channels: 3 * 2 * frame.
        short[] mono = new short[100];
        assertEquals(150, data.readData(mono, 50, FakeMedia.SAMPLE_RATE / 2, 1));
        for (int i = 0; i < 100; i++) {
            // Example: i = 0 reads source frame 100, whose channels hold 100 and 200 and add up to
            // 300, which is 6 * 50.
            assertEquals(6 * (50 + i), mono[i]);
        }

        // Behind the end of the stream there is silence.
        short[] end = new short[] {1, 1, 1, 1};
        assertEquals(10_001, data.readData(end, 9_999, FakeMedia.SAMPLE_RATE, 2));
        // Frame 9 999 is the last frame and its left sample is 9 999; frame 10 000 comes back as 0
        // in place of the 1.
        assertEquals(9_999, end[0]);
        assertEquals(0, end[2]);
        data.release();
    }

    @Test
    public void fourChannelSoundIsReadAsStereoFromItsFrontAndRearPairs() {
        FakeMedia.install();
        Uri uri = Uri.parse("file:///sdcard/quad.wav");
        // Holds 100 frames of four 16 bit little-endian samples, 10, 20, 30 and 40, with a
        // duration that matches 100 frames at the sample rate.
        ByteBuffer pcm = ByteBuffer.allocate(100 * 8).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 100; i++) {
            pcm.putShort((short) 10).putShort((short) 20).putShort((short) 30).putShort((short) 40);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", FakeMedia.SAMPLE_RATE, 4);
        format.setLong(MediaFormat.KEY_DURATION, 100 * 1_000_000L / FakeMedia.SAMPLE_RATE);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), format, pcm.array());
        PcmAudioData data = AudioSource.create(uri).createPCMAudioData();

        short[] stereo = new short[20];
        assertEquals(10, data.readData(stereo, 0, FakeMedia.SAMPLE_RATE, 2));
        // Left mixes channels 0 and 2, right mixes channels 1 and 3.
        for (int i = 0; i < 10; i++) {
            // 10 + 30 gives 40 on the left and 20 + 40 gives 60 on the right: the channel pairs
            // are added, not averaged.
            assertEquals(40, stereo[2 * i]);
            assertEquals(60, stereo[2 * i + 1]);
        }
        data.release();
    }
}
