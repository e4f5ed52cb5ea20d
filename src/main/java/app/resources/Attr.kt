package app.resources

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads a view's themed attributes of one styleable into properties: each property starts at its
 * default, takes the value the layout or the theme gives in [applyThemeChanges], and can be set by
 * code, directly or by its styleable index ([setValue]).
 */
class Attr(private val styleable: IntArray) {
  private val entries = HashMap<Int, Entry<*>>()

  inner class Entry<T>(private val index: Int, var value: T, private val read: (TypedArray, Int, T) -> T) : ReadWriteProperty<Any?, T> {
    init {
      entries[index] = this
    }

    fun readFrom(array: TypedArray) {
      if (array.hasValue(index)) value = read(array, index, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun set(newValue: Any?) {
      value = newValue as T
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      this.value = value
    }
  }

  fun bool(default: Boolean, index: Int) = Entry(index, default) { a, i, d -> a.getBoolean(i, d) }

  fun float(default: Float, index: Int) = Entry(index, default) { a, i, d -> a.getFloat(i, d) }

  fun dimension(default: Float, index: Int) = Entry(index, default) { a, i, d -> a.getDimension(i, d) }

  /** A colour, or any integer, as the theme gives it. */
  fun dynColor(default: Int, index: Int) = Entry(index, default) { a, i, d -> a.getColor(i, d) }

  /** Takes the values that the attributes, the style or the theme set. */
  fun applyThemeChanges(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    val array = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes)
    try {
      entries.values.forEach { it.readFrom(array) }
    } finally {
      array.recycle()
    }
  }

  /** Sets the property of this styleable index; an index without a property is ignored. */
  fun setValue(index: Int, value: Any) {
    entries[index]?.set(value)
  }

  fun setValues(vararg values: Pair<Int, Any>) {
    values.forEach { (index, value) -> setValue(index, value) }
  }
}
