/*
 * Drives the editor's photo tools through their UI, on a fresh EditorActivity for each test
 * started on the bundled default image. A test opens a tool by clicking its entry in the main menu
 * list. It then clicks items in the panel's HorizontalListView or feeds its slider, and reads the
 * matching settings model from the shared StateHandler; accept and cancel go through UiStateMenu.
 * After every step the main looper advances 100 ms, so click handlers and posted updates have run
 * before an assertion. The last test also builds its own OperationChain on the GL thread to see
 * which render operations a settings change marks dirty.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.editor.types.BlendMode;
import gl.quad.GlResource;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import render.Operation;
import render.OperationChain;

/**
 * The photo tools in the started editor: each opens from the main menu, lists its options, and a
 * tap on one changes its settings; accept keeps the change and cancel reverts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

  private ActivityController<EditorActivity> editor;
  /**
   * Every settings model the tests read comes from this handler, so a change made through a panel
   * shows up in it.
   */
  private StateHandler stateHandler;
  private UiStateMenu menu;

  @Before
  public void startEditor() {
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class)
        .setSourcePath("src/main/res/drawable-nodpi/imgly_default_image.png");
    editor = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    // Lets the load and the first layout run before the fields are read, so the main menu is the
    // current panel when a test opens a tool.
    idle();
    stateHandler = editor.get().getStateHandler();
    menu = stateHandler.getStateModel(UiStateMenu.class);
  }

  /** Closes the editor, which gives the render thread back. */
  @After
  public void closeEditor() {
    editor.get().finish();
    editor.pause().stop().destroy();
  }

  private static void idle() {
    // Advances the looper's clock by 100 ms and runs everything due by then, delayed posts
    // included; background threads are not waited for.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Taps the item's view in the list. */
  private static void tap(HorizontalListView list, DataSourceInterface item) {
    // The adapter index doubles as the child index, so the item's view must be laid out at that
    // position; the assertion fails when the item is not in the data source.
    int index = ((ItemAdapter) list.getAdapter()).indexOf(item);
    assertTrue(item + " is listed", index >= 0);
    list.getChildAt(index).performClick();
    idle();
  }

  private static <T extends DataSourceInterface> T listed(HorizontalListView list, Class<T> type, int index) {
    // found grows only on type matches, and the post-increment compares the count before this
    // match. With items Option, Folder, Option, type OptionItem and index 1, the third item is
    // returned.
    int found = 0;
    for (DataSourceInterface item : ((ItemAdapter) list.getAdapter()).getDataSource()) {
      if (type.isInstance(item) && found++ == index) {
        return type.cast(item);
      }
    }
    throw new AssertionError("no " + type.getSimpleName() + " " + index);
  }

  private static OptionItem option(HorizontalListView list, int id) {
    for (DataSourceInterface item : ((ItemAdapter) list.getAdapter()).getDataSource()) {
      // Matches on the numeric option id, not on position; the first match wins and none raises
      // AssertionError.
      if (item instanceof OptionItem && ((OptionItem) item).getId() == id) {
        return (OptionItem) item;
      }
    }
    throw new AssertionError("no option " + id);
  }

  /** Opens the tool as a tap on its main menu item does. */
  @SuppressWarnings("unchecked")
  private <T extends AbstractToolPanel> T open(String toolId) {
    // The cast requires the main menu to be the current panel.
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentToolPanel();
    for (DataSourceInterface item : ((ItemAdapter) mainMenu.listView.getAdapter()).getDataSource()) {
      // Every main menu item is taken as a ToolItem. The panel returned is whatever became current
      // after the click, cast unchecked, so a wrong type fails at the caller's assignment.
      if (((ToolItem) item).getId().equals(toolId)) {
        tap(mainMenu.listView, item);
        return (T) menu.getCurrentToolPanel();
      }
    }
    throw new AssertionError(toolId + " is not in the main menu");
  }

  /** Presses the slider at {@code fromX}, moves to {@code toX} and lets go there. */
  private static void drag(SeekSlider slider, float fromX, float toX) {
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    // The up repeats the move's x, so the thumb is released where the drag ended.
    float[] xs = {fromX, toX, toX};
    for (int i = 0; i < 3; i++) {
      // downTime 0, eventTime from the uptime clock, y at the slider's vertical middle so the
      // touch lands on it, and metaState 0. Each event is recycled after dispatch because obtain
      // takes it from a pool.
      MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], xs[i], slider.getHeight() / 2f, 0);
      slider.dispatchTouchEvent(event);
      event.recycle();
    }
    idle();
  }

  private void accept() {
    menu.onAcceptClicked();
    idle();
  }

  private void cancel() {
    menu.onCancelClicked();
    idle();
  }

  /** The filter tool, the first tool opened in the editor on its photo, and a later visit. */
  @Test
  public void filterFromAFolderIsChosenAndCancelRevertsIt() {
    // Two rounds check that the folder, the selection and the revert behave on a reopened panel as
    // on the first open.
    for (int visit = 0; visit < 2; visit++) {
      FilterToolPanel panel = open(FilterToolPanel.TOOL_NAME);
      FolderItem folder = listed(panel.listView, FolderItem.class, 0);
      // Tapping the folder puts its filters into the same list; tap's assertion on the filter
      // below depends on that.
      tap(panel.listView, folder);
      FilterItem filter = (FilterItem) folder.getItemList().get(1);
      tap(panel.listView, filter);

      FilterSettings filterSettings = stateHandler.getStateModel(FilterSettings.class);
      assertEquals(filter.getId(), filterSettings.getFilterAsset().getId());
      assertSame(filter, panel.adapter.getSelection());

      // Cancel must leave the tool and restore the filter held before, which on the default image
      // is imgly_filter_none.
      cancel();
      assertTrue(menu.getCurrentToolPanel() instanceof MenuToolPanel);
      assertEquals("imgly_filter_none", filterSettings.getFilterAsset().getId());
    }
  }

  @Test
  public void adjustmentValueIsKeptOnAccept() {
    AdjustmentToolPanel panel = open(AdjustmentToolPanel.TOOL_NAME);
    tap(panel.optionList, option(panel.optionList, AdjustmentToolPanel.MODE_BRIGHTNESS));
    ColorAdjustmentSettings settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
    // The slider's thumb dragged far past its end stops at the end of the range, and one let go
    // near the middle snaps to no change.
    SeekSlider slider = panel.seekSlider;
    // valueToNormalized turns the value 0 into the slider's 0 to 1 position before valueToX maps
    // it to pixels. The other drags pass positions directly, 0.5 being the middle.
    drag(slider, slider.valueToX(slider.valueToNormalized(0f)), 5000);
    assertEquals(slider.getMax(), settings.getBrightness(), 0f);
    // From the right end to 2 px right of the middle, close enough to snap, so brightness is
    // exactly 0.
    drag(slider, slider.valueToX(1f), slider.valueToX(0.5f) + 2);
    assertEquals(0f, settings.getBrightness(), 0f);
    // From the middle to 70 percent. The exact value depends on the slider's mapping, so only the
    // open range from 0 to the maximum is checked.
    drag(slider, slider.valueToX(0.5f), slider.valueToX(0.7f));
    float brightness = settings.getBrightness();
    assertTrue(String.valueOf(brightness), brightness > 0f && brightness < slider.getMax());

    accept();
    assertEquals(brightness, settings.getBrightness(), 0f);
    assertTrue(stateHandler.getStateModel(HistoryState.class).canUndo(0));
  }

  @Test
  public void focusModeAndIntensityAreSet() {
    FocusToolPanel panel = open(FocusToolPanel.TOOL_NAME);
    // Picks the OptionItem at RADIAL's ordinal, which assumes the options are listed in enum
    // order.
    tap(panel.listView, listed(panel.listView, OptionItem.class, FocusSettings.MODE.RADIAL.ordinal()));
    // Calls the panel's slider listener directly instead of dragging, so 0.8 arrives without pixel
    // conversion and can be compared exactly.
    panel.onValueChanging(panel.seekSlider, 0.8f);

    FocusSettings settings = stateHandler.getStateModel(FocusSettings.class);
    assertEquals(FocusSettings.MODE.RADIAL, settings.getFocusMode());
    assertEquals(0.8f, settings.getIntensity(), 0f);
  }

  @Test
  public void cropAspectIsSetAndCancelRevertsIt() {
    TransformSettings settings = stateHandler.getStateModel(TransformSettings.class);
    // Captured before the tool opens, so the cancel can be checked to restore it by equals.
    CropAspectAsset before = settings.getAspectConfig();
    TransformToolPanel panel = open(TransformToolPanel.TOOL_ID);
    CropAspectItem item = listed(panel.aspectList, CropAspectItem.class, 2);
    tap(panel.aspectList, item);
    assertEquals(item.getId(), settings.getAspectConfig().getId());
    assertFalse(before.equals(settings.getAspectConfig()));

    cancel();
    assertEquals(before, settings.getAspectConfig());
  }

  @Test
  public void brushSizeAndColorAreSet() {
    BrushToolPanel panel = open(BrushToolPanel.BRUSH_TOOL_ID);
    tap(panel.optionListView, option(panel.optionListView, BrushToolPanel.OPTION_ID_1));
    panel.onValueChanging(panel.slider, 0.1f);
    BrushSettings settings = stateHandler.getStateModel(BrushSettings.class);
    assertEquals(0.1f, settings.getBrushSize(), 0f);

    tap(panel.optionListView, option(panel.optionListView, BrushToolPanel.OPTION_ID_4));
    // The color option pushes a color panel whose list has no field and is found by view id.
    ColorOptionBrushToolPanel colorPanel = (ColorOptionBrushToolPanel) menu.getCurrentToolPanel();
    HorizontalListView colors = colorPanel.getPanelView().findViewById(R.id.list_tools);
    ColorItem color = listed(colors, ColorItem.class, 3);
    // The entry must be a plain ColorItem, not the pipette subclass, for its asset color to be the
    // one applied.
    assertFalse(color instanceof ColorPipetteItem);
    tap(colors, color);
    assertEquals(color.getColorAsset().getColor(), settings.getBrushColor());
  }

  @Test
  public void frameIsChosenFromTheFramesAndItsWidthSet() {
    // Without a frame, the frames open first.
    FrameToolPanel frames = open(FrameOptionToolPanel.TOOL_ID);
    AbstractIdItem frame = listed(frames.listView, AbstractIdItem.class, 1);
    tap(frames.listView, frame);
    // Accepting the chosen frame leaves FrameOptionToolPanel current, which the cast below depends
    // on.
    accept();

    FrameSettings settings = stateHandler.getStateModel(FrameSettings.class);
    FrameOptionToolPanel panel = (FrameOptionToolPanel) menu.getCurrentToolPanel();
    assertEquals(frame.getId(), settings.getFrameConfig().getId());

    tap(panel.optionList, option(panel.optionList, FrameOptionToolPanel.OPTION_RESIZE_OUTSIDE));
    panel.onValueChanging(panel.seekSlider, 0.2f);
    assertEquals(0.2f, settings.getFrameScale(), 0f);
  }

  @Test
  public void overlayTakesItsBlendModeAndAnotherCanBeChosen() {
    OverlayToolPanel panel = open(OverlayToolPanel.TOOL_ID);
    AbstractIdItem rain = null;
    // Scans the whole data source, casting every entry to AbstractIdItem, and keeps the one whose
    // id is imgly_overlay_rain.
    for (DataSourceInterface item : panel.adapter.getDataSource()) {
      if (((AbstractIdItem) item).getId().equals("imgly_overlay_rain")) rain = (AbstractIdItem) item;
    }
    tap(panel.listView, rain);
    OverlaySettings settings = stateHandler.getStateModel(OverlaySettings.class);
    assertEquals("imgly_overlay_rain", settings.getOverlayAsset().getId());
    // Choosing the overlay sets its blend mode, OVERLAY, before any blend option is tapped.
    assertEquals(BlendMode.OVERLAY, settings.getBlendMode());

    // Blend options carry the BlendMode ordinal as their id.
    tap(panel.blendModeList, option(panel.blendModeList, BlendMode.MULTIPLY.ordinal()));
    assertEquals(BlendMode.MULTIPLY, settings.getBlendMode());
  }

  private static Operation operation(OperationChain chain, Class<?> type) {
    Operation operation = chain.getFirst();
    while (!type.isInstance(operation)) operation = operation.getNextOperation();
    return operation;
  }

  /** Renders on the GL thread as the preview does, until every operation is up to date. */
  private static void renderUntilClean(OperationChain chain) throws Exception {
    // Renders up to 50 frames, each awaited for at most 10 seconds, until the adjust operation,
    // last in the chain built below, is clean. Only that operation is polled, and the 20 ms pause
    // between frames gives other threads time.
    for (int frame = 0; frame < 50 && operation(chain, RoxAdjustOperation.class).isDirty(); frame++) {
      // The FutureTask wraps the render, so get() rethrows a failure from the GL thread here.
      FutureTask<Void> render = new FutureTask<>(() -> chain.render(true), null);
      GlResource.runOnGlThread(render);
      render.get(10, TimeUnit.SECONDS);
      Thread.sleep(20);
    }
    assertFalse(operation(chain, RoxAdjustOperation.class).isDirty());
  }

  @Test
  public void filterAndAdjustmentReachTheirOperations() throws Exception {
    File photo = File.createTempFile("photo", ".png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      // A blank 64x48 PNG gives the chain a small source of its own.
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(photo));
    stateHandler.getStateModel(LoadState.class).loadSource();
    FutureTask<OperationChain> create = new FutureTask<>(() -> {
      // The chain is created and configured on the GL thread, where its rendering runs.
      OperationChain chain = new OperationChain(stateHandler, false);
      chain.setOperations(RoxLoadOperation.class, RoxFilterOperation.class, RoxAdjustOperation.class);
      return chain;
    });
    GlResource.runOnGlThread(create);
    OperationChain chain = create.get(10, TimeUnit.SECONDS);
    // A first clean render is the baseline: a dirty flag after it can only come from the changes
    // below.
    renderUntilClean(chain);
    idle();

    FilterToolPanel filters = open(FilterToolPanel.TOOL_NAME);
    // The second folder's first filter must dirty the filter operation at once; rendering cleans
    // it before accept.
    FolderItem folder = listed(filters.listView, FolderItem.class, 1);
    tap(filters.listView, folder);
    tap(filters.listView, folder.getItemList().get(0));
    assertTrue(operation(chain, RoxFilterOperation.class).isDirty());
    renderUntilClean(chain);
    accept();

    AdjustmentToolPanel adjustments = open(AdjustmentToolPanel.TOOL_NAME);
    tap(adjustments.optionList, option(adjustments.optionList, AdjustmentToolPanel.MODE_CONTRAST));
    // Changing contrast must dirty only the adjust operation; the filter operation stays clean
    // because its settings did not change since the last render.
    adjustments.onValueChanging(adjustments.seekSlider, 0.5f);
    assertFalse(operation(chain, RoxFilterOperation.class).isDirty());
    assertTrue(operation(chain, RoxAdjustOperation.class).isDirty());
  }
}
