/*
 * Holds a mutable list of words, filled from space-separated text or built element by element.
 * From that list it derives joined strings, total character counts and case-converted copies, and
 * it can split the words into a fixed number of lines whose word counts differ by at most one.
 */
package app.text

import androidx.annotation.IntRange
import java.util.Locale

class StringWordList : ArrayList<String> {

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: MutableCollection<out String>) : super(c)
    /**
     * Calls init for indices 0 through size - 1 in order, so a size of 0 gives an empty list.
     */
    constructor(size: Int, init: (Int) -> String) : super(size) {
        for (index in 0 until size) {
            add(init(index))
        }
    }

    /**
     * Splits on the space character only, so "a  b" gives "a", "" and "b", and the empty piece is
     * dropped; tabs and newlines stay inside words.
     */
    fun addWords(text: String) {
        addAll(text.split(" ").filter {
            it != " " && it != ""
        })
    }

    inline fun totalLength(): Int {
        var length = 0
        for (element in this)
            length += element.length
        return length
    }

    inline fun joinWith(separator: String): String {
        val result = StringBuilder()
        var first = true
        for (element in this) {
            if (first)
                first = false
            else
                result.append(separator)
            result.append(element)
        }
        return result.toString()
    }

    fun lowerCased(): StringWordList {
        return StringWordList(size) { i ->
            get(i).lowercase(Locale.getDefault())
        }
    }

    fun upperCased(): StringWordList {
        return StringWordList(size) { i ->
            get(i).uppercase(Locale.getDefault())
        }
    }

    fun splitIntoLines(@IntRange(from = 1) numberOfLines: Int = 1): List<String> {
        val list = ArrayList<String>(numberOfLines)

        val size = size

        // With 7 words and 3 lines, wordsPerLine is 2 and exceed is 1, giving lines of 3, 2 and 2
        // words; a numberOfLines of 0 would divide by zero.
        val wordsPerLine = size / numberOfLines
        val exceed = size % numberOfLines

        var start = 0

        // Always yields exactly numberOfLines entries; with more lines than words, the trailing
        // entries are empty strings.
        for (lineIndex in 0 until numberOfLines) {
            // The first lines take one extra word each until the remainder is used up.
            val companionWords = if (lineIndex < exceed) 1 else 0

            val end = (wordsPerLine + companionWords + start).coerceAtMost(size)

            var line = ""
            for (wordIndex in start until end) {
                line += if (wordIndex == start) {
                    this[wordIndex]
                } else {
                    " " + this[wordIndex]
                }
            }
            list += line

            start = end
        }

        return list
    }
}
