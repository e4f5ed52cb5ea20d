/*
 * Converts between trees of plain values (maps, lists, numbers, strings, booleans) and object
 * graphs by reflection, with readFrom and writeFrom as the entry points for PESDKFile. getReader
 * gives each class one cached ObjectReader, whose init scans public accessors and fields into
 * lambda tables keyed by property name. Reading makes an instance and sends each map entry through
 * its setter lambda, which recurses into readObject for nested types. Writing walks the getter
 * lambdas, recurses through the readers of the values' runtime classes, and leaves out values
 * equal to defaults taken from a freshly built instance. Each reader keeps a mutable error-context
 * string that its setter lambdas overwrite before converting a value.
 */
package ly.img.android.serializer._3.type

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import app.layout.DebugLog
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.serializer._3._0._0.PESDKFile
import app.sdkcore.SdkContext

object FileMapper {

    class ObjectMapper {

        /**
         * Builds a new reader on every call; getReader does the caching.
         */
        fun <T> reader(c: Class<T>): ObjectReader<T> {
            return ObjectReader(c)
        }
    }

    /**
     * Handles both directions for one class: reading fills an instance of c from plain values, and
     * writing turns an instance back into plain values, using the tables filled by init.
     */
    class ObjectReader<T>(private val c: Class<T>) {

        /**
         * Set by init when c has a public parseRaw method; readObject then hands non-map values to
         * readRaw.
         */
        private var hasParser = false
        /**
         * Set by init when c has a public writeRaw method; writeObject then serializes whatever
         * writeRaw returns instead of a property map.
         */
        private var hasWriter = false
        /**
         * Context shown in conversion error messages; each setter lambda overwrites it before
         * converting, so it describes the most recent property handled by this reader.
         */
        private var currentParseValueForErrors: String = "Unknown"

        /**
         * Property values read from a fresh no-arg instance; writeObject omits a property whose
         * current raw value equals its entry here.
         */
        private val valueDefaultMap = mutableMapOf<String, Any?>()
        /**
         * Unconverted getter results, used for default comparison and for writeRaw; the pairing
         * step in init never prunes this table.
         */
        private val valueRawGetMap = mutableMapOf<String, (T) -> Any?>()
        private val valueGetMap = mutableMapOf<String, (T) -> Any?>()
        /**
         * Setters take a parsed plain value, convert it to the parameter or field type, and store
         * it.
         */
        private val valueSetMap = mutableMapOf<String, (T, Any?) -> Unit>()

        init {
            // Primitive-like types, arrays and enums are converted directly by readObject and
            // writeObject, so no property tables are built for them.
            if (c.simpleName.lowercase() !in PRIMITIVE_NAMES && !c.isArray && !c.isPrimitive && !c.isEnum) {
                init()
            }
        }

        /**
         * Requires hasWriter: without a registered writeRaw getter the !! throws. The writeRaw
         * result is serialized again by the reader for its own class, so it may be a string,
         * number, map or another object.
         */
        fun writeRaw(obj: T): Any? {
            if (obj == null) return null
            val value = valueRawGetMap["writeRaw"]!!.invoke(obj)
                ?: return null
            val writer = getReader(value.javaClass)
            return writer.writeObject(value)
        }

        @Suppress("UNCHECKED_CAST")
        fun writeObject(obj: Any?): Any? {
            if (obj == null) return null
            val asString = String::class.java.isAssignableFrom(c)
            if (asString || c.getAnnotation(WriteAsString::class.java) != null) {
                return obj.toString()
            }
            if (hasWriter) {
                return writeRaw(obj as T)
            }
            if (c.isArray) {
                obj as Array<*>
                return obj.mapTo(ArrayList()) { value ->
                    value?.let { getReader(it.javaClass).writeObject(it) }
                }
            }
            if (List::class.java.isAssignableFrom(c)) {
                obj as List<*>
                return obj.mapTo(ArrayList()) { value ->
                    value?.let { getReader(it.javaClass).writeObject(it) }
                }
            }
            if (Map::class.java.isAssignableFrom(c)) {
                obj as Map<Any, Any?>
                // Keys go through their own class's reader as well, and the LinkedHashMap keeps
                // the input entry order.
                return obj.entries.associateTo(LinkedHashMap<Any, Any?>()) { (key, value) ->
                    (getReader(key.javaClass).writeObject(key) as Any) to value?.let {
                        getReader(
                            it.javaClass
                        ).writeObject(it)
                    }
                }
            }
            if (c.simpleName.lowercase() in PRIMITIVE_NAMES) {
                return convertNumberTo(obj, c)
            }
            if (c.isPrimitive) {
                return obj
            }
            val hashMap = mutableMapOf<String, Any?>()
            for ((key, getValue) in valueGetMap) {
                if (valueDefaultMap.containsKey(key)) {
                    val defaultValue = valueDefaultMap[key]
                    val currValue = valueRawGetMap[key]?.invoke(obj as T)
                    if (defaultValue == currValue) {
                        continue
                    }

                }
                hashMap[key] = getValue(obj as T)
            }
            return hashMap
        }

        /**
         * Picks the target by the lowercase simple name, so int and Integer convert alike. For
         * example 2.7 to "int" gives 2 because toInt truncates, and 65 to "char" gives the char
         * with that code. Only Number inputs are accepted, so the string "1" throws.
         */
        private fun convertNumberTo(
            value: Any?,
            type: Class<*>,
            min: Double = -Double.MAX_VALUE,
            max: Double = Double.MAX_VALUE
        ): Any? {
            val typeName = type.simpleName.lowercase()
            if (typeName == "boolean") {
                return value as Boolean
            }
            // A value whose text is "null" is treated the same as a real null.
            if (value == null || value.toString() == "null") {
                return null
            }
            if (value !is Number) {
                if (value is Boolean) {
                    throw IllegalArgumentException("Boolean given, but Number required")
                }
                throw IllegalArgumentException("$currentParseValueForErrors is not a NumberType it's $value")
            }
            return when (typeName) {
                "int" -> value.toInt()
                "short" -> value.toShort()
                "long" -> value.toLong()
                "byte" -> value.toByte()
                "float" -> value.toFloat()
                "integer" -> value.toInt()
                "double" -> value.toDouble()
                "char" -> value.toInt().toChar()
                else -> {
                    throw IllegalArgumentException("$currentParseValueForErrors has a not supported Type $typeName")
                }
            }
        }

        /**
         * Keys with no registered setter are logged and skipped, so an unknown configuration entry
         * does not stop the rest of the map from being read.
         */
        fun setValue(obj: T, id: String, value: Any?) {
            val setter = valueSetMap[id]
            if (setter == null) {
                Log.e(
                    "ImglyConfigLoader",
                    "Configuration contains unsupported value $id in $obj: \n${DebugLog.stackTrace()}"
                )
            } else {
                setter(obj, value)
            }
        }

        /**
         * Builds an instance through the no-arg constructor and hands the raw value to the setter
         * registered under parseRaw.
         */
        fun readRaw(value: Any?): Any? {
            if (value == null) return null
            return try {
                val rawObject = c.newInstance()
                valueSetMap["parseRaw"]!!.invoke(rawObject, value)
                rawObject
            } catch (e: Exception) {
                Log.i("Tag", "${e.message} ${e.stackTrace}")
            }
        }

        /**
         * Expects the value as an ArrayList. Each element is read as the array's component type,
         * and a null element fails on the !!.
         */
        private fun readObjectArray(obj: Any?, type: Class<*>): Array<Any?> {
            val list = obj as ArrayList<*>
            val componentType = type.componentType
                ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
            @Suppress("UNCHECKED_CAST")
            val array = java.lang.reflect.Array.newInstance(componentType, list.size) as Array<Any?>
            for (index in 0 until list.size) {
                currentParseValueForErrors = "A Array Value at index $index in $c of type $type"
                array[index] = readObject(list[index]!!, componentType)
            }
            return array
        }

        /**
         * Chooses the typed array by the component's primitive name. Numbers are narrowed element
         * by element, so [1.5, 2] read as an int array gives [1, 2]; boolean elements must already
         * be Booleans.
         */
        private fun readPrimaryArray(obj: Any?, type: Class<*>): Any {
            val list = obj as ArrayList<*>
            val componentType = type.componentType
                ?: throw RuntimeException("$currentParseValueForErrors try to read Array without componentType $obj")
            return when (componentType.name) {
                "boolean" -> BooleanArray(list.size) { list[it] as Boolean }
                "byte" -> ByteArray(list.size) { (list[it] as Number).toByte() }
                "char" -> CharArray(list.size) { (list[it] as Number).toInt().toChar() }
                "short" -> ShortArray(list.size) { (list[it] as Number).toShort() }
                "int" -> IntArray(list.size) { (list[it] as Number).toInt() }
                "long" -> LongArray(list.size) { (list[it] as Number).toLong() }
                "float" -> FloatArray(list.size) { (list[it] as Number).toFloat() }
                "double" -> DoubleArray(list.size) { (list[it] as Number).toDouble() }
                else -> throw RuntimeException(
                    "$currentParseValueForErrors can't convert native array of type: $type from value: $obj"
                )
            }
        }

        /**
         * Order matters: parse methods win over every structural rule, and a type with parseRaw is
         * usually resolved there already. The hasParser branch below is reached only if
         * readParsableTypes returned null.
         */
        private fun readObject(value: Any?, type: Class<*>): Any? {
            val parsedObject = readParsableTypes(value, type)
            if (parsedObject != null) return parsedObject
            if (value == null) return null
            if (type.isArray) {
                val componentType = type.componentType!!
                if (componentType.isPrimitive) {
                    return readPrimaryArray(value, type)
                }
            }
            if (type.isArray) {
                return readObjectArray(value, type)
            }
            if (List::class.java.isAssignableFrom(type)) {
                throw RuntimeException("List<> type is unsupported, use Array instead. readObject: $value, $type")
            }
            if (type.isEnum) {
                // Enum text is upper-cased, and dashes and slashes become underscores, so
                // "top-left" matches TOP_LEFT; when no constant matches, requireNotNull throws
                // IllegalArgumentException.
                val string = value.toString().uppercase().replace("-", "_").replace("/", "_")
                return requireNotNull(type.enumConstants.find { (it as Enum<*>).name == string })
            }
            // A value that already has the target type, such as a String for a String property, is
            // returned unchanged.
            if (type.isAssignableFrom(value.javaClass)) {
                return value
            }
            val typeName = type.simpleName.lowercase()
            if (typeName in PRIMITIVE_NAMES) {
                return convertNumberTo(value, type)
            }
            val objectReader = getReader(type)
            if (objectReader.hasParser) {
                return objectReader.readRaw(value as Any)
            }
            // Nested JSON-like objects arrive as maps and are read by the target type's own
            // reader.
            if (value is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return objectReader.readObjectMap(value as Map<String, Any?>)
            }
            Log.e(
                "ImglyConfigLoader",
                "$currentParseValueForErrors = $value not convertible to $type, mapper not match."
            )
            return null
        }

        /**
         * Searches the public methods named in PARSE_METHODS and keeps the one from the most
         * derived declaring class. A static method's result is returned; for an instance method a
         * new instance is built, the method is called on it, and that instance is returned
         * whatever the method returns. Each matching method must take at least one parameter.
         */
        fun readParsableTypes(value: Any?, type: Class<*>): Any? {
            return try {
                var parseMethod: Method? = null
                for (method in type.methods) {
                    if (method.name in PARSE_METHODS) {
                        if (parseMethod == null ||
                            parseMethod.declaringClass.isAssignableFrom(method.declaringClass)
                        ) {
                            parseMethod = method
                        }
                    }
                }
                parseMethod?.run {
                    val stringTypeMethod = parameterTypes[0]
                    // The value is passed unchanged when the parameter accepts it. If the
                    // parameter is a String, the value's toString() is passed; otherwise the
                    // method receives null.
                    val parseValue = if (stringTypeMethod.isInstance(value)) {
                        value // parse method accepts the value unchanged
                    } else if (String::class.java.isAssignableFrom(stringTypeMethod)) {
                        // A null value reaches a String-taking parse method as the text "null",
                        // because Kotlin's nullable toString gives that.
                        value.toString() // Convert to string value
                    } else {
                        null
                    }
                    if (Modifier.isStatic(modifiers)) {
                        invoke(null, parseValue)
                    } else {
                        type.newInstance().also { invoke(it, parseValue) }
                    }
                }
            } catch (ex: InvocationTargetException) {
                ex.printStackTrace()
                null
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun readObjectMap(hashMap: Map<String, Any?>): T {
            try {
                return c.getDeclaredMethod("fromValue", Map::class.java).invoke(null, hashMap) as T
            } catch (t: NoSuchMethodException) {
                try {
                    val rawObject = c.newInstance()
                    hashMap.forEach { (key, value) ->
                        setValue(rawObject, key, value)
                    }
                    return rawObject
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            throw RuntimeException()
        }

        @Suppress("UNCHECKED_CAST")
        fun init() {

            for (method in c.methods) {
                var name = method.name
                if (name == "parseRaw") {
                    hasParser = true
                }
                if (name == "writeRaw") {
                    hasWriter = true
                }
                val isSet = name.startsWith("set")
                val isGet = name.startsWith("get")
                if (isSet || isGet) {
                    // "setAlpha" and "getAlpha" both become the key "alpha", which lets a getter
                    // and setter pair up.
                    name = name.substring(3).decapitalize(Locale.ROOT)
                }
                // A primitive or boxed setter ignores null, leaving the property unchanged;
                // without NumberRange, conversion failures are printed and the property is not
                // set.
                if ((isSet || name == "parseRaw") && method.parameterTypes.size == 1) {
                    val paramType = method.parameterTypes[0]
                    if (paramType.isPrimitive || paramType.simpleName.lowercase() in PRIMITIVE_NAMES) {
                        valueSetMap[name] = { value, v ->
                            currentParseValueForErrors = "Primitive value $name in $c"
                            if (v != null) {
                                val numberRange = method.getAnnotation(NumberRange::class.java)
                                if (numberRange != null) {
                                    method.invoke(
                                        value,
                                        convertNumberTo(
                                            v,
                                            paramType,
                                            numberRange.from,
                                            numberRange.to
                                        )
                                    )
                                } else {
                                    try {
                                        method.invoke(value, convertNumberTo(v, paramType))
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }
                            }
                        }
                    } else if (String::class.java.isAssignableFrom(paramType)) {
                        // Any value is stored as its text: 5 becomes "5" and null becomes "null".
                        valueSetMap[name] = { value, v ->
                            currentParseValueForErrors = "String value $name in $c"
                            method.invoke(value, v.toString())
                        }
                    } else {
                        valueSetMap[name] = { value, v ->
                            currentParseValueForErrors =
                                "Value $name in $c of type $paramType"
                            val intermediateValue = readObject(v, paramType)

                            if (intermediateValue != null && !paramType.isAssignableFrom(intermediateValue.javaClass)) {
                                Log.e(
                                    "ImglyConfigLoader",
                                    "Converted value has type ${intermediateValue.javaClass.name} " +
                                            "but require incopatible type $paramType"
                                )
                            } else {
                                method.invoke(value, intermediateValue)
                            }

                        }
                    }
                }
                // Every getter gets a raw entry. The serialized entry is the text for
                // WriteAsString, the value itself for primitives and strings, and otherwise the
                // output of the reader for the value's runtime class, so boxed numbers and nested
                // objects recurse.
                if ((isGet || name == "writeRaw") && method.parameterTypes.isEmpty()) {
                    val returnType = method.returnType
                    val asString = method.getAnnotation(WriteAsString::class.java) != null

                    valueRawGetMap[name] = { value ->
                        method.invoke(value)
                    }
                    if (asString) {
                        valueGetMap[name] = { value ->
                            method.invoke(value)?.toString()
                        }
                    } else if (returnType.isPrimitive || String::class.java.isAssignableFrom(
                            returnType
                        )
                    ) {
                        valueGetMap[name] = { value ->
                            method.invoke(value)
                        }
                    } else {
                        valueGetMap[name] = { value ->
                            method.invoke(value)?.let { getReader(it.javaClass).writeObject(it) }
                        }
                    }

                }
            }
            // Drop properties that only have a getter or only a setter
            (valueGetMap.keys.filterNot { it in valueSetMap }
                    + valueSetMap.keys.filterNot { it in valueGetMap }).map {
                valueGetMap.remove(it)
                valueSetMap.remove(it)
            }
            // Public mutable instance fields fill in names that no accessor pair covers, including
            // names just dropped above.
            for (field in c.fields) {
                if (Modifier.isStatic(field.modifiers)) continue
                if (Modifier.isFinal(field.modifiers)) continue
                val name = field.name
                if (name in valueSetMap || name in valueGetMap) {
                    continue
                }

                valueRawGetMap[name] = { value ->
                    field.get(value)
                }
                val asString = field.getAnnotation(WriteAsString::class.java) != null
                val type = field.type

                if (asString) {
                    valueGetMap[name] = { value ->
                        field.get(value).toString()
                    }
                }
                // Only true primitives use number conversion here; boxed fields take the general
                // branch, where readObject still converts numbers.
                if (type.isPrimitive) {
                    valueSetMap[name] = { value, v ->
                        currentParseValueForErrors = "Primitive field value $name in $c"
                        if (v != null) {
                            val numberRange = field.getAnnotation(NumberRange::class.java)
                            if (numberRange != null) {
                                field.set(
                                    value,
                                    convertNumberTo(v, type, numberRange.from, numberRange.to)
                                )
                            } else {
                                field.set(value, convertNumberTo(v, type))
                            }
                        }
                    }
                    if (!asString) {
                        valueGetMap[name] = { obj ->
                            field.get(obj)
                        }
                    }
                } else if (String::class.java.isAssignableFrom(type)) {
                    valueSetMap[name] = { value, v ->
                        currentParseValueForErrors = "String value $name in $c"
                        field.set(value, v.toString())
                    }
                    if (!asString) {
                        valueGetMap[name] = { value ->
                            field.get(value)
                        }
                    }
                } else {
                    valueSetMap[name] = { value, v ->
                        currentParseValueForErrors =
                            "Value $name in $c of type $type"
                        field.set(value, readObject(v, type))
                    }
                    if (!asString) {
                        valueGetMap[name] = { value ->
                            field.get(value)?.let { getReader(it.javaClass).writeObject(it) }
                        }
                    }
                }
            }
            // Remember default values of non-required properties, so unchanged values are not written
            if (!Modifier.isAbstract(c.modifiers)) {
                for ((setKey, setterLambda) in valueRawGetMap) {
                    val id = if (setKey.startsWith("get")) setKey.substring(3).decapitalize(Locale.ROOT) else setKey
                    val annotation = arrayListOf<Annotation>()

                    // Kotlin places property annotations on accessors or on synthetic
                    // "$annotations" holder methods, so the name is cut at "$" before it is
                    // compared.
                    for (method in c.methods) {
                        var methodName = method.name
                        if (methodName.startsWith("get") || methodName.startsWith("set")) {
                            methodName = methodName.substring(3).substringBefore("$").decapitalize(Locale.ROOT)
                        }
                        if (id == methodName) {
                            annotation.addAll(method.annotations)
                        }
                    }
                    c.fields.find { it.name == id }?.let {
                        annotation.addAll(it.annotations)
                    }
                    // A property marked Required gets no default, so writeObject always writes it.
                    if (annotation.none { it is Required }) {
                        val newInstance = try {
                            // Each property reads its default from its own fresh instance. If
                            // construction fails, init returns, and properties not yet handled
                            // keep no default.
                            c.newInstance()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                        try {
                            val defaultValue = setterLambda(newInstance)
                            valueDefaultMap[id] = defaultValue
                        } catch (ex: InvocationTargetException) {
                            // Reading an unset lateinit property throws
                            // UninitializedPropertyAccessException; that case is left silent and
                            // records no default.
                            if (ex.targetException.javaClass != UninitializedPropertyAccessException::class.java) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * Compared against lowercase simple names, so both "int" and "Integer" match, while
             * "Character" does not.
             */
            private val PRIMITIVE_NAMES = arrayListOf(
                "boolean",
                "byte",
                "short",
                "long",
                "char",
                "int",
                "integer",
                "double",
                "float"
            )
            private val PARSE_METHODS = arrayOf("parse", "forValue", "parseRaw")
        }
    }

    /**
     * Text containing "://" is parsed as a URI directly. Otherwise it is looked up as a resource
     * name, first as a drawable, then as raw, then under any type; for example "ic_close" found as
     * a drawable becomes that resource's URI, and an unknown name falls back to Uri.parse.
     */
    fun parseUri(value: String): Uri = if (!value.contains("://")) {
        val context: Context = SdkContext.getContext()
        val resources = context.resources
        var identifier = resources.getIdentifier(value, "drawable", context.packageName)
        if (identifier == Resources.ID_NULL) {
            identifier = resources.getIdentifier(value, "raw", context.packageName)
        }
        if (identifier == Resources.ID_NULL) {
            identifier = resources.getIdentifier(value, null, context.packageName)
        }

        if (identifier != Resources.ID_NULL) {
            Decoder.resourceToUri(resources, identifier)
        } else {
            Uri.parse(value)
        }
    } else {
        Uri.parse(value)
    }

    private val mapper = ObjectMapper()
    private val reader = mutableMapOf<Class<*>, ObjectReader<*>>()
    /**
     * One reader per class, built on first request and reused, so the reflection scan in init runs
     * once per class.
     */
    fun <T> getReader(clazz: Class<T>): ObjectReader<T> {
        return reader.getOrPut(clazz) { mapper.reader(clazz) } as ObjectReader<T>
    }

    @Throws(IOException::class)
    fun readFrom(map: Map<String, Any?>): PESDKFile {
        return getReader(PESDKFile::class.java).readObjectMap(map)
    }

    @Throws(IOException::class)
    fun writeFrom(obj: PESDKFile): Map<String, Any?> {
        // Gives the property map from writeObject's last branch, unless PESDKFile has a writer or
        // is marked WriteAsString.
        return getReader(PESDKFile::class.java).writeObject(obj) as Map<String, Any?>
    }
}
