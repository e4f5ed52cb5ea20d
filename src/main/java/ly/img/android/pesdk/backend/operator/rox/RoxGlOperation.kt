package ly.img.android.pesdk.backend.operator.rox

import render.Operation
import request.RenderRequest as OperationRequest
import requests.OperationResult
import requests.SourceAnswer
import requests.SourceRequest
import render.surface.BaseLayer

/**
 * Base class for operations that render with OpenGL.
 */
abstract class RoxGlOperation: Operation() {
    var isIncomplete = false
        private set

    abstract fun doOperation(requested: OperationRequest): BaseLayer?

    /**
     * Called by [setup].
     *
     * @return true by default
     */
    open fun glSetup(): Boolean = true

    override fun requestSourceAsTextureOrNull(requestI: SourceRequest): BaseLayer? {
        return super.requestSourceAsTextureOrNull(requestI)
    }

    /**
     * Marks the current render result as incomplete.
     */
    fun flagAsIncomplete() {
        this.isIncomplete = true
    }

    override fun doOperation(requested: OperationRequest, result: OperationResult) {
        // Reset at the start of every run, so a flag raised during an earlier render never marks
        // this result incomplete.
        isIncomplete = false
        val layer = doOperation(requested)
        if (layer != null) {
            result.setTexture(layer)
        }
        // Read after doOperation(requested) has returned, so flags raised during it, including
        // those from requestSourceAnswer, count. A null layer leaves the texture unset but still
        // reports completeness.
        result.setComplete(!isIncomplete)
    }

    /**
     * Flags this operation as incomplete when the source answer is not complete.
     *
     * @see [flagAsIncomplete]
     */
    override fun requestSourceAnswer(requestI: SourceRequest): SourceAnswer {
        val answer = super.requestSourceAnswer(requestI)
        // One incomplete source makes the whole result incomplete.
        if(!answer.isComplete) flagAsIncomplete()
        return answer
    }

    /**
     * Runs [glSetup].
     */
    override fun setup() {
        glSetup()
    }

    override fun toString(): String {
        return "RoxGlOperation{id=" + javaClass.getName() + "}"
    }
}
