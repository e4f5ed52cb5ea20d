package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import app.overlay.StickerRenderer;
import gldevice.ShadowAlphaMaskBitmap;
import gldevice.ShadowCutPngBitmapFactory;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The sticker, text and text design tools in the editor started on a photo, each opened from the main menu and
 * changed through the panels it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTextToolsTest {

  private ActivityController<EditorActivity> editor;
  private StateHandler stateHandler;
  private UiStateMenu menu;

  @Before
  public void startEditor() {
    ImgLyIntent intent = new ImgLyIntent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    intent.setSourcePath(new File("src/main/res/drawable-nodpi/imgly_default_image.png").getAbsolutePath());
    editor = Robolectric.buildActivity(EditorActivity.class, intent.intent).setup();
    idle();
    stateHandler = editor.get().getStateHandler();
    menu = stateHandler.getStateModel(UiStateMenu.class);
  }

  @After
  public void closeEditor() {
    System.clearProperty("weather.temperature");
    editor.get().finish();
    editor.pause().stop().destroy();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static void tap(HorizontalListView list, DataSourceInterface item) {
    int index = ((ItemAdapter) list.getAdapter()).indexOf(item);
    assertTrue(item + " is listed", index >= 0);
    list.getChildAt(index).performClick();
    idle();
  }

  private static HorizontalListView list(AbstractToolPanel panel, int id) {
    return panel.getPanelView().findViewById(id);
  }

  private static <T extends DataSourceInterface> T listed(HorizontalListView list, Class<T> type, int index) {
    int found = 0;
    for (DataSourceInterface item : ((ItemAdapter) list.getAdapter()).getDataSource()) {
      if (type.isInstance(item) && found++ == index) {
        return type.cast(item);
      }
    }
    throw new AssertionError("no " + type.getSimpleName() + " " + index);
  }

  private static AbstractIdItem byId(HorizontalListView list, String id) {
    for (DataSourceInterface item : ((ItemAdapter) list.getAdapter()).getDataSource()) {
      if (item instanceof AbstractIdItem && ((AbstractIdItem) item).getId().equals(id)) {
        return (AbstractIdItem) item;
      }
    }
    throw new AssertionError("no " + id);
  }

  private static OptionItem option(HorizontalListView list, int id) {
    for (DataSourceInterface item : ((ItemAdapter) list.getAdapter()).getDataSource()) {
      if (item instanceof OptionItem && ((OptionItem) item).getId() == id) {
        return (OptionItem) item;
      }
    }
    throw new AssertionError("no option " + id);
  }

  @SuppressWarnings("unchecked")
  private <T extends AbstractToolPanel> T open(String toolId) {
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentToolPanel();
    for (DataSourceInterface item : ((ItemAdapter) mainMenu.listView.getAdapter()).getDataSource()) {
      if (((ToolItem) item).getId().equals(toolId)) {
        tap(mainMenu.listView, item);
        return (T) menu.getCurrentToolPanel();
      }
    }
    throw new AssertionError(toolId + " is not in the main menu");
  }

  @Test
  public void stickerIsAddedAndItsColourFlipAndOpacityChanged() {
    StickerToolPanel selection = open(StickerToolPanel.TOOL_ID);
    StickerCategoryItem shapes = listed(selection.categoryListView, StickerCategoryItem.class, 0);
    tap(selection.categoryListView, shapes);
    ImageStickerItem item = listed(selection.stickerListView, ImageStickerItem.class, 0);
    tap(selection.stickerListView, item);

    ImageStickerLayerSettings layer = (ImageStickerLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer();
    assertEquals(item.getId(), layer.getCurrentAsset().getId());
    assertEquals(ImageStickerAsset.OptionMode.COLORIZED_STICKER, layer.getCurrentAsset().getOptionMode());
    StickerOptionToolPanel options = (StickerOptionToolPanel) menu.getCurrentToolPanel();

    tap(list(options, R.id.optionList), option(list(options, R.id.optionList), StickerOptionToolPanel.OPTION_COLOR_COLORIZED));
    ColorOptionStickerInkToolPanel ink = (ColorOptionStickerInkToolPanel) menu.getCurrentToolPanel();
    ColorItem color = listed(list(ink, R.id.list_tools), ColorItem.class, 4);
    assertFalse(color instanceof ColorPipetteItem);
    tap(list(ink, R.id.list_tools), color);
    assertEquals(color.getColorAsset().getColor(), layer.getColorizeColor());
    menu.onAcceptClicked();
    idle();
    assertTrue(menu.getCurrentToolPanel() == options);

    tap(list(options, R.id.quickOptionList), option(list(options, R.id.quickOptionList), StickerOptionToolPanel.OPTION_FLIP_H));
    assertTrue(layer.isHorizontalMirrored());

    tap(list(options, R.id.optionList), option(list(options, R.id.optionList), StickerOptionToolPanel.OPTION_OPACITY));
    options.onValueChanging(options.getPanelView().findViewById(R.id.seekBar), 0.4f);
    assertEquals(0.4f, layer.getOpacity(), 0f);
  }

  /** Taps the add entry and answers the image pick it started. */
  private void pick(StickerToolPanel selection, int resultCode, Intent data) {
    tap(selection.categoryListView, listed(selection.categoryListView, PersonalStickerAddItem.class, 0));
    ShadowActivity.IntentForResult picker = shadowOf(editor.get()).getNextStartedActivityForResult();
    assertEquals("image/*", picker.intent.getType());
    shadowOf(editor.get()).receiveResult(picker.intent, resultCode, data);
  }

  /** Lets the editor's threads work until {@code done} holds, for at most {@code tries} short waits. */
  private static void settle(int tries, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
  }

  /** The preview draws, as on a device, once its surface exists. */
  private void showPreview() {
    SurfaceView preview = editor.get().getEditorPreview();
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
    }
  }

  @Test
  @Config(shadows = {ShadowCutPngBitmapFactory.class, ShadowAlphaMaskBitmap.class})
  public void aPickedPictureBecomesAPersonalStickerWhoseBackgroundCanBeRemoved() throws Exception {
    // A red disc on a white ground.
    BufferedImage disc = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = disc.createGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, 256, 256);
    g.setColor(java.awt.Color.RED);
    g.fillOval(48, 48, 160, 160);
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "disc.png");
    ImageIO.write(disc, "png", picture);
    showPreview();
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    UiConfigSticker config = stateHandler.getStateModel(UiConfigSticker.class);
    StickerToolPanel selection = open(StickerToolPanel.TOOL_ID);

    pick(selection, Activity.RESULT_CANCELED, null);
    settle(20, () -> false);
    assertNull(layers.getSelectedLayer());
    assertNull(config.findStickerList("imgly_sticker_category_personal"));

    pick(selection, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    settle(500, () -> layers.getSelectedLayer() instanceof ImageStickerLayerSettings
        && ((ImageStickerLayerSettings) layers.getSelectedLayer()).getBgRemovalSupport() == BackgroundRemovalState.SupportState.YES);
    ImageStickerLayerSettings layer = (ImageStickerLayerSettings) layers.getSelectedLayer();
    assertTrue(layer.getCurrentAsset().isTemporary());
    // The personal category follows the add entry and holds the sticker.
    StickerCategoryItem personal = (StickerCategoryItem) config.getStickerLists().get(1);
    assertEquals("imgly_sticker_category_personal", personal.getId());
    assertEquals(layer.getCurrentAsset().getId(), personal.getItems().get(0).getId());
    assertEquals(BackgroundRemovalState.SupportState.YES, layer.getBgRemovalSupport());

    StickerOptionToolPanel options = (StickerOptionToolPanel) menu.getCurrentToolPanel();
    OptionItem removeBackground = option(list(options, R.id.optionList), StickerOptionToolPanel.OPTION_REMOVE_BACKGROUND);
    tap(list(options, R.id.optionList), removeBackground);
    assertTrue(layer.getRemoveBackground());
    tap(list(options, R.id.optionList), removeBackground);
    assertFalse(layer.getRemoveBackground());
  }

  @Test
  @Config(shadows = {ShadowCutPngBitmapFactory.class, ShadowAlphaMaskBitmap.class})
  public void aPickedPictureWithOnlyASmallMarkIsNotOfferedBackgroundRemoval() throws Exception {
    // A red 4 x 4 mark on a white ground: 16 pixels of foreground, fewer than the 26 a cut-out needs.
    BufferedImage mark = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = mark.createGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, 256, 256);
    g.setColor(java.awt.Color.RED);
    g.fillRect(100, 100, 4, 4);
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mark.png");
    ImageIO.write(mark, "png", picture);
    showPreview();
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    StickerToolPanel selection = open(StickerToolPanel.TOOL_ID);

    pick(selection, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    settle(500, () -> layers.getSelectedLayer() instanceof ImageStickerLayerSettings
        && ((ImageStickerLayerSettings) layers.getSelectedLayer()).getBgRemovalSupport() != BackgroundRemovalState.SupportState.UNKNOWN);
    ImageStickerLayerSettings layer = (ImageStickerLayerSettings) layers.getSelectedLayer();
    assertEquals(BackgroundRemovalState.SupportState.NO, layer.getBgRemovalSupport());
  }

  private void accept() {
    menu.onAcceptClicked();
    idle();
  }

  @Test
  public void textIsAddedAndItsFontColourAndAlignmentChanged() {
    TextToolPanel typing = open(TextToolPanel.TOOL_ID);
    typing.editText.setText("Hello");
    accept();

    TextLayerSettings layer = (TextLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer();
    TextStickerConfig config = layer.getStickerConfig();
    assertEquals("Hello", config.getText());
    TextOptionToolPanel options = (TextOptionToolPanel) menu.getCurrentToolPanel();

    tap(list(options, R.id.optionList), option(list(options, R.id.optionList), TextOptionToolPanel.OPTION_FONT));
    TextFontOptionToolPanel fonts = (TextFontOptionToolPanel) menu.getCurrentToolPanel();
    FontItem font = listed(list(fonts, R.id.optionList), FontItem.class, 2);
    tap(list(fonts, R.id.optionList), font);
    assertEquals(font.getId(), config.getFont().getId());
    accept();

    tap(list(options, R.id.optionList), option(list(options, R.id.optionList), TextOptionToolPanel.OPTION_FOREGROUND_COLOR));
    ColorOptionTextForegroundToolPanel colors = (ColorOptionTextForegroundToolPanel) menu.getCurrentToolPanel();
    ColorItem color = listed(list(colors, R.id.list_tools), ColorItem.class, 5);
    tap(list(colors, R.id.list_tools), color);
    assertEquals(color.getColorAsset().getColor(), config.getColor());
    accept();

    assertEquals(Paint.Align.CENTER, config.getAlign());
    tap(list(options, R.id.optionList), option(list(options, R.id.optionList), TextOptionToolPanel.OPTION_ALIGNMENT));
    assertEquals(Paint.Align.RIGHT, config.getAlign());
  }

  @Test
  public void textDesignIsAddedAndItsLayoutAndColourChanged() {
    ObviLixToolPanel typing = open("imgly_tool_text_design");
    typing.editText.setText("Every day");
    accept();

    ObviLixLayerSettings layer = (ObviLixLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer();
    assertEquals("Every day", layer.getText());
    ObviLixOptionToolPanel options = (ObviLixOptionToolPanel) menu.getCurrentToolPanel();
    HorizontalListView optionList = list(options, R.id.options);

    tap(optionList, option(optionList, 7));
    ObviLixLayoutToolPanel layouts = (ObviLixLayoutToolPanel) menu.getCurrentToolPanel();
    ObviLixItem layout = listed(list(layouts, R.id.option_list), ObviLixItem.class, 3);
    tap(list(layouts, R.id.option_list), layout);
    assertEquals(layout.getId(), layer.getStickerConfig().getId());
    accept();

    tap(optionList, option(optionList, 6));
    ObviLixColorToolPanel colors = (ObviLixColorToolPanel) menu.getCurrentToolPanel();
    ColorItem color = listed(list(colors, R.id.list_tools), ColorItem.class, 2);
    tap(list(colors, R.id.list_tools), color);
    assertEquals(color.getColorAsset().getColor(), layer.getColor());
  }

  @Test
  public void theKeyboardsActionKeyLeavesTheTextDesignToolWithTheText() {
    ObviLixToolPanel typing = open("imgly_tool_text_design");
    typing.editText.setText("Done");
    typing.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    idle();

    assertTrue(menu.getCurrentToolPanel() instanceof ObviLixOptionToolPanel);
    assertEquals("Done", ((ObviLixLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer()).getText());
  }

  /** What the layer's image source draws for it, once the layer has rendered. */
  private static Object rendered(ImageStickerLayerSettings layer) {
    if (!((StickerRenderer) layer.getLayer()).isInitialTextureRendered()) return null;
    // getDrawInstance$app is Kotlin's name for the internal CanvasDecoder.drawInstance.
    return ((CanvasDecoder) layer.getCurrentAsset().getImageSource().getDecoder()).getDrawInstance$app().getValueIfCreated();
  }

  @Test
  @Config(shadows = ShadowCutPngBitmapFactory.class)
  public void weatherStickerShowsTheTemperatureOnceTheWeatherServiceAnswers() throws InterruptedException {
    showPreview();
    StickerToolPanel selection = open(StickerToolPanel.TOOL_ID);
    tap(selection.categoryListView, byId(selection.categoryListView, "imgly_sticker_category_smart"));
    tap(selection.stickerListView, byId(selection.stickerListView, "imgly_sticker_smart_WeatherStickerLeft"));
    ImageStickerLayerSettings layer = (ImageStickerLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelectedLayer();
    // Each report of the provider draws the layer anew, so the sticker drawn is read once per wait.
    SmartWeatherSticker[] drawn = new SmartWeatherSticker[1];
    settle(500, () -> (drawn[0] = (SmartWeatherSticker) rendered(layer)) != null);
    SmartWeatherSticker unknown = drawn[0];
    assertEquals("--°C", unknown.getText());

    System.setProperty("weather.temperature", "12.2");
    stateHandler.getStateModel(SmartStickerConfig.class).startWeatherProvider();
    settle(500, () -> (drawn[0] = (SmartWeatherSticker) rendered(layer)) != null && drawn[0] != unknown
        && drawn[0].getText().equals("12°C"));
    assertEquals("12°C", drawn[0].getText());
  }
}
