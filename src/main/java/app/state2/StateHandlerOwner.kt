package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.state2.StateHandlerProvider as a_2

interface StateHandlerOwner : a_2 {
    /**
     * Default only assigns the property; implementers must declare stateHandler as a var.
     */
    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    override var stateHandler: StateHandler
}
