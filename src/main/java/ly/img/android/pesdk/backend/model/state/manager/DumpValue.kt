/*
 * Tells a dump entry with no value apart from one whose value is null.
 */
package ly.img.android.pesdk.backend.model.state.manager

sealed interface DumpValue {
    object NoValue : DumpValue
    data class Value(val value: Any?) : DumpValue
}
