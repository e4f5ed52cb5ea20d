/*
 * Exposes a read-only StateHandler for code that looks up state models.
 */
package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerProvider {
    val stateHandler: StateHandler
}
