/*
 * Factory functions that wrap an initializer in the matching lazy holder; inside this package,
 * lazy resolves to the LazyValue version.
 */
package app.layout

fun <T> lazy(initializer: () -> T): LazyValue<T> = LazyValue(initializer)
fun lazyDouble(initializer: () -> Double): LazyDouble = LazyDouble(initializer)
fun lazyFloat(initializer: () -> Float): LazyFloat = LazyFloat(initializer)
fun lazyInt(initializer: () -> Int): LazyInt = LazyInt(initializer)
fun lazyLong(initializer: () -> Long): LazyLong = LazyLong(initializer)
