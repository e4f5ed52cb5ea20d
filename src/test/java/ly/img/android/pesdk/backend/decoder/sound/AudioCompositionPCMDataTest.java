/*
 * Builds a one-clip video composition with an audio overlay in a StateHandler and checks that
 * AudioCompositionPCMData mixes the clip's sound with the overlay track at the expected levels and
 * offset. Both sounds are ramps, so every mixed sample can be computed from its frame number.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.FakeMedia;
import ly.img.android.pesdk.backend.model.VideoPart;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class AudioCompositionPCMDataTest {

    @Test
    public void theClipsSoundIsMixedWithTheOverlayAtItsVolumeAndStart() {
        FakeMedia.install();
        Uri clip = Uri.parse("file:///sdcard/clip.mp4");
        FakeMedia.addAudio(clip, FakeMedia.ramp(5_000, 1), FakeMedia.ramp(5_000, 1));
        // The video lasts as long as its audio: 5,000 frames at 44,100 Hz is 113,378 µs.
        FakeMedia.addVideo(clip, 640, 480, 0, 5_000L * 1_000_000 / FakeMedia.SAMPLE_RATE);
        Uri song = Uri.parse("file:///sdcard/song.wav");
        FakeMedia.addAudio(song, FakeMedia.ramp(5_000, 3), FakeMedia.ramp(5_000, 3));

        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.VESDK));
        stateHandler.getStateModel(VideoCompositionSettings.class).addVideoPart(new VideoPart(clip));
        AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        overlay.setAudioTrack(new AudioTrackAsset(AudioSource.create(song)));
        overlay.setVolume(0.5f);
        // The track is played from 10 ms (441 frames) in.
        overlay.setStartTime(10_000_000L);

        AudioCompositionPCMData pcm = new AudioCompositionPCMData(stateHandler, false);
        short[] buffer = new short[2 * 200];
        // Reads 200 stereo frames from frame 1,000; the expected return equals that start plus the
        // 200 frames read.
        assertEquals(1_200, pcm.readData(buffer, 1_000, FakeMedia.SAMPLE_RATE, 2));
        for (int i = 0; i < 200; i++) {
            // Only the right channel, at odd indices, is checked; at i = 0, frame 1,000 gives
            // round(500) + 3 * 1,441 = 4,823.
            int frame = 1_000 + i;
            // The clip at half, the track at full level.
            assertEquals(Math.round(frame * 0.5f) + 3 * (frame + 441), buffer[2 * i + 1]);
        }
        pcm.release();
    }
}
