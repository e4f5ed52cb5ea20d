/*
 * Builds and owns two singly linked chains of render operations, one for preview and one for
 * export, over a per-class cache so both chains can share the same operation instances. Callers
 * set a chain from an array of operation classes, and getOrCreate makes each class once and
 * registers it with the state handler. Change callbacks from any operation are passed on to the
 * chain listener. Release frees each cached operation's GL context and unregisters it.
 */
package render

import androidx.annotation.CheckResult
import androidx.annotation.Size
import egl.GlThread
import gl.quad.GlResource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

internal class OperationChain @JvmOverloads constructor(
  val stateHandler: StateHandler,
  val isHeadlessRenderer: Boolean = false,
) : GlResource(), Operation.OperationListener {

  interface ChainListener {
    fun onChainChanged()
  }

  var first: Operation? = null
  var firstForExport: Operation? = null
  var listener: ChainListener? = null

  /**
   * Keyed by class, so each class has at most one instance, reused by both chains and by repeated
   * setOperations calls.
   */
  private val operationCache = mutableMapOf<Class<out Operation>, Operation>()

  /**
   * Appends at the tail found from the current head via last() or lastAtExport(); with no head,
   * the operation becomes the head.
   */
  fun link(operation: Operation, isForExport: Boolean) {
    if (isForExport) {
      val head = firstForExport
      if (head != null) {
        head.lastAtExport().nextExportOperation = operation
      } else {
        firstForExport = operation
      }
    } else {
      val head = first
      if (head != null) {
        head.last().nextOperation = operation
      } else {
        first = operation
      }
    }
  }

  /**
   * Uses reflection, so a new class needs a no-arg constructor that newInstance can reach.
   */
  fun getOrCreate(operation: Class<out Operation>): Operation =
    operationCache.getOrPut(operation) {
      operation.newInstance().apply {
        bindStateHandler(this@OperationChain.stateHandler)
        setCallback(this@OperationChain)
        setHeadlessRendered(isHeadlessRenderer)
        this@OperationChain.stateHandler.register(this)
      }
    }

  /**
   * Clears the head, then nulls each operation's next pointer before linking it, so links left on
   * a cached instance from an earlier chain do not trail after the new tail.
   */
  fun setOperations(operations: Array<out Class<out Operation>>, isForExport: Boolean) {
    if (isForExport) {
      firstForExport = null
    } else {
      first = null
    }
    for (it in operations) {
      val operation = getOrCreate(it)
      if (isForExport) {
        operation.nextExportOperation = null
      } else {
        operation.nextOperation = null
      }
      link(operation, isForExport)
    }
  }

  /**
   * Repeats the stateHandler registration done at creation for every cached operation.
   */
  override fun onRebound() {
    super.onRebound()
    operationCache.forEach { (_, renderNode) ->
      stateHandler.register(renderNode)
    }
  }

  override fun onRelease() {
    // GL contexts can only be released on the GL thread
    if (Thread.currentThread() is GlThread) {
      operationCache.forEach { (_, operation) ->
        operation.releaseGlContext()
      }
    } else {
      // Off the GL thread the GL release is posted; without a running GL thread it never runs.
      ThreadUtils.getRunningGlThread()?.post {
        releaseOperations(this)
      }
    }
    // Runs on the calling thread right away, so unregistering can happen before a posted GL
    // release has run.
    operationCache.forEach { (_, operator) ->
      operator.onOperatorReleased()
      stateHandler.unregister(operator)
    }
  }

  private fun releaseOperations(operator: OperationChain) {
    operator.operationCache.forEach { (_, operation) ->
      operation.releaseGlContext()
    }
  }

  @CheckResult
  fun render(renderUnscaled: Boolean) {
    (if (renderUnscaled) {
      first?.render(true)
    } else {
      firstForExport?.render(false)
    }) ?: throw RuntimeException("Operator can't render, because it has no Operations")
  }

  override fun onOperationChanged(operation: Operation) {
    listener?.onChainChanged()
  }

  fun setForExport(@Size(min = 1) operations: Array<out Class<out Operation>>) {
    setOperations(operations, true)
  }

  fun setForExportVarargs(@Size(min = 1) vararg operations: Class<out Operation>) {
    setOperations(operations, true)
  }

  fun setOperations(@Size(min = 1) vararg operations: Class<out Operation>) {
    setOperations(operations, false)
  }

}
