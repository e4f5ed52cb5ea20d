package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import composition.CompositionPart;
import ly.img.android.pesdk.backend.decoder.FakeMedia;
import ly.img.android.pesdk.backend.model.VideoPart;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class VideoStateTest {

    @Test
    public void playbackAdvancesTheTimeAndStopsAtTheTrimEnd() throws InterruptedException {
        FakeMedia.install();
        Uri clip = Uri.parse("file:///sdcard/clip.mp4");
        FakeMedia.addVideo(clip, 640, 480, 0, 3_000_000L);
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.VESDK));
        stateHandler.getStateModel(VideoCompositionSettings.class).addVideoPart(new VideoPart(clip));
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        assertEquals(3_000_000_000L - 1, videoState.getDurationInNano());

        long trimEnd = 2_000_000_000L;
        stateHandler.getStateModel(TrimSettings.class).setEndTime(trimEnd);
        videoState.startVideo();
        long first = videoState.getTimeInNano();
        Thread.sleep(50);
        long later = videoState.getTimeInNano();
        assertTrue(videoState.isPlaying());
        assertTrue(later > first && later < trimEnd);

        videoState.stopVideo();
        videoState.seekTo(2_500_000_000L);
        assertEquals(trimEnd, videoState.getTimeInNano());
        Thread.sleep(20);
        assertEquals(trimEnd, videoState.getTimeInNano());
    }

    @Test
    public void aPartSelectedTwiceStillSetsThePlayerRangeWhenItIsTrimmed() {
        FakeMedia.install();
        Uri clip = Uri.parse("file:///sdcard/part.mp4");
        FakeMedia.addVideo(clip, 640, 480, 0, 3_000_000L);
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.VESDK));
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        composition.addVideoPart(new VideoPart(clip));
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        CompositionPart part = composition.getParts().get(0);
        videoState.selectVideo(part);
        videoState.selectVideo(part);
        videoState.stopVideo();

        part.setTrimEnd(1_000_000_000L);
        videoState.seekTo(2_500_000_000L);
        assertEquals(1_000_000_000L, videoState.getTimeInNano());
    }

    @Test
    public void withoutATrimEndPlaybackLoopsAtTheEndOfTheComposition() throws InterruptedException {
        FakeMedia.install();
        Uri clip = Uri.parse("file:///sdcard/short.mp4");
        FakeMedia.addVideo(clip, 640, 480, 0, 30_000L);
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.VESDK));
        stateHandler.getStateModel(VideoCompositionSettings.class).addVideoPart(new VideoPart(clip));
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        videoState.startVideo();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(20);
            assertTrue(videoState.getTimeInNano() < 30_000_000L);
        }
    }
}
