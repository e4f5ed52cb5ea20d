/*
 * Adapts Animator.AnimatorListener to optional lambdas, with one flag that remembers whether the
 * current run was cancelled. Animator.cancel calls onAnimationCancel before onAnimationEnd, so
 * when the end callback runs it sees the flag and skips onFinish.
 */
package animator

import android.animation.Animator

/**
 * An animator listener made of callbacks, each optional. [onFinish] runs when the animation ends
 * without having been cancelled; [onEnd] runs on every end.
 */
class CallbackAnimatorListener(
    private val onStart: (() -> Unit)? = null,
    private val onEnd: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null,
    private val onRepeat: (() -> Unit)? = null,
    private val onFinish: (() -> Unit)? = null
) : Animator.AnimatorListener {
    private var isCancelled = false

    override fun onAnimationStart(animation: Animator) {
        // Cleared on each start, so a listener reused after a cancelled run reports the next clean
        // end again.
        isCancelled = false
        onStart?.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
        if (!isCancelled) onFinish?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        isCancelled = true
        onCancel?.invoke()
    }

    override fun onAnimationRepeat(animation: Animator) {
        onRepeat?.invoke()
    }
}
