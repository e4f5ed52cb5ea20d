/*
 * Remembers the last layout id and color chosen, falling back to UiConfigObviLix on every get
 * until a setter is called. Nothing here clears a chosen value again.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The text design layout and color the next new text design starts with: the last ones chosen,
 * else the defaults of [UiConfigObviLix].
 */
class UiStateObviLix : ImglyState() {

    private var obviLixIdValue: String? = null
    private var colorValue: Int? = null

    /**
     * Fetched from the state model on each access rather than cached.
     */
    private val uiConfigObviLix: UiConfigObviLix
        get() = getStateModel(UiConfigObviLix::class.java)

    fun getObviLixId(): String = obviLixIdValue ?: uiConfigObviLix.getDefaultLayoutId()

    fun setObviLixId(obviLixId: String) {
        obviLixIdValue = obviLixId
    }

    fun getColor(): Int = colorValue ?: uiConfigObviLix.getDefaultTextColor()

    fun setColor(color: Int) {
        colorValue = color
    }
}
