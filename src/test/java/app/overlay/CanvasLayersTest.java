package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import app.state2.StateHandlerProvider;
import gl.quad.GlResource;
import gldevice.ShadowCutPngBitmapFactory;
import layers.Operator;
import render.Operation;
import render.OperationChain;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.base.LayerBase;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocks;
import ly.img.android.pesdk.backend.views.GlGround;

/**
 * The canvas layers as the editor joins them: settings added to the layer list get their layer,
 * and the touches on the canvas (GlGround) reach the selected one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCutPngBitmapFactory.class)
public class CanvasLayersTest {

  /** A context of the editor: it hands out the editor's StateHandler to its views. */
  static class EditorContext extends ContextWrapper implements StateHandlerProvider {
    private final StateHandler stateHandler;

    EditorContext(Activity activity, StateHandler stateHandler) {
      super(activity);
      this.stateHandler = stateHandler;
    }

    @Override
    public StateHandler getStateHandler() {
      return stateHandler;
    }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler stateHandler;
  private LayerListSettings layers;
  private GlGround canvas;
  private long downTime;
  private File photo;

  @Before
  public void setUp() throws IOException {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    SdkContext.initialize(activity);
    stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    showState.setCanvasSize(0, 0, 1000, 800);
    layers = stateHandler.getStateModel(LayerListSettings.class);

    // A 1000 x 800 photo on a canvas of the same size: image and screen coordinates agree.
    photo = folder.newFile("photo.png");
    Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    try (FileOutputStream out = new FileOutputStream(photo)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(photo));
    LoadState loadState = stateHandler.getStateModel(LoadState.class);
    loadState.loadSource();
    // What the source-info and image-rect events do in the editor: the crop takes the whole
    // photo, the canvas shows it and the layers learn its size.
    stateHandler.getStateModel(TransformSettings.class).onSourceInfo(loadState);
    showState.onLoadStateChanged(loadState);
    layers.updateImageRect(showState);
    idle();

    canvas = new GlGround(new EditorContext(activity, stateHandler));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private TextLayerSettings addText(String text, double x, double y) {
    TextLayerSettings settings = stateHandler.createLayerSettings(TextLayerSettings.class,
        new TextStickerConfig(text, Paint.Align.CENTER, FontAsset.DEFAULT, Color.WHITE, Color.TRANSPARENT));
    settings.updateTransform(x, y, 0f, 0.05);
    layers.addLayer(settings);
    idle();
    return settings;
  }

  private void touch(int action, float[]... points) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
    for (int i = 0; i < points.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = points[i][0];
      coords[i].y = points[i][1];
    }
    if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length,
        properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    canvas.onTouchEvent(event);
    event.recycle();
    idle();
  }

  private static float[] at(float x, float y) {
    return new float[]{x, y};
  }

  @Test
  public void eachLayerKindAddedThroughItsSettingsIsOnTheCanvas() {
    ImageStickerLayerSettings sticker = stateHandler.createLayerSettings(ImageStickerLayerSettings.class,
        new ImageStickerAsset("sticker", ImageSource.create(Uri.fromFile(folder.getRoot()))));
    ObviLixLayerSettings textDesign = stateHandler.createLayerSettings(ObviLixLayerSettings.class, new ObviLixBlocks());
    TextLayerSettings text = addText("Hello", 0.5, 0.5);
    AbsLayerSettings[] added = {sticker, textDesign, stateHandler.getStateModel(BrushSettings.class),
        stateHandler.getStateModel(FrameSettings.class)};
    for (AbsLayerSettings settings : added) {
      layers.addLayer(settings);
    }
    idle();

    assertTrue(sticker.getLayer() instanceof StickerRenderer);
    assertTrue(textDesign.getLayer() instanceof StickerRenderer2);
    assertTrue(text.getLayer() instanceof FlipListener);
    assertTrue(stateHandler.getStateModel(BrushSettings.class).getLayer() instanceof BrushLayer);
    assertTrue(stateHandler.getStateModel(FrameSettings.class).getLayer() instanceof FrameTool);
    // The tool layers the editor lists by itself.
    assertTrue(stateHandler.getStateModel(FocusSettings.class).getOrCreateLayer() instanceof FocusTool);
    assertTrue(stateHandler.getStateModel(OverlaySettings.class).getOrCreateLayer() instanceof OverlayLayer);

    // Each one is attached to the editor's state and drawn by the layer stack.
    for (AbsLayerSettings settings : layers.getLayers()) {
      if (settings.getLayer() instanceof LayerBase) {
        assertTrue(settings.getClass().getSimpleName(), ((LayerBase) settings.getLayer()).isAttached);
      }
    }
  }

  private static <T> T onGlThread(Callable<T> task) throws Exception {
    FutureTask<T> future = new FutureTask<>(task);
    GlResource.runOnGlThread(future);
    return future.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void theLayerStackSetsUpAndDrawsTheLayersToTheEnd() throws Exception {
    TextLayerSettings text = addText("Hello", 0.5, 0.5);
    BrushSettings brush = stateHandler.getStateModel(BrushSettings.class);
    layers.addLayer(brush);
    ImageStickerLayerSettings sticker = stateHandler.createLayerSettings(ImageStickerLayerSettings.class,
        new ImageStickerAsset("sticker", ImageSource.create(Uri.fromFile(photo))));
    layers.addLayer(sticker);
    ObviLixLayerSettings textDesign = stateHandler.createLayerSettings(ObviLixLayerSettings.class, new ObviLixBlocks());
    textDesign.setText("Design");
    layers.addLayer(textDesign);
    idle();
    OperationChain chain = onGlThread(() -> {
      OperationChain operations = new OperationChain(stateHandler, false);
      operations.setOperations(RoxLoadOperation.class, RoxLayerCombineOperation.class);
      return operations;
    });

    boolean clean = false;
    for (int frame = 0; frame < 50 && !clean; frame++) {
      onGlThread(() -> {
        chain.render(true);
        return null;
      });
      idle();
      Thread.sleep(20);
      clean = true;
      for (Operation operation = chain.getFirst(); operation != null; operation = operation.getNextOperation()) {
        clean &= !operation.isDirty();
      }
    }
    assertTrue("the layer stack renders to its end", clean);
    assertTrue(((Operator) text.getLayer()).isSetupDone());
    assertTrue(((Operator) brush.getLayer()).isSetupDone());
    assertTrue(((Operator) sticker.getLayer()).isSetupDone());
    assertTrue(((Operator) textDesign.getLayer()).isSetupDone());
  }

  @Test
  public void dragPinchAndTurnMoveScaleAndRotateTheSelectedLayerAndATapSelects() {
    TextLayerSettings left = addText("Hi", 0.3, 0.5);
    TextLayerSettings right = addText("Hi", 0.7, 0.5);
    layers.selectLayer(left);
    idle();

    // Drag by (100, 50).
    touch(MotionEvent.ACTION_DOWN, at(300, 400));
    touch(MotionEvent.ACTION_MOVE, at(400, 450));
    touch(MotionEvent.ACTION_UP, at(400, 450));
    assertEquals(0.4, left.getNormalizedX(), 1e-3);
    assertEquals(450 / 800.0, left.getNormalizedY(), 1e-3);

    // Spread two fingers to twice their distance while turning them by 90 degrees.
    touch(MotionEvent.ACTION_DOWN, at(350, 450));
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(350, 450), at(450, 450));
    touch(MotionEvent.ACTION_MOVE, at(400, 400), at(400, 600));
    assertEquals(0.1, left.getClampedTextSize(), 1e-3);
    assertEquals(90f, Math.abs(left.getRotation()), 1e-2f);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(400, 400), at(400, 600));
    touch(MotionEvent.ACTION_UP, at(400, 400));
    assertEquals(0.7, right.getNormalizedX(), 1e-6);

    // A tap on the other text selects it.
    touch(MotionEvent.ACTION_DOWN, at(700, 400));
    touch(MotionEvent.ACTION_UP, at(700, 400));
    assertSame(right, layers.getSelectedLayer());
  }

  @Test
  public void aBrushStrokeAddsAChunkToThePaintingAndUndoRemovesIt() {
    BrushSettings brush = stateHandler.getStateModel(BrushSettings.class);
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    layers.addLayer(brush);
    layers.selectLayer(brush);
    history.saveLevel(1, BrushSettings.class);
    idle();

    touch(MotionEvent.ACTION_DOWN, at(100, 100));
    touch(MotionEvent.ACTION_MOVE, at(200, 150));
    touch(MotionEvent.ACTION_MOVE, at(300, 200));
    touch(MotionEvent.ACTION_UP, at(300, 200));
    // The brush panel saves each stroke on its history level, and its undo steps back there.
    history.saveLevel(1, BrushSettings.class);
    assertEquals(1, brush.getPainting().getChunks().size());
    assertTrue(brush.getPainting().getChunks().get(0).points.size() >= 2);

    history.updateLevel(1, BrushSettings.class);
    history.undo(1);
    idle();
    assertEquals(0, brush.getPainting().getChunks().size());
  }
}
