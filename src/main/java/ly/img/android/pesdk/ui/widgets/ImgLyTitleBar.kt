package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import animator.CallbackAnimatorListener
import events.SourceAnnotation
import androidx.annotation.StringRes
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIFrameContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import resources.R
import app.view.ViewUtils

/**
 * The title bar is a combined view which can hold title and main tab bar items.
 * It provides animated transitions between its items.
 *
 * The default items are dependent to the [UiState] and [UiStateMenu]
 */
open class ImgLyTitleBar @JvmOverloads constructor(context: Context, attrs: @JvmSuppressWildcards AttributeSet? = null, defStyleAttr: Int = 0) : ImgLyUIFrameContainer(context, attrs, defStyleAttr) {
  private val mainTabBar: ImgLyTabBar?
  private val tabContentResId: Int
  private var tabContentHolder: ImgLyTabContentHolder? = null
  private val uiState: UiState by lazy { stateHandler.getStateModel(UiState::class.java) }
  private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
  private val titleContainer: ViewGroup?
  private val addTitleViews = ArrayList<View>()
  private val inflater: LayoutInflater = ImgLyActivity.getThemedInflater(context, defStyleAttr).apply {
    // This initializer runs before the init block, so the findViewById calls there can see the
    // inflated title_bar views.
    inflate(R.layout.title_bar, this@ImgLyTitleBar)
  }


  private enum class SlideDirection constructor() {
    TOP_TO_BOTTOM,
    BOTTOM_TO_TOP
  }

  init {

    titleContainer = findViewById(R.id.title_container)
    mainTabBar = findViewById(R.id.tab_bar)

    val array: TypedArray = context.theme.obtainStyledAttributes(attrs,
        R.styleable.ImgLyTitleBar, defStyleAttr, 0)
    tabContentResId = array.getResourceId(R.styleable.ImgLyTitleBar_tabContent, 0)
    array.recycle()

  }

  /**
   * @suppress
   */
  override fun onStateAttached(handler: StateHandler?) {
    super.onStateAttached(handler)

    // A tabContent id requires an ImgLyTabContentHolder up the hierarchy. A missing view or any
    // other type throws.
    if (tabContentResId != 0 && mainTabBar != null)
      (with(ViewUtils) { findViewUpwards(tabContentResId) } as? ImgLyTabContentHolder)?.let {
        this@ImgLyTitleBar.tabContentHolder = it
        mainTabBar.tabContentHolder = it
        // Inserted at index 0 so it never counts as the current title, which is always the last
        // entry.
        addTitleViews.add(0, mainTabBar as View)
      } ?: throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")

    // The blank item becomes the last entry. The first showTitle reuses it in place instead of
    // sliding.
    addNewTitleView(true).also {
      if (it is TextView)
        it.text = ""
      it.visibility = View.INVISIBLE
    }
  }

  private fun addNewTitleView(getMainItem: Boolean = false): View {
    // The tab bar is reused only when a content holder is bound. Its alpha is restored because an
    // earlier slide faded it to 0.
    return if (tabContentHolder != null && getMainItem && mainTabBar != null) {
      mainTabBar?.also {
        addTitleViews.add(it)
        it.alpha = 1f
      }!!
    } else {
      // Without a container the TextView is detached and not tracked in addTitleViews.
      if (titleContainer == null) TextView(context)
      else {
        (inflater.inflate(R.layout.title_bar_text, titleContainer, false) as TextView).also {
          titleContainer.addView(it, 0)
          addTitleViews.add(it)
        }
      }
    }
  }

  private fun slideTitles(old: View, new: View, direction: SlideDirection) {
    // Views travel half the bar height: a 112 px bar slides them 56 px.
    val height = height.toFloat()
    var animator = AnimatorSet()
    when (direction) {
      SlideDirection.TOP_TO_BOTTOM -> {
        animator.playTogether(
            ObjectAnimator.ofFloat(old, "alpha", old.alpha, 0f),
            ObjectAnimator.ofFloat(new, "alpha", 0f, new.alpha),
            ObjectAnimator.ofFloat(old, "translationY", old.translationY, height / 2),
            ObjectAnimator.ofFloat(new, "translationY", -height / 2, 0f)
        )
      }
      SlideDirection.BOTTOM_TO_TOP -> {
        animator.playTogether(
            ObjectAnimator.ofFloat(old, "alpha", old.alpha, 0f),
            ObjectAnimator.ofFloat(new, "alpha", 0f, new.alpha),
            ObjectAnimator.ofFloat(old, "translationY", old.translationY, -height / 2),
            ObjectAnimator.ofFloat(new, "translationY", height / 2, 0f)
        )
      }
    }
    // Set only after the animators were built, because they captured new.alpha as the fade target.
    // Zeroing it earlier would make the fade end at 0.
    new.alpha = 0f

    // Once the animation ends, the old view leaves the list. Only TextViews leave the container,
    // so the tab bar stays a child.
    animator.addListener(CallbackAnimatorListener(null, {
      addTitleViews.remove(old)
      if (old is TextView)
        titleContainer?.removeView(old)
    }))
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.duration = ANIMATION_DURATION.toLong()
    animator.start()
  }


  @SourceAnnotation("UiStateMenu.ENTER_TOOL")
  @MainThread
  @Suppress("unused")
  open fun onEnterTool() {
    uiState.titleData?.also {
      // Entering a tool slides downward, leaving slides upward. The tab bar is reused only at the
      // menu root.
      showTitle(it.getName(), false, menuState.isAtRoot)
    }
  }

  @SourceAnnotation(value = ["UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"])
  @MainThread
  @Suppress("unused")
  open fun onLeaveTool() {
    uiState.titleData?.also {
      showTitle(it.getName(), true, menuState.isAtRoot)
    }
  }

  private var isFirstTitle = true

  /**
   * Call this method to set a new title in the title bar.
   *
   *
   * If the current title is a resource string you can use [showTitleResource]
   *
   * @param text     the title
   * @param goDown   true to run an animation which moves from bottom to top
   * @param getMainItem true to reuse the main item if possible
   */
  fun showTitle(text: CharSequence?, goDown: Boolean, getMainItem: Boolean) {
    if (titleContainer == null) return
    // The last entry is the title on screen. The list is empty before onStateAttached, so calling
    // this earlier throws.
    val lastTextView = addTitleViews[addTitleViews.size - 1]

    val nextTextView = if (isFirstTitle) {
      isFirstTitle = false
      lastTextView
    } else
      addNewTitleView(getMainItem)

    if (nextTextView is TextView)
      nextTextView.text = text

    nextTextView.visibility = View.VISIBLE
    if (lastTextView != nextTextView) {

      // goDown brings the new title up from below while the old one leaves upward.
      if (goDown)
        slideTitles(lastTextView, nextTextView, SlideDirection.BOTTOM_TO_TOP)
      else
        slideTitles(lastTextView, nextTextView, SlideDirection.TOP_TO_BOTTOM)
    }

  }

  /**
   * Call this method to set a new title in the title bar.
   *
   * @param stringRes the title
   * @param goDown    true to run an animation which moves from bottom to top
   * @param getMainItem  true to reuse the main item if possible
   */
  fun showTitleResource(@StringRes stringRes: Int, goDown: Boolean, getMainItem: Boolean) {
    showTitle(resources.getString(stringRes), goDown, getMainItem)
  }

  companion object {
    private const val ANIMATION_DURATION = 500


  }
}
