/*
 * Tests VideoSource's format info on tracks registered through FakeMedia: the video track's index,
 * size, rotation, duration and frame rate, crop defaults, an audio-only file, and a composition
 * uri that carries its format in the query with no track behind it.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {

    @Before
    public void setUp() {
        // Registers the raw audio decoder and initializes SdkContext before each test.
        FakeMedia.install();
    }

    @Test
    public void theVideoTrackGivesFormatSizeDurationAndRotation() {
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        // The audio track comes first, so the video track is found by its mime type.
        FakeMedia.addAudio(uri, new short[10], new short[10]);
        FakeMedia.addVideo(uri, 1920, 1080, 90, 3_000_000L);

        VideoSource source = VideoSource.create(uri);
        VideoSource.FormatInfo info = source.fetchFormatInfo();

        assertTrue(source.hasVideo());
        assertEquals("video/avc", info.getMimeType());
        // Index 1 because addAudio ran first and tracks keep call order.
        assertEquals(1, info.getTrackIndex());
        assertEquals(1920, info.getSize().width);
        assertEquals(90, info.getRotation());
        // A quarter turn swaps the sides.
        assertEquals(1080, info.getRotatedSize().width);
        assertEquals(1920, info.getRotatedSize().height);
        // The format holds microseconds and the info gives nanoseconds: 3,000,000 µs times 1,000.
        assertEquals(3_000_000_000L, info.getDurationInNano());
        // 25 is the frame rate FakeMedia writes into every video format.
        assertEquals(25.0, info.getFrameRate(), 0.0);
        // The same source also exposes the audio track added first.
        assertTrue(AudioSource.create(source).hasAudio());
    }

    @Test
    public void aVideoWithoutCropKeysKeepsItsWholeFrame() {
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        FakeMedia.addVideo(uri, 1920, 1080, 0, 3_000_000L);

        VideoSource.FormatInfo info = VideoSource.create(uri).fetchFormatInfo();

        // FakeMedia sets no crop keys, so both crops default to 0.
        assertEquals(0, info.getCropRight());
        assertEquals(0, info.getCropBottom());
    }

    @Test
    public void aFileWithoutVideoHasNoFormatAndACompositionUriHasOneWithoutATrack() {
        Uri song = Uri.parse("file:///sdcard/song.wav");
        FakeMedia.addAudio(song, new short[10], new short[10]);
        // A file with only an audio track gives no format info and no video.
        assertNull(VideoSource.create(song).fetchFormatInfo());
        assertFalse(VideoSource.create(song).hasVideo());

        VideoSource composition = VideoSource.create(Uri.parse("vesdk://composition?width=640&height=480&fps=30"));
        // The composition uri yields an EMPTY source whose width and fps come from its query
        // parameters, so format info exists without any video track.
        assertEquals(VideoSource.SOURCE_TYPE.EMPTY, composition.sourceType);
        assertEquals(640, composition.fetchFormatInfo().getWidth());
        assertEquals(30.0, composition.fetchFormatInfo().getFrameRate(), 0.0);
        assertFalse(composition.hasVideo());
    }
}
