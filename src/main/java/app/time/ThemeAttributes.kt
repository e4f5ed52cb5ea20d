/*
 * Wraps a theme's obtainStyledAttributes in a scoped block that reads through StyledAttributes and
 * then recycles the TypedArray.
 */
package app.time

import android.content.res.Resources
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes

inline fun Resources.Theme.withStyledAttributes(
    set: AttributeSet?, @StyleableRes attrs: IntArray,
    @AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0,
    block: StyledAttributes.() -> Unit
) {
    /** Delegates to [Resources.Theme.obtainStyledAttributes] */
    val typedArray = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
    StyledAttributes(this, typedArray).block()
    // The TypedArray is recycled after block returns, so the StyledAttributes must not be kept or
    // used after this call.
    typedArray.recycle()
}
