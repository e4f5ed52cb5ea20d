package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import animator.CallbackAnimatorListener
import collection.IndexedList
import androidx.annotation.UiThread
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.widgets.ImgLyTabContent.TitleDataSource

/**
 * A [ImgLyTabContent] holder view.
 * If use with TabBar and ImgLyTabContent you would need to define the tabs relate contents as children of this view group.
 *
 *
 * You can set the current page by setting [page].
 */
open class ImgLyTabContentHolder @JvmOverloads constructor(context: Context, attrs: @JvmSuppressWildcards AttributeSet? = null, defStyleAttr: Int = 0) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

  /** the page to display */
  @get:UiThread
  @set:UiThread
  var page: Int = 0
    set(value) {
      // invalidPage runs before the field is assigned so it still sees the old page as `last`.
      // Assigning first would make both equal and skip the transition.
      invalidPage(value, field)
      field = value
    }

  private var currentAnimator: Animator? = null

  /**
   * The listener that will be invoked when the bound tab bar has changed the displayed [page].
   */
  var tabListener: (() -> Unit)? = null

  /**
   * @suppress
   */
  private val pageViews: List<View> = IndexedList(::pageCount, ::getChildAt)
  /**
   * @suppress
   */
  val pageTitles: List<TitleDataSource> = IndexedList(::pageCount, ::getPageTitle)

  init {
    invalidPage(0)
  }

  override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
    super.addView(child, index, params)
    // Re-applying the current page hides the new child unless it is that page. With value equal to
    // last, nothing animates.
    invalidPage(page)
  }

  override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
    val addViewInLayout = super.addViewInLayout(child, index, params, preventRequestLayout)
    invalidPage(page)
    return addViewInLayout
  }

  @SuppressLint("ObjectAnimatorBinding")
  @UiThread
  private fun invalidPage(value: Int, last: Int = NO_PAGE) {
    val newView = pageViews.getOrNull(value)
    val lastView = pageViews.getOrNull(last)
    // Every child except the outgoing and incoming page is hidden, including children added since
    // the last call.
    pageViews.forEach {
      if (it != newView && it != lastView)
        it.visibility = View.GONE
    }
    if (value != last) {
      if (lastView != null && newView != null) {
        var animator = AnimatorSet()
        // The running transition is cancelled so two animator sets never drive the same
        // translationX.
        currentAnimator?.cancel()
        currentAnimator = animator

        val width = width
        // A hidden page, or one resting a full width off screen, is placed on the entering side:
        // with width 1080, going from page 0 to 1 starts it at 1080. A page stopped mid-slide
        // keeps its offset and continues from there.
        if (newView.visibility == View.GONE || Math.abs(newView.translationX) >= width - 1) {
          newView.translationX = if (last < value) width.toFloat() else -width.toFloat()
        }

        animator.playTogether(
            ObjectAnimator.ofFloat(lastView, "translationX", lastView.translationX, if (last < value) -width.toFloat() else width.toFloat()),
            ObjectAnimator.ofFloat(newView, "translationX", newView.translationX, 0f)
        )

        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 500

        animator.addListener(CallbackAnimatorListener({
          newView.visibility = View.VISIBLE
        }, null, null, null, {
          lastView.visibility = View.GONE
        }))
        animator.start()
      } else {
        lastView?.visibility = View.GONE
        newView?.visibility = View.VISIBLE
      }
    }

    // Fires on every call, even when the page did not change.
    tabListener?.invoke()
  }

  private fun getPageTitle(index: Int): TitleDataSource {
    val view = getChildAt(index)
    return ((view as? ImgLyTabContent)?.titleData) ?: TitleDataSource("[Unknown]")
  }

  /**
   * Returns the number of pages that are contained in this holder.
   *
   * @return number of pages
   */
  val pageCount: Int get() = childCount

  companion object {
    /**
     * The value which is set for no page
     */
    const val NO_PAGE = -1
  }

}
