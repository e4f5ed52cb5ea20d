/*
 * Drives the video editor's export end to end under Robolectric and reads back what the muxer
 * wrote. setUp registers the fake codecs and builds one StateHandler per test. Each test loads
 * clips built by clip, changes trim, composition or audio-track settings, and then exports in one
 * of two ways. It either calls export, which starts EditorSaveState's rendering directly, or
 * clicks accept in a started EditorActivity. Both ways wait through runUntil, then audioOf splits
 * the file into counted video marks and per-frame sound values that assertRun checks against the
 * expected mix.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.sdkcore.DrawableIds;
import app.sdkcore.ProductType;
import gldevice.ShadowCutPngBitmapFactory;
import ly.img.android.R;
import ly.img.android.pesdk.VideoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.FakeMedia;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.VideoPart;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.utils.ThreadUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The edited video is exported to the file the save settings name: each frame the export chain
 * renders goes through the video encoder that CodecUtils picks from the device's list, the sound
 * of the composition through the AAC encoder, and both into the muxer, whose Robolectric shadow
 * writes the samples one after another into the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoExportTest.TimedExtractor.class, ShadowCutPngBitmapFactory.class})
public class VideoExportTest {
  // The large fake encoder writes this mark once for every input buffer that still holds data, so
  // audioOf counts video samples by it. Its two 16-bit halves differ, unlike every audio word
  // these tests produce.
  private static final byte[] FRAME = {'F', 'R', 'M', '!'};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  // Built but never taken through its lifecycle; export only hands it to EditorSaveState.
  private Activity activity;
  // Shared by load and export; the editor test uses the activity's own StateHandler instead.
  private StateHandler stateHandler;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).get();
    FakeMedia.install();
    stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.VESDK));
    // The device lists a small encoder first; CodecUtils takes the one that fits the size.
    ShadowMediaCodecList.addCodec(encoder("fake.avc.small", "64x64"));
    // The clips are 160 x 120, beyond the small encoder's 64x64 limit, so only this one fits. Only
    // this name is given a working codec below.
    ShadowMediaCodecList.addCodec(encoder("fake.avc.large", "1920x1088"));
    // Input buffers hold 1 << 18 = 262144 bytes and outputs hold 16. Each non-empty input becomes
    // one FRAME, so the file carries one mark per encoded picture.
    ShadowMediaCodec.addEncoder("fake.avc.large", new ShadowMediaCodec.CodecConfig(1 << 18, 16, (in, out) -> {
      if (in.hasRemaining()) out.put(FRAME);
    }));
    // The pictures are decoded 40 bytes a frame.
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(40, 40, (in, out) -> out.put(in)));
    // The sound is encoded a tenth of a second (4410 frames) at a time.
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(17640, 17640, (in, out) -> out.put(in)));
  }

  // Describes an AVC encoder that takes Surface input, with sizes from 16x16 up to maxSize, a 2x2
  // alignment and a wide bitrate range, so a size check can accept or reject it.
  private static MediaCodecInfo encoder(String name, String maxSize) {
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
    format.setString("size-range", "16x16-" + maxSize);
    format.setString("alignment", "2x2");
    format.setString("bitrate-range", "1-100000000");
    return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build();
  }

  /** A clip of 160 x 120 at 25 fps, one second long, whose sound holds {@code value} on both channels. */
  private static Uri clip(String name, short value) {
    Uri uri = Uri.parse("file:///sdcard/" + name);
    // SAMPLE_RATE values per channel give exactly one second of sound, matching the video's
    // 1_000_000 µs.
    short[] sound = new short[FakeMedia.SAMPLE_RATE];
    Arrays.fill(sound, value);
    FakeMedia.addAudio(uri, sound, sound);
    FakeMedia.addVideo(uri, 160, 120, 0, 1_000_000L);
    return uri;
  }

  // Loads the source at once, then crops to the whole 160 x 120 picture so none of it is cut away.
  private void load(Uri clip) {
    stateHandler.getStateModel(LoadSettings.class).setSource(clip);
    stateHandler.getStateModel(LoadState.class).loadSource();
    stateHandler.getStateModel(TransformSettings.class).setCropRect(new RectF(0, 0, 160, 120));
  }

  /** Exports as the editor's save does, headless; returns the file and the highest progress seen. */
  private File export(float[] progress) throws Exception {
    File output = new File(folder.getRoot(), "out.mp4");
    stateHandler.getStateModel(VideoEditorSaveSettings.class).setOutputToUserUri(Uri.fromFile(output));
    EditorSaveState saveState = stateHandler.getStateModel(EditorSaveState.class);
    AtomicReference<Throwable> error = new AtomicReference<>();
    AtomicReference<Uri> result = new AtomicReference<>();
    // An exception on the GL thread is stored in error, which ends runUntil at once and fails the
    // assertNull below instead of waiting out the 30 s.
    ThreadUtils.getGlThread().setUncaughtExceptionHandler((thread, e) -> error.set(e));
    // The second callback starts the rendering. Its first lambda stores the output URI that ends
    // the wait, and its second keeps only the highest progress reported.
    saveState.exportToFile(activity, () -> kotlin.Unit.INSTANCE, () -> {
      saveState.startRendering(activity, (handler, sourceUri, outputUri) -> result.set(outputUri), p -> progress[0] = Math.max(progress[0], p));
      return kotlin.Unit.INSTANCE;
    });
    runUntil(() -> result.get() != null || error.get() != null);
    assertNull(error.get());
    assertEquals(Uri.fromFile(output), result.get());
    return output;
  }

  /** Runs the main looper's tasks until {@code done}, waiting at most 30 s. */
  private static void runUntil(BooleanSupplier done) throws InterruptedException {
    // 3000 rounds of at least 10 ms each cap the wait at about 30 s.
    for (int wait = 0; !done.getAsBoolean(); wait++) {
      if (wait > 3000) fail("the export does not end");
      Thread.sleep(10);
      // The saver's progress loop posts itself again and again, so the main looper is never idle.
      for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }
  }

  /**
   * The file as the muxer's shadow wrote it: the video samples (one FRAME mark each) are counted,
   * the audio samples (stereo frames of equal channels) are returned one value a frame, in order.
   */
  private static short[] audioOf(File output, int[] frames) throws Exception {
    // Read as little-endian 32-bit words, so a stereo frame's first channel is the low half and
    // its second channel the high half.
    ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(output.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    // capacity / 4 is the number of whole words, so there is room for every audio frame, and
    // copyOf trims the array to count. Up to 3 trailing bytes are never read.
    short[] audio = new short[bytes.capacity() / 4];
    int count = 0;
    while (bytes.remaining() >= 4) {
      int word = bytes.getInt();
      if (word == ByteBuffer.wrap(FRAME).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
        frames[0]++;
      } else {
        // Both channels must match. For example, 100 on both gives the word 0x00640064, whose low
        // and high halves are both 100.
        assertEquals((short) word, (short) (word >> 16));
        audio[count++] = (short) word;
      }
    }
    return Arrays.copyOf(audio, count);
  }

  private static void assertRun(short[] audio, int from, int to, int value) {
    for (int i = from; i < to; i++) assertEquals("audio frame " + i, value, audio[i]);
  }

  @Test
  public void aTrimmedClipKeepsItsPartOfPicturesAndSound() throws Exception {
    load(clip("clip.mp4", (short) 100));
    TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
    // Times are in nanoseconds: 600_000_000 is 0.6 s and 200_000_000 is 0.2 s.
    trim.setEndTime(600_000_000L);
    trim.setStartTime(200_000_000L);

    float[] progress = new float[1];
    File output = export(progress);

    int[] frames = new int[1];
    short[] audio = audioOf(output, frames);
    // 0.2 s to 0.6 s at 25 fps, and 0.4 s of sound from 0.2 s on.
    assertTrue("frames " + frames[0], frames[0] >= 11);
    // SAMPLE_RATE * 4 / 10 frames is 0.4 s of sound, the length of the trimmed span.
    assertTrue(audio.length >= FakeMedia.SAMPLE_RATE * 4 / 10);
    assertRun(audio, 0, FakeMedia.SAMPLE_RATE * 4 / 10, 100);
    // The highest progress seen must have passed one half without going above 1.
    assertTrue("progress " + progress[0], progress[0] >= 0.5f && progress[0] <= 1f);
  }

  @Test
  public void twoClipsFollowEachOtherWithTheAudioTrackMixedIn() throws Exception {
    load(clip("first.mp4", (short) 100));
    // The second clip is appended after the loaded first one, so the export plays them in turn.
    stateHandler.getStateModel(VideoCompositionSettings.class).addVideoPart(new VideoPart(clip("second.mp4", (short) 200)));
    Uri song = Uri.parse("file:///sdcard/song.wav");
    // Two seconds of music, as long as both clips together, so it sounds under the whole export.
    short[] music = new short[2 * FakeMedia.SAMPLE_RATE];
    Arrays.fill(music, (short) 10);
    FakeMedia.addAudio(song, music, music);
    stateHandler.getStateModel(AudioOverlaySettings.class).setAudioTrack(new AudioTrackAsset(AudioSource.create(song)));

    float[] progress = new float[1];
    File output = export(progress);

    int[] frames = new int[1];
    short[] audio = audioOf(output, frames);
    assertEquals(51, frames[0]);
    // Each clip's sound at half its level under the music at its full level, one after the other.
    assertTrue("audio frames " + audio.length, audio.length >= 2 * FakeMedia.SAMPLE_RATE);
    // The first clip gives 100 / 2 + 10 = 60 for each frame of its second.
    assertRun(audio, 0, FakeMedia.SAMPLE_RATE, 60);
    // The second clip gives 200 / 2 + 10 = 110.
    assertRun(audio, FakeMedia.SAMPLE_RATE, 2 * FakeMedia.SAMPLE_RATE, 110);
    assertTrue("progress " + progress[0], progress[0] >= 0.75f && progress[0] <= 1f);
  }

  /**
   * Saved from the started editor, whose preview is up as on a device: the export runs in the
   * preview's frames, the progress view shows it, and the editor finishes with the file.
   */
  @Test
  public void theEditorWithItsPreviewSavesATrimmedClipWithAnAudioTrack() throws Exception {
    Uri clip = clip("clip.mp4", (short) 100);
    Uri song = Uri.parse("file:///sdcard/song.wav");
    short[] music = new short[FakeMedia.SAMPLE_RATE];
    Arrays.fill(music, (short) 10);
    FakeMedia.addAudio(song, music, music);
    File output = new File(folder.getRoot(), "saved.mp4");
    VideoEditorSettingsList settings = new VideoEditorSettingsList(false);
    settings.getSettingsModel(VideoEditorSaveSettings.class).setOutputToUserUri(Uri.fromFile(output));
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    intent.setSettingsList(settings);
    intent.setSourcePath(clip.getPath());
    // setup() takes the editor through create, start and resume, with the settings list and source
    // carried in the intent.
    ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    EditorActivity activity = editor.get();
    StateHandler handler = activity.getStateHandler();
    EditorPreview preview = activity.findViewById(DrawableIds.Ids.canvas);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    // The fake holder's callbacks are called by hand with the preview's laid-out size, as a device
    // surface would call them, so the preview has a surface to render into.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
    }
    // The trim and audio track are set only once the loader has recognised the source as a video.
    runUntil(() -> handler.getStateModel(LoadState.class).getSourceState() == LoadState.SourceType.VIDEO);
    TrimSettings trim = handler.getStateModel(TrimSettings.class);
    trim.setEndTime(600_000_000L);
    trim.setStartTime(200_000_000L);
    handler.getStateModel(AudioOverlaySettings.class).setAudioTrack(new AudioTrackAsset(AudioSource.create(song)));

    activity.findViewById(R.id.imgly_accept_button).performClick();
    View progressView = activity.findViewById(R.id.imgly_progress);
    boolean[] progressShown = new boolean[1];
    runUntil(() -> {
      // The view is checked on every round because it may be hidden again before the editor
      // finishes; the |= keeps the first sighting.
      progressShown[0] |= progressView.getVisibility() == View.VISIBLE;
      return activity.isFinishing();
    });
    editor.pause().stop().destroy();

    assertTrue(progressShown[0]);

    EditorSDKResult result = new EditorSDKResult(shadowOf(activity).getResultIntent());
    assertSame(EditorSDKResult.Status.EXPORT_DONE, result.getStatus());
    assertEquals(Uri.fromFile(output), result.getResultUri());
    int[] frames = new int[1];
    short[] audio = audioOf(output, frames);
    // 0.2 s to 0.6 s at 25 fps, with its sound at half its level under the music.
    assertTrue("frames " + frames[0], frames[0] >= 11);
    assertTrue("audio frames " + audio.length, audio.length >= FakeMedia.SAMPLE_RATE * 4 / 10);
    // The trimmed clip's level of 100 gives 100 / 2 + 10 = 60 over the 0.4 s.
    assertRun(audio, 0, FakeMedia.SAMPLE_RATE * 4 / 10, 60);
    assertEquals(1f, handler.getStateModel(ProgressState.class).getExportProgress(), 0.1f);
  }

  /**
   * Robolectric's extractor as a device's behaves: a file's samples follow each other in time
   * (here a track's bytes are spread evenly over its duration, where Robolectric gives every sample
   * the time 0), and the track already selected can be selected again.
   */
  @Implements(MediaExtractor.class)
  public static class TimedExtractor extends ShadowMediaExtractor {
    @Implementation
    protected void selectTrack(int index) {
      // Only a different index reaches Robolectric's selectTrack; selecting the already selected
      // track returns without touching the shadow's state.
      if (ReflectionHelpers.<Integer>getField(this, "selectedTrackIndex") != index) super.selectTrack(index);
    }

    @Implementation
    protected long getSampleTime() {
      // The shadow's private fields are read by name through reflection.
      int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
      int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[track];
      Object info = ReflectionHelpers.<List<?>>getField(this, "tracks").get(track);
      byte[] data = ReflectionHelpers.getField(info, "sampleData");
      MediaFormat format = ReflectionHelpers.getField(info, "format");
      // For example, a track of 1000 bytes lasting 1_000_000 µs, read up to position 250, gives
      // 250_000 µs. Past its data the method gives -1. The product is a long because getLong
      // returns one, so it cannot overflow int.
      return position >= data.length ? -1 : position * format.getLong(MediaFormat.KEY_DURATION) / data.length;
    }
  }
}
