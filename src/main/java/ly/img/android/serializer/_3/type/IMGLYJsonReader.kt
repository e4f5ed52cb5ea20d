/*
 * Parses JSON text from several sources into plain Kotlin maps and lists. Every readJson overload
 * reduces its input to a string and hands it to readRawData, which builds a JSONObject and
 * converts it recursively through toMap and toList, so nested objects become maps and nested
 * arrays become lists.
 */
package ly.img.android.serializer._3.type

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object IMGLYJsonReader {
    @Throws(JSONException::class)
    fun jsonToMap(json: JSONObject): Map<String, Any?> =
        when {
            // A JSONObject.NULL argument yields an empty map instead of being walked.
            json!== JSONObject.NULL -> toMap(json)
            else -> HashMap<String, Any?>()
        }

    @Throws(JSONException::class)
    fun toList(array: JSONArray): List<Any> {
        val list = mutableListOf<Any>()
        // Array elements are converted in index order, recursing into nested arrays and objects.
        for (i in 0 until array.length()) {
            list.add(
                when (val value = array.get(i)) {
                    is JSONArray -> toList(value)
                    is JSONObject -> toMap(value)
                    else -> value
                }
            )
        }
        return list
    }

    @Throws(JSONException::class)
    fun toMap(jsonObject: JSONObject): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        jsonObject.keys().forEach {
            val value = jsonObject.get(it)
            // Leaf values, including JSONObject.NULL, are stored as returned, and the HashMap does
            // not keep key order.
            map[it] = when (value) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }
        }

        return map
    }

    private fun readRawData(data: String): Map<String, Any?> = jsonToMap(JSONObject(data))

    @JvmOverloads
    @Throws(IOException::class)
    fun readJson(input: InputStream, readInputImage: Boolean = false): Map<String, Any?> =
        input.use { readRawData(it.bufferedReader().readText()) }

    @JvmOverloads
    fun readJson(input: ByteArray, readInputImage: Boolean = false): Map<String, Any?> =
        readRawData(String(input, Charset.defaultCharset()))

    @JvmOverloads
    fun readJson(input: String, readInputImage: Boolean = false): Map<String, Any?> = readRawData(input)

    @JvmOverloads
    @Throws(IOException::class)
    fun readJson(input: Reader, readInputImage: Boolean = false): Map<String, Any?> = readRawData(input.readText())

    @JvmOverloads
    @Throws(IOException::class)
    fun readJson(input: File, readInputImage: Boolean = false): Map<String, Any?> = readRawData(input.readText())
}
