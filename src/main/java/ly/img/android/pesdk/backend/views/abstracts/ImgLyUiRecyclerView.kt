/*
 * A RecyclerView bound to the editor StateHandler found from its context, or to a new one in
 * layout-editor mode. On attach, onAttachStateHandler runs before the view registers with the
 * handler. On detach, the view unregisters before onDetachStateHandler runs.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.state2.StateHandlerProvider

/**
 * A [RecyclerView] that implements the [StateHandlerProvider] interface.
 */

open class ImgLyUiRecyclerView @JvmOverloads @Throws(StateHandler.StateHandlerNotFoundException::class) constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context!!, attrs, defStyleAttr), StateHandlerProvider {
    /**
     * The stateHandler of this view
     */
    override val stateHandler: StateHandler = if (isInEditMode) {
        StateHandler(context)
    } else {
        // A missing handler surfaces as StateHandlerNotFoundException, as declared by the
        // constructor's @Throws.
        StateHandler.findInViewContext(context)
    }

    var uiDensity: Float = resources.displayMetrics.density

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachStateHandler(stateHandler)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
        onDetachStateHandler(stateHandler)
    }

    /**
     * Both hooks are empty here, and subclasses override them to bind or release state.
     */
    open fun onDetachStateHandler(stateHandler: StateHandler?) {}
    open fun onAttachStateHandler(sh: StateHandler?) {}
}
