package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.annotation.MainThread
import layers.ImageLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.sdkcore.SdkContext
import app.state2.StateHandlerOwner
import ui.UiLayer

/**
 * This is the base class for all UI layers.
 */
abstract class LayerBase @Keep constructor(stateHandler: StateHandler) :
    UiLayer, ImageLayer,
    StateHandlerOwner {
    @JvmField
    var isAttached = false

    @JvmField
    var isEnabled: Boolean = false

    /**
     * Indicates if the layer draws into the UI
     */
    override var willDrawUi = false

    /**
     * This is the currently bound [StateHandler]
     */
    @get:AnyThread
    override var stateHandler = stateHandler

    /**
     * Give direct access to the state [EditorShowState]
     */
    val showState: EditorShowState by lazy {
        this.stateHandler.getStateModel(EditorShowState::class.java)
    }

    /**
     * This is the current Display Density
     * @see [android.content.res.DisplayMetrics.density]
     */
    @JvmField
    var uiDensity =
        SdkContext.getResources().displayMetrics.density

    /**
     * Attaches this layer and registers it at the [StateHandler].
     *
     * @return true if the layer was not attached before.
     */
    @CallSuper
    override fun onAttached(): Boolean {
        // The guard makes attaching idempotent: a second call returns false and does not register
        // the layer twice.
        return if (!isAttached) {
            isAttached = true
            // The layer is set up before it is registered. Detaching does the reverse,
            // unregistering first, so the handler only ever holds a layer that is set up.
            onAttachedToUI(stateHandler)
            stateHandler.register(this)
            true
        } else {
            false
        }
    }

    /**
     * Detaches this layer and unregisters it from the [StateHandler].
     *
     * @return true if the layer was attached before.
     */
    @CallSuper
    override fun onDetached(): Boolean {
        return if (isAttached) {
            isAttached = false
            stateHandler.unregister(this)
            onDetachedFromUI(stateHandler)
            true
        } else {
            false
        }
    }

    /**
     * Triggers a redraw of the UI surface.
     */
    @AnyThread
    fun postInvalidateUi() {
        showState.invalidateOverlay()
    }

    /**
     * Called when this layer gets attached.
     *
     * @param stateHandler the current [StateHandler]
     */
    @Keep
    @CallSuper
    open fun onAttachedToUI(stateHandler: StateHandler) {
    }

    override fun onSizeChanged(
        absoluteCoordinateSpaceWidth: Int,
        absoluteCoordinateSpaceHeight: Int
    ) {
    }

    @Keep
    @CallSuper
    open fun onDetachedFromUI(stateHandler: StateHandler) {
    }

    override fun onDrawUI(canvas: Canvas) {}

    /**
     * Marks this layer as enabled.
     */
    @CallSuper
    @MainThread
    override fun onActivated() {
        // Activation is tracked separately from attachment; a layer can be attached but disabled.
        isEnabled = true
    }

    /**
     * Marks this layer as disabled.
     */
    @CallSuper
    @MainThread
    override fun onDeactivated() {
        isEnabled = false
    }

    override fun bindStateHandler(stateHandler: StateHandler) {
        super<StateHandlerOwner>.bindStateHandler(stateHandler)
    }
}
