/*
 * Shows a yes/no prompt as a child of a caller-supplied root. The init block inflates the layout
 * and wires the buttons, showIn attaches the view and fades it in, and any button reports a
 * Boolean to the listener before dismiss detaches it. The container field is the shared state: it
 * is set while the view is attached and cleared on dismiss, so a repeated show or dismiss does
 * nothing. tryDismiss in the companion finds an attached prompt by its fixed view id.
 */
package app.binding

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ResourceIds
import app.sdkcore.R

class PromptView(context: Context?) : RelativeLayout(context) {
    /**
     * Set by showIn and cleared by dismiss; showIn does nothing while it is non-null.
     */
    private var container : ViewGroup? = null
    private var listener : Listener? = null

    /**
     * Kept as fields so tryDismiss can run the decline path on a prompt it has found.
     */
    private val positiveListener : OnClickListener = OnClickListener(::onPositiveClick)
    private val negativeListener : OnClickListener = OnClickListener(::onNegativeClick)

    init {
        val v = inflate(context, ResourceIds.Layout.PROMPT_VIEW, this)
        v.findViewById<View>(ResourceIds.Id.POSITIVE_BUTTON).setOnClickListener(positiveListener)
        v.findViewById<View>(ResourceIds.Id.NEGATIVE_BUTTON).setOnClickListener(negativeListener)
        // Cancel shares the negative handler, so it also reports false.
        v.findViewById<View>(ResourceIds.Id.CANCEL_BUTTON).setOnClickListener(negativeListener)
    }

    private fun onPositiveClick(v: View?) {
        // The listener runs before dismiss, while the view is still attached.
        listener?.onResult(true)
        dismiss()
    }

    private fun onNegativeClick(v: View?) {
        listener?.onResult(false)
        dismiss()
    }

    fun dismiss() {
        container?.let {
            it.removeView(this)
            container = null
        }
    }

    fun showIn(root: View) {
        if (container == null) {
            (root as ViewGroup).let {
                // Fixed id that tryDismiss looks up in the root.
                this.id = R.id.unlock_prompt_view
                it.addView(this)
                container = it
                // Starts transparent so the 300 ms animation fades it from 0 to 1.
                alpha = 0.0f
                AnimatorSet().let { an ->
                    an.playTogether(
                            ObjectAnimator.ofFloat(this, "alpha", this.alpha, 1.0f)
                    )
                    an.duration = 300
                    an.start()
                }
            }
        }
    }

    /**
     * Null arguments keep the texts already in the layout; root must be a ViewGroup, because
     * showIn casts it.
     */
    fun show(root: View, title : String? = null, text: String? = null, posText: String? = null, negText: String? = null) {
        title?.let { findViewById<TextView>(ResourceIds.Id.TITLE)?.text = it }
        text?.let { findViewById<TextView>(ResourceIds.Id.MESSAGE)?.text = it }
        posText?.let { findViewById<TextView>(ResourceIds.Id.POSITIVE_BUTTON)?.text = it }
        negText?.let { findViewById<TextView>(ResourceIds.Id.NEGATIVE_BUTTON)?.text = it }
        showIn(root)
    }

    fun setListener(listener : Listener?) : PromptView {
        this.listener = listener
        return this
    }

    fun setListenerCallback(listener : (Boolean) -> Unit) : PromptView {
        this.listener = FunctionListener(listener)
        return this
    }

    interface Listener {
        fun onResult(result: Boolean)
    }

    class FunctionListener(val listener : (Boolean) -> Unit) : Listener {
        override fun onResult(result: Boolean) {
            listener(result)
        }
    }

    companion object {

        // Dismisses a prompt shown in the given root as if it was declined; returns whether one was found.
        fun tryDismiss(root: View) : Boolean {
            (root as ViewGroup).findViewById<View>(R.id.unlock_prompt_view)?.let {
                if (it is PromptView) {
                    it.negativeListener.onClick(it)
                    return true
                }
            }
            return false
        }

    }
}
