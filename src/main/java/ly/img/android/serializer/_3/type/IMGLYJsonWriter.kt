/*
 * Turns nested maps, lists and arrays into org.json objects and serializes them. dataToJson
 * recurses through the structure, and every writer method builds the full string with
 * writerJsonAsString before writing it out.
 */
package ly.img.android.serializer._3.type

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.Writer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object IMGLYJsonWriter {
    @Throws(JSONException::class)
    fun dataToJson(data: Any?): Any? =
        when (data) {
            is Map<*, *> -> {
                val json = JSONObject()
                // Keys are converted with toString, so non-string keys are written by their text
                // form.
                data.forEach { (key, value) ->
                    json.put(key.toString(), dataToJson(value))
                }
                json
            }
            is List<*> -> {
                JSONArray().also { json ->
                    data.forEach { value ->
                        json.put(dataToJson(value))
                    }
                }
            }
            is Array<*> -> {
                JSONArray().also { json ->
                    data.forEach { value ->
                        json.put(dataToJson(value))
                    }
                }
            }
            else -> data
        }

    @Throws(JSONException::class)
    fun writerJsonAsString(data: Map<String, Any>): String = dataToJson(data).toString()

    @Throws(IOException::class, JSONException::class)
    fun writerJson(data: Map<String, Any>, output: OutputStream) {
        // toByteArray encodes the text as UTF-8.
        output.write(writerJsonAsString(data).toByteArray())
    }

    @Throws(IOException::class, JSONException::class)
    fun writerJson(data: Map<String, Any>, output: Writer) {
        output.write(writerJsonAsString(data))
    }

    @Throws(IOException::class, JSONException::class)
    fun writerJson(data: Map<String, Any>, output: File) {
        // The file stream is closed after writing; the Writer overload neither closes nor flushes
        // its target.
        FileOutputStream(output).use { writerJson(data, it) }
    }

    @Throws(JSONException::class)
    fun writerJsonAsByteArray(data: Map<String, Any>): ByteArray {
        return writerJsonAsString(data).toByteArray()
    }
}
