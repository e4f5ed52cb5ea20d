/*
 * Shows an error message as an overlay view with a short fade-in, and removes it when the user
 * presses close or OK. show fills in the title and content texts, adds this view to the given root
 * layout and animates alpha from 0 to 1 over 300 ms. The container field records where the popup
 * was added and also marks it as shown, so show does nothing until dismiss has cleared it. Both
 * buttons share one click handler, which reports true to the listener before removing the view.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import widgets.R

class ErrorPopupView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
  /**
   * Holds the layout this popup was added to, and stays null while the popup is hidden.
   */
  private var container: ViewGroup? = null
  private var listener: Listener? = null

  private val clickListener = OnClickListener {
    listener?.onDismiss(true)
    // Clearing container here lets a later show call add the popup again.
    dismiss()
  }

  init {
    View.inflate(context, R.layout.view_error_popup, this).apply {
      findViewById<View>(R.id.buttonClose).setOnClickListener(clickListener)
      findViewById<View>(R.id.buttonOk).setOnClickListener(clickListener)
    }
  }

  @MainThread
  fun dismiss() {
    container?.removeView(this)
    container = null
  }
  @MainThread
  fun show(title: String, content: String, rootView: View) {
    if (this.container == null) {
      // rootView must be a ViewGroup, since this cast throws ClassCastException otherwise.
      rootView as ViewGroup
      findViewById<TextView>(R.id.title)?.text = title
      findViewById<TextView>(R.id.content)?.text = content
      id = core.R.id.error_popup
      rootView.addView(this)
      this.container = rootView
      // Alpha is reset before the animator reads it, so every show fades from 0.
      alpha = 0.0f
      AnimatorSet().apply {
        playTogether(
          ObjectAnimator.ofFloat(this@ErrorPopupView, "alpha", alpha, 1.0f)
        )
        duration = 300
        start()
      }
    }
  }

  interface Listener {
    fun onDismiss(confirm: Boolean)
  }

  class ListenerAdapter(private val listener: (Boolean) -> Unit) : Listener {
    override fun onDismiss(confirm: Boolean) {
      listener.invoke(confirm)
    }
  }

  fun setListener(listener: Listener?): ErrorPopupView = apply {
    this.listener = listener
  }

  fun setListenerFunction(listener: (Boolean) -> Unit): ErrorPopupView = apply {
    this.listener = ListenerAdapter(listener)
  }
}
