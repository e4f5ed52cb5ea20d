/*
 * Screen-geometry helpers for measuring and placing views. getFreeArea takes a container's visible
 * screen rect and removes the vertical bands covered by the given views. alignOutside hands that
 * rect to positionAt, which resizes a view and shifts its translation so its visible bounds land
 * on the rect. getScreenY and getVisibleBoundsOnScreen fill the shared locationBuffer and read it
 * at once.
 */
package app.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.geometry.RectUtils
import app.layout.RectOverlapHelper
import app.sdkcore.SdkContext

object ViewUtils {
    @JvmField
    val locationBuffer = IntArray(2)

    /** The bytes the app's heap can still grow by. */
    @JvmStatic
    fun availableMemory(): Long = Runtime.getRuntime().let { it.maxMemory() - (it.totalMemory() - it.freeMemory()) }

    @JvmStatic
    fun getScreenY(view: View?) =
        if (view != null) {
            val buffer = locationBuffer
            view.getLocationOnScreen(buffer)
            // Removes the view's own translationY: a view reported at y 500 with translationY 40
            // gives 460.
            buffer[1] - view.translationY
        } else {
            0f
        }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun getVisibleBoundsOnScreen(view: View): Rect {
        val buffer = locationBuffer
        view.getLocationOnScreen(buffer)

        val rect = RectUtils.obtain(buffer[0], buffer[1], buffer[0] + view.width, buffer[1] + view.height)

        val visibleScreenRect = RectUtils.obtain()
        view.getWindowVisibleDisplayFrame(visibleScreenRect)

        // The intersect result is ignored; if the view lies wholly outside the visible frame, rect
        // keeps its unclipped bounds.
        rect.intersect(visibleScreenRect)

        RectUtils.release(visibleScreenRect)

        // The returned rect comes from RectUtils.obtain and is not released here.
        return rect
    }

    @JvmStatic
    fun alignOutside(
        fullView: View,
        container: View,
        vararg withoutOverlap: View?,
    ) = positionAt(fullView, getFreeArea(container, *withoutOverlap))

    fun View.forEachChild(
        recursive: Boolean = true,
        block: (child: View) -> Unit,
    ) {
        if (this is ViewGroup) {
            val viewGroup = this
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                block(child)
                if (recursive) child.forEachChild(block = block)
            }
        }
    }

    fun View.findViewUpwards(
        id: Int,
    ): View? {
        val parentView = parent as? View
        if (parentView == null) return null

        // Each step searches the whole subtree of the next ancestor, so siblings and cousins are
        // found; the walk ends with null once the parent is not a View.
        return parentView.findViewById<View>(id) ?: if (parentView === this) null else parentView.findViewUpwards(id)
    }

    fun View.hideKeyboard() {
        val inputMethodManager = SdkContext.getSystemService2(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    fun positionAt(
        view: View,
        rect: Rect,
    ) {
        val bounds = getVisibleBoundsOnScreen(view)
        val freeRect = RectUtils.copy(rect)

        view.layoutParams.apply {
            width = rect.width()
            height = rect.height()
        }
        // Moves by the gap between the current visible top-left and the target, e.g. bounds.left
        // 100 and rect.left 40 lower translationX by 60.
        view.translationX += freeRect.left.toFloat() - bounds.left
        view.translationY += freeRect.top.toFloat() - bounds.top
    }

    fun getFreeArea(
        container: View,
        vararg views: View?,
    ): Rect {
        val rect = getVisibleBoundsOnScreen(container)

        // Padding is taken off only while the bands are excluded and is added back afterwards.
        rect.left += container.paddingLeft
        rect.top += container.paddingTop
        rect.right -= container.paddingRight
        rect.bottom -= container.paddingBottom

        views.forEach {
            if (it != null) {
                val y = getScreenY(it)
                RectOverlapHelper.excludeVerticalRange(rect, y, y + it.height)
            }
        }

        rect.left -= container.paddingLeft
        rect.top -= container.paddingTop
        rect.right += container.paddingRight
        rect.bottom += container.paddingBottom

        return rect
    }
}
