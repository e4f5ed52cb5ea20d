/*
 * Builds an EditorPreview over a StateHandler loaded with a small PNG, fakes its surface, and lets
 * it render until its chain is current. renderFrames alternates main-looper idling with glIdle
 * until the load and adjustment operations are clean, and operation walks the chain to find one by
 * type. The change tests first park the render thread with holdRenderThread, so the dirty flags
 * that a settings change sets can be read before a frame clears them. They then release the thread
 * and render again.
 */
package ly.img.android.pesdk.backend.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.sdkcore.ProductType
import app.sdkcore.SdkContext
import app.state2.StateHandlerProvider
import gl.quad.GlResource
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBW
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import render.Operation

/**
 * The editor's preview builds its operation chain from the show state's operation list on the
 * render thread; a settings change marks its operation dirty, and the frame the preview asks for
 * renders it there.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPreviewTest {

  /**
   * Hands this test's StateHandler to the preview through StateHandlerProvider and passes
   * everything else on to the activity.
   */
  class EditorContext(base: Context, override val stateHandler: StateHandler) : ContextWrapper(base), StateHandlerProvider

  private lateinit var stateHandler: StateHandler
  private lateinit var preview: EditorPreview

  @Before
  fun setUp() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    SdkContext.initialize(activity)
    val settingsList = SettingsList(ProductType.PESDK)
    settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)
    stateHandler = StateHandler(activity.application, settingsList)

    val file = File.createTempFile("source", ".png")
    // A 64 x 48 opaque picture, written as a PNG to a temp file for the loader to read.
    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
      .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
    stateHandler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
    stateHandler.getStateModel(LoadState::class.java).loadSource()

    preview = EditorPreview(EditorContext(activity, stateHandler))
    activity.setContentView(preview)
    val holder = shadowOf(preview).fakeSurfaceHolder
    // The fake holder's callbacks are called by hand, as a device surface would call them; without
    // them the preview has nothing to draw on.
    for (callback in holder.callbacks) {
      callback.surfaceCreated(holder)
      callback.surfaceChanged(holder, 0, preview.width, preview.height)
    }
    renderFrames()
  }

  private fun glIdle() {
    // get blocks until the empty task has run on the GL thread, and throws TimeoutException after
    // 10 s.
    val task = FutureTask<Unit> {}
    GlResource.runOnGlThread(task)
    task.get(10, TimeUnit.SECONDS)
  }

  /** Lets the preview render the frames it asks for, until its operations up to the adjustment are up to date. */
  private fun renderFrames() {
    // Up to 50 rounds, each made of a main-looper idle, a GL wait and a 20 ms sleep. After the
    // last round it returns without failing, leaving the check to the test's own assertions.
    for (frame in 0 until 50) {
      shadowOf(Looper.getMainLooper()).idle()
      glIdle()
      val chain = preview.roxOperator
      if (chain != null && !operation(RoxLoadOperation::class.java).isDirty && !operation(RoxAdjustOperation::class.java).isDirty) return
      Thread.sleep(20)
    }
  }

  private fun operation(type: Class<*>): Operation {
    var operation = preview.roxOperator!!.first
    // Follows nextOperation from the first operation; if no operation has the type, operation
    // becomes null and !! throws.
    while (!type.isInstance(operation)) operation = operation!!.nextOperation
    return operation!!
  }

  /**
   * Keeps the render thread waiting, with no frame in flight, until the returned latch opens, so a
   * change is seen before it renders.
   */
  private fun holdRenderThread(): CountDownLatch {
    val held = CountDownLatch(1)
    val latch = CountDownLatch(1)
    // Opens held, then blocks the GL thread for up to 10 s until the latch is counted down.
    GlResource.runOnGlThread {
      held.countDown()
      latch.await(10, TimeUnit.SECONDS)
    }
    // Once held opens, the GL thread is inside this task rather than in a frame, so settings
    // changed after this are seen before any render.
    held.await(10, TimeUnit.SECONDS)
    return latch
  }

  @Test
  fun chainIsBuiltFromTheShowState() {
    val classes = ArrayList<Class<*>>()
    var operation = preview.roxOperator!!.first
    while (operation != null) {
      classes.add(operation.javaClass)
      operation = operation.nextOperation
    }
    // The chain's classes, in chain order, must equal the show state's operation list.
    assertEquals(stateHandler.getStateModel(EditorShowState::class.java).recursiveOperations.toList(), classes)
    assertFalse(operation(RoxAdjustOperation::class.java).isDirty)
  }

  @Test
  fun adjustmentIsRenderedOnTheRenderThread() {
    val hold = holdRenderThread()
    stateHandler.getStateModel(ColorAdjustmentSettings::class.java).brightness = 0.5f
    // The brightness change marks the adjustment dirty but leaves the filter ahead of it clean.
    assertFalse(operation(RoxFilterOperation::class.java).isDirty)
    assertTrue(operation(RoxAdjustOperation::class.java).isDirty)

    hold.countDown()
    renderFrames()
    assertFalse(operation(RoxAdjustOperation::class.java).isDirty)
  }

  @Test
  fun filterIsRenderedOnTheRenderThread() {
    val hold = holdRenderThread()
    stateHandler.getStateModel(FilterSettings::class.java).setFilterAsset(ColorFilterAssetBW())
    // The filter change marks the filter and the adjustment after it, but not the load before it:
    // dirtiness runs down the chain from the changed operation.
    assertFalse(operation(RoxLoadOperation::class.java).isDirty)
    assertTrue(operation(RoxFilterOperation::class.java).isDirty)
    assertTrue(operation(RoxAdjustOperation::class.java).isDirty)

    hold.countDown()
    renderFrames()
    assertFalse(operation(RoxFilterOperation::class.java).isDirty)
  }
}
