/*
 * Starts EditorActivity under Robolectric on a clip registered with FakeMedia, then drives its
 * trim, composition, audio and sticker duration panels with synthetic taps and drags and reads the
 * outcome back from the state models. startEditor registers the fake media and a one-song audio
 * library, launches the activity through an ImgLyIntent and keeps its StateHandler and UiStateMenu
 * in fields that every test and helper reads. The main looper is paused, so after each UI action
 * the helpers idle it to let posted work run. open always starts from the main menu panel, so each
 * test opens its first tool by id before touching anything else, and closeEditor runs the activity
 * through the end of its lifecycle after each test.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.resources.AudioStrings;
import ly.img.android.pesdk.VideoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.FakeMedia;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAudio;
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem;
import ly.img.android.pesdk.ui.panels.item.VideoClipItem;
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VideoComposerView;
import resources.SpriteDurationStrings;

/**
 * The video editor started on a video (a 4 s clip, 1280 x 720 turned a quarter, in Robolectric's
 * media shadows), and its trim, composition, audio and sprite duration tools used by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

  /**
   * Registered below as both the sound and the picture of one file, and passed to the editor as
   * its source path.
   */
  private static final Uri CLIP = Uri.parse("file:///sdcard/clip.mp4");

  /**
   * Set anew by startEditor before each test and torn down by closeEditor.
   */
  private ActivityController<EditorActivity> editor;
  private StateHandler stateHandler;
  /**
   * Its getCurrentToolPanel tells which panel is on screen; open and the tests read it after every
   * tap.
   */
  private UiStateMenu menu;

  @Before
  public void startEditor() {
    // Done before any media is registered and before the activity is built, so the editor finds
    // the clip when it loads its source.
    FakeMedia.install();
    FakeMedia.addAudio(CLIP, FakeMedia.ramp(5_000, 1), FakeMedia.ramp(5_000, 1));
    // Width, height, a quarter-turn rotation and a length in microseconds: 4_000_000 µs is the 4 s
    // the class comment gives.
    FakeMedia.addVideo(CLIP, 1280, 720, 90, 4_000_000L);
    VideoEditorSettingsList settings = new VideoEditorSettingsList(false);
    // One song of 10 s in the audio library.
    Uri song = Uri.parse("file:///sdcard/song.wav");
    // 441_000 samples in each array; with the 10 s stated above that is 44 100 samples a second
    // each.
    FakeMedia.addAudio(song, new short[441_000], new short[441_000]);
    // The id "song" ties this asset to the AudioTrackItem below, whose own source is null; the
    // audio test later finds the chosen track by that id.
    settings.getSettingsModel(AssetConfig.class).addAsset(new AudioTrackAsset("song", AudioSource.create(song)));
    settings.getSettingsModel(UiConfigAudio.class).setAudioTrackLists(new AudioTrackCategoryItem("songs", "Songs", new AudioTrackItem("song", null)));

    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    intent.setSettingsList(settings);
    intent.setSourcePath(CLIP.getPath());
    // setup() runs create, start and resume; intent.intent is the plain Intent that the
    // ImgLyIntent holds.
    editor = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    // Lets the startup work posted to the main looper run before the state handler is read.
    idle();
    stateHandler = editor.get().getStateHandler();
    menu = stateHandler.getStateModel(UiStateMenu.class);
  }

  @After
  public void closeEditor() {
    // finish() comes first so the activity is finishing when it is paused, stopped and destroyed.
    editor.get().finish();
    editor.pause().stop().destroy();
  }

  private static void idle() {
    // Advances the paused main looper's clock by 100 ms and runs every task that falls due within
    // it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static void touch(View view, int action, float x, float y) {
    // Down time 0 and meta state 0; the event is dispatched straight to the view, bypassing the
    // window, and recycled once handled.
    MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /**
   * One move event only, so the view sees a single jump from fromX to toX on its vertical middle.
   */
  private static void drag(View view, float fromX, float toX) {
    float y = view.getHeight() / 2f;
    touch(view, MotionEvent.ACTION_DOWN, fromX, y);
    touch(view, MotionEvent.ACTION_MOVE, toX, y);
    touch(view, MotionEvent.ACTION_UP, toX, y);
  }

  private static void tap(RecyclerView list, int index) {
    // Indexes laid-out children, so it only reaches items that are on screen; the idle lets the
    // click's posted effects land.
    list.getChildAt(index).performClick();
    idle();
  }

  /**
   * Depth-first and including the root itself, it returns the first match in child order, or null
   * when none is found.
   */
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private ArrayList<String> mainMenuTools() {
    ArrayList<String> tools = new ArrayList<>();
    // Casts the current panel, so it only works while the main menu is showing.
    for (ToolItem item : ((MenuToolPanel) menu.getCurrentToolPanel()).getTools()) tools.add(item.getId());
    return tools;
  }

  @SuppressWarnings("unchecked")
  private <T extends AbstractToolPanel> T open(String toolId) {
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentToolPanel();
    // The child index equals the tool's index only while the list shows its first entries; the
    // returned panel is cast unchecked, so a wrong type fails where the caller assigns it.
    tap(mainMenu.listView, mainMenuTools().indexOf(toolId));
    return (T) menu.getCurrentToolPanel();
  }

  @Test
  public void theEditorStartsOnTheVideoWithItsFormatSizeDurationAndRotation() {
    LoadState load = stateHandler.getStateModel(LoadState.class);
    // The source loads in the background: up to 100 idles, 10 s of looper time, until its type is
    // no longer UNKNOWN.
    for (int i = 0; i < 100 && load.getSourceState() == LoadState.SourceType.UNKNOWN; i++) idle();
    assertEquals(LoadState.SourceType.VIDEO, load.getSourceState());
    VideoSource.FormatInfo format = load.getVideoSource().fetchFormatInfo();
    assertEquals("video/avc", format.getMimeType());
    assertEquals(90, format.getRotation());
    // Shown upright: the quarter turn swaps the sides.
    assertEquals(720, load.getSourceSize().width);
    assertEquals(1280, load.getSourceSize().height);
    // The composition holds the clip, which ends a nanosecond before 4 s.
    assertEquals(1, stateHandler.getStateModel(VideoCompositionSettings.class).getParts().size());
    assertEquals(4_000_000_000L - 1, stateHandler.getStateModel(VideoState.class).getDurationInNano());
    // The three video tools must all be on the main menu.
    assertTrue(mainMenuTools().containsAll(Arrays.asList(
        VideoTrimToolPanel.TOOL_NAME, VideoCompositionToolPanel.TOOL_ID, AudioOverlayOptionsToolPanel.TOOL_ID)));
  }

  @Test
  public void dragsOnTheTrimSliderTrimTheVideo() {
    VideoTrimToolPanel panel = open(VideoTrimToolPanel.TOOL_NAME);
    View slider = panel.getPanelView().findViewById(videotrim.R.id.imgly_tool_trim_slider);
    // 320 px show the 4 s: the start thumb is dragged 80 px (1.0625 s) in, the end thumb 80 px back.
    assertEquals(320, slider.getWidth());
    drag(slider, 5, 85);
    drag(slider, 315, 235);
    idle();

    TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
    // Tolerance of 1 µs either way on each end.
    assertEquals(1_062_500_000L, trim.getStartTime(), 1_000);
    assertEquals(2_937_500_000L, trim.getEndTime(), 1_000);
    // The trimmed length is 2.9375 − 1.0625 = 1.875 s, shown as "0:01": whole seconds, with the
    // fraction cut off.
    assertEquals("0:01", ((TextView) panel.getPanelView().findViewById(videotrim.R.id.imgly_tool_trim_duration)).getText().toString());
  }

  @Test
  public void theTrimToolsPlayButtonShowsPauseWhileTheVideoPlays() {
    VideoTrimToolPanel panel = open(VideoTrimToolPanel.TOOL_NAME);
    ToggleButton play = panel.getPanelView().findViewById(videotrim.R.id.imgly_tool_trim_play);
    VideoState video = stateHandler.getStateModel(VideoState.class);
    play.performClick();
    idle();
    // The label is checked against the play state read after each click, so the check holds
    // whether or not playback starts, as long as the button follows VideoState.
    assertEquals(video.isPlaying() ? "Pause" : "Play", play.getText().toString());
    play.performClick();
    idle();
    assertEquals(video.isPlaying() ? "Pause" : "Play", play.getText().toString());
  }

  @Test
  public void aSecondClipIsAddedThroughThePickerAndTheClipsAreReordered() throws InterruptedException {
    Uri second = Uri.parse("file:///sdcard/second.mp4");
    // A second clip of 640 x 480, unrotated, 2_000_000 µs long, that is 2 s.
    FakeMedia.addVideo(second, 640, 480, 0, 2_000_000L);
    // Lets the picked file's MIME type be found from its .mp4 extension.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    VideoCompositionToolPanel panel = open(VideoCompositionToolPanel.TOOL_ID);
    idle();
    VideoComposerView clips = find(panel.getPanelView(), VideoComposerView.class);
    // The clip, then the tile that adds one through the system picker.
    assertEquals(2, clips.getAdapter().getItemCount());
    VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
    // A sound picked is no video: a message says so, and nothing is added.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
    // Index 1 is the add tile; the picker it starts is recorded by the activity's shadow, not
    // shown.
    tap(clips, 1);
    ShadowActivity.IntentForResult picker = shadowOf(editor.get()).getNextStartedActivityForResult();
    // Hands the activity the picker's result as though the user had chosen the song file.
    shadowOf(editor.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/song.wav")));
    // Each round lets both real time and looper time pass, up to 200 rounds, until some toast is
    // shown.
    for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
      Thread.sleep(10);
      idle();
    }
    assertEquals("This video cannot be used.", ShadowToast.getTextOfLatestToast());
    assertEquals(1, composition.getParts().size());

    tap(clips, 1);
    picker = shadowOf(editor.get()).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
    shadowOf(editor.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(second));
    for (int i = 0; i < 200 && composition.getParts().size() < 2; i++) {
      Thread.sleep(10);
      idle();
    }
    idle();
    // The new clip goes in after the first one.
    assertEquals(second, composition.getParts().get(1).getVideoSource().getSourceAsUri());
    // 4 s plus 2 s, less the one nanosecond as with the single clip.
    assertEquals(6_000_000_000L - 1, stateHandler.getStateModel(VideoState.class).getDurationInNano());
    // Two clips and the add tile.
    assertEquals(3, clips.getChildCount());

    // A long press picks the first clip up; dropped on the second, it goes behind it.
    View first = clips.getChildAt(0);
    float y = first.getHeight() / 2f;
    touch(clips, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y);
    // One second of looper time passes with the finger down, longer than Android's long-press
    // timeout, so the press turns into a pick-up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Read after the long press, as the left edge of the second clip plus 5 px.
    float target = clips.getChildAt(1).getLeft() + 5;
    touch(clips, MotionEvent.ACTION_MOVE, target, y);
    touch(clips, MotionEvent.ACTION_UP, target, y);
    idle();
    assertEquals(second, composition.getParts().get(0).getVideoSource().getSourceAsUri());
    assertEquals(CLIP, composition.getParts().get(1).getVideoSource().getSourceAsUri());
    // In nanoseconds: CLIP now begins after the 2 s of the second clip.
    assertEquals(2_000_000_000L, composition.getParts().get(1).getStartTime());
  }

  @Test
  public void withAVideoLibraryTheAddTileAddsAClipFromIt() throws InterruptedException {
    Uri second = Uri.parse("file:///sdcard/second.mp4");
    FakeMedia.addVideo(second, 640, 480, 0, 2_000_000L);
    // With a clip library set, the add tile opens VideoLibraryToolPanel instead of the system
    // picker.
    stateHandler.getStateModel(UiConfigVideoLibrary.class).setVideoClips(
        new VideoClipCategoryItem("clips", "Clips", new VideoClipItem("second", VideoSource.create(second))));
    VideoCompositionToolPanel panel = open(VideoCompositionToolPanel.TOOL_ID);
    idle();
    VideoComposerView clips = find(panel.getPanelView(), VideoComposerView.class);
    tap(clips, 1);
    VideoLibraryToolPanel library = (VideoLibraryToolPanel) menu.getCurrentToolPanel();
    // The only category, then its only clip.
    tap(library.categoryListView, 0);
    tap(library.videoListView, 0);
    VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
    // Waits until the clip is added and the composition panel is current again; both are needed
    // for the asserts below.
    for (int i = 0; i < 200 && (composition.getParts().size() < 2 || menu.getCurrentToolPanel() != panel); i++) {
      Thread.sleep(10);
      idle();
    }
    // The library closes on the composition, which shows the new clip before the add tile.
    assertSame(panel, menu.getCurrentToolPanel());
    assertEquals(second, composition.getParts().get(1).getVideoSource().getSourceAsUri());
    assertEquals(3, clips.getChildCount());
  }

  @Test
  public void anAudioTrackIsChosenAndItsVolumeAndStartSet() throws InterruptedException {
    // Without a track, the audio tool opens the gallery first.
    open(AudioOverlayOptionsToolPanel.TOOL_ID);
    AudioGalleryToolPanel gallery = (AudioGalleryToolPanel) menu.getCurrentToolPanel();
    // The first category, then its only song, the one set up in startEditor.
    tap(gallery.getPanelView().findViewById(audio.R.id.optionList), 0);
    tap(gallery.getPanelView().findViewById(audio.R.id.songList), 0);
    // Accepting confirms the choice; the track is set on AudioOverlaySettings later, so the loop
    // below waits up to 200 rounds for it.
    menu.onAcceptClicked();
    AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
    for (int i = 0; i < 200 && overlay.getAudioTrack() == null; i++) {
      Thread.sleep(10);
      idle();
    }
    idle();
    assertEquals("song", overlay.getAudioTrack().getId());
    // Accepting leaves the options panel on screen.
    AudioOverlayOptionsToolPanel options = (AudioOverlayOptionsToolPanel) menu.getCurrentToolPanel();

    // The volume slider runs from -1 to 1 with its thumb in the middle.
    View volume = options.getPanelView().findViewById(AudioStrings.Ids.volume_slider);
    // A quarter of the width over a range of 2 (−1 to 1) moves the value by 0.25 × 2 = 0.5,
    // checked as within 0.4 to 0.6.
    drag(volume, volume.getWidth() / 2f, volume.getWidth() * 0.75f);
    assertTrue(String.valueOf(overlay.getVolume()), overlay.getVolume() > 0.4f && overlay.getVolume() < 0.6f);

    // The waveform spreads the 4 s over two thirds of its 320 px: 50 px to the left start the
    // track 0.9375 s in.
    View window = find(options.getPanelView(), AudioPlayWindowSliderView.class);
    // Drags from the middle 50 px to the left.
    drag(window, window.getWidth() / 2f, window.getWidth() / 2f - 50);
    assertEquals(937_500_000L, overlay.getStartTime(), 1_000);
    // The preview goes back to where the trimmed video starts, to play the track from there.
    assertEquals(stateHandler.getStateModel(TrimSettings.class).getStartTime(),
        stateHandler.getStateModel(VideoState.class).getSeekTimeInNano());
  }

  @Test
  public void theAudioGalleryOpensOnTheSongsOfItsCategory() {
    open(AudioOverlayOptionsToolPanel.TOOL_ID);
    AudioGalleryToolPanel gallery = (AudioGalleryToolPanel) menu.getCurrentToolPanel();
    RecyclerView songs = gallery.getPanelView().findViewById(audio.R.id.songList);
    // Only the one song registered in startEditor.
    assertEquals(1, songs.getAdapter().getItemCount());
  }

  @Test
  public void aStickersStartAndEndTimeAreSetOnItsDurationSlider() {
    StickerToolPanel selection = open(StickerToolPanel.TOOL_ID);
    // The first category after the entry that adds a picture of one's own.
    tap(selection.categoryListView, 1);
    tap(selection.stickerListView, 0);
    StickerOptionToolPanel options = (StickerOptionToolPanel) menu.getCurrentToolPanel();
    // The sticker's option bar, read as an ItemAdapter so each entry can be checked.
    HorizontalListView optionList = options.getPanelView().findViewById(ly.img.android.R.id.optionList);
    ItemAdapter adapter = (ItemAdapter) optionList.getAdapter();
    // Becomes the adapter index of the duration option; if it appeared twice, the last match would
    // win.
    int duration = -1;
    for (int i = 0; i < adapter.getItemCount(); i++) {
      DataSourceInterface item = adapter.getDataSource().get(i);
      if (item instanceof OptionItem && ((OptionItem) item).getId() == StickerOptionToolPanel.OPTION_DURATION) duration = i;
    }
    tap(optionList, duration);
    AbstractToolPanel panel = menu.getCurrentToolPanel();
    // The exact class, not a subclass.
    assertSame(ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.class, panel.getClass());

    View slider = panel.getPanelView().findViewById(SpriteDurationStrings.Ids.TRIM_SLIDER);
    // The same drags and slider width as in the trim test, so the same end times are expected,
    // with the start shifted as stated below.
    drag(slider, 5, 85);
    drag(slider, 315, 235);
    idle();
    SpriteLayerSettings sticker = (SpriteLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer();
    // The start is taken a frame (40 ms at 25 fps) early, so that frame shows the sticker.
    assertEquals(1_062_500_000L - 40_000_000L, sticker.getStartTimeInNano(), 1_000);
    // Unlike the start, the end is not moved.
    assertEquals(2_937_500_000L, sticker.getEndTime(), 1_000);
  }
}
