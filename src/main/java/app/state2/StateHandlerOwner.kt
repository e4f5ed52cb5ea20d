/*
 * Makes the provider's state handler writable; bindStateHandler only assigns it.
 */
package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerOwner : StateHandlerProvider {
    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    override var stateHandler: StateHandler
}
